/*
 * Renders a group ranking in which each RankingUser becomes a row with a formatted name, position,
 * kilometres and rounded cycles. The top three positions show a star drawable in place of the
 * number, and the final row hides its separator. Colours and fonts are applied once when a holder
 * is created, and bind only fills in data and visibility. Tapping a row builds a minimal BaseUser
 * from the ranking's uuid and name and opens the company social screen for that user.
 */
package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.StringUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.ranking.RankingUser;
import es.zenravia.ciclogreen.user.BaseUser;

import java.util.List;

public class RankingGroupAdapter extends RecyclerView.Adapter<RankingGroupAdapter.RankingGroupViewHolder> {

    private Activity activity;
    private List<RankingUser> rankings;

    public RankingGroupAdapter(Activity activity, List<RankingUser> rankings) {
        this.activity = activity;
        this.rankings = rankings;
    }

    @Override
    public void onBindViewHolder(RankingGroupViewHolder holder, int position) {
        // With five rankings, only position 4 is marked last.
        holder.bind(rankings.get(position), position == rankings.size()-1);
    }

    @Override
    public RankingGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_ranking_group, parent, false);
        Context context = view.getContext();
        return new RankingGroupViewHolder(view, activity);
    }

    public void setRankings(List<RankingUser> rankings) {
        // Replaces the reference read by getItemCount and onBindViewHolder.
        this.rankings = rankings;
    }

    @Override
    public int getItemCount() {
        return rankings.size();
    }

    public static class RankingGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RankingUser ranking;
        private Activity activity;

        private TextView nameView, indexView, distanceView, ciclesView;
        private ImageView ciclesIcon, distanceIcon, positionIcon;
        /**
         * searchLayout is hidden on every bind, while separatorLayout follows the last flag.
         */
        private LinearLayout searchLayout, separatorLayout;

        public RankingGroupViewHolder(View view, Activity activity) {
            super(view);

            this.activity = activity;

            nameView = view.findViewById(R.id.tv_ranking_name_group);
            distanceView = view.findViewById(R.id.tv_ranking_distance_group);
            ciclesView = view.findViewById(R.id.tv_ranking_cicles_group);
            indexView = view.findViewById(R.id.tv_ranking_index_group);

            distanceIcon = view.findViewById(R.id.iv_ranking_distance_group);
            ciclesIcon = view.findViewById(R.id.iv_ranking_cicles_group);
            positionIcon = view.findViewById(R.id.iv_ranking_position_group);

            searchLayout = view.findViewById(R.id.ly_ranking_search_group);
            separatorLayout = view.findViewById(R.id.ly_ranking_separator_group);

            // Runs after the findViewById calls because both helpers style the fields set above.
            // They run once per holder rather than on each bind, since nothing they apply depends
            // on the item.
            applyFonts();
            applyColors();

            view.setOnClickListener(this);
        }

        private void applyColors() {
            // Color.parseColor throws IllegalArgumentException if the configured primary colour
            // string is not a valid colour.
            int primaryColor = Color.parseColor(CGApplication.getInstance().getAppStyle().getPrimaryColor());

            ViewStyler.tintImages(primaryColor, ciclesIcon, distanceIcon);
            ViewStyler.tintTexts(primaryColor, indexView);
        }

        private void applyFonts() {
            nameView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            distanceView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            ciclesView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            indexView.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        }

        public void bind(RankingUser item, boolean last) {
            ranking = item;

            nameView.setText(StringUtils.formatName(item.getName()));
            // getPosition returns a boxed number, and both intValue and the switch below unbox it,
            // so a null position throws NullPointerException.
            indexView.setText(NumberFormatter.formatInt(ranking.getPosition().intValue()));
            distanceView.setText(NumberFormatter.formatDistance(ranking.getKilometers()));

            // Math.round gives the nearest whole number before the cast; for example, 12.5 cycles
            // becomes 13 and 12.4 becomes 12.
            int cycles = (int) Math.round(ranking.getCycles());
            ciclesView.setText(NumberFormatter.formatInt(cycles));

            // Every branch sets the visibility of both positionIcon and indexView, because a
            // recycled holder may still show the star or number from an earlier row.
            switch (ranking.getPosition()) {
                case 1:
                    positionIcon.setImageResource(R.drawable.ic_star_1);
                    positionIcon.setVisibility(View.VISIBLE);
                    indexView.setVisibility(View.GONE);
                    break;
                case 2:
                    positionIcon.setImageResource(R.drawable.ic_star_2);
                    positionIcon.setVisibility(View.VISIBLE);
                    indexView.setVisibility(View.GONE);
                    break;
                case 3:
                    positionIcon.setImageResource(R.drawable.ic_star_3);
                    positionIcon.setVisibility(View.VISIBLE);
                    indexView.setVisibility(View.GONE);
                    break;
                default:
                    // INVISIBLE rather than GONE, so the icon still takes up its space in the row.
                    positionIcon.setVisibility(View.INVISIBLE);
                    indexView.setVisibility(View.VISIBLE);
            }

            // This adapter never shows the search area.
            searchLayout.setVisibility(View.GONE);
            separatorLayout.setVisibility(last ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Only the uuid and first name are filled in; every other field keeps the value a new
            // BaseUser starts with.
            BaseUser user = new BaseUser();
            user.setUuid(ranking.getUuid());
            user.setFirstName(ranking.getName());

            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_COMPANY_SOCIAL");
            // The user is passed under the same item key that the other list adapters here use.
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", user);

            activity.startActivity(intent);
        }
    }
}
