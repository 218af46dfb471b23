/*
 * Runs location tracking as an Android service. Fused location updates arrive on the main looper.
 * Each fix gets a speed, either the reported one or one estimated from the previous fix. It then
 * goes to TrackPauseChecker when a last track exists, or to AutomaticTrackDetector when there is
 * none and automatic detection is on, and is then broadcast inside the app. Binding hands out the
 * instance and takes the service out of the foreground; the last unbind may put it back, depending
 * on a stored preference flag that records whether updates were requested.
 */
package es.zenravia.ciclogreen.service.location;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.service.location.tracking.AutomaticTrackDetector;
import es.zenravia.ciclogreen.service.location.tracking.NotificationTimer;
import es.zenravia.ciclogreen.service.location.tracking.TrackPauseChecker;

public class LocationService extends Service {

    private static final String TAG = LocationService.class.getSimpleName();

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Created once in onCreate and passed to both requestLocationUpdates and
     * removeLocationUpdates; removal matches by callback, so the same instance must be kept.
     */
    private LocationCallback locationCallback;
    private Handler handler;

    /**
     * True from a configuration change until the next onBind or onRebind, so any unbind in between
     * leaves the service out of the foreground.
     */
    private boolean configurationChanging = false;
    /**
     * Id 1 is also the id NotificationTimer and AutomaticTrackDetector pass to showNotification
     * and the one stopNotificationUpdates cancels, so they all address one notification.
     */
    private int notificationId = 1;

    private LocationRequest locationRequest;

    private AutomaticTrackDetector automaticTrackDetector;
    private NotificationTimer notificationTimer;

    /**
     * Seeded asynchronously by requestLastLocation and overwritten by every processed fix;
     * processLocation divides by its time gap when a fix carries no speed.
     */
    private Location lastLocation;

    public LocationService() {
        Logger.debug(TAG, "------------------------------------------------------------------");
        Logger.debug(TAG, "[LocationService] Create Service");
    }

    private final IBinder binder = new LocalBinder();

    /**
     * Local clients get the running instance through getService and can call stopLocationUpdates
     * or addPointToTrackIfNeeded on it directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            // Return this instance of LocationService so clients can call public methods
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is bound, so the service leaves the foreground.
        stopForeground(true);
        configurationChanging = false;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is bound again, so the service leaves the foreground.
        stopForeground(true);
        configurationChanging = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The last client unbound: unless this is due to a configuration change,
        // the service goes back to the foreground.
        if (!configurationChanging && PreferencesUtils.getBoolean(this, "ciclogreen_pref_requesting_update_locations") &&
                (CGApplication.getInstance().isAutomaticDetectionActive() || CGApplication.getInstance().isTrackingActive())) {
            // Reached only while the flag last written is true: startLocationUpdates sets it, and
            // stopLocationUpdates clears it unless removal throws.
            showForegroundNotification();
        }
        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanging = true;
    }

    /**
     * An active tracking session wins over automatic detection; with neither active no
     * notification is built and startForeground is not called.
     */
    private void showForegroundNotification() {
        Notification notification = null;
        if (CGApplication.getInstance().isTrackingActive()) {
            // The empty string and two zeros fill the three slots that NotificationTimer later
            // fills each second with sport name, duration and distance.
            notification = CGApplication.getInstance().getNotificationHelper().buildNotification(notificationId,
                    getString(R.string.notification_text_simple,
                            "",
                            "0",
                            "0"), getString(R.string.notification_title));
        } else if (CGApplication.getInstance().isAutomaticDetectionActive()) {
            notification = CGApplication.getInstance().getNotificationHelper().buildNotification(notificationId,
                    getString(R.string.notification_automaticdisplacement_title),
                    getString(R.string.notification_automaticdisplacement_message));
        }

        if (notification != null) {
            startForeground(notificationId, notification);
        }
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "[LocationService] onCreate");
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // One result may batch several fixes; each goes through processLocation in order, so every
        // speed estimate can build on the fix before it.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                String numLocations = locationResult != null ? String.valueOf(locationResult.getLocations().size()) : "null";
                Logger.debug(TAG, "[mFusedLocationClient] onLocationResult. Size: " + numLocations);

                if (locationResult != null) {
                    for (Location location : locationResult.getLocations()) {
                        Logger.debug(TAG, "[mFusedLocationClient] onLocationResult. Location: " + location.getLatitude() + " " + location.getLongitude());
                        processLocation(location);
                    }
                }
            }
        };
        locationRequest = LocationUtils.createLocationRequest();

        // The result arrives asynchronously, so the first live update may still find lastLocation
        // null and get speed 0.
        requestLastLocation();

        // This looper backs handler only; location callbacks are delivered on the main looper
        // instead.
        HandlerThread thread = new HandlerThread("ciclogreenhandler");
        thread.start();
        handler = new Handler(thread.getLooper());
        // On Android 8 and later a notification needs an existing channel, and
        // startLocationUpdates posts the foreground notification just below.
        CGApplication.getInstance().getNotificationHelper().createNotificationChannel();

        // Called again from onStartCommand, so the request may be made twice; the notification
        // timer is restarted, not doubled.
        startLocationUpdates();
    }

    /**
     * A missing permission throws SecurityException at call time; it is only logged and
     * lastLocation stays unset.
     */
    private void requestLastLocation() {
        try {
            fusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                lastLocation = task.getResult();

                                LocationUtils.sendLocationBroadcast(LocationService.this, lastLocation);
                            } else {
                                Logger.debug(TAG, "Failed to get last location");
                            }
                        }
                    });
        } catch (SecurityException ex) {
            Logger.debug(TAG, "Lost location permission: " + ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "[LocationService] Start Service in foreground");
        // onStartCommand can run many times for one onCreate, so the channel is ensured here as
        // well.
        CGApplication.getInstance().getNotificationHelper().createNotificationChannel();

        startLocationUpdates();

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (handler != null) handler.removeCallbacks(null);

        // Foreground is dropped first; stopLocationUpdates then removes the callback, clears the
        // flag and cancels the notifications.
        stopForeground(true);
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * The preference is written before the request, so onUnbind sees it even when the request
     * throws; a SecurityException skips both the foreground notification and the timer.
     */
    private void startLocationUpdates() {
        // Saving values on Preferences
        PreferencesUtils.putValue(this, "ciclogreen_pref_requesting_update_locations", true);

        try {
            // Delivering on the main looper means processLocation, both detectors and the
            // broadcasts they trigger run on the main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            showForegroundNotification();

            // The per-second timer is started only for manual tracking, not for automatic
            // detection alone.
            if (CGApplication.getInstance().isTrackingActive()) {
                if (notificationTimer == null) {
                    notificationTimer = new NotificationTimer(this);
                }
                notificationTimer.startNotificationUpdates();
            }
        } catch (SecurityException ex) {
            Logger.debug(TAG, "Lost location permission. Could not remove updates " + ex);
        }
    }

    /**
     * Guarantees every fix carries a speed in metres per second before the track logic sees it.
     */
    private void processLocation(Location l) {
        if (l != null) {
            double speedValue;
            if (l.hasSpeed()) {
                speedValue = l.getSpeed();
            } else {
                if (lastLocation != null) {
                    // The millisecond gap is divided as a long, so the estimate is metres over
                    // whole seconds. For example, 50 m between fixes 10,000 ms apart gives 50 / 10
                    // = 5 m/s.
                    speedValue = (l.distanceTo(lastLocation) / ((l.getTime() - lastLocation.getTime()) / 1000));
                } else {
                    speedValue = 0;
                }
            }
            // Stored only after the speed was estimated from the previous location
            lastLocation = l;
            // Written back into the Location so later checks that read getSpeed see the estimate.
            l.setSpeed((float) speedValue);

            if (addPointToTrackIfNeeded(l)) {
                Logger.debug(TAG, "[onLocationChanged] Procesamos punto (" + l.getLatitude() + ", " + l.getLongitude() + "), speed: " + l.getSpeed() + ", acc: " + l.getAccuracy());
            } else {
                Logger.debug(TAG, "[onLocationChanged] No añadimos punto por velocidad: " + speedValue);
            }
        }
    }

    /**
     * Tries to add a gps location into a TrackedActivity
     *
     * @param location Location to be checked
     * @return true if location was added
     */
    public boolean addPointToTrackIfNeeded(Location location) {
        boolean locationGoodEnough = false;

        Logger.debug(TAG, "[addPointToTrackIfNeeded] loc: (" + location.getLatitude() + ", " + location.getLongitude() + ") acc: " + location.getAccuracy());

        // The last track takes precedence; automatic detection is used only when there is none,
        // and with neither the result stays false.
        TrackedActivity track = CGApplication.getInstance().getTrackManager().getLastTrack();
        if (track != null) {
            locationGoodEnough = TrackPauseChecker.processPoint(this, location, track);
        } else {
            if ((CGApplication.getInstance().isAutomaticDetectionActive())) {
                Logger.debug(TAG, "[addPointToTrackIfNeeded] check automatic new track");
                // Created on first use and then kept, so its check timer carries over between
                // fixes.
                if (automaticTrackDetector == null){
                    automaticTrackDetector = new AutomaticTrackDetector(this);
                }
                locationGoodEnough = automaticTrackDetector.processLocation(location);
            }
        }

        // Sent for every fix, accepted or not.
        LocationUtils.sendLocationBroadcast(this, location);
        return locationGoodEnough;
    }

    /**
     * On SecurityException the flag is set back to true, so onUnbind may still bring the service
     * to the foreground; notifications are cancelled on both paths.
     */
    public void stopLocationUpdates() {
        try {
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }

            PreferencesUtils.putValue(this, "ciclogreen_pref_requesting_update_locations", false);
            stopNotificationUpdates();
        } catch (SecurityException ex) {
            PreferencesUtils.putValue(this, "ciclogreen_pref_requesting_update_locations", true);
            stopNotificationUpdates();
            Logger.debug(TAG, "Lost location permission. Could not remove updates " + ex);
        }
    }

    /**
     * The timer is stopped before cancelling, so no further ticks are scheduled to repost
     * notification 1.
     */
    public void stopNotificationUpdates() {
        if (notificationTimer != null) {
            notificationTimer.stopNotificationUpdates();
        }

        CGApplication.getInstance().getNotificationHelper().cancelAll();
        CGApplication.getInstance().getNotificationHelper().cancel(1);
    }
}
