/*
 * Shows a fixed list of summaries, each an icon with a title and subtitle taken from string
 * resources. The BaseActivity given to the adapter is passed to every bind and serves as the
 * context for string lookups and font loading. Because of that, fonts and the icon tint are
 * applied on each bind instead of when the holder is created.
 */
package es.zenravia.ciclogreen.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.misc.ActivitySummary;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.List;

public class ActivitySummaryAdapter extends
        RecyclerView.Adapter<ActivitySummaryAdapter.ActivitySummaryViewHolder> {

    private List<ActivitySummary> summaries;

    /**
     * Not used as a listener here; it is only passed to holders as their context.
     */
    private BaseActivity listener;

    public ActivitySummaryAdapter(BaseActivity l,
                                List<ActivitySummary> s) {
        this.listener = l;
        this.summaries = s;
    }

    @Override
    public void onBindViewHolder(ActivitySummaryViewHolder holder, int pos) {
        holder.bind(summaries.get(pos), listener);
    }

    @Override
    public ActivitySummaryViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_activity_summary, parent, false);

        return new ActivitySummaryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    static class ActivitySummaryViewHolder extends
            RecyclerView.ViewHolder {

        private TextView titleText, subtitleText;
        private ImageView icon;

        private ActivitySummary summary;
        /**
         * Null until the first bind, and applyFonts needs it, which is why fonts are set from
         * bind.
         */
        private BaseActivity activity;


        public ActivitySummaryViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_icon);
            titleText = v.findViewById(R.id.tv_title);
            subtitleText = v.findViewById(R.id.tv_subtitle);
        }


        private void applyIconTint() {
            CGApplication.getInstance().getPreferences();
            ViewStyler.tintImages(
                    Color.parseColor(CGApplication.getInstance().getAppTheme().getMainColor()),
                    icon
            );
        }

        private void applyFonts() {
            titleText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/Poppins-Bold.otf",
                    activity
            ));
            subtitleText.setTypeface(TypefaceCache.loadTypeface(
                    "fonts/Poppins/POPPINS-REGULAR.TTF",
                    activity
            ));
        }

        public void bind(ActivitySummary s, BaseActivity a) {
            activity = a;
            summary = s;

            // The icon is a drawable resource ID, and the title and subtitle are string resource
            // IDs turned into text through the bound activity.
            icon.setImageResource(s.getIconRes());
            titleText.setText(activity.getString(summary.getTitleRes()));
            subtitleText.setText(activity.getString(summary.getSubtitleRes()));
            applyFonts();
            // The tint is reapplied on each bind with the current theme colour, and
            // Color.parseColor throws if that colour string cannot be parsed.
            applyIconTint();
        }
    }

}
