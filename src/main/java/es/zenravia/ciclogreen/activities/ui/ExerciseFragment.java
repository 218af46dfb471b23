/*
 * Runs the exercise-tracking screen. The user picks a sport method, then starts, pauses, resumes
 * and finishes a track through the application's track manager and tracking service, and the
 * screen mirrors that track on a map and a stats panel. The current track (getLastTrack) decides
 * which button group updateViewState shows. The manual track (getManualTrack) and its child
 * activities are what get drawn, validated and sent. While a track runs, a one-second Timer and a
 * BroadcastReceiver for tracking actions both refresh the UI, and lifecycle callbacks start and
 * stop them. Methods 5 and 16 use a QR flow in which a hash is rendered as a code or scanned, and
 * a scanned hash either joins a trip or closes the running one.
 */
package es.zenravia.ciclogreen.activities.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.ActivityTasks;
import es.zenravia.ciclogreen.carpooling.actions.ChallengeTopics;
import es.zenravia.ciclogreen.map.MapController;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.GpsStatusUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.PermissionUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.QrCodeUtils;
import es.zenravia.ciclogreen.helpers.ResultCallback;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.model.DataCache;
import es.zenravia.ciclogreen.model.activity.TimedCount;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.service.location.LocationUtils;
import es.zenravia.ciclogreen.service.location.tracking.TrackUtils;
import es.zenravia.ciclogreen.service.push.local.LocalPushScheduler;
import es.zenravia.ciclogreen.startup.checks.StartupChecks;
import es.zenravia.ciclogreen.dialogs.CarsharingMethodDialog;
import es.zenravia.ciclogreen.dialogs.ListSelectorDialogs;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.dialogs.PoiRoutesDialog;
import es.zenravia.ciclogreen.dialogs.RemoteWorkDistanceDialog;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ExerciseFragment extends BaseFragment {
    private static final String TAG = ExerciseFragment.class.getSimpleName();

    /****************************************************************************
     * Contexto
     ****************************************************************************/

    private int sportMethod = 5;
    /**
     * Bound to the inflated view at the end of bindViews. updateTrackUI writes time, distance and
     * points into it. The running state colours its text dark and the paused state uses the
     * primary colour, so it must be bound before any view state is applied.
     */
    StatsPanel dataPanel = new StatsPanel();


    /****************************************************************************
     * Top bar
     ****************************************************************************/

    private RelativeLayout topBarLayout;
    private ImageView logoImage;
    private TextView activityTitleLabel;
    private LinearLayout inviteButton;
    private ImageView inviteIcon;
    /**
     * Created in bindViews around the child map fragment. Every map call in this class goes
     * through it, including from the receiver and resetExercise, so none of those paths may run
     * before bindViews.
     */
    public MapController mapController;

    /*****************************************************************
     * Main layout
     *****************************************************************/

    private LinearLayout mainLayout;

    /*****************************************************************
     * Manual Screen Layout
     *****************************************************************/

    private RelativeLayout manualScreenLayout;

    /*****************************************************************
     * Automatic Screen Layout
     *****************************************************************/

    private LinearLayout automaticScreenLayout;

    /*****************************************************************
     * Top buttons
     *****************************************************************/

    // Manual
    private RelativeLayout methodSelectorLayout;
    private ImageView methodSelectorIcon;
    private ImageView methodSelectorArrow;
    private LinearLayout gpsLayout;
    private ImageView gpsIcon;

    // Common

    private LinearLayout playButton;
    /**
     * Shown only in the plain running and paused layouts. Its click goes to pauseExercise, which
     * toggles between pausing and resuming depending on the last event.
     */
    private RelativeLayout pauseLayout;
    private ImageView playIcon;
    private ImageView pauseIcon;
    private ImageView pauseBg;
    private TextView playLabel;
    private ImageView methodSelectorBg;
    private LinearLayout activityInfoLayout;

    /*****************************************************************
     * BOTTOM BUTTON
     *****************************************************************/

    private LinearLayout bottomButtons;

    /*****************************************************************
     * PASSENGER BUTTON
     *****************************************************************/

    private LinearLayout passengerButtons;
    private LinearLayout finishPassengerButton;
    private LinearLayout finishNoSavePassengerButton;
    private TextView passengerTitleLabel;
    private TextView passengerInfoLabel;
    private TextView finishPassengerLabel;
    private TextView finishNoSavePassengerLabel;

    /*****************************************************************
     * DRIVER BUTTON
     *****************************************************************/

    private LinearLayout driverButtons;
    private LinearLayout finishDriverButton;
    private ImageView driverQrImage;
    private TextView driverInfoLabel;
    private LinearLayout reloadDriverQrLayout;
    private TextView finishDriverLabel;


    /*****************************************************************
     * MULTIFAMILY BUTTON
     *****************************************************************/

    private LinearLayout multifamilyButtons;
    private LinearLayout finishMultifamilyButton;
    private ImageView multifamilyQrImage;
    private TextView multifamilyInfoLabel;
    private LinearLayout reloadMultifamilyQrLayout;
    private TextView finishMultifamilyLabel;

    /*****************************************************************
     * MULTIFAMILY PASSENGER BUTTON
     *****************************************************************/

    private LinearLayout multifamilyPassengerButtons;
    private LinearLayout finishMultifamilyPassengerButton;
    private TextView finishMultifamilyPassengerLabel;


    /*****************************************************************
     * Automatic Screen Layout
     *****************************************************************/

    private LinearLayout automaticDetectionLayout;
    private LinearLayout automaticDetectionButton;
    private ImageView automaticIcon;
    private TextView automaticTitleLabel;
    private TextView automaticInfoLabel;
    private TextView automaticButtonLabel;

    /*****************************************************************
     * Dialogs
     *****************************************************************/

    private Dialog selectorDialog;

    /*****************************************************************
     * Datos de ruta
     *****************************************************************/

    private Timer exerciseTimer;

    // Botón puntos de interés & Routes
    private RelativeLayout poiRoutesLayout;
    private ImageView poiRoutesBg;
    private ImageView poiRoutesIcon;

    /*****************************************************************
     * QR Activity Intent Scanner
     *****************************************************************/

    private final ActivityResultLauncher<ScanOptions> qrScannerLauncher =
            registerForActivityResult(new ScanContract(), this::onScanResult);

    /**
     * Sets the position to 0 and writes the activity to the cache manager before the send starts,
     * so the cached entry holds the updated position. Once sendExerciseThen reports completion,
     * the alert text is chosen by isStored: the driver message for a stored activity, the
     * passenger message otherwise. It is reached from the driver confirmation, from a scanned end
     * hash and from finishActivityNoSave.
     */
    private void sendCarsharingActivity(final TrackedActivity trackedActivity) {
        AppLog.debug(TAG, "************ CallSendCarsharingAsyncTask");
        trackedActivity.setPosition(0);
        CGApplication.getInstance().getCacheManager().activities.update(trackedActivity);
        ActivityTasks.sendExerciseThen(activity, this, trackedActivity, new Action() {
            @Override
            public void perform() {
                if (trackedActivity.isStored()) {
                    activity.showAlert(ExerciseFragment.this.getResources().getString(R.string.carsharing_activity_send_title), ExerciseFragment.this.getResources().getString(R.string.carsharing_driver_sended));
                } else {
                    activity.showAlert(ExerciseFragment.this.getResources().getString(R.string.carsharing_activity_send_title), ExerciseFragment.this.getResources().getString(R.string.carsharing_passenger_sended));
                }
            }
        });
    }

    // Timer
    private void startTimer() {
        // The null guard keeps repeated calls from startTrackingUI, resumeExercise and onResume
        // from stacking a second timer. The first refresh runs immediately (delay 0) and then
        // repeats every 1000 ms until stopTimer.
        if (exerciseTimer == null) {
            exerciseTimer = new Timer("Life exerciseTimer");
            exerciseTimer.schedule(new RefreshTask(), 0, 1000);
        }
    }

    /**
     * Shares its title with showRememberInfo; the two differ only in calling showAlert instead of
     * showInfoAlert.
     */
    private void showRememberDialog(String text) {
        activity.showAlert(getString(R.string.dialog_remember_title), text);
    }

    private void showRememberInfo(String text) {
        activity.showInfoAlert(getString(R.string.dialog_remember_title), text);
    }

    private void showDialog(String title, String text) {
        activity.showAlert(title, text);
    }

    /**
     * Each step runs inside the previous check's callback: first location permission, then
     * location settings, then the start itself. Methods 5 and 16 hand the start to
     * CarsharingMethodDialog, which receives this fragment. Every other method starts tracking
     * directly through startExerciseCommon.
     */
    private void startNewExercise() {
        AppLog.debug(TAG, "[GPS] StartNewActivity");

        PermissionUtils.checkLocationPermissions(activity, new OnActionListener() {
            @Override
            public void onAction() {
                AppLog.debug(TAG, "[GPS] checkIfLocationEnabledAndStartExerciseNew");
                LocationUtils.checkLocationSettings(activity, new OnActionListener() {
                    @Override
                    public void onAction() {
                        switch (sportMethod) {
                            case 5:
                            case 16:
                                new CarsharingMethodDialog(activity, ExerciseFragment.this, sportMethod);
                                break;
                            default:
                                startExerciseCommon();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Records an event type on the given activity through the track manager. In this class 1 is
     * recorded by resumeExercise, 2 by pauseExercise, and 3 when a track is finished, a
     * remote-work activity is accepted or the method changes mid-track. updateButtons and onResume
     * read the last event back to pick the view state.
     */
    private void saveActivityState(TrackedActivity activity, int eventType) {
        CGApplication.getInstance().getTrackManager().addState(activity, eventType);
    }

    /**
     * Runs on the Timer's own background thread, so it posts to the UI thread before touching any
     * view. The getActivity check skips a tick once the fragment has no host activity.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (ExerciseFragment.this.getActivity() != null) {
                ExerciseFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTrackUI();
                        updateButtons();
                    }
                });
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule tasks again, so the field is cleared here to let
     * the next startTimer build a new one. purge drops the cancelled task from the timer's queue.
     */
    private void stopTimer() {
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
            exerciseTimer.purge();

            exerciseTimer = null;
        }
    }

    /**
     * Runs from the map-loaded callback in onStart. If the last event of an existing track is not
     * a stop, tracking is restarted, provided the tracking service exists. Any existing track gets
     * the running UI, and a stopped one is then passed to finishExercise. updateTrackData always
     * runs last: it redraws the routes, or resets the screen when no manual track exists.
     */
    private void resumeTrackedActivity() {
        TrackedActivity activity = getCurrentActivity();
        if (activity != null) {
            if (CGApplication.getInstance().getTrackingService() != null &&
                    !activity.isLastEventStopped()) {
                CGApplication.getInstance().startTracking();
            }
            startTrackingUI();
            if (activity.isLastEventStopped()) {
                finishExercise();
            }
        }
        updateTrackData();
    }

    // ACTIONS

    private void startExerciseCommon() {
        // TrackUtils prepares and looks up the track for the current sportMethod before the
        // service starts tracking. startTrackingUI then starts the timer and shows view state 1.
        // The default pause alert is scheduled last, and stopExerciseCommon and finishExercise
        // cancel the manual one.
        TrackUtils.prepare(activity);
        TrackUtils.findActivity(sportMethod);
        CGApplication.getInstance().startTracking();
        startTrackingUI();
        showTopBar(false);
        LocalPushScheduler.scheduleDefaultPauseAlert(activity);
    }

    /**
     * Refuses with an error when the user stats already hold a remote activity. Otherwise the
     * company index is shown rounded down to one decimal (12.37 is shown as 12.3). The user either
     * accepts that value or opens the distance dialog to change it.
     */
    private void checkRemoteWork() {
        if (CGApplication.getInstance().getUserStats().hasRemoteActivity()) {
            activity.showErrorAlert(getResources().getString(R.string.remotework), getResources().getString(R.string.err_remote_activity_already_exists));
        } else {
            String kilometers = NumberFormatter.format(CGApplication.getInstance().getCompany().getIndex(), 1, RoundingMode.DOWN);
            activity.showChoiceDialog(getResources().getString(R.string.remote_work_your_current_distance, kilometers), getResources().getString(R.string.accept), getResources().getString(R.string.update), new OnActionListener() {
                @Override
                public void onAction() {
                    acceptRemoteWork();
                }
            }, new OnActionListener() {
                @Override
                public void onAction() {
                    showRemoteWorkDialog();
                }
            });
        }
    }

    /**
     * Builds a finished activity without GPS. The company index times 1000 becomes the distance,
     * and cycles come from SportMath on that distance divided back by 1000. For example, an index
     * of 12.5 gives a distance of 12500 and points computed for 12.5. Counters are updated and
     * event 3 is recorded before the remote detail screen opens with the unsaved flag.
     * resetExercise then returns this screen to its idle state.
     */
    private void acceptRemoteWork() {
        Company company = CGApplication.getInstance().getCompany();
        TrackedActivity activity = TrackUtils.findActivity(sportMethod);
        activity.setDistance(company.getIndex() * 1000);
        activity.setCycles(SportMath.getPoints(activity.getActivityType(), activity.getDistance() / 1000f));
        CGApplication.getInstance().getTrackManager().updateCounters(activity.getDistance(), activity.getCycles());
        saveActivityState(activity, 3);
        Intent intent = FragmentNavigator.createFragmentIntent(this.activity, "FRAGMENT_TYPE_USER_ACTIVITY_REMOTE");
        intent.putExtra("ciclogreen.INTENT_EXTRA_ACTIVITY_UNSAVED", true);
        startActivity(intent);
        resetExercise();
    }

    /**
     * Both discard helpers go through TrackUtils.discardTrack. This one targets the current track;
     * deleteActivity takes an explicit one, such as a rejected child or the shared track.
     */
    private void discardActivity() {
        TrackUtils.discardTrack(getCurrentActivity());
    }

    private void deleteActivity(TrackedActivity activity) {
        TrackUtils.discardTrack(activity);
    }

    /**
     * Persists the choice under the same preference key that initData reads on start and the
     * selector listeners read back after a selection. It also refreshes the selector icon and
     * cancels the selector dialog when one has been opened.
     */
    private void setSportMethod(int sportMethod) {
        this.sportMethod = sportMethod;
        PreferencesUtils.putValue(activity, "ciclogreen_last_sport_method", sportMethod);

        methodSelectorIcon.setImageDrawable(CycleLabels.getSportIcon(getContext(), sportMethod));

        if (selectorDialog != null) {
            selectorDialog.cancel();
        }
    }

    /**
     * Route option 0 draws the manual track, and each child gets the next option number. A track
     * with two children is therefore drawn with options 0, 1 and 2. With no manual track, the
     * screen is reset instead of drawn.
     */
    private void updateTrackData() {
        TrackedActivity activity = getSharedActivity();
        if (activity == null) {
            resetExercise();
            return;
        }
        mapController.selectRouteOptions(0);
        mapController.drawRoute(activity.getPoints());
        if (!activity.getChildActivities().isEmpty()) {
            int position = 0;
            for (TrackedActivity child : activity.getChildActivities()) {
                position++;
                mapController.selectRouteOptions(position);
                mapController.drawRoute(child.getPoints());
            }
        }
    }

    /**
     * Points are recomputed from the activity type and the distance in kilometres on every call
     * rather than read from the activity. A null activity fills time, distance and cycles with
     * their default strings; onSportSelected and resetExercise use this to clear the panel.
     */
    private void updateTrackUI(TrackedActivity activity) {
        if (activity != null) {
            float distance = activity.getDistanceKm();
            int totalPoints = SportMath.getPoints(activity.getActivityType(), distance);
            long timestamp = activity != null ? activity.getActiveTimeMillis() : 0;

            dataPanel.setTime(NumberFormatter.formatTime(timestamp), "");
            dataPanel.setDistance(NumberFormatter.formatDistance(distance), "");
            dataPanel.setPoints(NumberFormatter.formatPoints(totalPoints), "");
        } else {
            dataPanel.setTime(getString(R.string.time_default_value), "");
            dataPanel.setDistance(getString(R.string.distance_default_value), "");
            dataPanel.setPoints(getString(R.string.ciclos_default_value), "");
        }
    }

    /**
     * The last track drives the buttons and the pause, resume and finish steps. getSharedActivity
     * returns the manual track, whose routes and children are drawn and sent.
     */
    private TrackedActivity getCurrentActivity() {
        return CGApplication.getInstance().getTrackManager().getLastTrack();
    }

    private TrackedActivity getSharedActivity() {
        return CGApplication.getInstance().getTrackManager().getManualTrack();
    }

    /**
     * Hides every bottom group so the caller can then make exactly one visible.
     */
    private void hideAllButtons() {
        bottomButtons.setVisibility(View.GONE);
        passengerButtons.setVisibility(View.GONE);
        driverButtons.setVisibility(View.GONE);
        multifamilyButtons.setVisibility(View.GONE);
        multifamilyPassengerButtons.setVisibility(View.GONE);
    }

    /**
     * Maps the current track to a view state: no track or a stopped one gives 0, a paused one
     * gives 2, anything else gives 1. The refresh timer calls this every second, so the layout
     * follows state changes made elsewhere.
     */
    private void updateButtons() {
        TrackedActivity currentActivity = getCurrentActivity();
        if (currentActivity == null || currentActivity.isLastEventStopped()) {
            // reset
            updateViewState(0);
        } else if (currentActivity.isLastEventPaused()) {
            // Paused
            updateViewState(2);
        } else {
            // Running
            updateViewState(1);
        }
    }

    /**
     * A null content means the scan ended without a result, logged separately when the scanner
     * reports a missing camera permission. An empty string is ignored. Any other hash closes the
     * running trip when a current track exists, stored in DataCache.link. When no track exists it
     * joins a new trip, stored in DataCache.description.
     */
    private void onScanResult(ScanIntentResult result) {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent == null) {
                AppLog.debug("MainActivity", "Cancelled scan");
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                AppLog.debug("MainActivity", "Cancelled scan due to missing camera permission");
            }
        } else {
            AppLog.debug("MainActivity", "Scanned toString:" + result.toString());
            AppLog.debug("MainActivity", "Scanned:" + result.getContents());
            String hash = result.getContents();
            if (!hash.isEmpty()) {
                if (getCurrentActivity() != null) {
                    DataCache.getInstance().link = hash;
                    finishScannedTrip(hash);
                } else {
                    DataCache.getInstance().description = hash;
                    joinTrip(hash);
                }
            }
        }
    }

    /**
     * Takes no arguments; initData derives everything from the application state and the stored
     * preferences.
     */
    public static ExerciseFragment newInstance() {
        ExerciseFragment fragment = new ExerciseFragment();
        return fragment;
    }

    /**
     * Works as a toggle. A paused track is resumed. Otherwise event 2 is recorded, the timer is
     * stopped so the panel stops ticking, and view state 2 is shown. Nothing happens when there is
     * no current track.
     */
    private void pauseExercise() {
        final TrackedActivity activity = getCurrentActivity();
        if (activity != null) {
            if (activity.isLastEventPaused()) {
                resumeExercise();
            } else {
                saveActivityState(activity, 2);
                stopTimer();
                updateViewState(2);
            }
        }
    }

    /**
     * The button can appear only when the company id equals the one literal compared here. For any
     * other company, or no company, it stays gone whatever visible is.
     */
    private void setPoiVisible(boolean visible) {
        Company company = CGApplication.getInstance().getCompany();
        if (company != null && CGApplication.getInstance().getCompany().getId().equals("be528f28-9aa5-4ad2-ad51-5a781a81965b")) {
            poiRoutesLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            poiRoutesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns while detached, because getResources and getString need an attached fragment. The
     * style colours are parsed on every call, so a style with an unparseable colour makes
     * Color.parseColor throw here. All groups are hidden first, so a state change never leaves the
     * previous group showing.
     */
    private void updateViewState(int status) {
        if (!isAdded()) {
            return;
        }
        final TrackedActivity activity = getCurrentActivity();
        /* Colors */
        final Style style = CGApplication.getInstance().getStyle();
        int primaryColor = Color.parseColor(style.getPrimaryColor());
        int primaryFontColor = Color.parseColor(style.getPrimaryFontColor());
        hideAllButtons();

        // Only 0, 1 and 2 have cases; any other value gets only the hiding above and the common
        // styling below.
        switch (status) {
            case 0: // Reset
                activityInfoLayout.setVisibility(View.GONE);
                bottomButtons.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.GONE);
                playIcon.setImageResource(R.drawable.ic_button_play);
                playLabel.setText(getResources().getString(R.string.exercise_start));
                topBarListener.setSelectorEnabled(true);

                /* Styling */
                ViewStyler.applyCirclePrimaryIcons(methodSelectorBg, methodSelectorIcon);
                ViewStyler.tintImages(primaryFontColor, methodSelectorArrow);
                ViewStyler.applyPrimaryButton(playButton, playLabel);
                ViewStyler.tintImages(primaryFontColor, playIcon);
                setPoiVisible(true);
                showLogo();
                break;
            case 1: // Track running
                topBarListener.setSelectorEnabled(false);
                activityInfoLayout.setVisibility(View.VISIBLE);
                dataPanel.setTextColor(getResources().getColor(R.color.textColorDark));

                // The layout is chosen from the track's own activity type, not from sportMethod.
                // For type 5, a stored activity shows driverButtons with its start address
                // rendered as QR into both images; otherwise passengerButtons are shown. Type 16
                // picks between the two multifamily groups the same way. Any other type gets the
                // stop and pause buttons.
                if (activity != null && activity.getActivityType() == 5) {
                    if (activity.isStored()) {
                        driverButtons.setVisibility(View.VISIBLE);
                        QrCodeUtils.showQrCode(activity.getStartAddress(), driverQrImage, reloadDriverQrLayout);
                        QrCodeUtils.showQrCode(activity.getStartAddress(), multifamilyQrImage, reloadMultifamilyQrLayout);
                    } else {
                        passengerButtons.setVisibility(View.VISIBLE);
                    }
                } else if (activity != null && activity.getActivityType() == 16) {
                    if (activity.isStored()) {
                        multifamilyButtons.setVisibility(View.VISIBLE);
                    } else {
                        multifamilyPassengerButtons.setVisibility(View.VISIBLE);
                    }
                } else {
                    bottomButtons.setVisibility(View.VISIBLE);
                    pauseLayout.setVisibility(View.VISIBLE);

                    playIcon.setImageResource(R.drawable.ic_button_stop);
                    playLabel.setText(getResources().getString(R.string.exercise_stop));
                    pauseIcon.setImageResource(R.drawable.ic_button_pause);

                    /* Styling */
                    ViewStyler.applySecondaryCircleIcons(methodSelectorBg, methodSelectorIcon);
                    ViewStyler.tintImages(primaryColor, methodSelectorArrow);
                    ViewStyler.applySecondaryCircleIcons(pauseBg, pauseIcon);
                    ViewStyler.applyPrimaryButton(playButton, playLabel);
                    ViewStyler.tintImages(primaryFontColor, playIcon);
                }
                setPoiVisible(false);

                // The running title uses the dark text colour; the paused case below uses the
                // primary colour instead.
                showStatus(getResources().getString(R.string.notification_title), getResources().getColor(R.color.textColorDark));
                break;
            case 2: // Track Paused
                activityInfoLayout.setVisibility(View.VISIBLE);
                bottomButtons.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.VISIBLE);
                playIcon.setImageResource(R.drawable.ic_button_stop);
                playLabel.setText(getResources().getString(R.string.exercise_stop));
                pauseIcon.setImageResource(R.drawable.ic_button_play);
                topBarListener.setSelectorEnabled(false);
                dataPanel.setTextColor(primaryColor);

                /* Styling */
                ViewStyler.applySecondaryCircleIcons(methodSelectorBg, methodSelectorIcon);
                ViewStyler.tintImages(primaryColor, methodSelectorArrow);
                ViewStyler.applySecondaryCircleIcons(pauseBg, pauseIcon);
                ViewStyler.applyPrimaryButton(playButton, playLabel);
                ViewStyler.tintImages(primaryFontColor, playIcon);
                setPoiVisible(false);

                showStatus(getResources().getString(R.string.notification_title_pause), primaryColor);
                break;
        }

        /* Styling */
        ViewStyler.applyPrimaryStrokeButton(getContext(), playButton, playLabel);
        ViewStyler.tintImages(primaryFontColor, playIcon);
    }

    /**
     * Returns the screen to idle: idle buttons, default panel values, and a refreshed map with its
     * controls enabled. It does not stop tracking; stopExerciseCommon does that.
     */
    private void resetExercise() {
        updateViewState(0);
        updateTrackUI(null);
        mapController.refreshMap();
        mapController.enableMapControls();
    }

    /**
     * Records event 1, restarts the timer and shows the running state. Nothing happens without a
     * current track.
     */
    private void resumeExercise() {
        TrackedActivity activity = getCurrentActivity();
        if (activity != null) {
            saveActivityState(activity, 1);
            startTimer();
            updateViewState(1);
        }
    }

    /**
     * Accepting the dialog takes the same acceptRemoteWork path as accepting the current distance
     * in checkRemoteWork.
     */
    private void showRemoteWorkDialog() {
        new RemoteWorkDistanceDialog().show(activity, new OnActionListener() {
            @Override
            public void onAction() {
                acceptRemoteWork();
            }
        });
    }

    /**
     * Whatever the argument, the bar is made visible with the back button hidden and an empty
     * title.
     */
    private void showTopBar(boolean easyExercise) {
        topBarLayout.setVisibility(View.VISIBLE);
        topBarListener.setBackVisible(false);
        topBarListener.setTitle("", false);
    }

    /**
     * Stops and finishes the shared track only after the user confirms. The play button uses it
     * whenever a current track exists.
     */
    private void confirmStop() {
        activity.showConfirmDialog(getResources().getString(R.string.exercise_stop_confirm), new OnActionListener() {
            @Override
            public void onAction() {
                stopExerciseCommon();
                finishSharedActivity();
            }
        });
    }

    /**
     * Swaps the title label out for the logo; showStatus performs the opposite swap.
     */
    private void showLogo() {
        activityTitleLabel.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
    }

    /**
     * mainLayout is invalidated so it redraws. The refresh timer is started and view state 1
     * applied before the GPS indicator is updated.
     */
    private void startTrackingUI() {
        mainLayout.invalidate();

        startTimer();
        updateViewState(1);
        GpsStatusUtils.updateGps(getContext(), null, gpsLayout, gpsIcon);
    }

    /**
     * Switches on sportMethod, not on the track's type. Methods 5 and 16 ask for confirmation
     * first, then finish through finishActivity or finishActivityNoSave respectively. Any other
     * method stops and finishes the shared track immediately, with no dialog. The manual pause
     * alert is cancelled before any branch.
     */
    private void finishExercise() {
        LocalPushScheduler.cancelManualPauseAlert();
        switch (sportMethod) {
            case 5:
                activity.showConfirmDialog(getResources().getString(R.string.exercise_stop_confirm), new OnActionListener() {
                    @Override
                    public void onAction() {
                        stopExerciseCommon();
                        finishActivity();
                    }
                });
                break;
            case 16:
                activity.showConfirmDialog(getResources().getString(R.string.exercise_stop_confirm), new OnActionListener() {
                    @Override
                    public void onAction() {
                        stopExerciseCommon();
                        finishActivityNoSave();
                    }
                });
                break;
            default:
                stopExerciseCommon();
                finishSharedActivity();
                break;
        }
    }

    /**
     * Stats are refreshed before validation, and a failed validation deletes the track and resets
     * the screen. A stored activity is sent after the user confirms in the action dialog.
     * Otherwise the scanner opens, and onScanResult later calls finishScannedTrip when a current
     * track exists.
     */
    private void finishActivity() {
        TrackedActivity trackedActivity = getCurrentActivity();
        if (trackedActivity != null) {
            trackedActivity.updateStats();

            if (!trackedActivity.showValidationError(activity)) {
                if (trackedActivity.isStored()) {
                    activity.showActionDialog(getResources().getString(R.string.carsharing_driver_confirm_send), getString(R.string.finish), new OnActionListener() {
                        @Override
                        public void onAction() {
                            sendCarsharingActivity(trackedActivity);
                        }
                    });
                } else {
                    openQrScanner();
                }
            } else {
                deleteActivity(trackedActivity);
                resetExercise();
            }
        }
    }

    /**
     * Records event 3 on the current track first. Without children, the parent's own validation
     * decides whether it is deleted. With children, each is re-statted and kept only if it is
     * valid and has more than 0 cycles; the others are deleted one by one. For children A
     * (invalid), B (0 cycles) and C (valid, 40 cycles), only C replaces the list. If none remain,
     * the whole track is deleted with the empty message. A kept track is re-statted after
     * filtering and then sent.
     */
    private void finishSharedActivity() {
        TrackedActivity sharedAcitivity = getSharedActivity();
        if (sharedAcitivity == null) {
            activity.showMessage(getString(R.string.empty_activity));
            resetExercise();
        } else {
            saveActivityState(getCurrentActivity(), 3);
            boolean deleted = false;
            if (sharedAcitivity.getChildActivities().isEmpty()) {
                deleted = sharedAcitivity.showValidationError(activity);
            } else {
                ArrayList<TrackedActivity> activities = new ArrayList<>();
                for (TrackedActivity child : sharedAcitivity.getChildActivities()) {
                    child.updateStats();
                    if (!child.isInvalid() && child.getCycles() > 0) {
                        activities.add(child);
                    } else {
                        deleteActivity(child);
                    }
                }
                if (activities.isEmpty()) {
                    deleted = true;
                    activity.showMessage(getString(R.string.empty_activity));
                } else {
                    sharedAcitivity.setChildActivities(activities);
                }
            }
            if (deleted) {
                deleteActivity(sharedAcitivity);
                resetExercise();
            } else {
                sharedAcitivity.updateStats();
                sendActivity(sharedAcitivity);
            }
        }
    }

    /**
     * Skips the confirm-or-scan step that finishActivity has. A track that passes validation goes
     * straight to sendCarsharingActivity; a failed one is deleted and the screen reset.
     */
    private void finishActivityNoSave() {
        TrackedActivity trackedActivity = getCurrentActivity();
        if (trackedActivity != null) {
            trackedActivity.updateStats();

            if (!trackedActivity.showValidationError(activity)) {
                sendCarsharingActivity(trackedActivity);
            } else {
                deleteActivity(trackedActivity);
                resetExercise();
            }
        }
    }

    /**
     * Shows the status label in the given colour and hides the logo; showLogo reverses this.
     */
    private void showStatus(String info, int color) {
        activityTitleLabel.setText(info);
        activityTitleLabel.setTextColor(color);
        activityTitleLabel.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the fragment is not visible. The panel is updated only when the latest
     * event count is 1 or 2. Exceptions are logged and reported instead of rethrown, so a failure
     * on one tick does not escape the timer or receiver callback.
     */
    private void refreshTrackUI() {
        if (!isVisible()) {
            return;
        }

        try {
            TrackedActivity activity = getCurrentActivity();
            if (activity != null) {
                int eventId = getActivityType();
                if (eventId == 2 || eventId == 1) {
                    updateTrackUI(activity);
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Error in updateTrackUI: " + e.getMessage());
            ErrorLogger.report(e);
        }
    }

    /**
     * Uses the same position reset and cache update as sendCarsharingActivity. The callback
     * receives the sent activity as an Object and casts it, and the activity detail screen opens
     * only from the result dialog's action, carrying that returned object.
     */
    private void sendActivity(final TrackedActivity trackedActivity) {
        AppLog.debug(TAG, "************ CallSendAsyncTask");
        trackedActivity.setPosition(0);
        CGApplication.getInstance().getCacheManager().activities.update(trackedActivity);
        ActivityTasks.sendExercise(activity, this, trackedActivity, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                final TrackedActivity sendedActivity = (TrackedActivity) obj;
                activity.showResultDialog(ExerciseFragment.this.getString(R.string.exercise_send_title), ExerciseFragment.this.getString(R.string.exercise_send_ok), null, false, new OnActionListener() {
                    @Override
                    public void onAction() {
                        Intent intent = FragmentNavigator.createFragmentIntent(ExerciseFragment.this.activity, "FRAGMENT_TYPE_USER_ACTIVITY");
                        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", sendedActivity);
                        ExerciseFragment.this.startActivity(intent);
                    }
                });
            }
        });
    }

    /*****************************************************************
     * Carsharing detection
     *****************************************************************/

    public void startDriverTrip(String hash) {
        // Tracking starts first. The hash is then stored as both the start and end QR value and
        // rendered into both QR images. updateButtons switches to the button group for the new
        // track.
        startExerciseCommon();
        CGApplication.getInstance().getTrackManager().setQrStartAndEnd(hash, hash);
        QrCodeUtils.showQrCode(hash, driverQrImage, reloadDriverQrLayout);
        QrCodeUtils.showQrCode(hash, multifamilyQrImage, reloadMultifamilyQrLayout);
        updateButtons();
    }

    public void joinTrip(String hash) {
        // Stores the hash only as the start value. The end is set later by finishScannedTrip, when
        // a scan arrives while a track is running.
        startExerciseCommon();
        CGApplication.getInstance().getTrackManager().setQrStart(hash);
        updateButtons();
    }

    public void finishScannedTrip(String hash) {
        // Calls updateStats on the current track directly, so it needs one to exist. onScanResult
        // checks that before calling. The end hash is set before the stats are refreshed and the
        // activity sent.
        CGApplication.getInstance().getTrackManager().setQrEnd(hash);
        TrackedActivity trackedActivity = getCurrentActivity();
        trackedActivity.updateStats();
        sendCarsharingActivity(trackedActivity);
    }

    public void openQrScanner() {
        // The scan result arrives in onScanResult through qrScannerLauncher. That launcher is
        // registered in a field initializer because registerForActivityResult must be called
        // before the fragment is created.
        ScanOptions options = new ScanOptions();
        options.setPrompt(getResources().getString(R.string.carsharing_scan_qr));
        options.setOrientationLocked(false);
        options.setBeepEnabled(false);
        qrScannerLauncher.launch(options);
    }

    /*****************************************************************
     * Salir
     *****************************************************************/

    public void exitApp() {
        // With no current track, the process ends after the user confirms. With one, the home
        // screen is started instead, so the app moves to the background without reaching
        // System.exit.
        if (getCurrentActivity() == null) {
            activity.showActionDialog(getResources().getString(R.string.confirm_exit), getString(R.string.confirm_exit_btn), new OnActionListener() {
                @Override
                public void onAction() {
                    System.exit(0);
                }
            });
            return;
        }
        Intent startMain = new Intent("android.intent.action.MAIN");
        startMain.addCategory("android.intent.category.HOME");
        startMain.setFlags(268435456);
        startActivity(startMain);
    }

    /*****************************************************************
     * Sport methods
     *****************************************************************/

    /**
     * Devuelve el estado del último evento de la actividad en curso, o 0 si no hay ninguna
     */
    public int getActivityType() {
        // refreshTrackUI treats counts 1 and 2 as updatable, and the selector click treats 0 as no
        // track in progress.
        TrackedActivity currentActivity = getCurrentActivity();
        return currentActivity != null ? currentActivity.getLatestEvent().getCount() : 0;
    }

    /**
     * With a company, methods 5 and 16 start immediately, while any other method only shows a
     * warning. For 11 and 12 that is the company's public-transport text when non-empty, else the
     * default string. Other methods get the company's per-method warning, if one exists. Without a
     * company, only 5 and 16 start and 10 shows the default warning; other methods show nothing.
     * The panel is reset to default values in every case.
     */
    public void onSportSelected(int sportAbbreviation) {
        setSportMethod(sportAbbreviation);

        if (CGApplication.getInstance().getCompany() != null && (sportMethod == 5 || sportMethod == 16)) {
            startNewExercise();
        } else if (CGApplication.getInstance().getCompany() != null) {
            if (sportMethod == 11 || sportMethod == 12) {
                if (CGApplication.getInstance().getCompany().getWarnings().getWarningPublicTransport() != null &&
                        CGApplication.getInstance().getCompany().getWarnings().getWarningPublicTransport().length() > 0) {
                    showRememberInfo(CGApplication.getInstance().getCompany().getWarnings().getWarningPublicTransport());
                } else {
                    showRememberDialog(getString(R.string.sport_publictransport_warning));
                }
            } else {
                String warning = CGApplication.getInstance().getCompany().getWarning(sportMethod);
                if (warning != null && warning.length() > 0) {
                    showRememberInfo(warning);
                }
            }
        } else {
            switch (sportMethod) {
                case 5:
                    startNewExercise();
                    break;
                case 10:
                    showRememberDialog(getString(R.string.sport_publictransport_warning));
                    break;
                case 16:
                    startNewExercise();
                    break;
            }
        }
        updateTrackUI(null);
    }

    @Override
    public void applyStyles() {
        // Tints the automatic-detection, invite and QR-reload controls and styles the finish
        // buttons with the primary colour. The play, pause and selector controls are styled per
        // state in updateViewState instead.
        super.applyStyles();
        final int primaryColor = Color.parseColor(CGApplication.getInstance().getStyle().getPrimaryColor());

        ViewStyler.tintImages(primaryColor, automaticIcon);
        ViewStyler.applyPrimaryButton(automaticDetectionButton, automaticButtonLabel);
        ViewStyler.applyPrimaryButton(finishPassengerButton, finishPassengerLabel);
        ViewStyler.applyPrimaryButton(finishDriverButton, finishDriverLabel);
        ViewStyler.applyPrimaryButton(finishMultifamilyButton, finishMultifamilyLabel);
        ViewStyler.applyPrimaryButton(finishMultifamilyPassengerButton, finishMultifamilyPassengerLabel);
        ViewStyler.tintImages(primaryColor, inviteIcon);
        ViewStyler.applyCirclePrimaryIcons(poiRoutesBg, poiRoutesIcon);
        ViewStyler.applyCirclePrimary(reloadDriverQrLayout);
        ViewStyler.applyCirclePrimary(reloadMultifamilyQrLayout);
    }

    @Override
    public void bindViews(View view) {
        // Assigns every view field used later, so it has to complete before initData,
        // initListeners or updateViewState dereference them. A missing id leaves a field null, and
        // the label setText calls below then throw.
        super.bindViews(view);
        /*****************************************************************
         * Top bar
         *****************************************************************/

        topBarLayout = view.findViewById(R.id.ly_faketopbar);
        logoImage = view.findViewById(R.id.iv_logo);
        activityTitleLabel = view.findViewById(R.id.tv_activity_title_info);
        inviteButton = view.findViewById(R.id.btn_invite);
        inviteIcon = view.findViewById(R.id.iv_invite);

        /*****************************************************************
         * Main layout
         *****************************************************************/

        mainLayout = view.findViewById(R.id.mainLayout);

        /*****************************************************************
         * Manual Screen Layout
         *****************************************************************/

        manualScreenLayout = view.findViewById(R.id.ly_manual_screen);

        /*****************************************************************
         * Automatic Screen Layout
         *****************************************************************/

        automaticScreenLayout = view.findViewById(R.id.ly_automatic_screen);

        /*****************************************************************
         * Top buttons
         *****************************************************************/

        // Manual
        methodSelectorIcon = view.findViewById(R.id.iv_method_selector);
        methodSelectorArrow = view.findViewById(R.id.iv_method_selector_arrow);
        gpsIcon = view.findViewById(R.id.iv_gps);
        gpsLayout = view.findViewById(R.id.ly_gps);

        // Common
        playButton = view.findViewById(R.id.btn_play);
        playLabel = view.findViewById(R.id.lbl_play);
        pauseLayout = view.findViewById(R.id.ly_pause);
        methodSelectorLayout = view.findViewById(R.id.ly_method_selector);
        playIcon = view.findViewById(R.id.iv_play);
        pauseIcon = view.findViewById(R.id.iv_pause);
        pauseBg = view.findViewById(R.id.bg_pause);
        methodSelectorBg = view.findViewById(R.id.bg_method_selector);

        /*****************************************************************
         * BOTTOM BUTTONS *
         *****************************************************************/

        bottomButtons = view.findViewById(R.id.ly_bottom_buttons);

        /*****************************************************************
         * PASSENGER BUTTONS *
         *****************************************************************/

        passengerButtons = view.findViewById(R.id.ly_sharingcar_bottom_buttons_passenger);
        passengerTitleLabel = view.findViewById(R.id.lbl_sharingcar_title_passenger);
        passengerInfoLabel = view.findViewById(R.id.lbl_sharingcar_info_passenger);
        finishPassengerButton = view.findViewById(R.id.btn_finish_sharingcar_passenger);
        finishPassengerLabel = view.findViewById(R.id.lbl_finish_sharingcar_passenger);
        finishNoSavePassengerButton = view.findViewById(R.id.btn_finish_nosave_sharingcar_passenger);
        finishNoSavePassengerLabel = view.findViewById(R.id.lbl_finish_nosave_sharingcar_passenger);

        /*****************************************************************
         * DRIVER BUTTONS *
         *****************************************************************/

        driverButtons = view.findViewById(R.id.ly_sharingcar_bottom_buttons_driver);
        driverQrImage = view.findViewById(R.id.iv_driver_qr);
        driverInfoLabel = view.findViewById(R.id.tv_driver_info);
        reloadDriverQrLayout = view.findViewById(R.id.ly_reload_qr);
        finishDriverButton = view.findViewById(R.id.btn_finish_sharingcar_driver);
        finishDriverLabel = view.findViewById(R.id.lbl_finish_sharingcar_driver);
        finishDriverLabel.setText(getResources().getString(R.string.finish));

        /*****************************************************************
         * MULTIFAMILY AUTOMATIC BUTTONS *
         *****************************************************************/

        multifamilyButtons = view.findViewById(R.id.ly_carmultifamily_bottom_buttons);
        multifamilyQrImage = view.findViewById(R.id.iv_multifamily_qr);
        multifamilyInfoLabel = view.findViewById(R.id.tv_multifamily_info);
        reloadMultifamilyQrLayout = view.findViewById(R.id.ly_reload_qr_multifamily);
        finishMultifamilyButton = view.findViewById(R.id.btn_finish_carmultifamily);
        finishMultifamilyLabel = view.findViewById(R.id.lbl_finish_carmultifamily);
        finishMultifamilyLabel.setText(getResources().getString(R.string.carsharing_multifamily_finish_trip));

        /*****************************************************************
         * MULTIFAMILY MANUAL BUTTON *
         *****************************************************************/

        multifamilyPassengerButtons = view.findViewById(R.id.ly_carmultifamily_bottom_buttons_passenger);
        finishMultifamilyPassengerButton = view.findViewById(R.id.btn_finish_carmultifamily_passenger);
        finishMultifamilyPassengerLabel = view.findViewById(R.id.lbl_finish_carmultifamily_passenger);
        finishMultifamilyPassengerLabel.setText(getResources().getString(R.string.carsharing_multifamily_finish_trip));

        /*****************************************************************
         * Automatic Screen Layout
         *****************************************************************/

        automaticIcon = view.findViewById(R.id.iv_automatic);
        automaticTitleLabel = view.findViewById(R.id.tv_automatic_detection_info_title);
        automaticInfoLabel = view.findViewById(R.id.tv_automatic_detection_info);
        automaticDetectionLayout = view.findViewById(R.id.ly_automatic_detection_button);
        automaticDetectionButton = view.findViewById(R.id.btn_automatic_detection_button);
        automaticButtonLabel = view.findViewById(R.id.lbl_automatic_detection_button);

        poiRoutesLayout = view.findViewById(R.id.ly_poi_routes);
        poiRoutesBg = view.findViewById(R.id.bg_poi_routes);
        poiRoutesIcon = view.findViewById(R.id.iv_poi_routes);
        // Sets the initial visibility before any track state is known; updateViewState hides the
        // button again when a track runs or pauses.
        setPoiVisible(true);

        // Mapa
        FragmentManager fm = getChildFragmentManager();
        // Reuses a map fragment already held by the child manager, so a recreated view does not
        // add a second one. The replace transaction commits asynchronously, but the fragment
        // reference is passed to MapController right away.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.fr_map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.fr_map_container, mapFragment);
            fragmentTransaction.commit();
        }
        mapController = new MapController(mapFragment, activity, mainLayout);

        // Usuario en marcha
        activityInfoLayout = view.findViewById(R.id.ly_activity_info);
        // The panel is bound with the host activity and this view, then given its three labels for
        // duration, distance and cycles.
        dataPanel.bind(activity, view);
        dataPanel.setLabels(getString(R.string.duration), getString(R.string.distance), getString(R.string.cycles));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // Each label loads its typeface again through FontUtils. The asset paths are used exactly
        // as written, including their mixed letter case.
        playLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        automaticTitleLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        automaticInfoLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        automaticButtonLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        finishPassengerLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        finishNoSavePassengerLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        passengerTitleLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        passengerInfoLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        driverInfoLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        finishDriverLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        finishMultifamilyLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        multifamilyInfoLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        finishMultifamilyPassengerLabel.setTypeface(FontUtils.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // An existing track fixes the method to its own activity type, so the selector icon
        // matches what is being tracked. The stored preference is used only when no track exists.
        TrackedActivity activity = this.getCurrentActivity();
        if (activity != null) {
            sportMethod = activity.getActivityType();
        } else {
            sportMethod = PreferencesUtils.getInt(this.activity, "ciclogreen_last_sport_method", 5);
            // The saved method, defaulting to 5, is passed through the company sport settings.
            // Method 13 falls back to 5 and the preference is overwritten when remote work is
            // unavailable.
            // The company is null-checked before its sport settings are used.
            Company company = CGApplication.getInstance().getCompany();
            if (company != null) {
                sportMethod = company.getSportSettings().resolveMethod(sportMethod);
            }
            if (company == null || !company.getSettings().isRemoteWorkEnabled()) {
                if (sportMethod == 13) {
                    sportMethod = 5;
                    PreferencesUtils.putValue(this.activity, "ciclogreen_last_sport_method", 5);
                }
            }
        }
        // Uses the host activity as context because initData may run before getContext is worth
        // relying on elsewhere in this method.
        methodSelectorIcon.setImageDrawable(CycleLabels.getSportIcon(this.activity, sportMethod));

        // Picks the button layout from the current track before the screen layouts are chosen.
        updateButtons();

        // The automatic-detection preference chooses which of the two screen layouts is visible.
        // Clicking automaticDetectionLayout switches back to manual for this view only and does
        // not change the preference.
        boolean automatic = PreferencesUtils.getFlag(this.activity, "ciclogreen_pref_automatic_detection");
        if (automatic) {
            manualScreenLayout.setVisibility(View.GONE);
            automaticScreenLayout.setVisibility(View.VISIBLE);
        } else {
            manualScreenLayout.setVisibility(View.VISIBLE);
            automaticScreenLayout.setVisibility(View.GONE);
        }
        // Uses the style's logo URL when the style and URL exist and the URL is non-empty;
        // otherwise the bundled top-bar drawable is shown.
        if (CGApplication.getInstance().getStyle() != null &&
                CGApplication.getInstance().getStyle().getLogoUrl() != null &&
                !CGApplication.getInstance().getStyle().getLogoUrl().isEmpty()) {
            AvatarLoader.loadImage(getContext(), logoImage, CGApplication.getInstance().getStyle().getLogoUrl());
        } else {
            logoImage.setImageResource(R.drawable.ic_ciclogreen_topbar);
        }

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawableUtils.showInvite(ExerciseFragment.this.activity);
            }
        });

        // The flag is written before the tutorial opens, so the tutorial is launched once even if
        // the user leaves it early.
        boolean shown_tutorial = PreferencesUtils.getBoolean(getContext(), "ciclogreen_already_shown_tutorial", false);
        if (!shown_tutorial) {
            PreferencesUtils.putValue(getContext(), "ciclogreen_already_shown_tutorial", Boolean.TRUE);
            FragmentNavigator.startFragmentActivity(this.activity, "FRAGMENT_TYPE_TUTORIAL");
        }

        StartupChecks.run(this.activity);
    }

    @Override
    public void initListeners() {
        // There are three paths. A current track is stopped after confirmation. Method 13 goes to
        // remote work: an index of -1 or above 200, such as 250, opens the distance dialog
        // directly, while anything else, such as 30, shows the current-distance choice first.
        // Every other method needs GPS on and no start block before starting; with GPS off,
        // confirming the dialog opens the location settings screen.
        View.OnClickListener mainActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentActivity() != null) {
                    confirmStop();
                } else if (sportMethod == 13) {
                    Company company = CGApplication.getInstance().getCompany();

                    if (company.getIndex() != -1 && company.getIndex() <= 200) {
                        checkRemoteWork();
                    } else {
                        showRemoteWorkDialog();
                    }
                } else {
                    if (GpsStatusUtils.isGpsEnabled(getContext())) {
                        if (!DrawableUtils.isStartBlocked(activity)) {
                            startNewExercise();
                        }
                    } else {
                        AppLog.error(TAG, "No está activado el sistema de location service");
                        activity.showConfirmDialog(getResources().getString(R.string.check_location_settings), new OnActionListener() {
                            @Override
                            public void onAction() {
                                Intent gpsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                startActivity(gpsIntent);
                            }
                        });
                    }
                }
            }
        };

        playButton.setOnClickListener(mainActionListener);

        // pauseExercise decides between pausing and resuming from the track's last event.
        pauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseExercise();
            }
        });

        methodSelectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no track in progress, the method is read back from the preference and
                // handled as a fresh selection. During a track, the new method is applied to the
                // shared track: event 3 is recorded, then the track is validated. A failing track
                // is deleted and the screen reset. Otherwise TrackUtils.findActivity is called
                // with the new method and the shared track's uuid.
                if (getActivityType() == 0) {
                    selectorDialog = ListSelectorDialogs.showSportSelector(activity, getResources().getString(R.string.select_activity_type), null, true, new OnActionListener() {
                        @Override
                        public void onAction() {
                            onSportSelected(PreferencesUtils.getInt(activity, "ciclogreen_last_sport_method", 5));
                        }
                    });
                } else {
                    selectorDialog = ListSelectorDialogs.showSportSelector(activity, getResources().getString(R.string.select_activity_type_multimodal_title), getResources().getString(R.string.select_activity_type), false, new OnActionListener() {
                        @Override
                        public void onAction() {
                            setSportMethod(PreferencesUtils.getInt(activity, "ciclogreen_last_sport_method", 5));
                            TrackedActivity activity = getSharedActivity();
                            saveActivityState(activity, 3);
                            if (activity.showValidationError(ExerciseFragment.this.activity)) {
                                deleteActivity(activity);
                                resetExercise();
                            } else {
                                TrackUtils.findActivity(sportMethod, activity.getUuid());
                            }
                        }
                    });
                }
            }
        });

        // Opens the system location source settings so the user can turn GPS on.
        gpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gpsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                getContext().startActivity(gpsIntent);
            }
        });

        // Switches to the manual screen for this view only; the stored preference is untouched.
        automaticDetectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                automaticScreenLayout.setVisibility(View.GONE);
                manualScreenLayout.setVisibility(View.VISIBLE);

            }
        });

        // The POI and routes dialog receives this fragment along with the host activity.
        poiRoutesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PoiRoutesDialog(activity, ExerciseFragment.this);
            }
        });

        // Shared by the passenger and driver finish buttons; the two multifamily buttons call
        // finishExercise through their own listeners.
        View.OnClickListener stopActivityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishExercise();
            }
        };

        finishPassengerButton.setOnClickListener(stopActivityListener);
        finishDriverButton.setOnClickListener(stopActivityListener);

        // Stops tracking and discards the current track without validation or sending.
        finishNoSavePassengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopExerciseCommon();
                discardActivity();
            }
        });

        finishMultifamilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishExercise();
            }
        });

        finishMultifamilyPassengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishExercise();
            }
        });

        // Tapping either QR image renders it again from the current track's start address, so
        // these listeners need a current track.
        driverQrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeUtils.showQrCode(getCurrentActivity().getStartAddress(), driverQrImage, reloadDriverQrLayout);
            }
        });

        multifamilyQrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeUtils.showQrCode(getCurrentActivity().getStartAddress(), multifamilyQrImage, reloadMultifamilyQrLayout);
            }
        });
    }

    /*****************************************************************
     * Lifecycle
     *****************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // setupViews receives the inflated view. The challenge notification check and the activity
        // reminder run each time the view is created, not once per fragment.
        View view = inflater.inflate(R.layout.fragment_exercise, container, false);

        setupViews(view);

        ChallengeTopics.checkChallengeNotifications(activity);
        ActivityTasks.scheduleActivityReminder(activity);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // After detaching, the Fragment's private child manager field is cleared by reflection. If
        // the field cannot be found or written, the error is reported and rethrown as a
        // RuntimeException, so the detach itself fails.
        super.onDetach();
        // Drop the child fragment manager reference through reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            ErrorLogger.report(e);
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            ErrorLogger.report(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The argument has no effect on showTopBar, so the bar is shown the same way with or
        // without a track.
        showTopBar(getCurrentActivity() == null);

        GpsStatusUtils.updateGps(getContext(), null, gpsLayout, gpsIcon);

        // Without a tracking service, nothing else is restored. Otherwise the service is
        // reconnected before the current track is inspected.
        if (CGApplication.getInstance().getTrackingService() == null) {
            return;
        }

        CGApplication.getInstance().reconnectTracking();

        TrackedActivity activity = getCurrentActivity();
        if (activity != null) {
            TimedCount latestEvent = activity.getLatestEvent();

            if (activity.isLastEventPaused()) {
                // A pause older than 7200 seconds finishes the track. For example, a pause at
                // 10:00 seen at 12:30 has a timestamp before the 10:30 cutoff, so finishExercise
                // runs.
                long timestamp = latestEvent.getTimestamp();
                Calendar calendar = Calendar.getInstance();
                // Si no se ha reanudado en 2 horas
                calendar.add(Calendar.SECOND, -7200);
                if (timestamp < calendar.getTimeInMillis()) {
                    finishExercise();
                }
            }

            // The view still follows the latest event after the two-hour check. A count of 1
            // restarts the timer and shows the running state; any other count shows the paused
            // state.
            if (activity.isLastEventOfType(1) ||
                    activity.isLastEventOfType(2)) {
                if (latestEvent.getCount() == 1) {
                    // Running
                    startTimer();
                    updateViewState(1);
                } else {
                    updateViewState(2);
                }

                refreshTrackUI();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same receiver is registered once for each of six actions; onStop removes it with a
        // single unregister call.
        IntentFilter filter = new IntentFilter("ACTION_NEW_TRACK_LOCATION");
        registerTrackReceiver(filter);

        filter = new IntentFilter("ACTION_TRACK_TOO_FAST_PAUSE_EXERCISE");
        registerTrackReceiver(filter);

        filter = new IntentFilter("ACTION_TRACK_DISTANCE_LARGE_PAUSE_EXERCISE");
        registerTrackReceiver(filter);

        filter = new IntentFilter("ACTION_TRACK_AUTOMATIC_PAUSE");
        registerTrackReceiver(filter);

        filter = new IntentFilter("ACTION_TRACK_AUTOMATIC_START");
        registerTrackReceiver(filter);

        filter = new IntentFilter("ACTION_TRACK_AUTOMATIC_FINISH");
        registerTrackReceiver(filter);

        GpsStatusUtils.updateGps(getContext(), null, gpsLayout, gpsIcon);

        // Initialize the map
        mapController.loadMap(new OnActionListener() {
            @Override
            public void onAction() {
                // Runs only once the map is ready. The last location is requested first, then the
                // saved track is resumed, which draws its routes on this map.
                mapController.requestLastLocation();
                resumeTrackedActivity();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The top bar is shown again before the receiver is removed.
        showTopBar(false);
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // That case is logged and reported instead of crashing onStop.
            activity.unregisterReceiver(trackReceiver);
        } catch (IllegalArgumentException e) {
            AppLog.error(TAG, "Error: Receiver was already unregistered.");
            ErrorLogger.report(e);
        }
    }

    private void registerTrackReceiver(IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        activity.registerReceiver(trackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Public teardown for a running track. It cancels the manual pause alert, shows only the idle
     * button group with the stats hidden, and stops the UI timer before tracking itself, then
     * restores the top bar and the logo. It does not finish, send or discard the track; callers do
     * that afterwards.
     */
    public void stopExerciseCommon() {
        LocalPushScheduler.cancelManualPauseAlert();
        hideAllButtons();

        bottomButtons.setVisibility(View.VISIBLE);
        activityInfoLayout.setVisibility(View.GONE);
        topBarListener.setSelectorEnabled(true);

        stopTimer();

        AppLog.debug(TAG, "[GPS] stopExerciseCommon onDestroy");

        CGApplication.getInstance().stopTracking();

        showTopBar(true);

        showLogo();
    }

    /**
     * Receiver del servicio de actualización del track
     */
    private BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts while the fragment is detached, since every branch below touches
            // views, strings or the map.
            if (!isAdded())
                return;

            // A new location refreshes the panel, moves the user marker with its accuracy, redraws
            // the routes and updates the GPS indicator. The too-fast and distance-large actions
            // reset the screen; the three automatic actions pause, resume or finish. Each of those
            // five actions then shows its own advert message.
            if (intent.getAction().equalsIgnoreCase("ACTION_NEW_TRACK_LOCATION")) {
                Location location = intent.getParcelableExtra("ciclogreen.INTENT_EXTRA_CURRENT_LOCATION");

                if (location != null) {
                    refreshTrackUI();
                    if (location != null) {
                        mapController.showUserLocation(new LatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy());
                        updateTrackData();
                    }

                    GpsStatusUtils.updateGpsLocation(getContext(), location, gpsLayout, gpsIcon);
                }
            } else if (intent.getAction().equalsIgnoreCase("ACTION_TRACK_TOO_FAST_PAUSE_EXERCISE")) {
                resetExercise();
                showDialog(getString(R.string.dialog_advert_title), getString(R.string.speed_too_fast_message));
            } else if (intent.getAction().equalsIgnoreCase("ACTION_TRACK_DISTANCE_LARGE_PAUSE_EXERCISE")) {
                resetExercise();
                showDialog(getString(R.string.dialog_advert_title), getString(R.string.distance_too_large_message));
            } else if (intent.getAction().equalsIgnoreCase("ACTION_TRACK_AUTOMATIC_PAUSE")) {
                pauseExercise();
                showDialog(getString(R.string.dialog_advert_title), getString(R.string.automatic_pause_message));
            } else if (intent.getAction().equalsIgnoreCase("ACTION_TRACK_AUTOMATIC_START")) {
                resumeExercise();
                showDialog(getString(R.string.dialog_advert_title), getString(R.string.automatic_start_message));
            } else if (intent.getAction().equalsIgnoreCase("ACTION_TRACK_AUTOMATIC_FINISH")) {
                finishExercise();
                showDialog(getString(R.string.dialog_advert_title), getString(R.string.automatic_finish_message));
            }
        }
    };

    @Override
    public void loadData() {
        super.loadData();

        // Selects the third stage in the top bar, then syncs the buttons and the bar with the
        // current track.
        topBarListener.selectStage(Stage.THIRD);
        updateButtons();
        showTopBar(getCurrentActivity() == null);
    }

}
