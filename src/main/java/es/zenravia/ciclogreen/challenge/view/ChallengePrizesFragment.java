/*
 * Pages horizontally through a list of challenge prizes, using pages that PrizePagerAdapter builds
 * from the list, with a circle indicator and left and right arrow buttons. The list and the
 * starting index arrive in the fragment arguments. The position field holds the current page and
 * is shared by the arrow click handlers and the pager's page-selected callback. Both paths end in
 * updateArrows, which shows only the arrows that can still move. If the arguments carry no list,
 * the hosting activity is finished and no views are set up.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.model.challenge.ChallengePrize;
import es.zenravia.ciclogreen.adapters.PrizePagerAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ChallengePrizesFragment extends LoggedBaseFragment {


    //Adapter
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CircleIndicator pageIndicator;


    //Arrows
    private LinearLayout leftButton, rightButton;
    private ImageView rightArrowIcon, leftArrowIcon;

    //Data
    private List<ChallengePrize> prizes;
    /**
     * Starts from the "positionParameter" argument. The arrow clicks and onPageSelected keep it
     * equal to the page on screen.
     */
    private int position = 0;


    /**
     * The keys written here, spelled exactly as they are, must match those read in onCreateView,
     * or no list is found and the activity is finished.
     */
    public static ChallengePrizesFragment newInstance(ArrayList<ChallengePrize> items, int currentPosition){
        ChallengePrizesFragment fragment = new ChallengePrizesFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("itemsParaneter", items);
        args.putInt("positionParameter", currentPosition);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Hides the left arrow on the first page and the right arrow on the last. With three prizes,
     * pos 1 shows both arrows and pos 2 hides only the right one. With a single prize, 0 is also
     * size - 1, so both are hidden.
     */
    private void updateArrows(int pos) {
        position = pos;

        if (position == 0) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        if (position == prizes.size() - 1) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }


    /*
    *   Init Views
    */

    @Override
    public void applyStyles() {
        super.applyStyles();
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so styling
        // needs a valid branding primary color.
        int primaryColor = Color.parseColor(CGApplication.getInstance().getBranding().getPrimaryColor());
        int grayColor = this.getResources().getColor(R.color.greysuperlight);

        //Buttons
        DrawableUtils.tint(getResources().getDrawable(R.drawable.circle_primary), primaryColor);

        //Arrows
        leftArrowIcon.setColorFilter(grayColor);
        // Both arrow icons get the same light grey filter, whatever page is shown.
        rightArrowIcon.setColorFilter(grayColor);
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        viewPager = rootView.findViewById(R.id.view_pager);
        pageIndicator = rootView.findViewById(R.id.pager_indicator);
        leftButton = rootView.findViewById(R.id.ly_left_button);
        leftArrowIcon = rootView.findViewById(R.id.iv_left_button);
        rightButton = rootView.findViewById(R.id.ly_right_button);
        rightArrowIcon = rootView.findViewById(R.id.iv_right_button);
    }

    @Override
    public void initData() {
        super.initData();

        pagerAdapter = new PrizePagerAdapter(getChildFragmentManager(), prizes);
        viewPager.setAdapter(pagerAdapter);
        // Swipes reach updateArrows through onPageSelected, so position stays in step with pages
        // the user drags to, not only with arrow clicks.
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                    @Override
                    public void onPageSelected(int position) {
                        updateArrows(position);
                    }
                }
        );

        // Opens on the page from the arguments. updateArrows is also called directly, because
        // selecting the page the pager already shows, such as 0, reports no page change.
        viewPager.setCurrentItem(position);
        updateArrows(position);

        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps position within 0..size-1, and a click on the first page does
                // nothing. position is changed first, and the page-selected callback then
                // refreshes the arrows.
                if (position > 0){
                    position--;
                    viewPager.setCurrentItem(position);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 4 prizes, a click at position 3 is ignored because 3 is not below 4 - 1.
                if (position < prizes.size() - 1){
                    position++;
                    viewPager.setCurrentItem(position);
                }
            }
        });
    }


    /*
    *   Fragment
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_challenge_prize, container, false);

        this.prizes = getArguments().getParcelableArrayList("itemsParaneter");
        this.position = getArguments().getInt("positionParameter", 0);

        // Returning before setupViews leaves every view field unbound, so none of the setup hooks
        // that use them should run for this instance.
        if (prizes == null) {
            activity.finish();
            return rootView;
        }

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when returning from another screen.
        topBarListener.setTitle(getResources().getString(R.string.menu_challenges), false);
    }


    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().logScreen("Retos_PremioResumen");
    }
}
