/*
 * Shows another user's social profile: name and picture come from the BaseUser passed in the
 * arguments, while statistics, modal split and badges are fetched through UserService on a
 * RequestTask and shown by showStatistics. Totals count up over about 1.5 seconds: a
 * java.util.Timer fires ProgressTask every 15 ms, and each tick posts a ProgressUpdater to the UI
 * thread that writes step percent of each total into the StatsPanel. The fields progressFinished,
 * pendingShare and timer are shared between the UI thread and the timer thread, and
 * shareScreenshot waits on progressFinished, deferring through pendingShare until the last tick.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.adapters.BadgeGridAdapter;
import es.zenravia.ciclogreen.adapters.SplitModalAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.LevelProgress;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.ShareImageHelper;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.CommonItem;
import es.zenravia.ciclogreen.model.badge.BadgeCommon;
import es.zenravia.ciclogreen.statistics.UserStatisticsInfo;
import es.zenravia.ciclogreen.statistics.UserStatisticsModalSplit;
import es.zenravia.ciclogreen.statistics.UserStatisticsResponse;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.user.BaseUser;
import es.zenravia.ciclogreen.views.widgets.ExpandableHeightGridView;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserStatisticsFragment extends LoggedBaseFragment {

    private static final String TAG = UserStatisticsFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreateView; onResume and loadStatistics use it, and the views
     * are never set up when it is null.
     */
    private BaseUser userItem;
    private RecyclerView modalRecycler;

    private TextView tvName, tvCompany, tvLevel, tvLevelLeftover, tvBadges, modalTitle;
    private ImageView ivLevel;
    private ProgressBar progressUserLevel;
    private LinearLayout headerContainer;
    private CircleImageView ivProfilePicture;
    private ExpandableHeightGridView badgesGrid;
    private LinearLayout splitLayout, badgesLayout;

    /**
     * False while a count-up is running; set true by the final tick and cleared again by
     * animateProgress.
     */
    boolean progressFinished = false;
    /**
     * A cancelled Timer cannot schedule again, so animateProgress replaces this instance instead
     * of reusing it.
     */
    private Timer timer = new Timer();
    /**
     * Set when a share is requested mid-animation; the final tick clears it and then shares.
     */
    boolean pendingShare = false;

    public static UserStatisticsFragment newInstance(BaseUser user) {
        UserStatisticsFragment fragment = new UserStatisticsFragment();

        Bundle args = new Bundle();
        args.putParcelable("itemParameter", user);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses only data already in the BaseUser, so it shows immediately, before any network result.
     */
    private void showUser(BaseUser user) {
        String name  = DrawableUtils.formatName(activity, user.getFirstName(), user.getLastName());
        tvName.setText(name);

        ImageLoader.loadDefaultUserImage(getContext(), ivProfilePicture, user.getImage());
    }

    /**
     * Company name comes from the application's current company rather than the response, and the
     * row is hidden when there is none.
     */
    private void showStatistics(UserStatisticsResponse response) {
        CommonItem company = CGApplication.getInstance().getCompany();
        if (company != null) {
            tvCompany.setText(company.getName());
            tvCompany.setVisibility(View.VISIBLE);
        } else {
            tvCompany.setVisibility(View.GONE);
        }

        // Started before the lists are filled, so the count-up begins as soon as the response
        // arrives.
        animateProgress(response.getStatistics());

        List<UserStatisticsModalSplit> splits = response.getStatistics().getActivitiesByType();
        // An empty activities-by-type list hides the whole split section rather than showing an
        // empty list.
        if (splits.size() > 0) {
            splitLayout.setVisibility(View.VISIBLE);

            SplitModalAdapter modalAdapter = new SplitModalAdapter(getActivity(), splits);
            modalRecycler.setAdapter(modalAdapter);
            modalRecycler.setHasFixedSize(true);
            modalRecycler.setNestedScrollingEnabled(false);
        } else {
            splitLayout.setVisibility(View.GONE);
        }

        List<BadgeCommon> badges = response.getBadges();
        // setExpanded lets the grid take its full height inside the scrolling parent; an empty
        // badge list hides the section instead.
        if (badges.size() > 0) {
            badgesLayout.setVisibility(View.VISIBLE);

            BadgeGridAdapter badgesAdapter = new BadgeGridAdapter(activity, badges);
            badgesGrid.setAdapter(badgesAdapter);

            badgesGrid.setExpanded(true);
        } else {
            badgesLayout.setVisibility(View.GONE);
        }
    }

    // region Statistics
    final void cancelTimer(){
        // Cancels pending ticks and purges them from the queue; called before a new animation
        // starts, on the final tick and on detach.
        if (timer != null){
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Created with the fragment, before bindViews calls setup on it with the inflated view.
     */
    StatsPanel statsView = new StatsPanel();
    /**
     * In milliseconds; drives both the level bar animation and the timer period below.
     */
    int animationDuration = 1500;


    private void loadStatistics() {

        // The loading flag is set by the start listener and cleared in onFinished, so calls from
        // onStart and loadData while a request runs are dropped.
        if (loading) return;

        // Clears the panel before the request starts, so old figures are not left showing while
        // new ones load.
        statsView.reset();
        statsView.start();

        StartListener start = new StartListener() {
            @Override
            public void start() {
                loading = true;
                activity.setLoadingVisible(true);
            }
        };
        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception from the service becomes a Result with code -1 and the server
                // error text, so fetch itself never throws.
                Result result;
                try {
                    result = UserService.getSocialUser(userItem.getUuid());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    result = new Result(-1, getString(R.string.ws_error_server));
                }
                return result;
            }
        };
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The value is cast straight to UserStatisticsResponse, so the service must return
                // that type on success.
                UserStatisticsResponse response = (UserStatisticsResponse) result.getValue();
                showStatistics(response);
            }

            @Override
            public void onError(Result result) {}

            @Override
            public void onFinished() {
                // Runs after either outcome, so the next loadStatistics call is accepted even
                // after a failure.
                loading = false;
                activity.setLoadingVisible(false);
            }
        };
        RequestTask task = new RequestTask(TAG, activity, start, source, listener);
        AsyncTaskExecutor.execute(task);
    }


    public void animateProgress(UserStatisticsInfo user)
    {
        // Stops any running count-up first, so two timers never write to the panel at once.
        cancelTimer();
        timer = new Timer();
        progressFinished = false;

        // 1500 / 100 = 15 ms per tick; with step going from 0 to 100 that is 101 ticks, about 1.5
        // seconds in all.
        int delay = animationDuration / 100;

        // First tick runs at once with step 0, so every figure first shows zero.
        timer.schedule(createProgressTask(user), 0, delay);
    }

    public TimerTask createProgressTask(UserStatisticsInfo user){

        // Totals are read once here and kept in the task; each tick shows a fraction of these
        // fixed values.
        int cycles    = user.getCycles();
        float kms     = (float) user.getKms();
        float saved   = (float) user.getMoneySaving();
        float co2     = (float) user.getCo2Saving();
        int activities = user.getTotalActivities();
        float calories = (float) user.getCalories();

        // Also fills the level image and the two level texts as a side effect; the returned value
        // becomes the progress bar target.
        double progress = LevelProgress.applyLevelProgress(getContext(), cycles, ivLevel,  tvLevel, tvLevelLeftover);

        // When reached from animateProgress, progressFinished has just been cleared, so the bar is
        // animated rather than set directly.
        if (progressFinished)
        {
            progressUserLevel.setProgress((int) Math.round(progress));
        }
        else
        {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressUserLevel, "progress", (int) Math.round(progress));
            animation.setDuration(animationDuration);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }

        // The bar animates through ObjectAnimator on its own, while the text figures are driven by
        // this task.
        return new ProgressTask(this, cycles, kms, co2, saved, activities, calories);
    }

    /**
     * Runs on the timer thread, so any view change is posted to the UI thread through
     * ProgressUpdater.
     */
    private class ProgressTask extends TimerTask {

        private final UserStatisticsFragment fragment;
        private final int cycles, activities;
        private final float kms, co2, money, calories;
        /**
         * Counts from 0 to 100 and is read as a percentage of each total.
         */
        int step = 0;

        ProgressTask(UserStatisticsFragment fragment, int cycles, float kms, float co2, float money, int activities, float calories)
        {
            this.fragment = fragment;
            this.cycles = cycles;
            this.kms = kms;
            this.co2 = co2;
            this.money = money;
            this.activities = activities;
            this.calories = calories;
        }

        @Override
        public void run()
        {
            // If the animation is already marked finished, the next tick jumps straight to the
            // final values and stops.
            if (fragment.progressFinished)
                step = 100;

            // Returns without advancing step once the fragment is detached or its activity is
            // gone. onDetach also cancels the timer.
            final Activity activity = fragment.getActivity();
            if (!fragment.isAdded() || activity == null)
                return;

            // The update is posted before step changes, so the tick that sees 100 shows the full
            // totals.
            activity.runOnUiThread(new ProgressUpdater(this));

            // The final tick stops the timer, so later ticks queued on it never run.
            if (step == 100)
            {
                fragment.cancelTimer();
                fragment.progressFinished = true;

                if (fragment.pendingShare) {
                    fragment.pendingShare = false;
                    // Posted to the UI thread, since it lays out and draws views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.shareScreenshot();
                        }
                    });
                }
            }
            else
            {
                // Advances once per tick; it holds still on ticks that return early.
                step++;
            }
        }

        /**
         * Reads step at the moment it runs on the UI thread, which may be after the timer thread
         * has moved it on.
         */
        private class ProgressUpdater implements Runnable
        {
            final ProgressTask progressTask;

            ProgressUpdater(ProgressTask progressTask)
            {
                this.progressTask = progressTask;
            }

            @Override
            public void run()
            {
                // Checked again because the runnable runs later than the tick that posted it, by
                // when the fragment may be detached.
                if (progressTask.fragment.isAdded())
                {
                    // Integer division truncates: at step 50 with 7 cycles, 50 * 7 / 100 = 3.
                    String cycleText = NumberFormatter.formatInteger(progressTask.step * progressTask.cycles / 100);
                    progressTask.fragment.statsView.setCycles(cycleText,"");

                    // Float division keeps fractions, rounded by the formatter to the given number
                    // of decimals, 2 for CO2 and 0 for the rest.
                    String kmsText = NumberFormatter.formatDecimal(progressTask.step * progressTask.kms / 100f, 0);
                    progressTask.fragment.statsView.setKilometers(kmsText, "");

                    String co2Text = NumberFormatter.formatDecimal((progressTask.step * progressTask.co2 / 100f), 2);
                    progressTask.fragment.statsView.setCo2(co2Text, fragment.getContext().getResources().getString(R.string.kg));

                    String moneyText = NumberFormatter.formatDecimal(progressTask.step * progressTask.money / 100f, 0);
                    progressTask.fragment.statsView.setSaved(moneyText, fragment.getResources().getString(R.string.coin));

                    String activitiesText = NumberFormatter.formatInteger(progressTask.step * progressTask.activities / 100);
                    progressTask.fragment.statsView.setActivities(activitiesText, "");

                    String caloriesText = NumberFormatter.formatDecimal((progressTask.step * progressTask.calories / 100f), 0);
                    progressTask.fragment.statsView.setCalories(caloriesText, "");
                }

            }
        }
    }
    // endregion

    // region Views

    public void shareScreenshot(){

        // Shares only the final figures; a call mid-animation is replayed by the last tick through
        // pendingShare.
        if (!progressFinished)
        {
            pendingShare = true;
            return;
        }

        try {
            headerContainer.setDrawingCacheEnabled(true);

            // Bitmap.createBitmap throws when the width or height is zero, as before the header is
            // laid out; the catch below logs it and nothing is shared.
            Bitmap screenshot = Bitmap.createBitmap(headerContainer.getWidth(), headerContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            CGApplication.getInstance().getAppStyle();

            // Fills the bitmap first, so transparent parts of the header come out in this colour
            // rather than clear.
            canvas.drawColor(getResources().getColor(R.color.background_screenshot));
            // Lays the header out at its current on-screen size before drawing, the size the
            // bitmap is made from.
            headerContainer.layout(0, 0, headerContainer.getWidth(), headerContainer.getHeight());

            headerContainer.draw(canvas);

            // The file name uses the signed-in user's uuid from the application, not the profile
            // being shown.
            BaseUser user = CGApplication.getInstance().getBaseUser();
            Intent intent = new Intent(Intent.ACTION_SEND);

            Uri bmpUri = ShareImageHelper.saveBitmapForShare(activity, intent, screenshot, "shared_image_" + user.getUuid());
            // A null Uri means the image was not saved, and no chooser is shown.
            if(bmpUri != null) {

                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_profile) + System.getProperty("line.separator") + getResources().getString(R.string.share_web));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subtitle_common));

                getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_choose_app_title)));
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Color.parseColor throws on a colour string it cannot read, so the primary colour must be
        // in a form it accepts.
        int mainColor = Color.parseColor(CGApplication.getInstance().getAppStyle().getPrimaryColor());

        ViewStyler.tintImages(mainColor, ivLevel);
        setProgressColor(mainColor, progressUserLevel);
        ViewStyler.tintTexts(mainColor, tvName);

        statsView.applyColor(mainColor);
    }

    private void setProgressColor(int color, ProgressBar progress)
    {
        // Only layers 1 and 2 of the drawable are tinted; layer 0 keeps its own colours.
        LayerDrawable colored = (LayerDrawable)getResources().getDrawable(R.drawable.progress_bar_userresume);
        colored.getDrawable(1).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        colored.getDrawable(2).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        progress.setProgressDrawable(colored);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        headerContainer =   view.findViewById(R.id.userResume_header_layout_container);

        // Stats
        statsView.setup(activity, view);
        statsView.setLabels(getString(R.string.cycles), getString(R.string.kilometers), getString(R.string.co2), getString(R.string.saved), getString(R.string.activities), getString(R.string.calories));

        splitLayout =   view.findViewById(R.id.ly_modal_split);
        modalTitle =    view.findViewById(R.id.tv_modal_title);
        modalRecycler = view.findViewById(R.id.rv_modalSplit);

        badgesLayout =  view.findViewById(R.id.ly_badges);
        tvBadges =      view.findViewById(R.id.tv_badges);
        badgesGrid =    view.findViewById(R.id.gv_badges);

        ivProfilePicture = view.findViewById(R.id.iv_profile_picture);
        tvCompany = view.findViewById(R.id.tv_company);
        tvName = view.findViewById(R.id.tv_name);
        tvLevel = view.findViewById(R.id.tv_level);
        tvLevelLeftover = view.findViewById(R.id.tv_level_leftover);
        ivLevel = view.findViewById(R.id.iv_level);
        progressUserLevel = view.findViewById(R.id.progress_user_level);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        tvName.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));

        tvCompany.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        tvLevel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        tvLevelLeftover.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        modalTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        tvBadges.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    // endregion

    @Override
    public void initData() {
        // Runs on every resume, so the title is set and showUser refreshes the name and picture
        // each time.
        super.initData();

        topBarListener.setTitle(getResources().getString(R.string.menu_statistic), true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        modalRecycler.setLayoutManager(layoutManager);
        showUser(userItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_statistics_social, container, false);

        // Uses the same key newInstance writes; a fragment created without that argument gets null
        // here.
        userItem = getArguments().getParcelable("itemParameter");

        // With no user the activity is finished and setupViews is skipped, so none of the view
        // fields are assigned.
        if(userItem == null) {
            activity.finish();
        } else {
            setupViews(view);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // new Timer() starts a non-daemon thread that runs until cancelled, so detaching stops it
        // here.
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetches only when a connection is present; otherwise it just hides the activity's
        // loading view.
        if(NetworkUtils.isConnected(getContext())) {
            loadStatistics();
        } else {
            activity.loading.setVisibility(View.GONE);
        }

        CGApplication.getInstance().getAnalytics().trackScreen("Profile_Social");
    }

    @Override
    public void loadData() {
        super.loadData();
        // Shares the loading guard with onStart, so a refresh during an active request is ignored.
        loadStatistics();
    }

}
