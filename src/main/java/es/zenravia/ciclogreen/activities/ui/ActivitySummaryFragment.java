/*
 * Lists the user's tracked activities page by page for the period chosen in the PeriodSelector,
 * with a totals line above the list. fetchPage asks ActivityWs for the current page from the
 * chosen start date. On success, addActivities appends the list and showSummary writes the totals;
 * an empty page or an error clears hasMore, which stops paging. Choosing another period calls
 * resetPaging, which builds a new list and adapter before the base class restarts paging.
 */
package es.zenravia.ciclogreen.activities.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.activity.ActivitiesResume;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.adapters.ActivityListAdapter;
import es.zenravia.ciclogreen.group.base.InfiniteScrollFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.PeriodSelector;
import es.zenravia.ciclogreen.api.ActivityWs;

import java.util.ArrayList;
import java.util.List;

//Lista de actividades del usuario

public class ActivitySummaryFragment extends InfiniteScrollFragment {
    private static final String TAG = ActivitySummaryFragment.class.getSimpleName();
    /**
     * Supplies the start date for each page request; its action, wired in onCreateView, restarts
     * paging.
     */
    private PeriodSelector toolbarHelper = new PeriodSelector();

    /**
     * The list the adapter shows. initAdapter replaces it, together with the adapter, on every
     * reset.
     */
    private List<TrackedActivity> activities;
    private ActivityListAdapter adapter;
    private TextView summaryText;

    public static ActivitySummaryFragment newInstance() {
        return new ActivitySummaryFragment();
    }

    /**
     * A null or empty page ends paging. Otherwise it advances page, appends the rows and refreshes
     * the adapter. onPageLoaded is called with the total row count in both cases.
     */
    private void addActivities(List<TrackedActivity> activities) {
        if (activities == null || activities.isEmpty()) {
            hasMore = false;
        } else {
            page++;
            this.activities.addAll(activities);
            // The count is read before the update, so it is the number of rows shown before this
            // append.
            int oldCount = adapter.getItemCount();
            adapter.updateActivities(this.activities);
            adapter.notifyDataSetChanged();
            // The scroll happens only when page is above 2 after the increment. It goes to the
            // last row from before the append, so with 20 earlier rows it moves to index 19.
            if (page > 2)
                recyclerView.scrollToPosition(oldCount - 1);
        }
        onPageLoaded(adapter.getItemCount());
    }

    /**
     * Does nothing when no totals came back. Otherwise it writes "<total> activities - <kms> km -
     * <co2> co2", using the string resources for the units.
     */
    private void showSummary(ActivitiesResume resume) {
        if (resume != null) {
            String info = resume.getTotalActivities() + " " + activity.getString(R.string.activities) + " - " + resume.getKms() + " " + activity.getString(R.string.km_unit) + " - " + resume.getCo2Saving() + " " + activity.getString(R.string.co2);
            summaryText.setText(info);
        }
    }

    private void initAdapter() {
        activities = new ArrayList<>();
        adapter = new ActivityListAdapter(activities);
        recyclerView.setAdapter(adapter);
        setupPaginator(adapter, R.layout.item_activity_skeleton);
    }

    public void showInfo() {
        FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_ACTIVITY_SUMMARY");
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        initAdapter();
    }

    /**
     * The adapter and list are rebuilt before the base class resets, so the new paging starts on
     * an empty list.
     */
    @Override
    public void resetPaging() {
        initAdapter();
        super.resetPaging();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        summaryText = view.findViewById(R.id.tv_resume_info);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        summaryText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));
    }

    @Override
    public void initData() {
        super.initData();
        showEmptyState(R.string.no_activities, R.drawable.ic_no_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activities, container, false);
        setupViews(rootView);
        toolbarHelper.bindViews(activity, rootView, new Action() {
            @Override
            public void perform() {
                resetPaging();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.menu_my_activities), true);
        topBarListener.setRightButton(R.drawable.ic_information, new Action() {
            @Override
            public void perform() {
                showInfo();
            }
        });
        // The info button is forced visible only for the "carpooling" platform alias.
        if(CGApplication.getInstance().getUser().getPlatformAlias().equals("carpooling")){
            topBarListener.setRightButtonVisible(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackScreen("Actividades");
    }

    @Override
    public void onStop() {
        super.onStop();
        topBarListener.setSecondaryButtonVisible(false);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The stage is set only when the alias is not "carpooling".
        if(!CGApplication.getInstance().getUser().getPlatformAlias().equals("carpooling")) {
            topBarListener.setStage(Stage.SECOND);
        }
    }

    @Override
    protected void fetchPage() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                // loading is set when the request starts and cleared in onFinished.
                loading = true;
            }
        };
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ActivityWs.getActivityPage(page, toolbarHelper.getStartDate());
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The result value is an array holding the page's activity list at index 0 and the
                // period totals at index 1.
                Object[] extract = (Object[]) result.getValue();
                addActivities((List<TrackedActivity>) extract[0]);
                showSummary((ActivitiesResume) extract[1]);
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                loading = false;
            }

            @Override
            public void onError(Result result) {
                // A failed page stops further paging; the rows already loaded stay.
                hasMore = false;
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, request, callback));
    }
}
