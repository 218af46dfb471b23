/*
 * Fills a grid of badges; each cell shows the badge image, title and date, and opens a detail view
 * when tapped. getView reuses the recycled cell when it gets one. It picks the unlocked or the
 * locked icon from BadgeResources depending on whether the badge is completed, and it formats the
 * badge date. The count comes from this class's own badges list rather than the ArrayAdapter
 * storage, so the super constructor is given no items.
 */
package es.zenravia.ciclogreen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.listeners.DetailClickListener;
import es.zenravia.ciclogreen.helpers.BadgeResources;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter para la cuadricula de insignias
 * **/

public class BadgeGridAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    /**
     * Replaced by the constructor's list; getCount and getView read only this list.
     */
    List<BadgeCommon> badges = new ArrayList<BadgeCommon>();
    private BaseActivity activity;

    public BadgeGridAdapter(BaseActivity activity, List<BadgeCommon> badges) {
        super(activity, R.layout.item_badge);
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.badges = badges;
    }

    public int getCount() {
        return badges.size();
    }


    /**
     * Every field of the cell, including its click listener, is set on each call, so a recycled
     * convertView never shows the icon, text or target of another badge.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_badge,parent, false);
        }

        BadgeCommon badge = badges.get(position);

        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView desc = (TextView) convertView.findViewById(R.id.tv_date);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);

        if (badge.isCompleted()) {
            image.setImageResource(BadgeResources.getBadgeIcon(getContext(), badge));
        } else {
            image.setImageResource(BadgeResources.getBadgeLockedIcon(getContext(), badge));
        }
        name.setText(BadgeResources.getBadgeTitle(getContext(), badge));
        // getDate is treated as seconds and scaled to milliseconds, e.g. 1500 becomes 1500000. The
        // 1000L literal makes the product a long, so large second values cannot overflow int
        // arithmetic.
        desc.setText(DateUtils.formatMillis(badge.getDate() * 1000L, "dd MMM yyyy"));
        name.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        desc.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        convertView.setOnClickListener(new DetailClickListener(activity, badge));
        return convertView;
    }
}
