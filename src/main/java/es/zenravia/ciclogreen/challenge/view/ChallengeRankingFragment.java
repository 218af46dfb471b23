/*
 * Shows a paginated ranking for one challenge in two tabs: users when tabType is 1 and groups when
 * it is 2. A tab click sets tabType, resets page to 1 and calls refresh. refresh restyles the tabs
 * and builds a new adapter over empty lists with skeleton rows, then restarts paging. fetchPage
 * builds a RequestTask that asks the users ranking or the company ranking service for the current
 * page. The results are appended with 1-based positions that continue across pages, and the
 * separate rankingUserRow receives the extra entry each response carries. Each request keeps the
 * tab it was made for, drops its result if the tab changed, and on finishing starts a fetch for
 * the tab now shown.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.ChallengeWs;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.ranking.Ranking;
import es.zenravia.ciclogreen.ranking.RankingResponse;
import es.zenravia.ciclogreen.ranking.RankingUser;
import es.zenravia.ciclogreen.ranking.RankingUserDetail;
import es.zenravia.ciclogreen.adapters.RankingGroupAdapter;
import es.zenravia.ciclogreen.adapters.RankingUserAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.RankingUserRow;

import java.util.ArrayList;
import java.util.List;

public class ChallengeRankingFragment extends PaginatedListFragment {

    //Tag
    private static final String TAG = ChallengeRankingFragment.class.getSimpleName();

    //Views
    private TextView leftLabel, rightLabel;
    private LinearLayout leftTab, rightTab;


    //Data
    private String challengeId = null;
    private Challenge challenge = null;

    /**
     * resetAdapter swaps in new empty lists for both tabs, and the append methods then add to them
     * in place while the adapters are handed the same lists.
     */
    private List<RankingUserDetail> users;
    private List<RankingUser> groups;

    //Tabs indicator id
    private int tabType = 1;

    //Adapters
    private RankingUserAdapter userAdapter;
    private RankingGroupAdapter groupAdapter;

    /**
     * A row outside the list, bound from the root view in bindViews. It is put into its loading
     * state when a request for a page other than the first starts, and taken out of it by refresh.
     */
    RankingUserRow rankingUserRow = new RankingUserRow();


    /*
    *   Private Methods
    */

    private void refresh() {
        // Order matters: the tabs are restyled for the current tabType, the row's loading state is
        // cleared, and setupRecyclerView creates an adapter. resetPaging then builds a fresh
        // adapter once more before the base paging state is reset.
        updateTabStyles();
        stopRowLoading();
        setupRecyclerView();
        resetPaging();
    }

    private void updateTabStyles() {
        switch (tabType) {
            case 1:
                ViewStyler.applyActiveButtonText(this.getContext(), leftTab, leftLabel);
                ViewStyler.applyInactiveBoxText(this.getContext(), rightTab, rightLabel);
                break;
            case 2:
                ViewStyler.applyInactiveBoxText(this.getContext(), leftTab, leftLabel);
                ViewStyler.applyActiveButtonText(this.getContext(), rightTab, rightLabel);
                break;
            default:
                break;
        }
    }

    /**
     * Fresh lists restart numbering at 1. The tab's adapter is attached to recyclerView and passed
     * to showSkeleton with that tab's skeleton layout.
     */
    private void resetAdapter() {
        users = new ArrayList<>();
        groups = new ArrayList<>();

        switch (tabType) {
            case 1:
                userAdapter = new RankingUserAdapter(getActivity(), users);
                recyclerView.setAdapter(userAdapter);
                userAdapter.notifyDataSetChanged();

                showSkeleton(userAdapter, R.layout.item_ranking_user_skeleton);
                break;
            default:
                groupAdapter = new RankingGroupAdapter(getActivity(), groups);
                recyclerView.setAdapter(groupAdapter);
                groupAdapter.notifyDataSetChanged();

                showSkeleton(groupAdapter, R.layout.item_ranking_group_skeleton);
                break;
        }
    }

    private void stopRowLoading() {
        rankingUserRow.setLoading(false);
    }



    /*
    *   Constructors
    */

    public static ChallengeRankingFragment newInstance(Challenge challenge){
        ChallengeRankingFragment fragment = new ChallengeRankingFragment();

        Bundle args = new Bundle();
        args.putParcelable("itemParaneter", challenge);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This entry point carries only an id, so challenge stays null and the string goes straight
     * into the ranking requests.
     */
    public static ChallengeRankingFragment newInstanceForId(String nutritionId){
        ChallengeRankingFragment fragment = new ChallengeRankingFragment();

        Bundle args = new Bundle();
        args.putString("IdParameter", nutritionId);
        fragment.setArguments(args);

        return fragment;
    }

    /*
    *   List Methods
    */

    private void appendGroups(List<RankingUser> items) {
        // A non-empty page advances page and numbers its items after those already held. With 20
        // groups loaded, the first new item gets 20 + 0 + 1 = 21. A null or empty page leaves page
        // unchanged, but onPageLoaded is still told the current count.
        if (items != null && items.size() > 0) {
            page++;

            int origin = groups.size();
            for (int i = 0, n = items.size(); i < n; i++) {
                RankingUser item = items.get(i);
                item.setPosition(origin + i + 1);
                groups.add(item);
            }

            groupAdapter.setRankings(groups);
            groupAdapter.notifyDataSetChanged();
        }

        onPageLoaded(groupAdapter.getItemCount());
    }

    /**
     * Same numbering as appendGroups: positions are 1-based, continue across pages and restart
     * only when resetAdapter replaces the list.
     */
    private void appendUsers(List<RankingUserDetail> items) {
        if (items != null && items.size() > 0) {
            page++;

            int origin = users.size();
            for (int i = 0, n = items.size(); i < n; i++) {
                RankingUserDetail item = items.get(i);
                item.setPosition(origin + i + 1);
                users.add(item);
            }

            userAdapter.setEntries(users);
            userAdapter.notifyDataSetChanged();
        }

        onPageLoaded(userAdapter.getItemCount());
    }


    /*
    *   Init Views
    */

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        resetAdapter();
    }

    @Override
    public void resetPaging() {
        // Overriding resetPaging means every paging restart empties the lists and rebuilds the
        // adapter before the base class resets its own state.
        resetAdapter();
        super.resetPaging();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        leftLabel = rootView.findViewById(R.id.lbl_menu_top_left);
        rightLabel = rootView.findViewById(R.id.lbl_menu_top_right);
        leftTab = rootView.findViewById(R.id.ly_menu_top_left);
        rightTab = rootView.findViewById(R.id.ly_menu_top_right);

        // The row finds its views in this fragment's layout, so fragment_challenge_ranking must
        // contain them.
        rankingUserRow.bindViews(activity, rootView);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        leftLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));
        rightLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));
    }

    @Override
    public void initData() {
        super.initData();

        leftLabel.setText(getResources().getString(R.string.users));
        rightLabel.setText(getResources().getString(R.string.groups));

        // tabType starts at 1, so the users tab is the one loaded first.
        refresh();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page is set to 1 before refresh, so the start listener's page != 1 check does
                // not put the row into its loading state for the new tab's first request.
                tabType = 1;
                page = 1;
                refresh();
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabType = 2;
                page = 1;
                refresh();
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
        View rootView = inflater.inflate(R.layout.fragment_challenge_ranking, container, false);

        CGApplication.getInstance().getUser();
        // Either argument identifies the challenge. If both are present, the challenge's uuid
        // replaces the string id, and with neither the activity is finished.
        challengeId = getArguments().getString("IdParameter", null);
        challenge = getArguments().getParcelable("itemParaneter");


        if (challengeId == null && challenge == null) {
            activity.finish();
            return rootView;
        }

        if (challenge != null) {
            challengeId = challenge.getUuid();
        }

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.menu_ranking), true);
    }


    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().logScreen("Retos_Ranking");
    }


    @Override
    protected void fetchPage() {

        // These copies are fixed when the request is built, so the service call and the
        // stale-result checks use the tab and id of this request even if the user switches tabs
        // meanwhile.
        final String id = this.challengeId;
        final int tab = tabType;
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                // loading is set here and cleared only in onFinished, which is how the tab-switch
                // check there knows the earlier request has ended.
                loading = true;
                rankingUserRow.setLoading(page != 1);
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // The tab is the one shown when the page was asked for; page is read when the
                    // task runs.
                    return (tab == 1) ? ChallengeWs.getRanking(page, id)
                            : ChallengeWs.getCompanyRanking(page, id);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Any exception is turned into a Result with code -1 and the server error
                    // message, so it never escapes fetch.
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The value's type depends on the tab: RankingResponse for users, Ranking for
                // groups. A result for a tab no longer shown is dropped.
                if (tab != tabType) {
                    return;
                }
                if (tabType == 1) {
                    // This cast holds only because a tab 1 request called getRanking; a value of
                    // another type would throw ClassCastException.
                    RankingResponse rankings = (RankingResponse) result.getValue();
                    appendUsers(rankings.getUsers());
                    rankingUserRow.setUserItem(rankings.getUser());
                } else {
                    Ranking rankings = (Ranking) result.getValue();
                    appendGroups(rankings.getUsers());
                    rankingUserRow.setRankingItem(rankings.getUser());
                }
            }

            @Override
            public void onError(Result result) {
                if (tab != tabType) {
                    return;
                }
                Toast.makeText(activity, getString(R.string.ws_error_server), Toast.LENGTH_SHORT).show();
                // After an error, onPageLoaded still gets the current item count so paging can
                // settle. page is not advanced, so the same page is requested next time.
                onPageLoaded(tabType == 1 ? userAdapter.getItemCount() : groupAdapter.getItemCount());
            }

            @Override
            public void onFinished() {
                // Runs for requests whose result was dropped as well, so progress and the loading
                // flag are always cleared.
                activity.showProgress(false);
                loading = false;
                // A tab switch during this request could not fetch, so the new tab's first page is
                // requested now.
                if (tab != tabType) {
                    loadNextPage();
                }
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

}
