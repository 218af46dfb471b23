package es.zenravia.ciclogreen.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.ranking.RankingUserDetail;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;

import java.util.List;

/**
 * Adapter class for {@link RecyclerView} that shows the ranking list.
 */
public class RankingUserAdapter extends RecyclerView.Adapter<RankingUserAdapter.RankingUserViewHolder> {
    /**
     * The list is held by reference and read on every bind and count, so changes to it show on the
     * next layout pass.
     */
    private Activity activity;
    private List<RankingUserDetail> entries;

    /**
     * The activity is handed to every view holder for fonts, image loading and navigation on
     * click.
     */
    public RankingUserAdapter(Activity activity, List<RankingUserDetail> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    /**
     * Method to display data
     * @param holder viewHolder that encapsulates the view
     * @param position position of the item in the array of data items
     */
    @Override
    public void onBindViewHolder(RankingUserViewHolder holder, int position) {
        // Set the last row in list for remove the separator
        boolean isLastRow = (position == entries.size()-1);
        // The last row flag is worked out here from the list size, since the holder itself does
        // not know its position in the list.
        holder.bind(entries.get(position), isLastRow);
    }

    /**
     * It indicates that the RecyclerView needs a new view for an element. The ViewHolder stores
     * a view that will be linked to an data item in the method "onBindView".
     * @param parent view that will be parent item
     * @param viewType integer value to identify the type of view, if there are several view types available in the RecyclerView
     * @return the new viewHolder
     */
    @Override
    public RankingUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutIdForListItem = R.layout.item_ranking_user;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutIdForListItem, parent, false);
        return new RankingUserViewHolder(view, activity);
    }

    /**
     * This only swaps the list reference and does not notify the RecyclerView; the caller has to
     * request a refresh after it.
     */
    public void setEntries(List<RankingUserDetail> entries) {
        this.entries = entries;
    }

    /**
     * Each row binds one ranking entry, and tapping the row opens that user's social profile.
     */
    public static class RankingUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // ViewHolder members
        private Activity activity;
        private RankingUserDetail entry;

        // layout views
        private TextView nameView;
        private TextView distanceView;
        private TextView cyclesView;
        private TextView indexView;

        private ImageView distanceIcon, cyclesIcon;

        private CircleImageView userAvatar;
        private ImageView positionIcon;
        private LinearLayout searchLayout;
        private LinearLayout separatorLayout;

        /**
         * Class constructor that accept the view to be used as viewHolder
         * @param routeView the view of viewHolder
         * @param activity activity that hosts the list
         */
        public RankingUserViewHolder(View routeView, Activity activity) {
            // Fonts, colours and the click listener are set once here, because recycled holders
            // keep them across binds.
            super(routeView);
            this.activity = activity;

            // layout views
            nameView = routeView.findViewById(R.id.tv_ranking_name);
            distanceView = routeView.findViewById(R.id.tv_ranking_distance);
            cyclesView = routeView.findViewById(R.id.tv_ranking_cicles);
            indexView = routeView.findViewById(R.id.tv_ranking_index);
            distanceIcon = routeView.findViewById(R.id.iv_ranking_distance);
            cyclesIcon = routeView.findViewById(R.id.iv_ranking_cicles);
            positionIcon = routeView.findViewById(R.id.iv_ranking_position);
            userAvatar = routeView.findViewById(R.id.iv_ranking_user);

            searchLayout = routeView.findViewById(R.id.ly_ranking_search);
            separatorLayout = routeView.findViewById(R.id.ly_ranking_separator);

            applyFonts();
            applyColors();

            routeView.setOnClickListener(this);
        }

        /**
         * Method that applies the style (colors) to the elements of the view
         */
        private void applyColors() {
            // A primary colour string that Color cannot parse makes parseColor throw while the
            // holder is being created.
            int primaryColor = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
            ViewStyler.tintImages(primaryColor, cyclesIcon, distanceIcon);
            ViewStyler.tintTexts(primaryColor, indexView);
        }

        /**
         * Method that applies the style (font) to the elements of the view
         */
        private void applyFonts() {
            // Apply fonts
            nameView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()));
            distanceView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            cyclesView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
            indexView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        }

        /**
         * Method to set the data in the views
         * @param entry item value to be shown
         * @param isLastPosition flag that indicates if the current row is the last on the list (in order to remove the separator)
         */
        public void bind(RankingUserDetail entry, boolean isLastPosition) {
            // The entry is kept so that onClick opens the user that was bound last, not the one
            // the holder was created for.
            this.entry = entry;

            // Set name field
            String userName = DrawableUtils.getDisplayName(activity, entry.getName(), "");
            String showName = DrawableUtils.formatDisplayName(userName);
            nameView.setText(showName);

            // Set index field
            indexView.setText(NumberFormatter.formatNumber(this.entry.getPosition()));

            // Set distance field
            distanceView.setText(NumberFormatter.formatDistance(this.entry.getKilometers()));

            // Set cycles field
            int cycles = (int)Math.round(this.entry.getCycles());
            // Cycles are rounded to the nearest whole number before formatting, so 12.5 shows as
            // 13 and 12.4 shows as 12.
            cyclesView.setText(NumberFormatter.formatNumber(cycles));

            // Set image
            ImageLoader.loadDefaultUserImage(activity, userAvatar, this.entry.getImageUrl());

            // Set image star according to position
            int index = this.entry.getPosition();
            // Every branch sets both the star and the index visibility, because a recycled row may
            // still hold the state of an earlier position. Positions 1 to 3 get a star in place of
            // the number.
            switch (index) {
                case 1:
                    positionIcon.setImageResource(R.drawable.ic_star_1);
                    positionIcon.setVisibility(View.VISIBLE);
                    indexView.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    positionIcon.setImageResource(R.drawable.ic_star_2);
                    positionIcon.setVisibility(View.VISIBLE);
                    indexView.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    positionIcon.setImageResource(R.drawable.ic_star_3);
                    positionIcon.setVisibility(View.VISIBLE);
                    indexView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    positionIcon.setVisibility(View.INVISIBLE);
                    indexView.setVisibility(View.VISIBLE);
                    break;
            }

            // Hide the search layout on the current user's own entry
            if (this.entry.getUuid().equals(CGApplication.getInstance().getCurrentUser().getUuid())) {
                // The search layout is removed from the layout entirely, not just made invisible,
                // for the row of the signed-in user.
                boolean isVisible = false;
                searchLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
            }

            // Show or hide the separator
            int visibility = View.VISIBLE;
            if (isLastPosition) {
                visibility = View.GONE;
            }
            // Visibility is set on every bind so a recycled last row shows its separator again
            // once it moves up the list.
            separatorLayout.setVisibility(visibility);
        }

        @Override
        public void onClick(View view) {
            // Only uuid, first name and image are copied into the user passed to the social
            // fragment.
            BaseUser user = new BaseUser();
            user.setUuid(entry.getUuid());
            user.setFirstName(entry.getName());
            user.setImage(entry.getImageUrl());

            Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_USER_SOCIAL");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", user);
            activity.startActivity(intent);
        }
    }

    /**
     * Reads the current list on each call, so it always matches whatever setEntries last stored.
     */
    @Override
    public int getItemCount() {
        return entries.size();
    }

}
