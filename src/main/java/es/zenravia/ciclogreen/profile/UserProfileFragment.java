/*
 * Shows the signed-in user's profile: name, photo, company, a level progress bar, a stats panel of
 * cycles, kilometres and CO2 saved, and a menu of actions. onStart starts an asynchronous
 * statistics request. On success, animateLevel fills the level views, animates the bar and
 * schedules a ProgressTask that counts the stats up from 0 to their totals through
 * updateStatTexts. A skeleton covers the header from bindViews until that success. The timer,
 * animationDone and refreshPending fields are shared with ProgressTask on its timer thread, and
 * initData reruns on every onResume.
 */
package es.zenravia.ciclogreen.profile;

import android.animation.ObjectAnimator;
import android.content.Intent;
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

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.sections.Tab;
import es.zenravia.ciclogreen.adapters.MenuAdapter2;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeViews;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.LevelProgress;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanySaasConfig;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class UserProfileFragment extends BaseFragment {

    /**
     * Passed to RequestTask as the tag of the statistics request.
     */
    private final static String TAG = UserProfileFragment.class.getSimpleName();

    private ProgressBar levelProgress;
    private CircleImageView profileImage;
    private TextView companyText;
    private LinearLayout headerLayout;
    private LinearLayout levelLayout;
    private RelativeLayout editLayout;
    private TextView nameText;
    private TextView levelText;
    private TextView levelLeftoverText;
    private ImageView levelIcon;
    private RecyclerView recyclerView;
    private SkeletonScreen skeletonLoader;

    /**
     * Loads the progress LayerDrawable, multiplies the given color into layers 1 and 2 while layer
     * 0 keeps its own colors, and installs the result on the bar.
     */
    private void applyProgressColor(int color, ProgressBar progressBar) {
        LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.progress_bar_userresume);
        layerDrawable.getDrawable(1).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        layerDrawable.getDrawable(2).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * Shows a shimmering placeholder over the header, with a 20° shimmer angle and a 1200 ms
     * sweep, as soon as the views are bound; only animateLevel hides it, so it stays up until a
     * request succeeds.
     */
    private void setupSkeleton() {
        ViewSkeletonScreen.Builder builder = Skeleton.bind(headerLayout);
        builder.shimmer(true);
        builder.angle(20);
        builder.duration(1200);
        builder.load(R.layout.fragment_user_profile_skeleton_header);
        this.skeletonLoader = builder.show();
    }

    public static UserProfileFragment newInstance () {
        return new UserProfileFragment();
    }

    /**
     * Replaced by a new Timer on each animateLevel call; ProgressTask cancels and purges it when
     * the count reaches 100.
     */
    Timer timer = new Timer();
    /**
     * Reset to false when a count-up starts and set to true by ProgressTask at 100; if it is
     * already true when a tick runs, that tick jumps straight to 100.
     */
    boolean animationDone = false;
    /**
     * When true at the end of a count-up, ProgressTask clears it and calls onLoadFinished from the
     * timer thread.
     */
    boolean refreshPending = false;

    /**
     * Runs when the statistics request succeeds: LevelProgress fills the level icon and texts for
     * the cycle count and returns the bar's target value, which is rounded to an int before use.
     */
    private void animateLevel(UserStatisticsInfo statisticsInfo) {
        double progressRatio = LevelProgress.applyLevelProgress(getContext(), statisticsInfo.getCycles(), levelIcon, levelText, levelLeftoverText);
        int cycles = statisticsInfo.getCycles();
        float kms = (float) statisticsInfo.getKms();
        float co2 = (float) statisticsInfo.getCo2Saving();

        timer = new Timer();
        animationDone = false;
        ProgressTask progressTask = new ProgressTask(this, cycles, kms, co2);
        // No initial delay and a 15 ms period, so the 101 ticks from 0 to 100 take about 1.5 s,
        // matching the 1500 ms bar animation below.
        timer.schedule(progressTask, 0, 15);

        // animationDone was just reset, so the bar jumps to its target only if the timer task has
        // already reached 100; otherwise it eases there over 1500 ms with deceleration.
        if (animationDone) {
            levelProgress.setProgress((int) Math.round(progressRatio));
        } else {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(levelProgress, "progress", (int) Math.round(progressRatio));
            progressAnimator.setDuration(1500);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
        }
        // Hidden only here, after the bar and stats have their values.
        skeletonLoader.hide();
    }

    /**
     * Called by UiUpdate with progress from 0 to 100; it scales each total by progress/100. Cycles
     * use integer division, so progress 50 with 7 cycles gives 350 / 100 = 3, and at 100 the full
     * totals are shown.
     */
    final void updateStatTexts(int progress, int cycles, float kms, float co2) {
        // Calcular valores porcentuales
        String cyclesText = NumberFormatter.formatInteger((progress * cycles) / 100);
        profileHeader.setCyclesValue(cyclesText, "");

        // Float math keeps the fraction before formatting: progress 50 with 12.4 km gives 6.2,
        // which is passed to formatDecimal with 0 as its second argument.
        String kmsText = NumberFormatter.formatDecimal((progress * kms) / 100, 0);
        profileHeader.setKmsValue(kmsText, "");

        String co2Text = NumberFormatter.formatDecimal((progress * co2) / 100, 0);
        profileHeader.setCo2Value(co2Text, getResources().getString(R.string.kg));
    }

    /**
     * Requests statistics through RequestTask. The start and finish callbacks set and clear
     * loading and show or hide the activity's progress indicator. A successful result goes to
     * animateLevel.
     */
    private void loadUserData() {
        // Returns early once a running request's start callback has set loading, so onStart and
        // loadData do not stack requests.
        if (loading) return;
        // Empties the stats panel so old values are not shown while new ones load.
        profileHeader.clear();

        StartListener startListener = new StartListener() {

            @Override
            public void start() {
                loading = true;
                activity.showProgress(true);
            }
        };

        ResultSource resultSource = new ResultSource() {

            @Override
            public Result fetch() {
                // Any exception from the service is logged and turned into a Result with code -1
                // and the server-error message instead of propagating.
                try {
                    return UserService.getStatistics();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1,
                            getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {

            @Override
            public void onSuccess(Result result) {
                // The success value must be a UserStatisticsInfo; any other type throws
                // ClassCastException here.
                UserStatisticsInfo statisticsInfo = (UserStatisticsInfo) result.getValue();
                animateLevel(statisticsInfo);
            }

            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
                // Clearing loading lets the next loadUserData call start a new request.
                loading = false;
                activity.showProgress(false);
            }
        };
        RequestTask requestTask = new RequestTask(TAG, activity,
                startListener, resultSource, resultListener);

        AsyncTaskExecutor.execute(requestTask);
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        // Color.parseColor expects a string such as "#RRGGBB" and throws IllegalArgumentException
        // on text it cannot parse.
        int primaryColor = Color.parseColor(CGApplication.getInstance().getThemeConfig().getPrimaryColor());
        applyProgressColor(primaryColor, levelProgress);
        ViewStyler.tintTexts(primaryColor, nameText);
        int textColor = getResources().getColor(R.color.textColorDark);
        profileHeader.setTextColor(textColor);

    }


    /**
     * Created with the fragment, so it exists before bindViews; init there attaches it to the
     * inflated view, and loadUserData, applyStyles and updateStatTexts all write through it.
     */
    StatsPanel profileHeader = new StatsPanel();

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        levelProgress = view.findViewById(R.id.progress_user_level);
        profileImage = view.findViewById(R.id.iv_profile_picture);
        companyText = view.findViewById(R.id.tv_company);
        headerLayout = view.findViewById(R.id.ly_header);
        levelLayout = view.findViewById(R.id.ly_level);
        editLayout = view.findViewById(R.id.ly_edit);
        nameText = view.findViewById(R.id.tv_name);
        levelText = view.findViewById(R.id.tv_level);
        levelLeftoverText = view.findViewById(R.id.tv_level_leftover);
        levelIcon = view.findViewById(R.id.iv_level);
        profileHeader.init(activity, view);
        profileHeader.setLabels(getString(R.string.cycles), getString(R.string.kilometers), getString(R.string.co2));
        recyclerView = view.findViewById(R.id.rv_recyclerView);
        // Must come after headerLayout is found, because the skeleton binds over that view.
        setupSkeleton();
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        nameText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",getContext()));
        companyText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",getContext()));
        levelText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",getContext()));
        levelLeftoverText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        topBarListener.showBackButton(false);

        // Rows are added in display order: activities only for a carpooling company, statistics
        // always, reward codes only when the company config enables rewards, and logout always
        // last, giving two to four rows.
        List<Tab> tabList = new ArrayList<Tab>();

        // Crear una lista de ítems
        if (CGApplication.getInstance().getCompany() != null &&
                CGApplication.getInstance().getCompany().getProgramType().equals("carpooling")) {
            tabList.add(new Tab(R.string.menu_my_activities,
                    R.drawable.ic_menu_activities, R.drawable.ic_arrow_right_grey,
                    new OnActionListener() {
                        @Override
                        public void onAction() {
                            FragmentNavigator.startOffboardingActivity(activity,
                                    "FRAGMENT_TYPE_USER_ACTIVITIES");
                        }
                    }));
        }

        tabList.add(new Tab(R.string.menu_statistic,
                R.drawable.ic_menu_statistics, R.drawable.ic_arrow_right_grey,
                new OnActionListener() {
                    @Override
                    public void onAction() {
                        FragmentNavigator.startOffboardingActivity(activity,
                                "FRAGMENT_TYPE_USER_STATISTICS");
                    }
                }));

        CommonItem company = CGApplication.getInstance().getCompany();
        // A missing company or a missing config both leave the reward codes row out.
        CompanySaasConfig companyConfig = company != null ? company.getCompanyConfig() : null;
        if(companyConfig != null && companyConfig.isRewards()) {
            tabList.add(new Tab(R.string.menu_my_rewardcodes,
                    R.drawable.ic_menu_rewardscodes, R.drawable.ic_arrow_right_grey,
                    new OnActionListener() {
                        @Override
                        public void onAction() {
                            FragmentNavigator.startOffboardingActivity(activity,
                                    "FRAGMENT_TYPE_REWARD_CODES");
                        }
                    }));
        }
        // Uses the Tab constructor without the trailing arrow icon and asks for confirmation
        // before logging out.
        tabList.add(new Tab(R.string.action_logout,
                R.drawable.ic_menu_logout, new OnActionListener() {
                    @Override
                    public void onAction() {
                        activity.showConfirmDialog(
                                getString(R.string.confirm_logout),
                                getString(R.string.confirm_logout_btn),
                                new OnActionListener() {
                                    @Override
                                    public void onAction() {
                                        // Logs out before opening login; NEW_TASK with CLEAR_TASK
                                        // removes every activity in the task, whether or not a
                                        // login activity is already in the stack.
                                        CGApplication.getInstance().logout();
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                    }
                }));

        RecyclerView.LayoutManager rvlayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(rvlayoutManager);
        // Nested scrolling is off so the list does not handle scrolling separately from its
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.Adapter adapter = new MenuAdapter2(getActivity(), tabList);
        recyclerView.setAdapter(adapter);

        // Expects a signed-in user; a null result here would throw when the name is read.
        BaseUser user = CGApplication.getInstance().getUser();

        String fullName = DrawableUtils.buildFullName(activity, user.getFirstName(), user.getLastName());
        nameText.setText(fullName);

        // Actualizar la imagen del perfil
        ImageLoader.loadDefaultUserImage(activity, profileImage, user.getImage());

        // Actualizar el nombre de la compañía
        CommonItem userCompany = CGApplication.getInstance().getCompany();
        // Without a company, the company line is removed from the layout rather than left blank.
        if (userCompany != null) {
            companyText.setText(userCompany.getName());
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
                // Opens the edit screen with startFragmentActivity, unlike the menu rows, which
                // use the offboarding activity.
                FragmentNavigator.startFragmentActivity(activity,
                        "FRAGMENT_TYPE_USER_EDIT");
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu, name, photo and company each time the fragment resumes, installing a
        // new adapter over the old one.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // MARK: ANALYTICS --------------------------------------------------------------
        CGApplication.getInstance().getAnalytics().trackScreen("Profile");
        // Statistics are requested on every start, after the analytics event; the level row is
        // visible only for standard clients.
        loadUserData();
        int visibility = ChallengeViews.isStandardClient() ? View.VISIBLE : View.GONE;
        levelLayout.setVisibility(visibility);
    }

    /**
     * Reloads statistics after the base class's own loadData runs, subject to the same loading
     * guard.
     */
    public void loadData() {
        super.loadData();
        loadUserData();
    }

    /**
     * Empty hook that ProgressTask calls on its timer thread, not on the UI thread, when a pending
     * refresh finishes its count-up.
     */
    public void onLoadFinished () {

    }


}
