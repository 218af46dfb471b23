/*
 * Renders one row per UserStatisticsGraphic as a label, a formatted value and a progress bar whose
 * fill is animated to a percentage. The adapter hands each holder one integer that picks which
 * pair of value and percentage getters bind reads, so a list shows one statistic at a time.
 * Holders get fonts and theme colours once when created. bind sets every per-item field, including
 * visibility, so a recycled row never keeps a previous item's state.
 */
package es.zenravia.ciclogreen.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.statistics.UserStatisticsGraphic;

import java.math.RoundingMode;
import java.util.List;

public class ActivityGraphAdapter extends
        RecyclerView.Adapter<ActivityGraphAdapter.ActivityGraphViewHolder> {

    private List<UserStatisticsGraphic> activities;
    private Context context;
    /**
     * Set from the constructor's second argument and passed to the holder's third parameter, which
     * the holder does not store.
     */
    private int mode;
    /**
     * Set from the constructor's third argument; the holder stores it as its mode, so this value
     * picks the statistic shown.
     */
    private int subMode;

    public ActivityGraphAdapter(List<UserStatisticsGraphic> activities, int subMode, int timeInterval) {
        this.activities = activities;
        this.mode = subMode;
        this.subMode = timeInterval;
    }

    @Override
    public void onBindViewHolder(ActivityGraphViewHolder holder, int pos) {
        holder.bind(activities.get(pos));
    }

    @Override
    public ActivityGraphViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.item_activity_graph, parent, false);
        // Keeps the context of the most recently inflated row, which each new holder receives for
        // resource and font lookups.
        context = v.getContext();

        return new ActivityGraphViewHolder(v, context, mode, subMode);
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    static class ActivityGraphViewHolder extends RecyclerView.ViewHolder  {
        private TextView distanceText, dateText;
        private ProgressBar progressBar;
        private LinearLayout topSeparator, bottomSeparator;
        private UserStatisticsGraphic activity;
        private Context context;
        private int mode;

        public ActivityGraphViewHolder(View v, Context context, int subMode, int timeInterval) {
            super(v);

            this.context = context;
            // Only the fourth argument is kept. It becomes the switch key in bind: 0 cycles, 1
            // kilometres, 2 CO2 saving, 3 total activities, 4 calories and 5 money saving.
            this.mode = timeInterval;

            distanceText = v.findViewById(R.id.tv_distance_and_ciclos);
            dateText = v.findViewById(R.id.tv_date);
            topSeparator = v.findViewById(R.id.ly_separator);
            bottomSeparator = v.findViewById(R.id.ly_separator2);
            progressBar = v.findViewById(R.id.progress_bar);

            applyFonts();
            applyThemeColor();
        }

        private void applyThemeColor() {
            // Color.parseColor throws IllegalArgumentException if the theme's main colour string
            // cannot be parsed, and that would fail holder creation.
            int themeColor = Color.parseColor(CGApplication.getInstance().getAppTheme().getMainColor());
            LayerDrawable progressBarStates;

            progressBarStates = (LayerDrawable) context.getResources()
                    .getDrawable(R.drawable.progressbar_states);

            // Layers 1 and 2 of the progress drawable are multiplied by the theme colour, while
            // layer 0 keeps its resource colours.
            progressBarStates.getDrawable(1)
                    .setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

            progressBarStates.getDrawable(2)
                    .setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

            topSeparator.setBackgroundColor(themeColor);
            bottomSeparator.setBackgroundColor(themeColor);

            // The tinted drawable is installed after both layers are coloured, so the bar shows
            // the themed layers.
            progressBar.setProgressDrawable(progressBarStates);
        }

        private void applyFonts() {
            distanceText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-REGULAR.TTF", context.getApplicationContext()));
            dateText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-REGULAR.TTF", context.getApplicationContext()));
        }

        public void bind(UserStatisticsGraphic activity) {
            this.activity = activity;
            this.dateText.setText(activity.getLabel());
            // These defaults stay in place when mode matches no case: a distance of 0 hides the
            // bar and text, and the bar animates to 0.
            float distance = 0;
            String distanceString = "";
            int progres = 0;

            switch (mode) {
                case 1:
                    distance = this.activity.getKmsValue();
                    // RoundingMode.DOWN rounds toward zero, so a value is never shown larger than
                    // it is.
                    distanceString = NumberFormatter.formatRounded(this.activity.getKmsValue(),
                            1, RoundingMode.DOWN);
                    // Casting the percentage to int truncates it, so 42.9 becomes a progress of
                    // 42.
                    progres = (int) this.activity.getKmsPercentage();
                    break;
                case 2:
                    distance = this.activity.getCo2SavingValue();
                    distanceString =
                            NumberFormatter.formatRounded(
                                    this.activity.getCo2SavingValue(),
                                    1, RoundingMode.DOWN);
                    progres = (int) this.activity.getCo2SavingPercentage();
                    break;
                case 5:
                    distance = this.activity.getMoneySavingValue();
                    distanceString =
                            NumberFormatter.formatRounded(
                                    this.activity.getMoneySavingValue(),
                                    1, RoundingMode.DOWN);
                    progres = (int) this.activity.getMoneySavingPercentage();
                    break;
                case 4:
                    distance = this.activity.getCaloriesValue();
                    distanceString =
                            NumberFormatter.formatRounded(
                                    this.activity.getCaloriesValue(),
                                    1, RoundingMode.DOWN);
                    progres = (int) this.activity.getCaloriesPercentage();
                    break;
                case 0:
                    distance = this.activity.getCyclesValue();
                    // Cycle and activity counts are turned into text by plain string
                    // concatenation, with no rounding or grouping.
                    distanceString =
                            this.activity.getCyclesValue() + "";
                    progres = (int) this.activity.getCyclesPercentage();
                    break;
                case 3:
                    distance = this.activity.getTotalActivitiesValue();
                    distanceString =
                            this.activity.getTotalActivitiesValue() + "";
                    progres = (int) this.activity.getTotalActivitiesPercentage();
                    break;
            }
            // A zero value hides the bar and the value text with INVISIBLE rather than GONE, so
            // the row keeps its height and the date label still shows. Both branches run, so a
            // recycled row is always reset.
            if (distance == 0){
                progressBar.setVisibility(View.INVISIBLE);
                distanceText.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                distanceText.setVisibility(View.VISIBLE);
            }
            this.distanceText.setText(distanceString);

            // Given only an end value, ObjectAnimator starts from the bar's current progress. A
            // recycled row therefore animates from the previous item's fill to the new one over
            // 500 ms, slowing toward the end.
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar,
                    "progress", progres);
            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        }
    }
}
