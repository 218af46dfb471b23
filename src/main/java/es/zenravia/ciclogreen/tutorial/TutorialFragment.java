/*
 * Hosts a paged tutorial: a ViewPager backed by TutorialPagerAdapter with pageCount + 1 pages, a
 * circle indicator, and left, right and close buttons. currentPage is updated both by
 * page-selection callbacks and by the arrow buttons, which move the pager with setCurrentItem.
 * updateButtons hides the left arrow on the first page and the right arrow on the last. loadData
 * applies styles and then runs initData, which uses the bound views, so bindViews must have run
 * first. Each time the fragment starts, the screen is tracked and the toolbar is hidden.
 */
package es.zenravia.ciclogreen.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.TutorialPagerAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

import me.relex.circleindicator.CircleIndicator;

public class TutorialFragment extends LoggedBaseFragment {

    // UxD
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private LinearLayout closeButton;
    private LinearLayout leftButton;
    private LinearLayout rightButton;

    // Data
    private PagerAdapter pagerAdapter;

    /**
     * Index of the page being shown, kept in step with the pager by updateButtons and the arrow
     * handlers.
     */
    private int currentPage = 0;
    // index of the last page; the adapter holds pageCount + 1 pages
    private int pageCount = 6;

    public static TutorialFragment newInstance() {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the page and sets arrow visibility. With pageCount 6, page 0 hides the left arrow,
     * page 6 hides the right arrow, and pages 1 to 5 show both.
     */
    private void updateButtons(int page) {
        currentPage = page;
        if (currentPage == 0) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
        if (currentPage == pageCount) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        viewPager = rootView.findViewById(R.id.view_pager);
        indicator = rootView.findViewById(R.id.pager_indicator);
        closeButton = rootView.findViewById(R.id.tutorial_close_button);
        leftButton = rootView.findViewById(R.id.ly_left_button);
        rightButton = rootView.findViewById(R.id.ly_right_button);
    }

    @Override
    public void initData() {
        super.initData();

        // The adapter is given pageCount + 1 pages because pageCount is the last index: 6 gives
        // seven pages, indices 0 to 6.
        pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager(), pageCount + 1);
        viewPager.setAdapter((TutorialPagerAdapter)pagerAdapter);
        // Swipes reach updateButtons through onPageSelected, so currentPage and the arrows follow
        // the pager whatever changed the page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }
        });
        // Sets the arrows for the starting page, so they are correct before any page change
        // happens.
        updateButtons(0);
        indicator.setViewPager(viewPager);

        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's back handling, so leaving the tutorial
                // behaves the same as pressing back.
                activity.onBackPressed();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0. When the item changes, setCurrentItem fires onPageSelected,
                // which runs updateButtons with the new value.
                if (currentPage > 0) {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is pageCount, the last index, so the pager is never asked for
                // index pageCount + 1.
                if (currentPage < pageCount) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_tutorial, null, false);

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        CGApplication.getInstance().getTracker().trackScreen("Tutorial");

        // The tutorial is shown without a toolbar, so every start clears its loading state and
        // hides it.
        toolbarController.setLoading(false);
        toolbarController.setVisible(false);
    }

    @Override
    public void loadData() {
        // Styles are applied before initData builds the pager and sets the arrow visibility.
        super.loadData();

        applyStyles();
        initData();
    }
}
