/*
 * Lists tracked activities as clickable cards showing distance, cycles, date, sport names, a
 * source logo, and either the duration or a kg value. When an activity has child activities, bind
 * adds their distance, duration and cycles to the parent's own values, joins their sport names,
 * and shows the date in the theme colour. Otherwise the single activity's values are shown with
 * dark date text. A tap opens a detail screen through FragmentNavigator, picking the screen by
 * activity type and passing the bound item as an extra.
 */
package es.zenravia.ciclogreen.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends
        RecyclerView.Adapter<ActivityListAdapter.ActivityListViewHolder> {

    private List<TrackedActivity> activities;
    /**
     * Holds the context of the last inflated row and is passed to each new holder.
     */
    private Context context;

    public ActivityListAdapter(List<TrackedActivity> activities) {
        this.activities = activities;
    }

    @Override
    public void onBindViewHolder(ActivityListViewHolder holder, int pos) {
        holder.bind(activities.get(pos));
    }

    @Override
    public ActivityListViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity, parent, false);
        context = v.getContext();

        return new ActivityListViewHolder(v, context);
    }

    /**
     * Only swaps the list reference; the RecyclerView shows the new items after one of the
     * adapter's notify methods is called.
     */
    public void updateActivities(List<TrackedActivity> activities) {
        this.activities = activities;
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }


    static class ActivityListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView distanceText, dateText, durationText, cyclesText, activityTypeText;
        private ImageView automaticIcon, activityTypeIcon, distanceIcon, durationIcon;
        private CircleImageView originImage;
        private TextView methodsText;

        RecyclerView methodsList;

        /**
         * Set by bind and read by onClick, so a tap always acts on the item this row currently
         * shows.
         */
        private TrackedActivity activity;
        private Context context;

        public ActivityListViewHolder(View v, Context context) {
            super(v);

            this.context = context;
            distanceText = v.findViewById(R.id.tv_distance);
            dateText = v.findViewById(R.id.tv_date);
            durationText = v.findViewById(R.id.tv_duration);
            cyclesText = v.findViewById(R.id.tv_cycles);
            automaticIcon = v.findViewById(R.id.iv_isautomatic);
            activityTypeIcon = v.findViewById(R.id.iv_activity_type);
            activityTypeText = v.findViewById(R.id.tv_activity_type);
            originImage = v.findViewById(R.id.item_origin_image);
            distanceIcon = v.findViewById(R.id.iv_distance);
            durationIcon = v.findViewById(R.id.iv_duration);


            LinearLayout multipleLayout = v.findViewById(R.id.ly_activity_multiple);
            methodsList = v.findViewById(R.id.rv_recyclerView);
            methodsText = v.findViewById(R.id.tv_methods);

            applyFonts();
            applyThemeColor();

            // The methods list may be missing from the layout, so its manager is set only when it
            // is found; bind also checks for it before setting the adapter.
            if (methodsList != null) {
                LinearLayoutManager manager = new LinearLayoutManager(this.context,
                        LinearLayoutManager.HORIZONTAL, false);
                methodsList.setLayoutManager(manager);
            }

            // The whole row is the click target, handled by onClick below.
            v.setOnClickListener(this);
        }

        private void applyThemeColor() {
            int themeColor = Color.parseColor(CGApplication.getInstance().getAppTheme().getMainColor());
            // Tints the icons, the date and the cycles text with the theme colour once at
            // creation; bind later overrides the date colour for each item.
            ViewStyler.tintImages(themeColor, distanceIcon, durationIcon, originImage, activityTypeIcon, automaticIcon);
            ViewStyler.tintTexts(themeColor, dateText, cyclesText);
        }

        private void applyFonts() {
            distanceText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-REGULAR.TTF", context.getApplicationContext()));

            durationText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-REGULAR.TTF", context.getApplicationContext()));
            methodsText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-REGULAR.TTF", context.getApplicationContext()));
            cyclesText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/Poppins-Bold.otf", context.getApplicationContext()));
            activityTypeText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-REGULAR.TTF", context.getApplicationContext()));
            dateText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/Poppins-Bold.otf", context.getApplicationContext()));
        }

        public void bind(TrackedActivity activity) {
            this.activity = activity;
            long date = activity.getCreatedAt();
            // Totals start from the parent's own values, and child values are added on top rather
            // than replacing them.
            float distance = activity.getDistance();
            int duration = activity.getDuration();
            int cycles = activity.getCycles();
            String type;
            List<Integer> categories = new ArrayList<>();

            if (!activity.getChildActivities().isEmpty()) {
                type = "";
                for (TrackedActivity a : activity.getChildActivities()) {
                    distance += (float) a.getDistance();
                    duration += a.getDuration();
                    cycles += a.getCycles();
                    // Each child adds "> name ", so children A and B give "> A > B ", and
                    // substring(1) later drops the first '>' to leave " A > B ".
                    type += "> " + CycleLabels.getSportName(context, a.getActivityType()) + " ";
                    // The types are kept in child order, and this list feeds the points adapter
                    // below.
                    categories.add(a.getActivityType());
                }
                // Runs only when at least one child exists, so the string always has a character
                // to drop.
                type = type.substring(1);
            } else {
                type = CycleLabels.getSportName(context, activity.getActivityType());
                categories.add(activity.getActivityType());
            }

            // Distance is divided by 1000 before the kilometre unit is appended, so 12345 becomes
            // 12.345 and is passed with RoundingMode.DOWN.
            String distanceString = NumberFormatter.formatRoundedFloat(
                    distance / 1000f, 1, RoundingMode.DOWN)
                    + " " + context.getString(R.string.km_unit);

            String cyclesString = NumberFormatter.formatCount(cycles);


            this.distanceText.setText(distanceString);

            this.cyclesText.setText(cyclesString);

            // Both parts come from the parent's createdAt: first as day, short month and year,
            // then as hours and minutes, followed by "h.".
            String dateString =  DateUtils.formatMillis(date, "dd MMM yyyy")
                    + " - " + DateUtils.formatMillis(activity.getCreatedAt(), "HH:mm")
                    + "h.";

            this.dateText.setText(dateString);

            this.methodsText.setText(type);

            // A new points adapter is built on every bind from the collected types; it is attached
            // only if the methods list exists, as in the constructor.
            ActivityPointsAdapter mAdapter = new ActivityPointsAdapter(categories, false);

            if (methodsList != null) {
                methodsList.setAdapter(mAdapter);
            }

            this.originImage.setImageDrawable(CycleLabels.getProviderLogo(
                    context,
                    activity.getSource(),
                    false
            ));
            // GONE takes the icon out of the layout for non-automatic activities, and it is set on
            // every bind so a recycled row does not keep it.
            this.automaticIcon.setVisibility(
                    activity.isAutomatic() ? View.VISIBLE : View.GONE);

            // CycleLabels sets both the type icon and its label from the commute flag.
            CycleLabels.setActivityTypeView(
                    this.context,
                    activity.isCommute(),
                    this.activityTypeIcon,
                    this.activityTypeText
            );

            // activity type 13 shows the CO2 value in kg instead of the duration
            if (activity.getActivityType() == 13) {
                // The icon is set in both branches, so a recycled row never keeps the other
                // branch's icon.
                durationIcon.setImageResource(R.drawable.ic_co2);
                // Only the parent's own type is tested, and the value comes from
                // estimateCaloriesPerHour rounded HALF_DOWN, not from the summed children.
                String caloriesString = NumberFormatter.formatRoundedFloat(
                        activity.estimateCaloriesPerHour(),
                        1,
                        RoundingMode.HALF_DOWN
                ) + " kg";

                this.durationText.setText(caloriesString);
            } else {
                // Duration is treated as seconds and multiplied by 1000 for the millisecond
                // formatter; for grouped rows it includes the children's durations.
                String durationString =  NumberFormatter.formatDurationMillis(
                        duration * 1000
                );

                durationIcon.setImageResource(R.drawable.ic_time);
                this.durationText.setText(durationString);
            }

            // Overrides the theme tint set at creation: plain rows get the dark text colour and
            // grouped rows the theme colour.
            if (activity.getChildActivities().isEmpty()) {
                ViewStyler.tintTexts(context.getResources().getColor(R.color.textColorDark), dateText);
            } else {
                ViewStyler.tintTexts(
                        Color.parseColor(CGApplication.getInstance().getAppTheme().getMainColor()),
                        dateText
                );
            }


        }

        @Override
        public void onClick(View v) {
            // Type 13 opens the remote activity screen and any other type opens the regular
            // activity screen. Both send the bound item and set the unsaved flag to false.
            if (activity.getActivityType() == 13) {
                Intent intent = FragmentNavigator.createFragmentIntent(
                        context, "FRAGMENT_TYPE_USER_ACTIVITY_REMOTE");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", activity);
                intent.putExtra("ciclogreen.INTENT_EXTRA_ACTIVITY_UNSAVED", false);
                context.startActivity(intent);
            } else {
                Intent intent = FragmentNavigator.createFragmentIntent(
                        context, "FRAGMENT_TYPE_USER_ACTIVITY");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", activity);
                intent.putExtra("ciclogreen.INTENT_EXTRA_ACTIVITY_UNSAVED", false);
                context.startActivity(intent);
            }

        }
    }
}
