/*
 * Builds the user's badge screen: one horizontal list of recently won badges and up to seven
 * titled grids, one per badge category. bindViews looks up every section and hides it, and the two
 * loaders then fetch data in the background through RequestTask. loadLastWon fills the recent
 * list, and loadCategories sorts each category by its numeric type into a section, revealing a
 * section only when data reaches it. Both loaders share the inherited loading flag. loadCategories
 * sets it on start and skips while it is set, and the finish callbacks of both loaders clear it.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.BadgeWs;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.model.badge.BadgeWithLevels;
import es.zenravia.ciclogreen.adapters.BadgeGridAdapter;
import es.zenravia.ciclogreen.adapters.BadgeListAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each section is a group of four fields (container layout, list or grid, adapter, title label)
 * plus a backing list, so adding a category means adding one field of each kind and wiring it in
 * bindViews, initTypefaces and showCategories.
 */
public class BadgesFragment extends LoggedBaseFragment {

    /**
     * Passed as the first argument to every RequestTask this fragment starts.
     */
    private static final String TAG = BadgesFragment.class.getSimpleName();

    /* Layout */
    private LinearLayout lastWonLayout;
    private LinearLayout cyclesCollectedLayout;
    private LinearLayout kilometersCollectedLayout;
    private LinearLayout weeklyActivitiesLayout;
    private LinearLayout frequencyUsageLayout;
    private LinearLayout co2SavedLayout;
    private LinearLayout challengesOvercomeLayout;
    private LinearLayout achievementLayout;

    /* List */
    private RecyclerView lastWonList;
    private ExpandableHeightGridView cyclesCollectedGrid;
    private ExpandableHeightGridView kilometersCollectedGrid;
    private ExpandableHeightGridView weeklyActivitiesGrid;
    private ExpandableHeightGridView frequencyUsageGrid;
    private ExpandableHeightGridView co2SavedGrid;
    private ExpandableHeightGridView challengesOvercomeGrid;
    private ExpandableHeightGridView achievementGrid;

    /* Adapters */
    private BadgeListAdapter lastWonAdapter;
    private BadgeGridAdapter cyclesCollectedAdapter;
    private BadgeGridAdapter kilometersCollectedAdapter;
    private BadgeGridAdapter weeklyActivitiesAdapter;
    private BadgeGridAdapter frequencyUsageAdapter;
    private BadgeGridAdapter co2SavedAdapter;
    private BadgeGridAdapter challengesOvercomeAdapter;
    private BadgeGridAdapter achievementAdapter;

    /* Title */
    private TextView lastWonLabel;
    private TextView cyclesCollectedLabel;
    private TextView kilometersCollectedLabel;
    private TextView weeklyActivitiesLabel;
    private TextView frequencyUsageLabel;
    private TextView co2SavedLabel;
    private TextView challengesOvercomeLabel;
    private TextView achievementLabel;

    /* Data */
    private List<BadgeCommon> lastWonBadges = new ArrayList<>();
    private List<BadgeCommon> cyclesCollectedBadges = new ArrayList<>();
    private List<BadgeCommon> kilometersCollectedBadges = new ArrayList<>();
    private List<BadgeCommon> weeklyActivitiesBadges = new ArrayList<>();
    private List<BadgeCommon> frequencyUsageBadges = new ArrayList<>();
    private List<BadgeCommon> co2SavedBadges = new ArrayList<>();
    private List<BadgeCommon> challengesOvercomeBadges = new ArrayList<>();
    private List<BadgeCommon> achievementBadges = new ArrayList<>();

    /* Constructor */
    public BadgesFragment() {}

    /**
     * Sets no arguments Bundle, so the fragment needs no input to be created.
     */
    public static BadgesFragment newInstance() {
        BadgesFragment fragment = new BadgesFragment();

        return fragment;
    }

    /* Helpers */
    private void showLastWon(final List<BadgeCommon> badges) {
        // A null or empty result returns without touching anything, so the section keeps whatever
        // state it had: hidden after bindViews, or showing the previous badges if an earlier load
        // succeeded.
        if (badges != null && !badges.isEmpty()) {
            lastWonLayout.setVisibility(View.VISIBLE);
            // The server list is copied into the fragment-owned list rather than handed to the
            // adapter directly, so the adapter always reads from lastWonBadges.
            lastWonBadges.clear();
            lastWonBadges.addAll(badges);

            // A new adapter is built on each successful load instead of notifying the old one,
            // which is what makes the refilled list appear.
            lastWonAdapter = new BadgeListAdapter(activity, lastWonBadges);
            lastWonList.setAdapter(lastWonAdapter);
        }
    }

    /**
     * All seven category lists are emptied up front so a reload does not stack new levels on old
     * ones, even when the server returns null or an empty list; section visibility is not reset
     * here, so a section shown by an earlier load stays visible.
     */
    private void showCategories(final List<BadgeWithLevels> badgeCategories) {
        kilometersCollectedBadges.clear();
        weeklyActivitiesBadges.clear();
        frequencyUsageBadges.clear();
        co2SavedBadges.clear();
        cyclesCollectedBadges.clear();
        challengesOvercomeBadges.clear();
        achievementBadges.clear();

        if (badgeCategories != null && !badgeCategories.isEmpty()) {
            for (BadgeWithLevels category: badgeCategories) {
                // category type codes as sent by the server
                switch (category.getType()) {
                    // Types 0, 1, 2, 5, 25 and 26 all land in the shared achievement grid, and the
                    // category object itself is added (BadgeWithLevels is usable as a
                    // BadgeCommon), not its levels. Example: categories of types 0 and 25 give two
                    // achievement tiles.
                    case 0:
                        achievementBadges.add(category);
                        break;
                    case 1:
                        achievementBadges.add(category);
                        break;
                    case 2:
                        achievementBadges.add(category);
                        break;
                    case 5:
                        achievementBadges.add(category);
                        break;
                    // Types 13, 15, 18, 20, 29 and 30 each own a section and contribute their
                    // levels, so a type-15 category with three levels fills the kilometres grid
                    // with three tiles. A second category of the same type appends its levels to
                    // the same list and rebuilds the adapter. Types with no case here are skipped
                    // silently.
                    case 13:
                        challengesOvercomeLayout.setVisibility(View.VISIBLE);
                        challengesOvercomeBadges.addAll(category.getLevels());

                        challengesOvercomeAdapter = new BadgeGridAdapter(activity, challengesOvercomeBadges);
                        challengesOvercomeGrid.setAdapter(challengesOvercomeAdapter);
                        challengesOvercomeGrid.setExpanded(true);
                        break;
                    case 15:
                        kilometersCollectedLayout.setVisibility(View.VISIBLE);
                        kilometersCollectedBadges.addAll(category.getLevels());

                        kilometersCollectedAdapter = new BadgeGridAdapter(activity, kilometersCollectedBadges);
                        kilometersCollectedGrid.setAdapter(kilometersCollectedAdapter);
                        kilometersCollectedGrid.setExpanded(true);
                        break;
                    case 18:
                        cyclesCollectedLayout.setVisibility(View.VISIBLE);
                        cyclesCollectedBadges.addAll(category.getLevels());

                        cyclesCollectedAdapter = new BadgeGridAdapter(activity, cyclesCollectedBadges);
                        cyclesCollectedGrid.setAdapter(cyclesCollectedAdapter);
                        cyclesCollectedGrid.setExpanded(true);
                        break;
                    case 20:
                        co2SavedLayout.setVisibility(View.VISIBLE);
                        co2SavedBadges.addAll(category.getLevels());

                        co2SavedAdapter = new BadgeGridAdapter(activity, co2SavedBadges);
                        co2SavedGrid.setAdapter(co2SavedAdapter);
                        co2SavedGrid.setExpanded(true);
                        break;
                    case 25:
                        achievementBadges.add(category);
                        break;
                    case 26:
                        achievementBadges.add(category);
                        break;
                    case 29:
                        weeklyActivitiesLayout.setVisibility(View.VISIBLE);
                        weeklyActivitiesBadges.addAll(category.getLevels());

                        weeklyActivitiesAdapter = new BadgeGridAdapter(activity, weeklyActivitiesBadges);
                        weeklyActivitiesGrid.setAdapter(weeklyActivitiesAdapter);
                        weeklyActivitiesGrid.setExpanded(true);
                        break;
                    case 30:
                        frequencyUsageLayout.setVisibility(View.VISIBLE);
                        frequencyUsageBadges.addAll(category.getLevels());

                        frequencyUsageAdapter = new BadgeGridAdapter(activity, frequencyUsageBadges);
                        frequencyUsageGrid.setAdapter(frequencyUsageAdapter);
                        frequencyUsageGrid.setExpanded(true);
                        break;
                }

                // This check sits inside the loop, so the achievement adapter is rebuilt after
                // each category once the list has any entry. Example: types 0, 15, 25 in that
                // order rebuild it after the first and third items. The final pass shows all
                // achievement entries.
                if (!achievementBadges.isEmpty()) {
                    achievementLayout.setVisibility(View.VISIBLE);

                    achievementAdapter = new BadgeGridAdapter(activity, achievementBadges);
                    achievementGrid.setAdapter(achievementAdapter);
                    achievementGrid.setExpanded(true);
                }
            }
        }
    }

    /* Task */
    private void loadLastWon() {
        // The start hook does nothing, so this load neither sets loading nor checks it, and it can
        // run alongside loadCategories.
        StartListener start = new StartListener() {
            @Override
            public void start() { }
        };

        ResultSource fetch = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception from the web call is logged and turned into a Result with code -1
                // and the server-error text, so fetch always returns a Result instead of throwing.
                try {
                    return BadgeWs.getLastWonBadges();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Unchecked cast: the code assumes the success value is a list of BadgeCommon.
                showLastWon((List<BadgeCommon>) result.getValue());
            }

            @Override
            public void onError(Result result) { }

            @Override
            public void onFinished() {
                // This clears the shared flag even though this load never set it, so finishing
                // first can let a new loadCategories start while an earlier one is still running.
                loading = false;
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, fetch, callback);
        AsyncTaskExecutor.execute(task);
    }

    private void loadCategories() {
        // While a category load is in flight a repeated call, such as onStart followed by
        // loadData, returns here and the pending result stands.
        if (loading) {
            return;
        }

        StartListener start = new StartListener() {
            @Override
            public void start() {
                // Setting the flag in the start callback rather than before execute means the
                // guard above only takes effect once the task has started.
                loading = true;
            }
        };

        ResultSource fetch = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return BadgeWs.getAllBadges();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Unchecked cast: the value is assumed to be a list of BadgeWithLevels, each
                // carrying its levels.
                showCategories((List<BadgeWithLevels>) result.getValue());
            }

            @Override
            public void onError(Result result) { }

            @Override
            public void onFinished() {
                // Runs after success or error, so a failed fetch does not leave later loads
                // blocked.
                loading = false;
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, fetch, callback);
        AsyncTaskExecutor.execute(task);
    }

    /* Views */
    @Override
    public void bindViews(View view) {
        // Every lookup below must succeed before either show method runs, since those methods use
        // these fields without null checks.
        super.bindViews(view);

        /* Layout */
        lastWonLayout = (LinearLayout) view.findViewById(R.id.ly_last_won);
        cyclesCollectedLayout = (LinearLayout) view.findViewById(R.id.ly_cycles_collected);
        kilometersCollectedLayout = (LinearLayout) view.findViewById(R.id.ly_kilometers_collected);
        weeklyActivitiesLayout = (LinearLayout) view.findViewById(R.id.ly_weekly_activities);
        frequencyUsageLayout = (LinearLayout) view.findViewById(R.id.ly_frecuency_usage);
        co2SavedLayout = (LinearLayout) view.findViewById(R.id.ly_co2_saved);
        challengesOvercomeLayout = (LinearLayout) view.findViewById(R.id.ly_challenges_overcome);
        achievementLayout = (LinearLayout) view.findViewById(R.id.ly_achievement);

        /* Labels */
        lastWonLabel = (TextView) view.findViewById(R.id.lbl_last_won);
        cyclesCollectedLabel = (TextView) view.findViewById(R.id.lbl_cycles_collected);
        kilometersCollectedLabel = (TextView) view.findViewById(R.id.lbl_kilometers_collected);
        weeklyActivitiesLabel = (TextView) view.findViewById(R.id.lbl_weekly_activities);
        frequencyUsageLabel = (TextView) view.findViewById(R.id.lbl_frecuency_usage);
        co2SavedLabel = (TextView) view.findViewById(R.id.lbl_co2_saved);
        challengesOvercomeLabel = (TextView) view.findViewById(R.id.lbl_challenges_overcome);
        achievementLabel = (TextView) view.findViewById(R.id.lbl_achievement);

        /* Grids */
        lastWonList = (RecyclerView) view.findViewById(R.id.rv_last_won);
        cyclesCollectedGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_cycles_collected);
        kilometersCollectedGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_kilometers_collected);
        weeklyActivitiesGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_weekly_activities);
        frequencyUsageGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_frecuency_usage);
        co2SavedGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_co2_saved);
        challengesOvercomeGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_challenges_overcome);
        achievementGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_achievement);

        // setup views
        lastWonLayout.setVisibility(View.GONE);
        cyclesCollectedLayout.setVisibility(View.GONE);
        kilometersCollectedLayout.setVisibility(View.GONE);
        weeklyActivitiesLayout.setVisibility(View.GONE);
        frequencyUsageLayout.setVisibility(View.GONE);
        co2SavedLayout.setVisibility(View.GONE);
        challengesOvercomeLayout.setVisibility(View.GONE);
        achievementLayout.setVisibility(View.GONE);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // All eight section titles get the same bold font asset, looked up through TypefaceCache
        // with the current context.
        lastWonLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        cyclesCollectedLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        kilometersCollectedLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        weeklyActivitiesLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        frequencyUsageLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        co2SavedLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        challengesOvercomeLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        achievementLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // The top bar shows a back control and the badge title on every call, since initData runs
        // again on each resume.
        topBarListener.setBackEnabled(true);
        topBarListener.setTitle(getResources().getString(R.string.profile_menu_badge), true);

        // The recent-badges list scrolls sideways; a fresh layout manager is attached each time
        // initData runs.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        lastWonList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_user_badges, container, false);

        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the top bar state each time the fragment returns to the foreground, after
        // another screen may have changed it.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a network both loads are skipped and every section stays hidden; the screen is
        // still tracked below either way.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadLastWon();
            loadCategories();
        }

        // Records the screen view under a fixed screen name, independent of whether any data
        // loads.
        CGApplication.getInstance().getAnalytics().trackScreen("Profile_Badges");
    }

    @Override
    public void loadData() {
        super.loadData();

        // Runs both loads without the network check done in onStart; the loading guard in
        // loadCategories drops a duplicate category request if one is still running, while
        // loadLastWon always starts.
        loadLastWon();
        loadCategories();
    }

}
