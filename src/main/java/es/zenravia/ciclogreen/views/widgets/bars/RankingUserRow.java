/*
 * Fills one ranking row with a user's name, position, distance and cycle count, or shows a
 * shimmering skeleton placeholder while no data is given. bindViews stores the activity, finds the
 * row's views under rowView, hides the separator and search parts, and applies colours and fonts;
 * it must run before the other methods. setRankingItem and setUserItem then take the data: null
 * shows the skeleton, and a value hides it and fills the labels. The top three positions show a
 * star icon in place of the number.
 */
package es.zenravia.ciclogreen.views.widgets.bars;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.ranking.RankingUser;
import es.zenravia.ciclogreen.ranking.RankingUserDetail;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.math.RoundingMode;

public class RankingUserRow {
    
    private BaseActivity activity;
    private LinearLayout rankingLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout separatorLayout;
    private LinearLayout searchLayout;
    private TextView userLabel;
    private TextView nameLabel;
    private TextView indexLabel;
    private TextView distanceLabel;
    private TextView cyclesLabel;

    private ImageView distanceIcon;
    private ImageView cyclesIcon;
    private ImageView positionIcon;

    private CircleImageView userAvatar;

    /**
     * Created on first display and then kept, so later loading states reuse the same skeleton
     * instead of binding a new one.
     */
    private SkeletonScreen skeletonLoader;

    private BaseActivity getActivity() {
        return this.activity;
    }

    /**
     * The first call binds a skeleton over rankingLayout, loaded from the skeleton layout, with a
     * shimmer at a 20 degree angle and a 1200 ms cycle. Later calls only show the stored one.
     */
    private void showSkeleton() {

        if (this.skeletonLoader == null) {
            ViewSkeletonScreen.Builder skeletonBuilder = Skeleton.bind(this.rankingLayout);
            skeletonBuilder.shimmer(true);
            skeletonBuilder.angle(20);
            skeletonBuilder.duration(1200);
            skeletonBuilder.load(R.layout.item_ranking_user_skeleton_fragment);
            this.skeletonLoader = skeletonBuilder.show();
        }
        else {
            this.skeletonLoader.show();
        }
    }

    /**
     * A true argument hides the skeleton, if one has been created; false shows it. The set...Item
     * methods pass true once they have data and false when given null.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            if (this.skeletonLoader != null) this.skeletonLoader.hide();
        }
        else {
            this.showSkeleton();
        }
    }

    public void hideRow() {
        this.rankingLayout.setVisibility(View.GONE);
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the configured primary colour string
     * cannot be parsed.
     */
    public void applyColors() {

        final int primaryColor = Color.parseColor(CGApplication.getInstance().getColors().getPrimaryColor());

        //Apply background
        ViewStyler.applyBackground(this.getActivity(), this.backgroundLayout);

        //Apply colour to the icons
        ViewStyler.tintImages(primaryColor, this.cyclesIcon, this.distanceIcon);

        ViewStyler.tintTexts(primaryColor, this.indexLabel);
    }

    public void bindViews(BaseActivity activity, View rowView) {

        this.activity = activity;

        //Bind rows
        this.rankingLayout = rowView.findViewById(R.id.ly_ranking_user);
        this.userLabel = rowView.findViewById(R.id.lbl_ranking_user);
        this.backgroundLayout = rowView.findViewById(R.id.bg_ranking);
        this.nameLabel = rowView.findViewById(R.id.tv_ranking_name);
        this.indexLabel = rowView.findViewById(R.id.tv_ranking_index);
        this.distanceLabel = rowView.findViewById(R.id.tv_ranking_distance);
        this.cyclesLabel = rowView.findViewById(R.id.tv_ranking_cicles);

        //Bind others
        this.separatorLayout = rowView.findViewById(R.id.ly_ranking_separator);
        // The separator and search parts of the row layout start hidden, and nothing here shows
        // them again.
        this.separatorLayout.setVisibility(View.GONE);
        this.searchLayout = rowView.findViewById(R.id.ly_ranking_search);
        this.searchLayout.setVisibility(View.GONE);

        //Bind images
        this.userAvatar = rowView.findViewById(R.id.iv_ranking_user);
        this.positionIcon = rowView.findViewById(R.id.iv_ranking_position);
        this.distanceIcon = rowView.findViewById(R.id.iv_ranking_distance);
        this.cyclesIcon = rowView.findViewById(R.id.iv_ranking_cicles);

        this.applyColors();
        this.applyFonts();
    }

    /**
     * Only userLabel is null-checked, so a row layout without that view still works; the other
     * labels must exist.
     */
    void applyFonts() {

        //Apply fonts
        if (this.userLabel != null)
            this.userLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.getActivity()));
        this.nameLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.getActivity()));
        this.indexLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getActivity()));
        this.distanceLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));
        this.cyclesLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.getActivity()));
    }



    /**
     * Fills the row from a RankingUser and hides the avatar view, which only setUserItem shows.
     */
    public void setRankingItem(RankingUser rankingUser) {

        if (rankingUser != null) {

            this.setLoading(true);

            final String userName = rankingUser.getName();
            // An empty name is shown as the localized anonymous string.
            final String rankingName = userName.isEmpty() ? this.getActivity().getResources().getString(R.string.anonymous) : userName;

            this.nameLabel.setText(DrawableUtils.formatName(rankingName));
            this.indexLabel.setText(NumberFormatter.formatInteger(rankingUser.getPosition()));

            // Kilometres are rounded to the nearest whole number before formatting, e.g. 12.6
            // becomes 13 and 12.4 becomes 12.
            final String distanceText = NumberFormatter.formatDecimal(Math.round(rankingUser.getKilometers()), 1, RoundingMode.DOWN) + " " + this.getActivity().getResources().getString(R.string.km_unit);
            this.distanceLabel.setText(distanceText);

            // Cycles are rounded the same way and narrowed to int, e.g. 4.5 becomes 5.
            final int cyclesNumber = (int)Math.round(rankingUser.getCycles());
            this.cyclesLabel.setText(NumberFormatter.formatInteger(cyclesNumber));

            //Update layout
            this.userAvatar.setVisibility(View.GONE);

            // Positions 1 to 3 replace the number with a star image, and INVISIBLE keeps the
            // number's space so the row's columns stay aligned. Any other position, including 0 or
            // a negative one, shows the number and hides the star.
            switch (rankingUser.getPosition()) {
                case 1:
                    this.positionIcon.setImageResource(R.drawable.ic_star_1);
                    this.positionIcon.setVisibility(View.VISIBLE);
                    this.indexLabel.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    this.positionIcon.setImageResource(R.drawable.ic_star_2);
                    this.positionIcon.setVisibility(View.VISIBLE);
                    this.indexLabel.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    this.positionIcon.setImageResource(R.drawable.ic_star_3);
                    this.positionIcon.setVisibility(View.VISIBLE);
                    this.indexLabel.setVisibility(View.INVISIBLE);
                    break;
                default:
                    this.positionIcon.setVisibility(View.INVISIBLE);
                    this.indexLabel.setVisibility(View.VISIBLE);
                    break;
            }
        }
        else {
            // Null data returns the row to its loading look, with the skeleton over it.
            this.setLoading(false);
        }
    }

    /**
     * Alias of setRankingItem, with the same null handling.
     */
    public void setRanking(RankingUser rankingUser) {
        setRankingItem(rankingUser);
    }

    /**
     * Same layout as setRankingItem, but for a RankingUserDetail, and it also shows the avatar.
     */
    public void setUserItem(RankingUserDetail rankingUser) {

        if (rankingUser != null) {

            this.setLoading(true);

            final String userName = rankingUser.getName();
            final String rankingName = userName.isEmpty() ? this.getActivity().getResources().getString(R.string.anonymous) : userName;

            this.nameLabel.setText(DrawableUtils.formatName(rankingName));
            this.indexLabel.setText(NumberFormatter.formatInteger(rankingUser.getPosition()));

            final String distanceText = NumberFormatter.formatDecimal(Math.round(rankingUser.getKilometers()), 1, RoundingMode.DOWN) + " " + this.getActivity().getResources().getString(R.string.km_unit);
            this.distanceLabel.setText(distanceText);

            final int cyclesNumber = (int)Math.round(rankingUser.getCycles());
            this.cyclesLabel.setText(NumberFormatter.formatInteger(cyclesNumber));

            //Set avatar
            final BaseUser user = CGApplication.getInstance().getUser();
            // The avatar image comes from the application's current user, not from rankingUser.
            ImageLoader.loadDefaultUserImage(this.getActivity(), this.userAvatar, user.getImage());

            //Update layout
            this.userAvatar.setVisibility(View.VISIBLE);

            // Same star rule as setRankingItem: positions 1–3 show a star, all others show the
            // number.
            switch (rankingUser.getPosition()) {
                case 1:
                    this.positionIcon.setImageResource(R.drawable.ic_star_1);
                    this.positionIcon.setVisibility(View.VISIBLE);
                    this.indexLabel.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    this.positionIcon.setImageResource(R.drawable.ic_star_2);
                    this.positionIcon.setVisibility(View.VISIBLE);
                    this.indexLabel.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    this.positionIcon.setImageResource(R.drawable.ic_star_3);
                    this.positionIcon.setVisibility(View.VISIBLE);
                    this.indexLabel.setVisibility(View.INVISIBLE);
                    break;
                default:
                    this.positionIcon.setVisibility(View.INVISIBLE);
                    this.indexLabel.setVisibility(View.VISIBLE);
                    break;
            }
        }
        else {
            this.setLoading(false);
        }
    }
}
