/*
 * Shows the user profile screen: name and picture, company, level progress, three counted-up stats
 * and a menu of tabs. fetchProfile loads statistics through a RequestTask on AsyncTaskExecutor,
 * and showUserLevel then fills the level views. It also starts a Timer running ProfileTimerTask
 * every 15 ms, animates the progress bar and hides the header skeleton. ProfileTimerTask calls
 * back into updateStats through ProfileUiUpdater and shares the package-private timer and flags.
 * onStart fetches statistics, onResume rebuilds the menu through initData, and loadData requests
 * both user info and statistics.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeViews;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.LevelProgress;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanySaasConfig;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.sections.Tab;
import es.zenravia.ciclogreen.adapters.MenuAdapter2;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class UserProfileFragment extends BaseFragment {

    private static final String LOG_TAG = UserProfileFragment.class.getSimpleName();
    private TextView nameText;
    private CircleImageView profilePicture;
    private ProgressBar levelProgress;
    private ImageView levelIcon;
    private TextView levelText;
    private TextView levelLeftoverText;
    private LinearLayout levelLayout;
    private RelativeLayout editLayout;
    StatsPanel statsPanel = new StatsPanel();
    /**
     * Runs ProfileTimerTask on its own background thread; the task cancels this Timer when its
     * count reaches 100.
     */
    Timer refreshTimer = new Timer();
    /**
     * Written by ProfileTimerTask on the timer thread and reset to false in showUserLevel before
     * each new count.
     */
    boolean animationDone = false;
    /**
     * When true at the end of a count, ProfileTimerTask clears it and calls onAnimationFinished.
     */
    boolean refreshQueued = false;
    private LinearLayout headerLayout;
    private TextView companyText;
    private RecyclerView recyclerView;
    /**
     * Shimmer placeholder over the header, shown in bindViews and hidden only in showUserLevel.
     */
    private com.ethanhua.skeleton.SkeletonScreen skeleton;

    /**
     * Loads statistics in the background and hands a successful result to showUserLevel. The
     * loading flag is set in start and cleared in onFinished.
     */
    private void fetchProfile() {
        // onStart and loadData both call this, so a call made while a request is in flight is
        // dropped here.
        if (loading)
            return;
        // Runs only for a request that is actually started, not for one dropped by the guard
        // above.
        statsPanel.reset();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                UserProfileFragment.this.loading = true;
                UserProfileFragment.this.activity.showLoading(true);
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.getStatistics();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // A successful result must hold a UserStatisticsInfo, or this cast throws.
                UserStatisticsInfo userStatisticsInfo = (UserStatisticsInfo) result.getValue();
                showUserLevel(userStatisticsInfo);
            }

            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
                // Clears the guard so a later onStart or loadData can fetch again.
                loading = false;
                activity.showLoading(false);
            }
        };

        //execute the async task
        AsyncTaskExecutor.execute(new RequestTask(LOG_TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Multiplies layers 1 and 2 of the bar drawable by the given color and installs it, leaving
     * layer 0 untouched. The resource must be a LayerDrawable with at least three layers, or the
     * cast or getDrawable(2) fails.
     */
    private void tintProgressBar(int color, ProgressBar progressBar) {
        Resources resources = getResources();

        LayerDrawable layerDrawable = (LayerDrawable) resources.getDrawable(R.drawable
                .progress_bar_userresume);
        layerDrawable.getDrawable(1).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        layerDrawable.getDrawable(2).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * Binds a shimmering placeholder (angle 20, 1200 ms per sweep) over headerLayout and keeps the
     * handle for showUserLevel. headerLayout must already be bound.
     */
    private void setupSkeleton() {
        com.ethanhua.skeleton.ViewSkeletonScreen.Builder builder = com.ethanhua.skeleton.Skeleton.bind(headerLayout);
        builder.shimmer(true);
        builder.angle(20);
        builder.duration(1200);
        builder.load(R.layout.fragment_user_profile_skeleton_header);
        skeleton = builder.show();
    }

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    /**
     * Fills the level views and starts the stats count-up and the progress bar animation together.
     * applyLevelProgress fills the icon and texts from the cycle count and returns the level
     * percent.
     */
    private void showUserLevel(UserStatisticsInfo userStatisticsInfo) {
        double percent = LevelProgress.applyLevelProgress(getContext(),
                userStatisticsInfo.getCycles(), levelIcon, levelText,
                levelLeftoverText);

        int totalCycles = userStatisticsInfo.getCycles();
        float totalKms = (float) userStatisticsInfo.getKms();
        float totalCo2 = (float) userStatisticsInfo.getCo2Saving();

        //initialize timer
        refreshTimer = new Timer();
        animationDone = false;
        ProfileTimerTask timerTask = new ProfileTimerTask(this, totalCycles, totalKms, totalCo2);
        // With delay 0 the first step shows at once, and 101 runs take the count from 0 to 100 in
        // about 1.5 s, in step with the 1500 ms bar animation below.
        refreshTimer.schedule(timerTask, 0, 15); //execute in every 15 ms

        //animate progress bar
        if (animationDone) {
            levelProgress.setProgress((int) Math.round(percent));
        } else {
            // With one value ObjectAnimator starts from the bar's current progress. Math.round
            // rounds half up, so a percent of 62.5 animates to 63.
            ObjectAnimator animation = ObjectAnimator.ofInt(levelProgress, "progress", (int) Math.round(percent));
            animation.setDuration(1500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }

        // skeleton is created in bindViews, so statistics must not arrive before the views are
        // bound.
        skeleton.hide();
    }

    /**
     * Shows tick percent of each total, and is called on the UI thread by ProfileUiUpdater. Cycles
     * use int math, so 37 cycles at tick 50 give 37 * 50 / 100 = 1850 / 100 = 18. totalCycles must
     * stay below Integer.MAX_VALUE / 100 for the product to fit in an int. Kilometres and CO2 use
     * float math, so 12.4 km at tick 50 is 6.2 before formatting with no decimals.
     */
    final void updateStats(int tick, int totalCycles, float totalKms, float totalCo2) {

        //show cycles
        String cyclesString = NumberFormatter.formatInteger(totalCycles * tick / 100);
        statsPanel.setFirstValue(cyclesString, "");

        //show kilometers
        String kmsString = NumberFormatter.formatDecimal(totalKms * tick / 100F, 0);
        statsPanel.setSecondValue(kmsString, "");

        //show co2 saved
        String co2Text = NumberFormatter.formatDecimal(totalCo2 * tick / 100F, 0);
        statsPanel.setThirdValue(co2Text, getResources().getString(R.string.kg));
    }

    /**
     * Called by ProfileTimerTask on the timer thread, not the UI thread, when a count ends with
     * refreshQueued set; an override that touches views must post to the UI thread.
     */
    public void onAnimationFinished() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Rebuilds the menu and company line on every resume, so a change of company type or rewards
     * setting shows after returning to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Fetches statistics on every start, so coming back to the screen counts the stats up again.
     * levelLayout must be bound by then.
     */
    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackScreen("Profile");
        fetchProfile();
        levelLayout.setVisibility(ChallengeViews.isStandardClient() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // The style's primary color must be a string Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        int principalColor = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());
        tintProgressBar(principalColor, levelProgress);
        ViewStyler.tintTexts(principalColor, nameText);

        // Stat values use the dark text color, not the primary color used for the name and bar.
        statsPanel.setTextColor(getResources().getColor(R.color.textColorDark));
    }

    /**
     * Finds the views used by applyStyles, initTypefaces, initData, initListeners, onStart and
     * showUserLevel; those calls fail with a null view if this has not run.
     */
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        //setup views
        levelProgress = (ProgressBar) rootView.findViewById(R.id.progress_user_level);
        profilePicture = rootView.findViewById(R.id.iv_profile_picture);
        companyText = rootView.findViewById(R.id.tv_company);
        headerLayout = rootView.findViewById(R.id.ly_header);
        levelLayout = rootView.findViewById(R.id.ly_level);
        editLayout = rootView.findViewById(R.id.ly_edit);
        nameText = rootView.findViewById(R.id.tv_name);
        levelText = rootView.findViewById(R.id.tv_level);
        levelLeftoverText = rootView.findViewById(R.id.tv_level_leftover);
        levelIcon = rootView.findViewById(R.id.iv_level);

        statsPanel.bind(activity, rootView);
        statsPanel.setTitles(getString(R.string.cycles), getString(R.string.kilometers), getString(R.string.co2));

        recyclerView = rootView.findViewById(R.id.rv_recyclerView);

        // Called last so headerLayout is already set when the skeleton binds to it.
        setupSkeleton();
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        nameText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        companyText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        levelText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        levelLeftoverText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // Profile is a top-level screen, so the back button is hidden.
        topBarListener.showBackButton(false);

        List<Tab> menuList = new ArrayList<>();

        // Tabs are added in display order: activities only for a carpooling company, then
        // statistics, reward codes only when rewards are on, then settings and logout. A company
        // with neither shows 3 tabs and one with both shows 5. getType() must not be null when a
        // company is set.
        if (CGApplication.getInstance().getCompany() != null && CGApplication.getInstance().getCompany().getType().equals("carpooling"))
            menuList.add(new Tab(R.string.menu_my_activities,
                    R.drawable.ic_menu_activities,
                    R.drawable.ic_arrow_right_grey,
                    new OnActionListener() {
                        @Override
                        public void onAction() {
                            FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_ACTIVITIES");
                        }
                    }
            ));

        menuList.add(new Tab(R.string.menu_statistic, R.drawable.ic_menu_statistics,
                R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_STATISTICS");
            }
        }));

        // A missing company or missing config counts as rewards off.
        CompanySaasConfig saasConfig = CGApplication.getInstance().getCompany() != null
                ? CGApplication.getInstance().getCompany().getSaasConfig() : null;
        if (saasConfig != null && saasConfig.isRewards())
            menuList.add(new Tab(R.string.menu_my_rewardcodes, R.drawable.ic_menu_rewardscodes,
                    R.drawable.ic_arrow_right_grey, new OnActionListener() {
                @Override
                public void onAction() {
                    FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_REWARD_CODES");
                }
            }));

        menuList.add(new Tab(R.string.settings, R.drawable.ic_menu_settings,
                R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_SETTINGS");
            }
        }));

        // This tab is built without the right arrow icon the other tabs pass.
        menuList.add(new Tab(R.string.action_logout, R.drawable.ic_menu_logout,
                new OnActionListener() {
                    @Override
                    public void onAction() {
                        // Logout happens only after the user confirms in the dialog.
                        activity.showConfirmDialog(getString(R.string.confirm_logout), getString(R.string.confirm_logout_btn),
                                new OnActionListener() {
                                    @Override
                                    public void onAction() {
                                        CGApplication.getInstance().logout();
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        // NEW_TASK with CLEAR_TASK removes every activity in the
                                        // task, whether or not LoginActivity is on the back stack.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }
                        );
                    }
                }));

        // A new layout manager and adapter are set on each call. Nested scrolling is off so the
        // list does not scroll on its own inside a scrolling parent.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new MenuAdapter2(getActivity(), menuList));

        // The company line is shown only when a company is set and is hidden otherwise.
        CommonItem company = CGApplication.getInstance().getCompany();
        if (company != null) {
            companyText.setText(company.getName());
            companyText.setVisibility(View.VISIBLE);
        } else {
            companyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_EDIT");
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();

        CGApplication.getInstance().getUser();

        // Starts two independent requests; user info and statistics may finish in either order.
        loadUserInfo();
        fetchProfile();
    }

    /**
     * Loads user info in the background, then shows the name and picture. The result value is not
     * read: both come from CGApplication.getInstance().getUser(), which must be non-null on
     * success.
     */
    public void loadUserInfo() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {

            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                //get user info and init the screen
                BaseUser user = CGApplication.getInstance().getUser();
                String name = DrawableUtils.formatFullName(activity, user.getFirstName(), user.getLastName());
                nameText.setText(name);
                ImageLoader.loadDefaultUserImage(activity, profilePicture, user.getImage());
            }

            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception is logged and mapped to code -1 with the server error text;
                // otherwise the service result is returned as is.
                Result result = null;
                try {
                    result = UserService.getUserInfo();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
                return result;
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(LOG_TAG, activity, startListener, resultSource, resultListener));
    }
}
