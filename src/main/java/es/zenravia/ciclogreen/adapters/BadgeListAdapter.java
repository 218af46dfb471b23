/*
 * Shows the most recently won badges as cards in a RecyclerView. Each card binds its badge's icon
 * and background drawable from BadgeResources, plus a DetailClickListener that opens that badge.
 * The activity given to the adapter serves both as the resource context and as the target of the
 * click. It is passed into each bind rather than stored in the holder.
 */
package es.zenravia.ciclogreen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.listeners.DetailClickListener;
import es.zenravia.ciclogreen.helpers.BadgeResources;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * Adapter para las tarjetas de las ultimas insignias ganadas
 * **/

public class BadgeListAdapter extends RecyclerView.Adapter<BadgeListAdapter.LastWonBadgeHolder> {

    /**
     * Held by reference; getItemCount reads its current size, so a change to this list shows only
     * after the adapter is notified.
     */
    private List<BadgeCommon> badges;

    private BaseActivity activity;

    public BadgeListAdapter(BaseActivity activity, List<BadgeCommon> badges) {
        this.activity = activity;
        this.badges = badges;
    }

    @Override
    public void onBindViewHolder(LastWonBadgeHolder holder, int position) {
        BadgeCommon item = badges.get(position);
        holder.bind(item, activity);
    }

    @Override
    public LastWonBadgeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_badge_last_won, parent, false);
        return new LastWonBadgeHolder(view);
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    static class LastWonBadgeHolder extends RecyclerView.ViewHolder {
        /**
         * The badge most recently bound to this holder; bind overwrites it before building the
         * click listener.
         */
        private BadgeCommon badge;

        private ImageView iconView;
        private LinearLayout backgroundLayout;


        public LastWonBadgeHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_image);
            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.ly_background);

            initListeners();
            initFonts();
        }

        /**
         * Icon, background and click listener are all reset on each bind, so a recycled card
         * carries nothing from its previous badge. The listener goes on the background layout, so
         * taps on the card area open the detail.
         */
        public void bind(BadgeCommon badge, BaseActivity activity) {
            this.badge = badge;

            iconView.setImageResource(BadgeResources.getBadgeIcon(activity, badge));
            backgroundLayout.setBackgroundResource(BadgeResources.getBadgeBackground(activity, this.badge));
            backgroundLayout.setOnClickListener(new DetailClickListener(activity, this.badge));
        }

        private void initFonts() {
        }

        private void initListeners() {
        }
    }
}
