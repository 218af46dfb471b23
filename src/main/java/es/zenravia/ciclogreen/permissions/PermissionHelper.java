package es.zenravia.ciclogreen.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import es.zenravia.ciclogreen.logging.Logger;

/**
 * Helper for checking and requesting permissions
 */

public class PermissionHelper {

    /**
     * Request permission
     * @param activity The activity requesting the permission
     */
    public static void requestPermission(Activity activity, String permission){
        // Request code 100 is the value handlePermissionResult checks for, so both places must
        // change together if it changes.
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                100);
    }

    /**
     * Check if a permission is granted
     * @param activity The activity requesting permission
     * @return true if the permission is granted
     */
    public static boolean isPermissionGranted(Activity activity, String permission){
        Logger.debug("CheckPermission","isPermissionGranted " + permission);

        // Below API 23 permissions are granted at install time, so the check reports true without
        // asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // runtime permissions do not exist before API 23
            Logger.debug("CheckPermission","Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
            return true;
        } else {
            try {
                // checkCallingOrSelfPermission also passes when the calling process holds the
                // permission, not only this app.
                if (activity.checkCallingOrSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    Logger.debug("CheckPermission","already granted");
                    return true;
                } else {
                    Logger.debug("CheckPermission","permission deny or not granted yet");
                    return false;
                }
            } catch (Exception e) {
                // Any failure during the check is logged and treated as not granted, so callers
                // never see the exception.
                Logger.debug("CheckPermission", String.format ("Unable to request permission: %s", e.getMessage()));
                return false;
            }
        }
    }

    /**
     * Handle a permission result
     * @param requestCode The request code to be checked
     * @param permission The permission to be checked
     * @param grantResults The permission result variable
     * @return true if the permission has been granted, false otherwise
     */
    public static boolean handlePermissionResult(final Activity activity, int requestCode, String permission, int[] grantResults){
        // Only results for request code 100 are considered; any other code returns false.
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted
                Logger.debug("CheckPermission","PERMISSION_GRANTED");
                // Only the first entry of grantResults is read, which matches requestPermission
                // asking for a single permission.
                return true;

            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            }
        }

        // Reached for other request codes, an empty result array (cancelled request) and a denial
        // alike.
        return false;
    }
}
