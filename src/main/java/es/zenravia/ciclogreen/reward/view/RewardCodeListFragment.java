/*
 * Shows the user's claimed reward codes as a paged list. fetchPage runs
 * RewardsService.getCodesList for the current page inside a RequestTask. While it runs, the
 * loading indicator is shown and the inherited loading flag is set. addRewards merges each
 * returned page into the rewards list shown by the RewardCodeAdapter. An empty page or a failed
 * request ends paging by clearing hasMore, and any non-empty page advances page. setupAdapter
 * replaces both list and adapter, and it runs when the recycler view is first set up and whenever
 * paging is reset.
 */
package es.zenravia.ciclogreen.reward.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.RewardsService;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeViews;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.adapters.RewardCodeAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.List;

public class RewardCodeListFragment extends PaginatedListFragment {

    private static final String TAG = RewardCodeListFragment.class.getSimpleName();

    /**
     * The list behind the adapter. setupAdapter swaps in a new instance, so no other object should
     * keep a reference to an old one.
     */
    private List<RewardCodes> rewards = new ArrayList<>();
    private RewardCodeAdapter adapter;

    /**
     * The start and finish callbacks pair up: start shows the indicator and sets loading to true,
     * and onFinished hides the indicator and resets loading.
     */
    @Override
    protected void fetchPage() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
                loading = true;
            }
        };

        ResultSource fetchSource = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception is logged and turned into a Result with code -1 and the server
                // error text, so a failure comes back as a Result instead of escaping the task.
                try {
                    return RewardsService.getCodesList(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // An unchecked cast: the value of a successful result from getCodesList is treated
                // as a list of RewardCodes.
                List<RewardCodes> list = (List<RewardCodes>) result.getValue();
                addRewards(list);
            }

            @Override
            public void onError(Result result) {
                // An error passes null, which addRewards treats like an empty page: paging stops
                // and the items already shown stay.
                addRewards(null);
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
                loading = false;
            }
        };

        RequestTask fetchTask = new RequestTask(TAG, activity, startListener, fetchSource, resultListener);
        AsyncTaskExecutor.execute(fetchTask);
    }

    /**
     * Creates a fresh empty list and a new adapter on it, attaches the adapter to the recycler
     * view, and shows skeleton rows until the first page arrives.
     */
    private void setupAdapter() {
        this.rewards = new ArrayList<>();
        this.adapter = new RewardCodeAdapter(getActivity(), rewards);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        showSkeleton(adapter, R.layout.item_rewardcode_skeleton);
    }

    public static RewardCodeListFragment newInstance(){
        return new RewardCodeListFragment();
    }

    private void addRewards(List<RewardCodes> rewards) {
        // Example: page 1 returns 20 codes, so page becomes 2 and the new codes are appended. If
        // page 2 then returns none, hasMore becomes false and page stays 2.
        if (rewards == null || rewards.isEmpty()) {
            hasMore = false;
        } else {
            page++;
            for (RewardCodes ev : rewards) {
                // Duplicates are skipped with contains, which relies on RewardCodes equality. Each
                // check scans the whole list, so merging n new items into m existing ones takes
                // about n times m comparisons.
                if (!this.rewards.contains(ev)) {
                    this.rewards.add(ev);
                }
            }
            adapter.setCodes(this.rewards);
            adapter.notifyDataSetChanged();
        }

        // Called on every response, including empty and failed ones, with the total number of
        // items shown rather than the size of the page.
        onPageLoaded(adapter.getItemCount());

        // A standard client with no codes at all gets its primary buttons hidden.
        if (ChallengeViews.isStandardClient() && adapter.getItemCount() == 0) {
            primaryButtons.setButtonsVisibility(View.GONE);
        }

    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        setupAdapter();
    }

    @Override
    public void resetPaging() {
        // The adapter and list are replaced before the base paging reset, so a page loaded
        // afterwards lands in the new empty list and is not merged with the old items.
        setupAdapter();
        super.resetPaging();
    }

    @Override
    public void initData() {
        super.initData();
        primaryButtons.showMessage(R.string.no_ticket, R.drawable.ic_menu_rewards);
        activity.messageView.setMessage(R.string.no_rewards_section_enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The title is set in onResume so that it is set again each time this fragment resumes.
        topBarListener.setTitle(getResources().getString(R.string.menu_my_rewardcodes), true);
    }
}
