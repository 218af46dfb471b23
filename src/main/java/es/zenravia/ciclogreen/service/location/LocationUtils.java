/*
 * Static helpers shared by the location code. They cover the in-app location broadcast, the one
 * LocationRequest configuration, stopped and auto-pause tests on a TrackedActivity, and a
 * speed-to-category mapping. A settings check runs the caller's listener once location can be
 * used, or asks the user to enable GPS. That check is asynchronous: its listener runs when the
 * settings task completes, not before checkLocationSettings returns.
 */
package es.zenravia.ciclogreen.service.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class LocationUtils {
    private static String TAG = "es.zenravia.ciclogreen.service.location.a";


    /**
     * Lets the anonymous listener in checkLocationSettings log under the class tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * A null location sends nothing; otherwise the intent is limited to this app's package, so
     * only its own receivers get the fix and its source label.
     */
    public static void sendLocationBroadcast(Context context, Location location) {
        if (location!=null) {
            Intent intent = new Intent("ACTION_NEW_TRACK_LOCATION");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CURRENT_LOCATION", location);
            intent.putExtra("ciclogreen.INTENT_EXTRA_CURRENT_LOCATION_METHOD", "API GOOGLE");

            context.sendBroadcast(intent.setPackage(context.getPackageName()));
        }
    }

    /**
     * Needs both getRemainingSeconds() over 1800 and getRecentDistance(30) under 3 metres. For
     * example, 2000 and 2.5 gives true, while 1500 and 0 gives false.
     */
    public static boolean isTrackStopped(TrackedActivity track) {
        boolean isStopped = false;
        float meters = track.getRecentDistance(30);
        if (track.getRemainingSeconds() > 1800 && meters < 3) {
            isStopped = true;
        }
        return isStopped;
    }

    /**
     * Below 600 remaining seconds the answer is false; from there only activity types 5, 10, 11
     * and 12 go to the track's recent-pace check, and every other type returns false.
     */
    public static boolean isEligibleForAutoPause(TrackedActivity track) {
        if (track.getRemainingSeconds() < 600) {
            return false;
        }
        if (track.getActivityType()==5 || track.getActivityType()==10 || track.getActivityType()==11 || track.getActivityType()==12) {
            return track.isRecentPaceTooFast();
        }
        return false;
    }

    /**
     * Shared by LocationService and checkLocationSettings, so the settings check tests the same
     * request the service later makes; intervals are in milliseconds.
     */
    public static LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return locationRequest;
    }

    /**
     * Both thresholds are strict: 9.9 maps to 0, exactly 10 to 2, and exactly 18 to 5. No speed
     * ever maps to 1, 3 or 4.
     */
    public static int speedToCategory(float speed) {
        if (speed < 10f) {
            return 0;
        } else if (speed < 18f) {
            return 2;
        } else {
            return 5;
        }

    }

    public static int getSpeedCategory(TrackedActivity track) {
        // Kilometres over active hours gives km/h. For example, 6 km in 1,200,000 ms is 6 / 0.333
        // = 18, which is category 5. With zero active time the float division yields Infinity, or
        // NaN when distance is also zero, and both fall through to 5.
        return speedToCategory((track.getDistanceKm() / (track.getActiveTimeMillis() / 3600000f)));
    }

    /**
     * The listener runs when settings are satisfied, when they cannot be changed, or when GPS
     * turns out to be on. For status codes not named in the switch it does not run at all.
     */
    public static void checkLocationSettings(final BaseActivity activity, final OnActionListener listener) {
        LocationRequest locationRequest = LocationUtils.createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {

                try {

                    // Throws ApiException when the check failed, sending control to the status
                    // switch below.
                    LocationSettingsResponse response = task.getResult(ApiException.class);

                    // All location settings are satisfied. The client can initialize location requests here
                    Logger.debug(getTag(), "All location settings are satisfied. The client can initialize location");
                    listener.onAction();

                } catch (ApiException exception) {

                    exception.printStackTrace();
                    Logger.debug(getTag(), "[checkLocationAndStartExerciseCallback.onResult] LocationSettingsResult: " + exception.getStatusCode());
                    switch (exception.getStatusCode()) {
                        // The settings cannot be changed from here, yet the caller still proceeds.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Logger.debug(getTag(), "Location settings are not satisfied");
                            listener.onAction();
                            break;
                        case CommonStatusCodes.SUCCESS:
                            Logger.debug(getTag(), "All location settings are satisfied. The client can initialize location");
                            listener.onAction();
                            break;
                        // No resolution is started; instead the GPS provider is queried directly,
                        // and an enabled provider lets the caller proceed.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {

                                Logger.debug(getTag(), "Workarround que no detecta bien si el GPS esta activado");
                                if(((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
                                    listener.onAction();
                                }
                                else{
                                    showEnableGpsDialog(activity);
                                }
                            }
                            catch(NullPointerException e){
                                e.printStackTrace();
                                showEnableGpsDialog(activity);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * The dialog's action opens the system location settings screen; the caller's listener is not
     * run on this path.
     */
    private static void showEnableGpsDialog(final BaseActivity activity){

        activity.showMessage(activity.getResources().getString(R.string.check_location_settings), new OnActionListener()
                {
                    @Override
                    public void onAction() {
                        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(myIntent);
                    }
                }
        );
    }
}
