/*
 * Shows a challenge's overall statistics: it loads them from the web service, counts the headline
 * figures up from zero, lists a per-type split and can share a picture of the header. The
 * challenge comes from the arguments, and when online, onStart calls loadStatistics. On success,
 * setStatistics stores the result and refreshSplits starts the animation and fills the split list.
 * The count-up runs in StatisticsTimerTask on a Timer thread, which posts UpdateUiRunnable to the
 * UI thread on each tick and sets animationDone at the end. shareScreenshot waits on that flag
 * through sharePending.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.content.Context;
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

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.ChallengeWs;
import es.zenravia.ciclogreen.adapters.SplitModalAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ShareImageHelper;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.statistics.UserStatisticsModalSplit;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChallengeStatisticsFragment extends LoggedBaseFragment {

    // CONSTANTS
    private static final String TAG = ChallengeStatisticsFragment.class.getSimpleName();

    // VIEWS
    private TextView titleView;
    private RecyclerView statsRecycler;
    private LinearLayout headerLayout;
    private LinearLayout splitLayout;

    // DATA
    private Challenge challengeParam;
    /**
     * Latest statistics from the service, passed in by setStatistics; it stays null until the
     * first successful load, and refreshSplits does nothing while it is null.
     */
    private UserStatisticsInfo challenge;
    /**
     * Set by StatisticsTimerTask on the timer thread once the count reaches 100 ticks, and reset
     * by startAnimation; shareScreenshot captures only while it is true.
     */
    boolean animationDone = false;
    /**
     * A new Timer is created in startAnimation on each restart, because a java.util.Timer that has
     * been cancelled throws IllegalStateException if asked to schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Records a share asked for mid-animation; StatisticsTimerTask clears it and calls
     * shareScreenshot after the last tick.
     */
    boolean sharePending = false;

    // COMPONENTS
    private StatsPanel statsView = new StatsPanel();

    // CONSTRUCTOR
    public ChallengeStatisticsFragment() {
        super();
    }

    /**
     * Restarts the count-up on every call, then shows the split section with a fresh adapter, or
     * hides it when there is no split.
     */
    private void refreshSplits() {
        if (challenge == null)
            return;

        startAnimation(challenge);

        final List<UserStatisticsModalSplit> challengeList = challenge.getActivitiesByType();

        if (challengeList.size() > 0) {
            splitLayout.setVisibility(View.VISIBLE);
            statsRecycler.setAdapter(new SplitModalAdapter(getActivity(), challengeList));
            statsRecycler.setHasFixedSize(true);
            statsRecycler.setNestedScrollingEnabled(false);
        } else {
            // No hay split, ocultamos sección
            splitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onDetach, from startAnimation and from the timer thread itself at the final
     * tick; cancel stops future runs and purge drops cancelled tasks from the queue.
     */
    final void cancelTimer(){
        if(timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Scales each total by timerticks, read as a percentage from 0 to 100. For example, at tick 40
     * with 250 cycles the panel shows 40*250/100 = 100. It runs through UpdateUiRunnable on the UI
     * thread, because it touches views and resources.
     */
    final void updateStats(int timerticks, int cycles, float kms, float moneySaving, float co2Saving, int totalActivities, int totalPartakers){
        // This is integer division, so it truncates: with 50 cycles, tick 1 gives 50/100 = 0 and
        // the figure first reads 1 at tick 2.
        String cyclesVal = NumberFormatter.formatInteger((timerticks * cycles) / 100);
        statsView.setCycles(cyclesVal, "");

        // Float amounts are scaled the same way and then formatted with no decimals; with 12.5 km
        // at tick 50, that is 6.25 before formatting.
        String kmsVal = NumberFormatter.formatDecimal((timerticks * kms) / 100, 0);
        statsView.setKms(kmsVal,"");

        String co2Val = NumberFormatter.formatDecimal((timerticks * co2Saving) / 100, 0);
        statsView.setCo2(co2Val, getResources().getString(R.string.kg));

        String acitivitesVal = NumberFormatter.formatInteger((timerticks * totalActivities) / 100);
        statsView.setActivities(acitivitesVal, "");

        String partakersVal = NumberFormatter.formatInteger((timerticks * totalPartakers) / 100);
        statsView.setPartakers(partakersVal, "");

        String moneySavingVal = NumberFormatter.formatDecimal((timerticks * moneySaving) / 100, 0);
        statsView.setSaved(moneySavingVal, getResources().getString(R.string.coin));
    }

    /**
     * Used only by the success callback in loadStatistics; every new result restarts the animation
     * through refreshSplits.
     */
    private void setStatistics(final UserStatisticsInfo challenge) {
        this.challenge = challenge;

        refreshSplits();
    }

    // ENVIRONMENT CALLBACKS
    public static ChallengeStatisticsFragment newInstance(Challenge item) {
        ChallengeStatisticsFragment fragment = new ChallengeStatisticsFragment();
        Bundle args = new Bundle();
        args.putParcelable("itemParaneter", item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_statistics, container, false);

        // Fragments built through newInstance always carry arguments; the parcelable may still be
        // null if a null challenge was passed in.
        challengeParam = getArguments().getParcelable("itemParaneter");

        // Without a challenge the host activity is finished and views are never bound; onStart,
        // onResume and loadData all check challengeParam, so they never reach the unbound views.
        if (challengeParam == null) {
            activity.finish();
            return view;
        }

        // Setup and bind views
        setupViews(view);

        return view;
    }

    /**
     * Stops the count-up once the fragment leaves its activity; StatisticsTimerTask also checks
     * isAdded before each update.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout manager is set again on each resume. This comes after onStart has already
        // started the load. Without a challenge the views were never bound.
        if (challengeParam != null) {
            initData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (challengeParam == null) {
            return;
        }
        // Carga de datos
        Context context = getContext();
        // When offline there is no load and no later retry here; only the split section is hidden,
        // and the panel keeps whatever values it already had.
        if (NetworkUtils.isOnline(context)) {
            loadStatistics();
        } else {
            splitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        CGApplication app = CGApplication.getInstance();

        // Color.parseColor throws IllegalArgumentException if the theme's primary colour string
        // cannot be parsed.
        int accentColor = Color.parseColor(app.getColorTheme().getPrimaryColor());

        statsView.setAccentColor(accentColor);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        headerLayout = (LinearLayout) view.findViewById(R.id.userResume_header_layout_container);
        splitLayout = (LinearLayout) view.findViewById(R.id.ly_modal_split);
        titleView = (TextView) view.findViewById(R.id.tv_modal_title);
        statsRecycler = (RecyclerView) view.findViewById(R.id.rv_modalSplit);

        // Main stats
        statsView.bindViews(activity, view);
        // Labels are set once, at bind time; the values come later, from updateStats.
        statsView.setLabels(
                getString(R.string.cycles),
                getString(R.string.kilometers),
                getString(R.string.co2),
                getString(R.string.activities),
                getString(R.string.partakers_total),
                getString(R.string.saved));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    /**
     * Runs on each resume through onResume, so the toolbar title and the vertical layout manager
     * of the split list are set again every time.
     */
    @Override
    public void initData() {
        super.initData();

        ToolbarController.setTitle(getResources().getString(R.string.menu_statistic), true);
        LinearLayoutManager layoutManage = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        statsRecycler.setLayoutManager(layoutManage);
    }

    @Override
    public void loadData() {
        super.loadData();
        if (challengeParam != null) {
            loadStatistics();
        }
    }

    /**
     * Requests overlap only if loading is still false: start sets it, and onFinished clears it
     * along with the progress indicator. The panel is reset to placeholders before the request, so
     * old figures never mix with new ones.
     */
    private void loadStatistics() {
        if (loading) {
            return;
        }

        // Reinicio de estadísticas y puesta de placeholders
        statsView.resetValues();
        statsView.showPlaceholders();

        StartListener start = new StartListener() {
            @Override
            public void start() {
                loading = true;
                activity.showProgress(true);
            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception is logged and turned into a Result with code -1 and the server
                // error text, instead of propagating out of fetch.
                try {
                    return ChallengeWs.getStatistics(challengeParam.getUuid());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The result value is expected to be a UserStatisticsInfo; any other type throws
                // ClassCastException here.
                UserStatisticsInfo statistics = (UserStatisticsInfo) result.getValue();
                setStatistics(statistics);
            }

            // Nothing is done on error, so the placeholders set by loadStatistics stay on screen.
            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
                loading = false;
                activity.showProgress(false);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, request, callback);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Ticks are scheduled with no delay every 15 ms. Ticks 0 to 100 make 101 updates, so the
     * count-up lasts about 1.5 seconds.
     */
    public void startAnimation(UserStatisticsInfo item) {
        cancelTimer();
        timer = new Timer();
        // Cleared before the new task starts, so a share asked for during this run waits for the
        // new final values.
        animationDone = false;
        TimerTask timerTask = createTimerTask(item);

        timer.schedule(timerTask, 0, 15);
    }

    /**
     * Copies the totals into the task once, casting the double amounts to float, so the animation
     * uses a fixed copy even if challenge is replaced later.
     */
    public TimerTask createTimerTask(final UserStatisticsInfo item) {
        final int cycles = item.getCycles();
        final float kms = (float)item.getKms();
        final float moneySaving = (float)item.getMoneySaving();
        final float co2Saving = (float)item.getCo2Saving();
        final int totalActivities = item.getTotalActivities();
        final int totalPartakers = item.getTotalUsers();

        return new StatisticsTimerTask(this, cycles, kms, moneySaving, co2Saving, totalActivities, totalPartakers);
    }

    /**
     * Before the animation ends, the request is only recorded; StatisticsTimerTask calls this
     * method again after the last tick.
     */
    public void shareScreenshot() {
        if(!animationDone) {
            sharePending = true;
            return;
        }

        try {

            headerLayout.setDrawingCacheEnabled(true);

            // The bitmap takes the header's current on-screen size; a header with zero width or
            // height makes createBitmap throw, and that is caught below.
            Bitmap b = Bitmap.createBitmap(headerLayout.getWidth(), headerLayout.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(b);

            CGApplication.getInstance().getColorTheme();
            // The canvas is filled first, so transparent areas of the header come out in the
            // screenshot background colour instead of being clear.
            canvas.drawColor(getResources().getColor(R.color.background_screenshot));

            // Relays out the header using its current on-screen size.
            headerLayout.layout(0, 0, headerLayout.getWidth(), headerLayout.getHeight());

            headerLayout.draw(canvas);
            BaseUser user = CGApplication.getInstance().getUser();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The image file name includes the logged-in user's uuid, so each user has a name of
            // their own. The chooser is only shown when the helper returns a Uri.
            Uri bitmapUri = ShareImageHelper.saveBitmapForShare(activity, intent, b, "shared_image_" + user.getUuid());

            String shareContent = getResources().getString(R.string.share_profile) + System.getProperty("line.separator") + getResources().getString(R.string.share_web);
            if (bitmapUri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subtitle_common));
                //Mostramos Intent
                getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_choose_app_title)));
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
