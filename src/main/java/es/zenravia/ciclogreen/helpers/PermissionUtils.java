/*
 * Runs runtime permission flows for location and activity recognition through BaseActivity's
 * callback-based requestPermissions, and offers plain checks for whether each permission is held.
 * The location flow requests coarse and fine first. On Android Q and later it then chains into the
 * background-location flow, and only at the end of that chain is the caller's onGranted run. Each
 * request passes a listener that shows a GpsAdviceDialog whose own listener requests again, plus a
 * result callback. All flows use request code 103.
 */
package es.zenravia.ciclogreen.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.dialogs.GpsAdviceDialog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class PermissionUtils {

    /**
     * Log tag shared by every message from this class. The prefixes below tell the foreground and
     * background flows apart in the log.
     */
    private static String TAG = "es.zenravia.ciclogreen.f.h0";
    private static String COARSE_FINE_PREFIX = "[COARSE_FINE] ";
    private static String BACKGROUND_PREFIX = "[BACKGROUND] ";

    /**
     * Below Q, hasBackgroundLocationPermission returns true, so onGranted runs at once and nothing
     * is requested. onGranted may be null, and every call site checks for it.
     */
    public static void checkBackgroundLocation(BaseActivity activity, OnActionListener onGranted) {
        Logger.debug(TAG, BACKGROUND_PREFIX + "CheckPermissionGPSBackgroundGranted");

        if (hasBackgroundLocationPermission(activity)) {
            // {PERMISSION MUST BE GRANTED}
            Logger.debug(TAG, BACKGROUND_PREFIX + "Permission aprobed");
            if (onGranted != null) {
                onGranted.onAction();
            }
        } else {
            // {ADD PERMISSION ADVICE}
            activity.requestPermissions(backgroundLocationPermissions(), 103, new OnActionListener() {
                @Override
                public void onAction() {
                    Logger.debug(TAG, BACKGROUND_PREFIX + "AdviceGPSBackgroundUse en background");
                    GpsAdviceDialog.showGpsAdviceDialog(activity,
                            R.string.location_use_in_background_title,
                            R.string.location_use_in_background_message,
                            R.string.location_use_in_background_instructions,
                            new OnActionListener() {
                                @Override
                                public void onAction() {
                                    Logger.debug(TAG, BACKGROUND_PREFIX + " requestPermissions after popup");
                                    activity.requestPermissions(backgroundLocationPermissions(), 103);
                                }
                            });
                }

            }, new BaseActivity.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (onGranted != null) {
                        onGranted.onAction();
                    }
                }
            });
        }


    }

    /**
     * If coarse and fine are already held, the flow goes on to the background step on Q and later,
     * or calls onGranted below Q. Otherwise it requests both, and on denial neither step runs and
     * onGranted is never called.
     */
    public static void checkLocationPermissions(BaseActivity activity, OnActionListener onGranted) {

        if (hasLocationPermissions(activity)) {
            // {GO TO BACKGROUND CHECK}
            Logger.debug(TAG, COARSE_FINE_PREFIX + "Permission aprobed by user previously");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                checkBackgroundLocation(activity, onGranted);
            } else {
                if (onGranted != null) {
                    onGranted.onAction();
                }
            }

        } else {

            // {REQUEST COARSE & FINE PERMISSION}
            Logger.debug(TAG, COARSE_FINE_PREFIX + "Permission must request");
            activity.requestPermissions(locationPermissions(), 103, new OnActionListener() {
                @Override
                public void onAction() {
                    Logger.debug(TAG, COARSE_FINE_PREFIX + "AdviceGPSBackgroundUse");
                    GpsAdviceDialog.showGpsAdviceDialog(activity,
                            R.string.location_use_title,
                            R.string.location_use_message,
                            R.string.location_use_instructions,
                            new OnActionListener() {
                                @Override
                                public void onAction() {
                                    Logger.debug(TAG, COARSE_FINE_PREFIX + " requestPermissions after popup");
                                    activity.requestPermissions(locationPermissions(), 103);
                                }
                            });
                }

            }, new BaseActivity.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        Logger.debug(TAG, COARSE_FINE_PREFIX + "Permission aprobed");

                        // Same SDK split as the already-granted branch above, so both routes end
                        // in the same place.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            checkBackgroundLocation(activity, onGranted);
                        } else {
                            if (onGranted != null) {
                                onGranted.onAction();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls onGranted only when the permission is already held or the request is granted. A denial
     * ends the flow silently.
     */
    public static void checkActivityRecognitionPermission(BaseActivity activity, OnActionListener onGranted) {
        if (hasActivityRecognitionPermission(activity)) {
            if (onGranted != null) {
                onGranted.onAction();
            }
        } else {

            activity.requestPermissions(activityRecognitionPermissions(), 103, new OnActionListener() {
                @Override
                public void onAction() {
                    GpsAdviceDialog.showGpsAdviceDialog(activity,
                            R.string.location_use_physical_activity_title,
                            R.string.location_use_physical_activity_message,
                            0,
                            new OnActionListener() {
                                @Override
                                public void onAction() {
                                    activity.requestPermissions(activityRecognitionPermissions(), 103);
                                }
                            });
                }
            }, new BaseActivity.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        Logger.debug(TAG, "Permisos SI aprobados");
                        if (onGranted != null) {
                            onGranted.onAction();
                        }
                    }
                }
            });
        }
    }

    /**
     * Before Q the Play services permission name is requested, and from Q the platform permission.
     * hasActivityRecognitionPermission makes the same choice, so the check and the request always
     * refer to the same name.
     */
    private static String[] activityRecognitionPermissions() {
        String[] permissions = new String[]{
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.ACTIVITY_RECOGNITION
            };
        }

        return permissions;
    }

    /**
     * Both are requested together because hasLocationPermissions requires both to count as
     * granted.
     */
    private static String[] locationPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        return permissions;
    }

    private static String[] backgroundLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    }

    /**
     * Any exception from the check, not just a denial, is logged and reported as not granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        try {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception err) {
            Logger.error(TAG, "Exception in check permission granted:" + err.getCause() + ", permission: " + permission);
            err.printStackTrace();

            return false;
        }

    }

    /**
     * On Q and later the platform check runs twice, once for the log line and once for the result.
     */
    private static boolean hasActivityRecognitionPermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.debug("AAA", "Permiso ACTIVITY_RECOGNITION: " + isPermissionGranted(context, Manifest.permission.ACTIVITY_RECOGNITION));
                return isPermissionGranted(context, Manifest.permission.ACTIVITY_RECOGNITION);
            }

            return isPermissionGranted(context, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        } catch (Exception err) {
            Logger.error(TAG, "Exception in check permission location:" + err.getCause());
            err.printStackTrace();

            return false;
        }
    }

    /**
     * Before Q there is no separate background permission, since foreground location covers it, so
     * the method reports it as held.
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return isPermissionGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            } else {
                return true;
            }

        } catch (Exception err) {
            Logger.error(TAG, "Exception in check permission location:" + err.getCause());
            err.printStackTrace();
            return false;
        }
    }

    /**
     * Both SDK branches require fine and coarse together. Missing either one, or any exception,
     * gives false.
     */
    public static boolean hasLocationPermissions(Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception err) {
            Logger.error(TAG, "Exception in check permission location:" + err.getCause());
            err.printStackTrace();
            return false;
        }

    }

}
