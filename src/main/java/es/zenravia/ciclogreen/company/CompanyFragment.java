/*
 * Builds the company home screen: a banner and name header, a stats panel whose three counters
 * count up from zero, two ranking rows and a vertical menu of tabs that open other screens.
 * loadCompanyStats, loadRankingStats and loadGroupStats each run a RequestTask through
 * AsyncTaskExecutor, and all of them set and clear the shared loading flag and the activity
 * spinner. When company statistics arrive, startCounterAnimation hands the totals to
 * ProgressTimerTask, which calls updateCounters on the UI thread every 15 ms until the counters
 * reach 100 percent. loadData also opens the legal terms dialog while the company's terms are
 * still unaccepted.
 */
package es.zenravia.ciclogreen.company;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeFormatter;
import es.zenravia.ciclogreen.helpers.ChallengeViews;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.ranking.Ranking;
import es.zenravia.ciclogreen.ranking.RankingResponse;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.sections.Tab;
import es.zenravia.ciclogreen.adapters.MenuAdapter2;
import es.zenravia.ciclogreen.dialogs.CompanyLegalPreviewDialog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.RankingUserRow;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CompanyFragment extends BaseFragment {
    private static final String TAG = CompanyFragment.class.getSimpleName();

    private ImageView profileImage;
    private TextView companyName;
    private TextView companyGroup;
    private TextView companySubgroup;
    private RecyclerView recyclerView;

    /**
     * Bound in bindViews and cleared by reset before each company statistics request, so the
     * count-up starts from an empty panel.
     */
    StatsPanel statsPanel = new StatsPanel();
    /**
     * Shows the current user's entry from the ranking returned by CompanyApi.getRanking.
     */
    RankingUserRow rankingPanel = new RankingUserRow();
    /**
     * The second ranking row, bound inside the ly_ranking_group container; it shows the user's
     * entry from CompanyApi.getRankingCompany.
     */
    RankingUserRow groupPanel = new RankingUserRow();

    private LinearLayout shareLayout;
    private ImageView shareIcon;

    /**
     * Replaced by a new Timer each time an animation starts; ProgressTimerTask cancels and purges
     * whatever Timer this field holds once progress reaches 100.
     */
    Timer timer = new Timer();
    /**
     * Set false when an animation starts and true by ProgressTimerTask when it finishes; if it
     * becomes true mid-run, the next tick jumps straight to 100.
     */
    boolean animationDone = false;
    /**
     * Only ProgressTimerTask reads and clears this, when an animation completes.
     */
    boolean animationRestart = false;

    /**
     * Puts the current user's ranking entry into rankingPanel. Unlike loadCompanyStats it does not
     * check loading first, so it starts even while another request is running.
     */
    private void loadGroupStats() {
        StartListener onStarted = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
                loading = true;
            }
        };

        ResultSource doGetFoundationStats = new ResultSource() {
            @Override public Result fetch() {
                try {
                    // Requests page 1 with an empty second argument and the filter
                    // ChallengeFormatter returns for index 0.
                    return CompanyApi.getRanking(1,"", ChallengeFormatter.getDefaultFilter(0));
                }
                catch (Exception e) {
                    // Exceptions are logged and turned into a Result with code -1 and the server
                    // error text, so fetch itself never throws.
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener onFinished = new ResultListener() {
            @Override public void onSuccess(Result result) {
                // The cast assumes a successful result carries a RankingResponse.
                RankingResponse ranking = (RankingResponse)result.getValue();
                rankingPanel.setUserItem(ranking.getUser());
            }
            // A failed request leaves rankingPanel as it was; only onFinished runs its cleanup.
            @Override public void onError(Result result) {
            }
            @Override public void onFinished() {
                activity.setLoading(false);
                loading = false;
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, onStarted, doGetFoundationStats, onFinished));
    }

    /**
     * Fetches the company-wide statistics and starts the counter animation with them. loadData and
     * onStart both call this; a call made while loading is true returns at once.
     */
    private void loadCompanyStats() {
        if (loading)
            return;
        statsPanel.reset();
        StartListener onStarted = new StartListener() {
            @Override
            public void start() {
                loading = true;
                activity.setLoading(true);
            }
        };

        ResultSource doGetFoundationStats = new ResultSource() {
            @Override public Result fetch() {
                try {
                    return CompanyApi.getStatistics("");
                }
                catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener onFinished = new ResultListener() {
            @Override public void onSuccess(Result result) {
                UserStatisticsInfo companystats = (UserStatisticsInfo)result.getValue();
                // Each successful fetch starts a new count-up from 0 percent with the fetched
                // totals.
                startCounterAnimation(companystats);
            }
            @Override public void onError(Result result) {
            }
            @Override public void onFinished() {
                loading = false;
                activity.setLoading(false);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, onStarted, doGetFoundationStats, onFinished));
    }

    public CompanyFragment() {
        // Required empty public constructor
    }

    public static CompanyFragment newInstance() {
        return new CompanyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_company, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the three totals, narrows kilometres and CO2 to float, and schedules a
     * ProgressTimerTask that first runs at once and then every 15 ms. Progress goes from 0 to 100
     * in steps of 1, so the animation takes 101 ticks, about 1.5 seconds.
     */
    private void startCounterAnimation(UserStatisticsInfo stats) {
        final int total = stats.getTotalUsers();
        final float kms = (float)stats.getKms();
        final float co2 = (float)stats.getCo2Saving();
        // A Timer that has been cancelled cannot schedule more tasks, and the previous animation
        // cancels its timer at 100, so every animation needs a fresh one.
        timer = new Timer();
        animationDone = false;
        ProgressTimerTask task = new ProgressTimerTask(this, total, kms, co2);
        timer.schedule(task, 0, 15);
    }

    /**
     * Shows each total scaled to the given percent. ProgressTimerTask calls it on the UI thread
     * with progress from 0 to 100. The first two stats get empty labels and the third gets the kg
     * string.
     */
    final void updateCounters(int progress, int total, float kms, float co2){
        String totalLabel = "";
        String kmsLabel = "";
        String co2Label = "";

        // Integer arithmetic truncates: a total of 250 at progress 33 gives 8250 / 100 = 82. The
        // product total * progress is an int, so it only stays in range for totals up to
        // Integer.MAX_VALUE / 100.
        String value = NumberFormatter.formatInteger(total * progress / 100);
        statsPanel.setFirstStat(value, totalLabel);

        // Float scaling, then formatting with 0 decimals: 1234.5 km at progress 50 is 617.25
        // before formatting.
        value = NumberFormatter.formatDecimal(kms * (float)progress / 100, 0);
        statsPanel.setSecondStat(value, kmsLabel);

        value = NumberFormatter.formatDecimal(co2 * (float)progress / 100, 0);
        statsPanel.setThirdStat(value, getResources().getString(R.string.kg));
    }

    /**
     * Fetches page 1 of the company ranking with the index-0 default filter and shows the user's
     * entry in groupPanel. Like loadGroupStats, it does not check loading before it starts.
     */
    private void loadRankingStats() {
        StartListener onStarted = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
                loading = true;
            }
        };

        ResultSource doGetFoundationStats = new ResultSource() {
            @Override public Result fetch() {
                try {
                    return CompanyApi.getRankingCompany(1,"", ChallengeFormatter.getDefaultFilter(0));
                }
                catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener onFinished = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The cast assumes a successful result carries a Ranking.
                Ranking ranking = (Ranking) result.getValue();
                groupPanel.setRanking(ranking.getUser());

            }

            @Override
            public void onError(Result result) {
            }

            @Override public void onFinished() {
                activity.setLoading(false);
                loading = false;
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, onStarted, doGetFoundationStats, onFinished));
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the style's background colour string
     * cannot be parsed. That colour tints the share icon and the company name, while the stats
     * text uses the fixed dark text colour.
     */
    @Override
    public void applyStyles() {
        super.applyStyles();
        Style style = CGApplication.getInstance().getStyle();
        int colorPrimary = Color.parseColor(style.getColorBackground());

        statsPanel.setTextColor(getResources().getColor(R.color.textColorDark));
        ViewStyler.tintImages(colorPrimary, shareIcon);
        ViewStyler.tintTexts(colorPrimary, companyName);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        profileImage = (ImageView)view.findViewById(R.id.iv_profile_picture);
        companyName = (TextView)view.findViewById(R.id.tv_company_name);
        companyGroup = (TextView)view.findViewById(R.id.tv_company_group);
        companySubgroup = (TextView)view.findViewById(R.id.tv_company_subgroup);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerView);

        // Setup the stats panel
        statsPanel.bindViews(activity, view);
        // The stats panel's three labels, in the same order as updateCounters fills the first,
        // second and third values.
        statsPanel.setLabels(getString(R.string.partakers_total), getString(R.string.kilometers), getString(R.string.co2));

        // Setup the user ranking panel
        rankingPanel.bindViews(activity, view);

        // Setup the group ranking panel: the second row, inside its own container
        groupPanel.bindViews(activity, view.findViewById(R.id.ly_ranking_group));

        shareLayout = (LinearLayout)view.findViewById(R.id.ly_share);
        shareIcon = (ImageView)view.findViewById(R.id.iv_share);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        // The company name and group use the semibold face and the subgroup uses the regular one.
        Typeface companyNameTypeFace = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext());
        companyName.setTypeface(companyNameTypeFace);
        Typeface companyGroupTypeFace = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext());
        companyGroup.setTypeface(companyGroupTypeFace);
        Typeface companySubgroupTypeface = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext());
        companySubgroup.setTypeface(companySubgroupTypeface);
    }

    /**
     * Hides the top bar, makes the share area open the drawer, loads the banner and builds the
     * menu. Because onResume calls this again, the tab list, the adapter and the click listeners
     * are rebuilt on every resume.
     */
    @Override
    public void initData() {
        super.initData();
        topBarListener.setVisible(false);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                DrawableUtils.openDrawer(activity);
            }
        });

        Company company = CGApplication.getInstance().getCompany();
        ImageLoader.loadDefaultCompanyImage(getContext(), profileImage, company.getStyle().getBanner());

        // Tab order is carpooling if that service is on, statistics, the user and group rankings
        // for standard clients only, news, and booking if reservations are on.
        final List<Tab> tabs = new ArrayList<>();
        if (company.getServices().isCarpooling())
            tabs.add(new Tab(R.string.menu_carpooling, R.drawable.ic_menu_sharingcar,
                    R.drawable.ic_arrow_right_grey, new OnActionListener() {
                @Override public void onAction() {
                    // Carpooling needs a first name. TextUtils.isEmpty counts null and "" as
                    // missing, and in that case the confirm dialog's action opens the profile
                    // editor instead.
                    if (TextUtils.isEmpty(CGApplication.getInstance().getUser().getFirstName())) {
                        activity.showConfirmDialog(
                                getString(R.string.err_carpooling_user_noname),
                                getResources().getString(R.string.action_profile),
                                new OnActionListener() {
                                    @Override public void onAction() {
                                        FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_EDIT");
                                    }
                                }
                        );
                    }
                    else {
                        FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_COMPANY_SHARING_CAR");
                    }
                }
            }));
        tabs.add(new Tab(R.string.menu_statistic, R.drawable.ic_menu_statistics,
                R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_COMPANY_STATISTICS");
            }
        }));

        if (ChallengeViews.isStandardClient()) {
            tabs.add(new Tab(R.string.menu_company_ranking_users, R.drawable.ic_menu_ranking_general,
                    R.drawable.ic_arrow_right_grey, new OnActionListener() {
                @Override
                public void onAction() {
                    FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_COMPANY_RANKING_USERS");
                }
            }));

            tabs.add(new Tab(R.string.menu_company_ranking_groups, R.drawable.ic_menu_ranking_groups,
                    R.drawable.ic_arrow_right_grey, new OnActionListener() {
                @Override
                public void onAction() {
                    FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_COMPANY_RANKING_GROUPS");
                }
            }));
        }

        tabs.add(new Tab(R.string.menu_company_news, R.drawable.ic_menu_news,
                R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_COMPANY_BLOG");
            }
        }));
        if (company.getServices().isReservations())
            tabs.add(new Tab(R.string.booking, R.drawable.ic_menu_booking,
                    R.drawable.ic_arrow_right_grey, new OnActionListener() {
                @Override public void onAction() {
                    FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_COMPANY_BOOKING_SUSTANAIBLE");
                }
            }));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        MenuAdapter2 menuAdapter = new MenuAdapter2(getActivity(), tabs);
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Starts the company statistics load, then checks whether the legal terms still need to be
     * shown.
     */
    @Override
    public void loadData() {
        super.loadData();

        loadCompanyStats();

        // A company with legal terms (a PDF or HTML) that were not accepted yet asks for them.
        Company company = CGApplication.getInstance().getCompany();
        String legalHtml = company.getWarnings().getWarningHtmlContent();
        String legalPdf = company.getWarnings().getWarningPdf();
        // Shows the dialog only when the terms are not accepted and at least one of the HTML or
        // PDF strings is non-null and non-empty. For example, HTML "" with a non-empty PDF still
        // shows it. The cast requires the host activity to be a BaseActivity.
        if (!company.getServices().isLegalAccepted()
                && ((legalHtml != null && legalHtml.length() > 0) || (legalPdf != null && legalPdf.length() > 0)))
            CompanyLegalPreviewDialog.showLegalPdfPreview((BaseActivity) getActivity(), company);
    }

    /**
     * Reloads the company statistics on each start, unless a load is running. Standard clients
     * clear both ranking rows' loading state and fetch both rankings; other clients hide both
     * rows.
     */
    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().sendScreen("Company");
        loadCompanyStats();
        if (ChallengeViews.isStandardClient()) {
            rankingPanel.setLoading(false);
            groupPanel.setLoading(false);
            loadRankingStats();
            loadGroupStats();
        }
        else {
            rankingPanel.hideRow();
            groupPanel.hideRow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu and listeners each time the fragment resumes.
        initData();
    }

}
