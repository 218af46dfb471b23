/*
 * Shows a company's statistics screen: six summary totals that count up from zero, a per-mode
 * split list and a sortable horizontal bar chart, plus a share action that captures the header as
 * an image. A connected onStart, loadData or a period change in headerCard calls fetchStatistics,
 * whose background request ends in setCompanyStats and refreshViews, which fill the lists and
 * start the count-up. The count-up runs on a java.util.Timer whose StatsAnimationTask reads and
 * writes animationDone and pendingShare, so a share requested mid-animation waits for the final
 * totals. The view fields must be set by bindViews before the other setup methods or a fetch use
 * them.
 */
package es.zenravia.ciclogreen.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeFormatter;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.ShareImageHelper;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.statistics.UserStatisticsGraphic;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.statistics.UserStatisticsModalSplit;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.adapters.ActivityGraphAdapter;
import es.zenravia.ciclogreen.adapters.SplitModalAdapter;
import es.zenravia.ciclogreen.dialogs.ListSelectorDialog;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.listeners.ResultListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.PeriodSelector;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CompanyStatisticsFragment extends LoggedBaseFragment implements ResultListener {

    private static final String TAG = CompanyStatisticsFragment.class.getSimpleName();

    /**
     * Set by StatsAnimationTask when progress reaches 100 and cleared by startAnimation;
     * shareScreenshot captures only while it is true, and a true value makes a still-running task
     * jump straight to its last frame.
     */
    boolean           animationDone    = false;
    /**
     * Replaced on every startAnimation, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private Timer     animationTimer   = new Timer();
    /**
     * Records a share requested before the count-up finished; StatsAnimationTask clears it and
     * calls shareScreenshot on its final tick.
     */
    boolean           pendingShare     = false;

    /**
     * Index chosen in the sort dialog, 0 to 5 in the order of the list built in initListeners; the
     * default 0 is the first entry, cycles.
     */
    protected int sortMode = 0;

    PeriodSelector headerCard = new PeriodSelector();
    StatsPanel summaryWidget = new StatsPanel();

    private LinearLayout graphContainer;
    private TextView sortedByLabel;
    private RecyclerView activitiesRecycler;
    private ActivityGraphAdapter activitiesAdapter;
    private List<UserStatisticsGraphic> activities;

    private TextView graphLegendInfo;
    private LinearLayout sortedByButton;
    private TextView sortedByValue;

    private LinearLayout headerContainer;
    private LinearLayout splitModalLayout;
    private RecyclerView splitModalRecycler;
    private TextView modalTitle;

    private UserStatisticsInfo companyStats;
    private SkeletonScreen skeletonLoader;

    /**
     * Builds a fresh adapter from the current activities, period and sortMode rather than updating
     * the old one, so it is called whenever any of the three changes.
     */
    private void setupActivitiesAdapter() {
        activitiesAdapter = new ActivityGraphAdapter(activities, headerCard.getSelectedPeriod(), sortMode);
        activitiesRecycler.setAdapter(activitiesAdapter);
        activitiesRecycler.setHasFixedSize(true);
        activitiesRecycler.setNestedScrollingEnabled(false);
    }

    private void hideSkeleton() {
        skeletonLoader.hide();
    }

    /**
     * Cancels every scheduled tick and purges them from the queue; called before each new
     * animation, on detach, and by the task itself at progress 100, so two animations never run at
     * once.
     */
    final void cancelAnimation() {
        if (this.animationTimer != null) {
            this.animationTimer.cancel();
            this.animationTimer.purge();
        }
    }

    /**
     * Shows two shimmering placeholder rows over the split list while the request runs; the fixed
     * 360 px height equals two rows at the 180 px per row that refreshViews uses for real entries.
     */
    private void showSkeleton() {
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(splitModalRecycler);
        builder.shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(1200)
                .count(2)
                .load(R.layout.item_split_skeleton);
        skeletonLoader = builder.show();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 360);
        splitModalRecycler.setLayoutParams(params);
    }

    private void refreshViews() {
        // Nothing is drawn until a successful response has stored companyStats.
        if (companyStats == null) return;

        hideSkeleton();

        startAnimation(companyStats);

        List<UserStatisticsModalSplit> modalSplits = companyStats.getActivitiesByType();
        // With N split entries the list is N × 180 px tall, so 3 modes give 540 px; an empty split
        // hides the whole section instead of leaving an empty box.
        if(modalSplits.size() > 0) {
            splitModalLayout.setVisibility(View.VISIBLE);
            splitModalRecycler.setAdapter(new SplitModalAdapter(getActivity(), modalSplits));
            splitModalRecycler.setHasFixedSize(true);
            splitModalRecycler.setNestedScrollingEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, modalSplits.size() * 180);
            splitModalRecycler.setLayoutParams(params);
        } else {
            splitModalLayout.setVisibility(View.GONE);
        }

        graphContainer.setVisibility(View.VISIBLE);
        activitiesRecycler.setVisibility(View.VISIBLE);
        // The bar chart gets a new adapter built from the response's bar data with the current
        // period and sortMode.
        setActivities(companyStats.getBarChart());
    }

    public static CompanyStatisticsFragment newInstance() {
        return new CompanyStatisticsFragment();
    }

    private void setActivities(List<UserStatisticsGraphic> newActivities) {
        activities = newActivities;
        setupActivitiesAdapter();
    }

    private void setCompanyStats(UserStatisticsInfo newStats) {
        companyStats = newStats;
        refreshViews();
    }

    private void fetchStatistics() {
        // loading is set in the start callback and cleared in onFinished, so a call while a
        // request is in flight, such as onStart followed by loadData, is ignored entirely,
        // skeleton included.
        if (loading) {
            return;
        }

        // Wipes the previous totals so they do not stay on screen while the new period loads.
        summaryWidget.clear();
        summaryWidget.reset();

        showSkeleton();

        StartListener listener = new StartListener() {
            @Override
            public void start() {
                loading = true;
                activity.showProgress(true);
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Requests the range starting at headerCard's current start date; any
                    // exception is logged and turned into a Result with code -1 and the
                    // server-error message instead of propagating.
                    return CompanyApi.getStatistics(headerCard.getStartDate());
                }
                catch (Exception e) {
                    ErrorLogger.logError(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        es.zenravia.ciclogreen.task.ResultListener resultListener = new es.zenravia.ciclogreen.task.ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The result's value is cast to UserStatisticsInfo; storing it triggers
                // refreshViews.
                setCompanyStats((UserStatisticsInfo) result.getValue());
            }

            @Override
            public void onError(Result result) {
                // Do nothing
            }

            @Override
            public void onFinished() {
                // Clearing loading here lets the next period change or loadData start a new
                // request.
                loading = false;
                activity.showProgress(false);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, listener, source, resultListener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Restarts the count-up: a new timer runs the task every 15 ms from now, and since progress
     * goes from 0 to 100 the totals reach their final values after 101 ticks, about 1.5 seconds.
     */
    public void startAnimation(final UserStatisticsInfo newStats) {
        cancelAnimation();

        this.animationTimer = new Timer();
        this.animationDone = false;

        // Schedule a repeating task that will run every 15 milliseconds
        final TimerTask animationTask = createAnimationTask(newStats);
        this.animationTimer.schedule(animationTask, 0, 15);
    }

    public TimerTask createAnimationTask(UserStatisticsInfo newStats) {
        // The totals are copied into primitives, with the doubles narrowed to float, so the task
        // works from a fixed snapshot of this response.
        final int cycles = newStats.getCycles();
        final float kms = (float) newStats.getKms();
        final float saved = (float) newStats.getMoneySaving();
        final float co2 = (float) newStats.getCo2Saving();
        final int activities = newStats.getTotalActivities();
        final int partakers = newStats.getTotalUsers();

        return new StatsAnimationTask(this, cycles, kms, co2, activities, partakers, saved);
    }

    //Método para compartir la información obtenida en las tarjetas de resumen de actividad del usuario
    public void shareScreenshot(){
        BaseUser baseUser;
        // Mid-animation the capture would show partial counts, so the request is parked in
        // pendingShare and replayed by StatsAnimationTask when it finishes.
        if(!animationDone) {
            pendingShare = true;
            return;
        }
        try{
            headerContainer.setDrawingCacheEnabled(true);
            // The bitmap takes the header's current on-screen size, and the background colour is
            // painted first so the image is opaque behind the header's own drawing.
            Bitmap b = Bitmap.createBitmap(headerContainer.getWidth(), headerContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            CGApplication.getInstance().getCurrentUser();
            canvas.drawColor(getResources().getColor(R.color.background_screenshot));
            // The view is laid out at its current on-screen size before it is drawn onto a bitmap
            // of that size.
            headerContainer.layout(0, 0, headerContainer.getWidth(), headerContainer.getHeight());
            headerContainer.draw(canvas);
            baseUser = CGApplication.getInstance().getBaseUser();

            Intent share = new Intent(Intent.ACTION_SEND);
            // The saved image name ends with the user's uuid; the helper also receives the intent,
            // and when it returns null no chooser is shown.
            Uri uri = ShareImageHelper.saveBitmapForShare(activity, share, b, "shared_image_"+baseUser.getUuid());

            if (uri != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_TEXT ,getResources().getString(R.string.share_profile) + System.getProperty("line.separator") +getResources().getString(R.string.share_web));
                share.putExtra(Intent.EXTRA_SUBJECT , getResources().getString(R.string.share_subtitle_common));
                getContext().startActivity(Intent.createChooser(share, getResources().getString(R.string.share_choose_app_title)));
            }

        }catch (Exception e){
            // Any failure in capturing, saving or launching the chooser is only logged.
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void onResult(IntPair item) {
        // The pair's first value is the sort index from the list in initListeners; it updates the
        // button label and rebuilds the adapter so the bars reorder.
        sortMode = item.getFirst();
        sortedByValue.setText(ChallengeFormatter.formatSortLabel(activity, item.getFirst()));
        setupActivitiesAdapter();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        int color = Color.parseColor(CGApplication.getInstance().getColorPrimary());
        summaryWidget.setAccentColor(color);
    }

    @Override
    public void bindViews(View mainView) {
        super.bindViews(mainView);
        headerContainer = mainView.findViewById(R.id.userResume_header_layout_container);
        // Each period change reported by headerCard starts a new fetch for that period.
        headerCard.bindViews(activity, mainView, new Action() {
            @Override
            public void perform() {
                fetchStatistics();
            }
        });

        summaryWidget.bindViews(activity, mainView);
        summaryWidget.setLabels(
                getString(R.string.cycles),
                getString(R.string.kilometers),
                getString(R.string.co2),
                getString(R.string.activities),
                getString(R.string.partakers_total),
                getString(R.string.saved));

        // Bar chart
        graphContainer = mainView.findViewById(R.id.ly_graph);
        sortedByLabel = mainView.findViewById(R.id.lbl_sorted_by);
        activitiesRecycler = mainView.findViewById(R.id.activitiesGraphRecyclerView);
        sortedByButton = mainView.findViewById(R.id.ly_btn_sorted_by);
        sortedByValue = mainView.findViewById(R.id.tv_btn_sorted_by);
        graphLegendInfo = mainView.findViewById(R.id.activitiesGraphLeyendaInfo);
        splitModalLayout = mainView.findViewById(R.id.ly_modal_split);
        modalTitle = mainView.findViewById(R.id.tv_modal_title);
        splitModalRecycler = mainView.findViewById(R.id.rv_modalSplit);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        sortedByLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        graphLegendInfo.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        sortedByValue.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        modalTitle.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // initData runs on every onResume, so the toolbar, share action and layout managers are
        // set again each time the fragment returns to the foreground.
        toolbar.setHomeButtonVisible(true);
        toolbar.setTitle(getResources().getString(R.string.menu_statistic), true);

        toolbar.setRightAction(R.drawable.ic_menu_share, new Action() {
            @Override
            public void perform() {
                shareScreenshot();
            }
        });

        // The bar chart scrolls horizontally while the split list stacks vertically.
        LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        activitiesRecycler.setLayoutManager(layoutManagerHorizontal);

        LinearLayoutManager layoutManagerVertical = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        splitModalRecycler.setLayoutManager(layoutManagerVertical);

        headerCard.updateTabs();
    }

    @Override
    public void initListeners() {
        super.initListeners();

        sortedByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Six sort options with indices 0 to 5; the dialog reports the pick back through
                // onResult, since this fragment is passed as its listener.
                List<IntPair> itemList = new ArrayList<IntPair>();
                itemList.add(new IntPair(0, R.string.cycles));
                itemList.add(new IntPair(1, R.string.kilometers));
                itemList.add(new IntPair(2, R.string.co2));
                itemList.add(new IntPair(3, R.string.activities));
                itemList.add(new IntPair(4, R.string.calories));
                itemList.add(new IntPair(5, R.string.euros_saved));
                ListSelectorDialog.showListSelector(activity, CompanyStatisticsFragment.this, itemList);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_company_statistics, container, false);
        setupViews(mainView);
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the timer so no further count-up ticks are scheduled after the fragment leaves its
        // activity.
        cancelAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Offline, no request is made and the chart and split sections are hidden rather than left
        // empty.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            fetchStatistics();
        }
        else {
            splitModalLayout.setVisibility(View.GONE);
            graphContainer.setVisibility(View.GONE);
            activitiesRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // Goes through the same loading guard, so it does nothing if a fetch is already running.
        super.loadData();
        fetchStatistics();
    }
}
