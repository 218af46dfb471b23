/*
 * Lists challenges in two tabs, available and ended, with infinite scrolling. The chosen tab lives
 * app-wide in CGApplication.challengeFilter (1 means available, 2 means ended), so it outlasts
 * this fragment. A tab click writes the filter, and updateTabs restyles the tabs, sets the empty
 * state and calls resetPaging, which swaps in an empty list with skeleton rows. fetchPage picks
 * the endpoint from the filter it captured, and its callbacks drop results once the tab has
 * changed. addChallenges appends unseen challenges and moves to the next page, or ends paging when
 * a page comes back empty.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.ChallengesAdapter;
import es.zenravia.ciclogreen.api.ChallengeWs;
import es.zenravia.ciclogreen.group.base.InfiniteScrollFragment;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ChallengesFragment extends InfiniteScrollFragment {

    // CONSTANTS
    private static final String TAG = ChallengesFragment.class.getSimpleName();

    // VIEWS
    private TextView leftLabel;
    private TextView rightLabel;
    private LinearLayout leftTab;
    private LinearLayout rightTab;

    // DATA
    private List<Challenge> challengeList = new ArrayList<>();

    // ADAPTERS
    private ChallengesAdapter adapter;

    // CONSTRUCTOR
    public ChallengesFragment() {
        super();
    }

    /**
     * Any filter value other than 1 shows the ended tab, including a value that was never set.
     */
    private void updateTabs() {
        // Last call filter: 1 = available, 2 = ended
        int lastFilter = CGApplication.getInstance().challengeFilter;

        if(lastFilter == 1){
            showAvailable();
        } else {
            showEnded();
        }
    }

    /**
     * Differs from showEnded only in the empty-state text; both set the same top bar title.
     */
    private void showAvailable() {
        int resId = R.string.no_challenges;
        int drawableId = R.drawable.ic_menu_challenges;
        showEmptyState(resId,drawableId);

        setTopBarTitle(R.string.no_challenges_section_enable);
        updateTabVisibility();

        // Refresh list
        resetPaging();
    }

    private void showEnded() {
        int resId = R.string.no_challenges_finished;
        int drawableId = R.drawable.ic_menu_challenges;
        showEmptyState(resId, drawableId);

        setTopBarTitle(R.string.no_challenges_section_enable);
        updateTabVisibility();

        // Refresh list
        resetPaging();
    }

    /**
     * Swaps in an empty list and a new adapter, then shows item_challenge_skeleton rows until a
     * page arrives.
     */
    private void resetList() {
        challengeList = new ArrayList<>();
        adapter = new ChallengesAdapter(activity, challengeList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        showSkeleton(adapter, R.layout.item_challenge_skeleton);
    }

    /**
     * Only 1 and 2 restyle the tabs; any other value, such as 0, leaves both tabs styled as they
     * were, even though updateTabs shows the ended list.
     */
    private void updateTabVisibility() {
        CGApplication app = CGApplication.getInstance();
        // Last call filter
        int lastFilter = app.challengeFilter;

        if(lastFilter == 1){
            ViewStyler.applyActiveButtonText(getContext(), leftTab, leftLabel);
            ViewStyler.applyInactiveBoxText(getContext(), rightTab, rightLabel);
        } else if(lastFilter == 2){
            ViewStyler.applyInactiveBoxText(getContext(), leftTab, leftLabel);
            ViewStyler.applyActiveButtonText(getContext(), rightTab, rightLabel);
        }

    }

    // ENVIRONMENT CALLBACKS
    public static ChallengesFragment newInstance() {
        return new ChallengesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenges, container, false);

        // Setup and bind views
        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ToolbarController.setTitle(getResources().getString(R.string.menu_challenges), true);

        // The rewards shortcut appears only when the settings enable rewards; its action casts the
        // host to MainActivity, so any other host would throw ClassCastException on tap.
        if (CGApplication.getInstance().getSettings().isRewards()){
            ToolbarController.setRightButton(R.drawable.ic_menu_rewards, new Action() {
                @Override
                public void perform() {
                    MainActivity mainActivity=(MainActivity)activity;
                    mainActivity.onSelect(Stage.REWARDS);
                }
            });
        } else {
            ToolbarController.setRightButtonVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication app = CGApplication.getInstance();
        app.getAnalytics().trackScreen("Retos");
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        leftLabel = (TextView) view.findViewById(R.id.lbl_menu_top_left);
        rightLabel = (TextView) view.findViewById(R.id.lbl_menu_top_right);
        leftTab = (LinearLayout) view.findViewById(R.id.ly_menu_top_left);
        rightTab = (LinearLayout) view.findViewById(R.id.ly_menu_top_right);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // Promovemos el título a bold
        leftLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));
        rightLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));

        // Cargamos los literales de opción
        leftLabel.setText(getResources().getString(R.string.availables));
        rightLabel.setText(getResources().getString(R.string.ended));
    }

    @Override
    public void initData() {
        super.initData();

        updateTabs();
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // The filter is written before updateTabs, because updateTabs and updateTabVisibility read
        // it back from CGApplication.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGApplication.getInstance().challengeFilter = 1;
                updateTabs();
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGApplication.getInstance().challengeFilter = 2;
                updateTabs();
            }
        });
    }

    @Override
    protected void fetchPage() {
        // The filter is captured when the page is requested; page itself is read only when fetch
        // runs.
        final int filter = CGApplication.getInstance().challengeFilter;
        StartListener start = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                loading = true;
            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // The endpoint is the tab's when the page was asked for. Results of a
                    // request that outlives a tab switch are discarded by the callback.
                    return (filter == 1)
                            ? ChallengeWs.getChallengeList(page)
                            : ChallengeWs.getFinishedChallengeList(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                if (filter != CGApplication.getInstance().challengeFilter) {
                    return;
                }
                List<Challenge> challenges = (List<Challenge>) result.getValue();
                addChallenges(challenges);
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                loading = false;
                // A tab switch during this request could not fetch, so the new tab's first page is
                // requested now.
                if (filter != CGApplication.getInstance().challengeFilter) {
                    loadNextPage();
                }
            }

            // A failed request goes through the same path as an empty page, so hasMore becomes
            // false and paging stops until the next reset.
            @Override
            public void onError(Result result) {
                if (filter != CGApplication.getInstance().challengeFilter) {
                    return;
                }
                List<Challenge> challenges = null;
                addChallenges(challenges);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, request, callback);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Duplicates are skipped through List.contains, which uses Challenge.equals, and each check
     * scans the whole list. page goes up by one only when the result has items; a null or empty
     * result ends paging instead.
     */
    private void addChallenges(List<Challenge> challenges) {
        if (challenges != null && !challenges.isEmpty()) {
            page++;

            for (Challenge cha : challenges) {
                if (!this.challengeList.contains(cha)) {
                    this.challengeList.add(cha);
                }
            }

            // The adapter gets the same list object it already holds, and the whole list is then
            // redrawn.
            adapter.setChallenges(this.challengeList);
            adapter.notifyDataSetChanged();
        } else {
            hasMore = false;
        }

        // Reported in both branches, so the base class always hears the current item count, even
        // when paging ends.
        onPageLoaded(adapter.getItemCount());
    }

    /**
     * resetList uses recyclerView, so it must run after the base setup.
     */
    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();

        // Flush list
        resetList();
    }

    @Override
    public void resetPaging() {
        // The list and adapter are rebuilt before the base paging state is reset.
        resetList();

        super.resetPaging();
    }
}
