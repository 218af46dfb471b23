/*
 * Shows a user's statistics for a chosen period. It fetches them through UserService in a
 * RequestTask, and then bindStatistics fills the pie chart, the split and detail lists and the
 * activity bar graph, and starts a count-up. The count-up is a java.util.Timer that runs
 * CountUpTask every 10 ms; each tick posts UiUpdater to scale the stats panel and challenge
 * numbers from 0 to 100 percent of their totals. countUpFinished and pendingShare are the state
 * shared with that task. The share action composes one bitmap from the toolbar and the visible
 * sections, but only after the count-up has ended; choosing a KPI only rebuilds the graph.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeFormatter;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ShareHelper;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.statistics.StatisticsCycles;
import es.zenravia.ciclogreen.statistics.StatisticsCyclesDetails;
import es.zenravia.ciclogreen.statistics.UserStatisticsGraphic;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.statistics.UserStatisticsModalSplit;
import es.zenravia.ciclogreen.adapters.ActivityGraphAdapter;
import es.zenravia.ciclogreen.adapters.CycleDetailsAdapter;
import es.zenravia.ciclogreen.adapters.CyclesSplitAdapter;
import es.zenravia.ciclogreen.adapters.SplitModalAdapter;
import es.zenravia.ciclogreen.dialogs.ListSelectorDialog;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.StyledTypefaceSpan;
import es.zenravia.ciclogreen.views.widgets.bars.PeriodSelector;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives the KPI picked in ListSelectorDialog through onResult.
 */
public class UserStatisticsFragment2 extends LoggedBaseFragment implements es.zenravia.ciclogreen.listeners.ResultListener {

    private static final String TAG = UserStatisticsFragment2.class.getSimpleName();

    private UserStatisticsInfo statistics;

    private PieChart pieChart;

    /**
     * Written by CountUpTask on the timer thread when progress reaches 100 and reset by
     * startCountUp. While false, shareScreenshot defers instead of capturing.
     */
    boolean countUpFinished = false;
    /**
     * Replaced on every startCountUp, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private Timer countUpTimer = new Timer();
    /**
     * Set when sharing is asked for during the count-up. CountUpTask clears it and calls
     * shareScreenshot once the numbers reach their totals.
     */
    boolean pendingShare = false;
    /**
     * Builds a fresh adapter each time from the last bar-chart data, the selected period and the
     * current KPI mode. It is called after data binds and after a KPI is chosen.
     */
    private void updateActivityGraph() {
        activityAdapter = new ActivityGraphAdapter(graphics, periodSelector.getSelectedPeriod(),mode);
        activitiesGraphRecycler.setAdapter(activityAdapter);
        activitiesGraphRecycler.setHasFixedSize(true);
        activitiesGraphRecycler.setNestedScrollingEnabled(false);
    }

    private ActivityGraphAdapter activityAdapter;

    /**
     * Cancels the timer and drops its queued tasks. It is called before each new count-up, on
     * detach, and by CountUpTask at 100.
     */
    final void stopCountUp() {
        if (countUpTimer != null) {
            countUpTimer.cancel();
            countUpTimer.purge();
        }
    }

    private SkeletonScreen modalSplitSkeleton;

    private SkeletonScreen challengeSkeleton;

    private List<UserStatisticsGraphic> graphics;

    private PeriodSelector periodSelector = new PeriodSelector();

    /**
     * Holds the current KPI shown by activity graph.
     */
    protected int mode = 0;

    /**
     * Package-visible so UiUpdater can write the scaled values into it.
     */
    StatsPanel statsPanel = new StatsPanel();

    private LinearLayout headerLayout;
    private LinearLayout graphLayout;
    private RecyclerView activitiesGraphRecycler;
    private TextView activitiesLegendInfo;
    private LinearLayout modalSplitLayout;
    private TextView modalTitle;
    private RecyclerView modalSplitRecycler;
    private LinearLayout challengeLayout;

    private TextView challengesParticipate;
    private TextView challengesOvercome;
    private TextView challengesParticipateLabel;
    private TextView challengesOvercomeLabel;
    private ImageView challengesOvercomeIcon;
    private TextView sortedByText;
    private LinearLayout sortedByButton;
    private TextView sortedByLabel;
    private TextView challengeTitle;

    private LinearLayout cyclesLayout;
    private LinearLayout cyclesSplitLayout;
    private TextView cyclesTitle;
    private RecyclerView cyclesSplitRecycler;
    private LinearLayout cyclesDetailsRecyclerLayout;
    private LinearLayout cyclesDetailsLayout;
    private TextView cyclesDetailsLabel;
    private RecyclerView cyclesDetailsRecycler;

    /**
     * Toggled by tapping the cycles-details box; starts collapsed.
     */
    private boolean cyclesDetailsExpanded = false;


    /**
     * Both skeletons are created in initSkeletons, which loadStatistics runs before any request.
     * The two callers, bindStatistics and onError, are reached only through that request.
     */
    private void hideSkeletons() {
        modalSplitSkeleton.hide();
        challengeSkeleton.hide();
    }

    /**
     * Puts shimmering placeholders over the modal-split list and the challenge block while a
     * request is in flight. Each load creates new skeleton screens.
     */
    private void initSkeletons() {
        RecyclerViewSkeletonScreen.Builder modalSplitBuilder = Skeleton.bind(modalSplitRecycler);
        modalSplitBuilder.shimmer(true);
        modalSplitBuilder.angle(20);
        modalSplitBuilder.frozen(false);
        modalSplitBuilder.duration(1200);
        // Two placeholder rows match the 360 px height set below, which is 2 rows of 180 px, the
        // per-row height bindStatistics uses.
        modalSplitBuilder.count(2);
        modalSplitBuilder.load(R.layout.item_split_skeleton);
        modalSplitSkeleton = modalSplitBuilder.show();

        LinearLayout.LayoutParams modalSplitLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 360);
        modalSplitRecycler.setLayoutParams(modalSplitLayoutParams);

        ViewSkeletonScreen.Builder challengeBuilder = Skeleton.bind(challengeLayout);
        challengeBuilder.shimmer(true);
        challengeBuilder.angle(20);
        challengeBuilder.duration(1200);
        challengeBuilder.load(R.layout.fragment_user_statistics_skeleton_challenges);
        challengeSkeleton = challengeBuilder.show();

    }

    private void bindStatistics() {
        // Skeletons are hidden before the null check, so they go away even when there is nothing
        // to bind.
        hideSkeletons();

        UserStatisticsInfo statistics = this.statistics;
        if (statistics == null) {
            return;
        }

        // The pie gets completed against total challenges, and the count-up then animates every
        // headline number from zero.
        updatePieChart(statistics.getChallenges().getTotal(), statistics.getChallenges().getCompleted());
        startCountUp(this.statistics);

        // ------------- MODAL SPLIT -------------- //
        List<UserStatisticsModalSplit> listModal = statistics.getActivitiesByType();

        // With nested scrolling off, the list is given its full height up front at 180 px per row.
        // For example, 3 modes give 540 px. An empty list hides the whole section.
        if (listModal.size() > 0) {
            modalSplitLayout.setVisibility(View.VISIBLE);
            SplitModalAdapter modalSplitAdapter = new SplitModalAdapter(getActivity(), listModal);
            modalSplitRecycler.setAdapter(modalSplitAdapter);
            modalSplitRecycler.setHasFixedSize(true);
            modalSplitRecycler.setNestedScrollingEnabled(false);

            LinearLayout.LayoutParams modalSplitLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listModal.size() * 180);
            modalSplitRecycler.setLayoutParams(modalSplitLayoutParams);
        } else {
            modalSplitLayout.setVisibility(View.GONE);
        }

        // ------------- CYCLE SPLIT -------------- //
        List<StatisticsCycles> listCycles = statistics.getCyclesByType();

        // Same sizing rule as the modal split: rows times 180 px, or the section is gone when
        // empty.
        if (listCycles.size() > 0) {
            cyclesSplitLayout.setVisibility(View.VISIBLE);
            CyclesSplitAdapter cyclesSplitAdapter = new CyclesSplitAdapter(getActivity(), listCycles);
            cyclesSplitRecycler.setAdapter(cyclesSplitAdapter);
            cyclesSplitRecycler.setHasFixedSize(true);
            cyclesSplitRecycler.setNestedScrollingEnabled(false);

            LinearLayout.LayoutParams cyclesSplitLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listCycles.size() * 180);
            cyclesSplitRecycler.setLayoutParams(cyclesSplitLayoutParams);
        } else {
            cyclesSplitLayout.setVisibility(View.GONE);
        }

        // ------------- CYCLES DETAILS -------------- //
        List<StatisticsCyclesDetails> listCyclesDetails = statistics.getCyclesDetails();

        // Cycle details follow the same rule for height, but an empty list only clears the
        // adapter. Whether the list shows is decided by the expand toggle, not here.
        if (listCyclesDetails.size() > 0) {
            CycleDetailsAdapter cyclesDetailsAdapter = new CycleDetailsAdapter(getActivity(), listCyclesDetails);
            cyclesDetailsRecycler.setAdapter(cyclesDetailsAdapter);
            cyclesDetailsRecycler.setHasFixedSize(true);
            cyclesDetailsRecycler.setNestedScrollingEnabled(false);

            LinearLayout.LayoutParams cyclesdetailsLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listCyclesDetails.size() * 180);
            cyclesDetailsRecycler.setLayoutParams(cyclesdetailsLayoutParams);
        } else {
            // Dropping the adapter removes rows left over from a previous period.
            cyclesDetailsRecycler.setAdapter(null);
        }

        // ----------------- BAR CHART -------------- //
        setGraphics(this.statistics.getBarChart());


    }

    public static UserStatisticsFragment2 newInstance() {
        return new UserStatisticsFragment2();
    }

    /**
     * Two slices: overcome against the rest of participated. With both counts at zero, a 0/1 pair is drawn so
     * the ring still shows as the background colour.
     */
    private void updatePieChart(int valueTotal, int valueChallenge) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        // For example, total 5 with 2 completed gives slices 2 and 3 and the centre text "2/5".
        if (valueTotal == 0 && valueChallenge == 0) {
            entries.add(new PieEntry(0f));
            entries.add(new PieEntry(1f));
        } else {
            entries.add(new PieEntry(valueChallenge));
            entries.add(new PieEntry(valueTotal - valueChallenge));
        }

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setDrawIcons(true);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0f, 40f));
        pieDataSet.setSelectionShift(5f);

        int primaryColor = Color.parseColor(CGApplication.getInstance().getAppStyle().getPrimaryColor());
        ArrayList<Integer> colors = new ArrayList<>();
        // Colours are applied in entry order: the primary colour goes on the completed slice and
        // the light colour on the remainder.
        colors.add(primaryColor);
        colors.add(getResources().getColor(R.color.textColorLight));
        pieDataSet.setColors(colors);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        // A value text size of 0 keeps the percent labels off the slices.
        pieData.setValueTextSize(0f);
        pieChart.setData(pieData);
        // Clears any highlighted slice before the redraw.
        pieChart.highlightValues(null);
        pieChart.invalidate();

        String currentChallenge = String.valueOf(valueChallenge) + "/" + String.valueOf(valueTotal);
        pieChart.setCenterText(buildCenterText(currentChallenge));
    }

    /**
     * Applies the bold font span across the whole string.
     */
    private SpannableString buildCenterText(String currentChallenge) {
        SpannableString s = new SpannableString(currentChallenge);
        StyledTypefaceSpan typefaceSpan = new
                StyledTypefaceSpan("", TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        s.setSpan(typefaceSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return s;
    }

    /**
     * Uses integer math on the challenge totals. For example, 12 participated at progress 50 shows
     * 12 * 50 / 100 = 6. It is called from UiUpdater on the UI thread.
     */
    final void updateChallengeValues(int progress, int participate, int overcome) {
        String challengesPartipateSt = NumberFormatter.formatInteger(participate * progress / 100);
        challengesParticipate.setText(challengesPartipateSt);

        String challengesOvercomeSt = NumberFormatter.formatInteger(progress * overcome / 100);
        challengesOvercome.setText(challengesOvercomeSt);

    }

    private void setGraphics(List<UserStatisticsGraphic> graphics) {
        this.graphics = graphics;
        updateActivityGraph();
    }

    /**
     * Stores the result first because bindStatistics reads the field, not a parameter.
     */
    private void setStatistics(UserStatisticsInfo statistics) {
        this.statistics = statistics;
        bindStatistics();
    }

    /**
     * Returns at once while a request is marked as loading, so a period change and loadData cannot
     * start two fetches. Otherwise it clears the panel, shows placeholders and runs the request
     * through AsyncTaskExecutor.
     */
    private void loadStatistics() {
        if (loading) {
            return;
        }
        statsPanel.clearValues();
        statsPanel.startLoading();
        initSkeletons();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                // The loading flag is set here, when the task reports it has started, and cleared
                // in onFinished.
                loading = true;
                activity.showProgress(true);
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                // Any failure is logged and turned into a Result with code -1 and the server error
                // text, so the task gets a result instead of an exception.
                try {
                    // The period is taken from the selector's start date at fetch time.
                    return UserService.getStatisticsByDate(periodSelector.getStartDate());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {

            @Override
            public void onSuccess(Result result) {
                // The result value is cast to UserStatisticsInfo and bound through setStatistics.
                UserStatisticsFragment2.this.setStatistics((UserStatisticsInfo) result.getValue());
            }

            @Override
            public void onError(Result result) {
                // On error the placeholders are removed and a short toast is shown; the previously
                // bound data stays.
                hideSkeletons();
                Toast.makeText(activity, R.string.ws_error_server, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                loading = false;
                activity.showProgress(false);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Before the count-up ends, it only records the request, and CountUpTask calls this again at
     * 100 so the capture shows final values. The top bar buttons are hidden during the capture and
     * shown again after sharing.
     */
    public void shareScreenshot() {

        if (!countUpFinished) {
            pendingShare = true;
            return;
        }

        try {
            Bitmap finalBitmap;
            topBarListener.setMenuButtonVisible(false);
            topBarListener.setActionButtonVisible(false);

            activity.binding.toolbar.setDrawingCacheEnabled(true);
            Bitmap toolBarCapture = activity.binding.toolbar.getDrawingCache();

            headerLayout.setDrawingCacheEnabled(true);

            // --- START CREATE BITMAP CONTENT -----
            int widthWithMargins = 20;

            // The canvas is the header's width and its height plus 100 px; anything drawn past
            // that is clipped.
            finalBitmap = Bitmap.createBitmap(headerLayout.getWidth(), headerLayout.getHeight() + 100, Bitmap.Config.ARGB_8888);
            Canvas canvasContentRecycler = new Canvas(finalBitmap);
            canvasContentRecycler.drawColor(getResources().getColor(R.color.colorWhite)); // set color

            // The toolbar goes at y = 40, and each later section is stacked below the previous one
            // using currentPos.
            canvasContentRecycler.drawBitmap(toolBarCapture, 0, 40, null);

            // For example, a 150 px toolbar puts the stats panel at y = 40 + 150 + 20 = 210.
            int currentPos = 40 // Margin top
                    + toolBarCapture.getHeight()
                    + 20; // Margin between toolbar and stats panel.

            statsPanel.container.setDrawingCacheEnabled(true);

            Bitmap playerStatisticsCapture = statsPanel.container.getDrawingCache();

            // The stats panel is inset 10 px, and the sections after it are inset 20 px.
            canvasContentRecycler.drawBitmap(playerStatisticsCapture, 10, currentPos, null);
            currentPos += playerStatisticsCapture.getHeight();


            // Capture graph data.
            graphLayout.setDrawingCacheEnabled(true);
            Bitmap graphContentCapture = graphLayout.getDrawingCache();
            canvasContentRecycler.drawBitmap(graphContentCapture, widthWithMargins, currentPos, null);
            currentPos += graphContentCapture.getHeight();


            //Capture Modal split
            if (modalSplitLayout.getVisibility() == View.VISIBLE) {
                modalSplitLayout.setDrawingCacheEnabled(true);
                Bitmap modalSplitContentCapture = modalSplitLayout.getDrawingCache();
                canvasContentRecycler.drawBitmap(modalSplitContentCapture, widthWithMargins, currentPos, null);
                currentPos += modalSplitContentCapture.getHeight();
            }

            //Capture Challenge Section
            if (challengeLayout.getVisibility() == View.VISIBLE) {
                challengeLayout.setDrawingCacheEnabled(true);
                Bitmap cyclesSplitContentCapture = challengeLayout.getDrawingCache();
                canvasContentRecycler.drawBitmap(cyclesSplitContentCapture, widthWithMargins, currentPos, null);
                currentPos += cyclesSplitContentCapture.getHeight();
            }

            //Capture Cycles split
            if (cyclesSplitLayout.getVisibility() == View.VISIBLE) {
                cyclesSplitLayout.setDrawingCacheEnabled(true);
                Bitmap cyclesSplitContentCapture = cyclesSplitLayout.getDrawingCache();
                canvasContentRecycler.drawBitmap(cyclesSplitContentCapture, widthWithMargins, currentPos, null);
                currentPos += cyclesSplitContentCapture.getHeight();
            }

            //Capture cycle details
            if (cyclesDetailsRecycler.getVisibility() == View.VISIBLE) {
                cyclesDetailsRecyclerLayout.setDrawingCacheEnabled(true);
                Bitmap cyclesDetailsRecyclerContentCapture = cyclesDetailsRecyclerLayout.getDrawingCache();
                canvasContentRecycler.drawBitmap(cyclesDetailsRecyclerContentCapture, widthWithMargins, currentPos, null);

                currentPos += cyclesDetailsRecyclerContentCapture.getHeight();
            }

            // The composed bitmap is handed to ShareHelper with the share-profile text.
            ShareHelper.shareBitmap(activity, finalBitmap, activity.getResources().getString(R.string.share_profile));

            topBarListener.setMenuButtonVisible(true);
            topBarListener.setActionButtonVisible(true);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Stops any running count, resets the finished flag and schedules a new CountUpTask with no
     * delay every 10 ms. 101 ticks, from 0 to 100, take about one second.
     */
    public void startCountUp(UserStatisticsInfo statistics) {
        stopCountUp();
        countUpTimer = new Timer();
        countUpFinished = false;
        TimerTask counterUpTask = createCountUpTask(statistics);
        countUpTimer.schedule(counterUpTask, 0, 10);
    }

    /**
     * Copies the totals into the task as primitives, casting double getters to float, so the task
     * does not read the statistics object while it runs.
     */
    public TimerTask createCountUpTask(UserStatisticsInfo statistics) {
        final int cyclesSt = statistics.getCycles();
        final float kmsSt = (float)statistics.getKms();
        final float savedMoneySt = (float)statistics.getMoneySaving();
        final float saveCO2st = (float)statistics.getCo2Saving();
        final int activitiesSt = statistics.getTotalActivities();
        final float caloriesSt = (float)statistics.getCalories();
        final int challengesPartipateSt = statistics.getChallenges().getTotal();
        final int challengesOvercomeSt = statistics.getChallenges().getCompleted();
        return new CountUpTask(this, cyclesSt, kmsSt, saveCO2st,
                savedMoneySt, activitiesSt, caloriesSt, challengesPartipateSt, challengesOvercomeSt);
    }

    /**
     * When expanded, it shows the details list and applies the themed box style to the toggle;
     * when collapsed, it hides the list and applies the white-stroke style.
     */
    void updateCyclesDetailsVisibility() {
        cyclesDetailsRecycler.setVisibility(cyclesDetailsExpanded ? View.VISIBLE : View.GONE);
        if (cyclesDetailsExpanded) {
            ViewStyler.applyThemeBoxText(getContext(),
                    cyclesDetailsLayout, cyclesDetailsLabel);
        } else {
            ViewStyler.applyWhiteStrokeBoxText(getContext(),
                    cyclesDetailsLayout, cyclesDetailsLabel);
        }
    }

    /**
     * The pair's first value is the KPI index from the list built in initListeners. It becomes
     * mode, sets the button text and rebuilds the graph.
     */
    @Override
    public void onResult(IntPair result) {
        mode = result.getFirst();
        sortedByText.setText(ChallengeFormatter.getKpiName(activity, result.getFirst()));
        updateActivityGraph();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        // The app style's primary colour string is parsed and used to tint the overcome icon and
        // the stats panel.
        int primaryColor = Color.parseColor(CGApplication.getInstance().getAppStyle().getPrimaryColor());
        ViewStyler.tintImages(primaryColor, challengesOvercomeIcon);
        statsPanel.applyColor(primaryColor);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        headerLayout = view.findViewById(R.id.userResume_header_layout_container);
        // The period selector runs loadStatistics through this action.
        periodSelector.bindViews(activity, view, new Action() {
            @Override
            public void perform() {
                loadStatistics();
            }
        });
        statsPanel.bindViews(activity, view);
        // Labels are set in the same order as the panel's six values: cycles, km, CO2, saved,
        // activities, calories.
        statsPanel.setLabels(getString(R.string.cycles),
                getString(R.string.kilometers),
                getString(R.string.co2),
                getString(R.string.saved),
                getString(R.string.activities),
                getString(R.string.calories));
        graphLayout = view.findViewById(R.id.ly_graph);
        sortedByLabel = view.findViewById(R.id.lbl_sorted_by);
        activitiesGraphRecycler = view.findViewById(R.id.activitiesGraphRecyclerView);
        sortedByButton = view.findViewById(R.id.ly_btn_sorted_by);
        sortedByText = view.findViewById(R.id.tv_btn_sorted_by);
        activitiesLegendInfo = view.findViewById(R.id.activitiesGraphLeyendaInfo);
        modalSplitLayout = view.findViewById(R.id.ly_modal_split);
        modalTitle = view.findViewById(R.id.tv_modal_title);
        modalSplitRecycler = view.findViewById(R.id.rv_modalSplit);
        challengeLayout = view.findViewById(R.id.ly_challenge);
        challengeTitle = view.findViewById(R.id.tv_challenge_title);
        challengesParticipate = view.findViewById(R.id.tv_challenges_partipate);
        challengesOvercome = view.findViewById(R.id.tv_challenges_overcome);
        challengesParticipateLabel = view.findViewById(R.id.lbl_challenges_partipate);
        challengesOvercomeLabel = view.findViewById(R.id.lbl_challenges_overcome);
        challengesOvercomeIcon = view.findViewById(R.id.iv_challenges_overcome);
        pieChart = view.findViewById(R.id.piechart);
        cyclesLayout = view.findViewById(R.id.ly_cycles);
        cyclesSplitLayout = view.findViewById(R.id.ly_cycles_split);
        cyclesTitle = view.findViewById(R.id.tv_cycles_title);
        cyclesSplitRecycler = view.findViewById(R.id.rv_cyclesSplit);
        cyclesDetailsRecyclerLayout = view.findViewById(R.id.ly_cycles_details_recycler);
        cyclesDetailsLayout = view.findViewById(R.id.ly_cycles_details);
        cyclesDetailsLabel = view.findViewById(R.id.lbl_cycles_details);
        cyclesDetailsRecycler = view.findViewById(R.id.rv_cyclesDetails);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        sortedByLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        activitiesLegendInfo.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        sortedByText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        modalTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        challengeTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        challengesParticipateLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        challengesOvercomeLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        challengesOvercome.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        challengesParticipate.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        cyclesTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        cyclesDetailsLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    /**
     * Runs on each onResume. It installs the share action, sets the four layout managers
     * (horizontal only for the activity graph) and prepares the pie chart.
     */
    @Override
    public void initData() {
        super.initData();

        topBarListener.setMenuButtonVisible(true);
        topBarListener.setTitle(getResources().getString(R.string.menu_statistic), true);
        topBarListener.setActionButton(R.drawable.ic_menu_share, new Action() {
            @Override
            public void perform() {
                shareScreenshot();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        activitiesGraphRecycler.setLayoutManager(llm);

        LinearLayoutManager modalSplitLlm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        modalSplitRecycler.setLayoutManager(modalSplitLlm);

        LinearLayoutManager cyclesSplitLlm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        cyclesSplitRecycler.setLayoutManager(cyclesSplitLlm);

        LinearLayoutManager cyclesDetailsLlm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        cyclesDetailsRecycler.setLayoutManager(cyclesDetailsLlm);

        periodSelector.updateTabs();

        setupPieChart();

        // Applies the current expand state, which is collapsed on first run.
        updateCyclesDetailsVisibility();
    }

    /**
     * Configures the donut once. The hole radius is 58 and the translucent ring radius is 61, and
     * "..." stays in the centre until data is bound.
     */
    private void setupPieChart() {
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);

        pieChart.setExtraOffsets(5f, 10f, 5f, 5f);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        /**Establece el texto central del chart dinámicamente*/
        pieChart.setDrawCenterText(true);
        pieChart.setCenterText(buildCenterText("..."));

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        // Animates the slices along Y over 1400 ms.
        pieChart.animateY(1400, Easing.EaseInOutQuad);

        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTypeface(
                TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        pieChart.setEntryLabelTextSize(12f);

        pieChart.getLegend().setEnabled(false);

    }

    @Override
    public void initListeners() {
        super.initListeners();

        // Offers six KPIs, each index paired with its label resource. The picked index comes back
        // through onResult and becomes mode.
        sortedByButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<IntPair> data = new ArrayList<>();
                data.add(new IntPair(0, R.string.cycles));
                data.add(new IntPair(1, R.string.kilometers));
                data.add(new IntPair(2, R.string.co2));
                data.add(new IntPair(3, R.string.activities));
                data.add(new IntPair(4, R.string.calories));
                data.add(new IntPair(5, R.string.euros_saved));
                ListSelectorDialog.showListSelector(activity, UserStatisticsFragment2.this, data);
            }
        });

        cyclesDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state and restyles the toggle.
                cyclesDetailsExpanded = !cyclesDetailsExpanded;
                updateCyclesDetailsVisibility();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_statistics, container, false);
        setupViews(v);
        return v;
    }

    /**
     * Stops the count-up timer when the fragment is detached. CountUpTask also checks isAdded
     * before posting.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        stopCountUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs again on every resume, so the share button and chart setup are reapplied
        // each time.
        initData();
    }

    /**
     * Loads only when a network connection is reported; otherwise it hides the graph, modal-split
     * and cycles sections. The screen view is tracked either way.
     */
    @Override
    public void onStart() {
        super.onStart();

        boolean isSwitchOn = NetworkUtils.isConnected(getContext());

        if (isSwitchOn) {
            loadStatistics();
        } else {
            modalSplitLayout.setVisibility(View.GONE);
            graphLayout.setVisibility(View.GONE);
            activitiesGraphRecycler.setVisibility(View.GONE);
            cyclesLayout.setVisibility(View.GONE);
        }

        CGApplication.getInstance().getTracker().trackScreen("Profile_Statistics");
    }

    /**
     * Goes through the same loading guard, so a call while a fetch is marked in progress is
     * ignored.
     */
    @Override
    public void loadData() {
        super.loadData();
        loadStatistics();
    }
}
