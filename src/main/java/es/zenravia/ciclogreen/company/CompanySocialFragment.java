/*
 * Shows a group's social statistics. Data is fetched for the argument user's uuid through a
 * RequestTask, either on start when a network is available or from loadData. On success the
 * fragment stores the data, animates the six totals in the stats panel and fills the modal-split
 * list. The animation runs on a Timer with AnimationTask and ProgressUiUpdater, which share
 * animationDone, pendingShare and statsView with the fragment. shareImage renders the header into
 * a bitmap and opens a share chooser, but it waits until the counters have stopped.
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

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.ShareImageHelper;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.SocialStatistics;
import es.zenravia.ciclogreen.statistics.UserStatisticsModalSplit;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.adapters.SplitModalAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CompanySocialFragment extends LoggedBaseFragment {

    private static final String TAG = CompanyStatisticsFragment.class.getSimpleName();
    private TextView nameText;
    private SocialStatistics data;

    /**
     * Written by AnimationTask on the timer thread once progress reaches 100, and reset by
     * startAnimation; shareImage refuses to capture until it is true.
     */
    boolean animationDone = false;
    /**
     * Replaced in startAnimation because a cancelled Timer cannot be scheduled again.
     */
    private Timer timer = new Timer();

    /**
     * Set when a share is requested mid-animation; AnimationTask clears it and calls shareImage
     * once the counters are final.
     */
    boolean pendingShare = false;

    private LinearLayout headerLayout;
    private LinearLayout modalLayout;
    private RecyclerView recView;
    private TextView txtTitle;

    private BaseUser item;

    /**
     * Package-visible so ProgressUiUpdater can write the animated values into it.
     */
    StatsPanel statsView = new StatsPanel();

    /**
     * cancel stops further ticks and purge drops the cancelled task from the queue; reached from
     * startAnimation, from AnimationTask at 100 and on detach.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Ticks start immediately and repeat every 15 ms, so the 101 values 0 to 100 take about 1.5 s;
     * animationDone is cleared first so the new task counts up instead of jumping to the end.
     */
    public void startAnimation(SocialStatistics data) {
        cancelTimer();
        timer = new Timer();
        animationDone = false;
        timer.schedule(createAnimationTask(data), 0, 15);
    }

    /**
     * Copies the six totals into the task's final fields, narrowing kms, CO2 and money to float.
     */
    public TimerTask createAnimationTask(SocialStatistics data) {
        int recordsMonths = data.getCycles();
        float recordsKilometers = (float) data.getKms();
        float co2 = (float) data.getCo2Saving();
        int recordsActivities = data.getTotalActivities();
        int partakers = data.getTotalUsers();
        float euros = (float) data.getMoneySaving();

        return new AnimationTask(this, recordsMonths, recordsKilometers, co2, recordsActivities, partakers, euros);
    }

    public void shareImage() {
        // Share only once the counters have reached their final values
        if (!animationDone) {
            pendingShare = true;
            return;
        }

        try {
            headerLayout.setDrawingCacheEnabled(true);

            // The bitmap takes the header's current size; a zero width or height makes
            // createBitmap throw, which the catch below logs.
            Bitmap bitmap = Bitmap.createBitmap(headerLayout.getWidth(), headerLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            CGApplication.getInstance().getStyle();
            // Fill the background first so transparent parts of the header get the screenshot
            // colour in the image.
            canvas.drawColor(getResources().getColor(R.color.background_screenshot));
            // Lay the header out at the origin so it draws at the canvas's top-left corner.
            headerLayout.layout(0, 0, headerLayout.getWidth(), headerLayout.getHeight());
            headerLayout.draw(canvas);

            BaseUser currentUser = CGApplication.getInstance().getCurrentUser();

            Intent share = new Intent(Intent.ACTION_SEND);
            // The saved file name carries the current user's uuid; when no Uri comes back nothing
            // is shared.
            Uri uri = ShareImageHelper.saveBitmapForShare(activity, share, bitmap, "shared_image_" + currentUser.getUuid());
            if (uri != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Message body is two strings joined by the platform line separator.
                String body = getResources().getString(R.string.share_profile) + System.getProperty("line.separator") + getResources().getString(R.string.share_web);
                share.putExtra(Intent.EXTRA_TEXT, body);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subtitle_common));
                getContext().startActivity(Intent.createChooser(share, getResources().getString(R.string.share_choose_app_title)));
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        // parseColor throws IllegalArgumentException if the style's primary colour string is not a
        // valid colour.
        int color = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());

        statsView.setColor(color);
        ViewStyler.tintTexts(color, nameText);
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);

        headerLayout = v.findViewById(R.id.userResume_header_layout_container);

        nameText = v.findViewById(R.id.tv_name);

        statsView.attach(activity, v);
        // Label order matches the six setters ProgressUiUpdater calls: cycles, kilometers, CO2,
        // activities, partakers, saved.
        statsView.setLabels(
                getString(R.string.cycles),
                getString(R.string.kilometers),
                getString(R.string.co2),
                getString(R.string.activities),
                getString(R.string.partakers_total),
                getString(R.string.saved)
        );

        modalLayout = v.findViewById(R.id.ly_modal_split);
        txtTitle = v.findViewById(R.id.tv_modal_title);
        recView = v.findViewById(R.id.rv_modalSplit);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        
        final String PATH = "fonts/Poppins/Poppins-Bold.otf";
        txtTitle.setTypeface(TypefaceCache.loadTypeface(PATH, getContext()));
    }

    @Override
    public void initData() {
        super.initData();
        topBarListener.setTitle(getResources().getString(R.string.menu_statistic), true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recView.setLayoutManager(mLayoutManager);
    }

    /**
     * Does nothing until data has arrived; each call restarts the count-up from zero.
     */
    private void refreshList() {
        if (data == null) return;

        startAnimation(data);
        List<UserStatisticsModalSplit> modal_split_csv = data.getActivitiesByType();
        // The modal-split section is shown only when there is at least one entry, and hidden
        // otherwise.
        if (modal_split_csv.size() > 0) {
            modalLayout.setVisibility(View.VISIBLE);
            SplitModalAdapter splitModalAdapter = new SplitModalAdapter(getActivity(), modal_split_csv);
            recView.setAdapter(splitModalAdapter);
            recView.setHasFixedSize(true);
            recView.setNestedScrollingEnabled(false);
        }else{
            modalLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The user is stored under "itemParameter", the key onCreateView reads back.
     */
    public static CompanySocialFragment newInstance(BaseUser item) {
        CompanySocialFragment fragment = new CompanySocialFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemParameter", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_company_social, container, false);

        item = getArguments().getParcelable("itemParameter");
        // Without a user the host activity is finished and the inflated view is returned without
        // setupViews.
        if (item == null) {
            activity.finish();
            return v;
        }

        setupViews(v);

        return v;
    }

    @Override
    public void onDestroy() {
        if (topBarListener != null) {
            topBarListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the count-up when the fragment leaves its activity; AnimationTask also checks
        // isAdded before touching the UI.
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title and layout manager are set again each time.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Offline, the modal-split section is hidden and no request is made.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadStatistics();
        }else{
            modalLayout.setVisibility(View.GONE);
        }
    }

    private void setData(SocialStatistics data) {
        this.data = data;
        refreshList();
    }

    private void loadStatistics() {
        // loading is set by the start listener and cleared in onFinished, so calls while a request
        // is in flight, such as from both onStart and loadData, are ignored.
        if (loading) return;

        // Clear the panel before the new figures arrive.
        statsView.reset();
        statsView.prepare();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                loading = true;
                activity.showProgress(true);
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception from the API call is logged and turned into a Result with code -1
                // and the server error message, so it reaches the listener instead of escaping the
                // task.
                try {
                    return CompanyApi.getGroupStatistics(item.getUuid());
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Assumes a successful result carries SocialStatistics; setData then starts the
                // animation and the list.
                SocialStatistics data = (SocialStatistics) result.getValue();
                setData(data);
            }

            @Override
            public void onFinished() {
                loading = false;
                activity.showProgress(false);
            }

            @Override
            public void onError(Result result) {

            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }

    @Override
    public void loadData() {
        super.loadData();
        nameText.setText(item.getFirstName());
        loadStatistics();
    }

}
