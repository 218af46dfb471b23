/*
 * Shows the user's support messages as a paged list and offers two ways to open the new-message
 * screen. fetchPage runs FeedbackService.getList for the current page in a RequestTask; the start
 * and finish listeners switch both the activity spinner and the inherited loading flag. Each
 * successful page goes to onItemsLoaded, which appends it and advances the page, while an empty
 * page clears hasMore. resetPaging swaps in a new list and adapter before the base class resets
 * its counters.
 */
package es.zenravia.ciclogreen.support;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.FeedbackService;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.Support;
import es.zenravia.ciclogreen.adapters.SupportListAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class SupportListFragment extends PaginatedListFragment {

    private final static String TAG = SupportListFragment.class.getSimpleName();
    /**
     * The same list instance is handed to the adapter, so appending here and notifying the adapter
     * keeps the rows in step.
     */
    private List<Support> items;
    private SupportListAdapter adapter;

    /**
     * Takes no parameters; the empty Bundle only gives the fragment a non-null arguments object.
     */
    public static SupportListFragment newInstance() {
        SupportListFragment mCalendarFragment = new SupportListFragment();
        Bundle args = new Bundle();
        mCalendarFragment.setArguments(args);
        return mCalendarFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getTracker().trackScreen("Soporte");
    }

    /**
     * Reads the inherited page at fetch time. onError does nothing, so a failed request leaves
     * page and hasMore unchanged and only clears the loading state in onFinished.
     */
    @Override
    protected void fetchPage() {
        StartListener startListener =
                new StartListener() {
                    @Override
                    public void start() {
                        activity.setLoading(true);
                        loading = true;
                    }
                };

        ResultSource resultSource =
                new ResultSource() {
                    @Override
                    public Result fetch() {
                        try {
                            return FeedbackService.getList(page);
                        } catch (Exception exception) {
                            ErrorLogger.log(exception);
                            return new Result(-1, getString(R.string.ws_error_server));
                        }
                    }
                };
        ResultListener resultListener =
                new ResultListener() {

                    @Override
                    public void onSuccess(Result result) {
                        // The result value is cast without a check, on the assumption that the
                        // list service returns a List<Support>.
                        onItemsLoaded((List<Support>) result.getValue());
                    }

                    @Override
                    public void onError(Result result) {

                    }

                    @Override
                    public void onFinished() {
                        activity.setLoading(false);
                        loading = false;
                    }
                };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =
                inflater.inflate(
                        R.layout.fragment_common_list, container, false);

        setupViews(view);
        return view;
    }


    /**
     * Builds the initial empty list and adapter that onItemsLoaded appends to.
     */
    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();

        items = new ArrayList<>();
        adapter = new SupportListAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does this only after setupRecyclerView has created an adapter. It replaces the list and
     * adapter rather than clearing them, so rows from before the reset are not shown.
     */
    @Override
    public void resetPaging() {
        if (adapter != null) {
            items = new ArrayList<>();
            adapter = new SupportListAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        super.resetPaging();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
    }

    /**
     * Both the empty-state button and the top bar add action open the same support info screen.
     */
    @Override
    public void initData() {
        super.initData();
        showEmptyState(R.string.no_support, R.drawable.ic_support_send);
        setPrimaryAction(R.string.send_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_SUPPORT_INFO");
            }
        });
    }

    /**
     * The title and the add action are set again on each resume, because the top bar may have been
     * changed by another screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        topBarListener.setTitle(getResources().getString(R.string.menu_support), true);
        topBarListener.setRightAction(R.drawable.ic_add, new Action() {
            @Override
            public void perform() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_SUPPORT_INFO");
            }
        });
    }

    /**
     * The parameter shadows the items field. For a page n that returns 10 rows, page becomes n+1
     * and 10 rows are appended. For a page that returns null or no rows, page stays at n and
     * hasMore becomes false.
     */
    private void onItemsLoaded(List<Support> items) {
        if (items != null && !items.isEmpty()) {
            page++;
            this.items.addAll(items);
            adapter.setItems(this.items);
            adapter.notifyDataSetChanged();
        } else {
            // An empty page means there is nothing more to load
            hasMore = false;
        }

        // The empty state is shown only when no rows exist at all, so an empty later page keeps
        // the rows that were already loaded on screen.
        setEmptyStateVisible(adapter.getItemCount() == 0);
    }
}
