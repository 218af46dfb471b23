/*
 * Drives an expandable FAQ list in which each Summary is a group and its items are Metrics
 * questions. Group rows show a title from a string resource and a plus or minus icon by expansion
 * state, tinted with the application style colour. Child rows show the question text and open an
 * info dialog through InfoDialogClickListener when tapped. Group and child ids come from getFirst,
 * and because hasStableIds returns true the list widget depends on them being unique and
 * unchanging. Rows are inflated and styled with the application context, while clicks go through
 * the activity.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.metrics.Metrics;
import es.zenravia.ciclogreen.metrics.Summary;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.listeners.InfoDialogClickListener;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

/**
 * Adapter para listado de preguntas frecuentes (FAQ)
 * **/
public class FaqExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Application context taken from the activity; used to inflate rows, resolve strings and load
     * fonts.
     */
    private Context context;
    private List<Summary> groups;

    /**
     * Passed to InfoDialogClickListener for child taps, which take an activity rather than the
     * application context.
     */
    private BaseActivity activity;

    public FaqExpandableListAdapter(BaseActivity activity, List<Summary> groups) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.groups = groups;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Positions are not range-checked here; an out-of-range group or child position throws
        // from List.get.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the Metrics item's first value. Since hasStableIds returns true, it must
        // be unique and unchanging per child.
        return groups.get(groupPosition).getItems().get(childPosition).getFirst();
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Metrics child = (Metrics) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_faq, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.tv_ask);
        // getSecond of the Metrics must be a valid string resource id, or getString throws
        // Resources.NotFoundException.
        text.setText(context.getResources().getString(child.getSecond()));
        text.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", context));

        // A new listener is set on every call, replacing the one a recycled view carried for its
        // previous child.
        convertView.setOnClickListener(new InfoDialogClickListener(activity, child));

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        // Same stable-id contract as getChildId: getFirst must be unique among groups and must not
        // change while the list is shown.
        return groups.get(groupPosition).getFirst();
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Summary group = (Summary) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_faq_title, parent, false);
        }

        TextView text = (TextView) convertView.findViewById(R.id.tv_title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);

        text.setText(context.getResources().getString(group.getSecond()));

        // Both branches set the icon because a recycled group view may carry the other expansion
        // state.
        if (isExpanded) {
            icon.setImageResource(R.drawable.ic_minus);
        } else {
            icon.setImageResource(R.drawable.ic_plus);
        }

        text.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", context));

        Style appStyle = CGApplication.getInstance().getStyle();
        CGApplication.getInstance().isDarkMode();
        // Tint is reapplied on every call; parseColor throws IllegalArgumentException if the style
        // colour string is malformed.
        ViewStyler.tintImages(Color.parseColor(appStyle.getColorBackground()), icon);

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        // Returning true lets child rows be selected and receive child click events.
        return true;
    }

}
