/*
 * Gathers small helpers the screens share: drawable lookup and tinting, dp conversion, framing map
 * points, the distance between two track points, field checks, name building, and share or link
 * intents. All methods are static and keep no state. The name helpers build on each other:
 * getTextOrDefault feeds getFullName, and formatName gives the capitalised form. showInvite and
 * isStartBlocked read the current user and mode from the application instance.
 */
package es.zenravia.ciclogreen.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Locale;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;

/**
 * View, text, share and geometry helpers used across the screens.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, int resource) {
        // ContextCompat gives the same lookup on every API level.
        return ContextCompat.getDrawable(context, resource);
    }

    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_ATOP paints the color only where the drawable is opaque, so the shape stays and
            // its colours are replaced; a null drawable is ignored.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates: at density 1.5, 3 dp is 4.5 px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /* The camera that frames every point, sized to the map view */
    public static CameraUpdate getCameraUpdate(Context context, List<LatLng> points, View mapView, int padding) {
        // The bounds grow to hold every point; with an empty list build throws, so callers must
        // pass at least one point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Before layout the map view reports width 0, so the screen size is used instead.
        int width = mapView != null && mapView.getWidth() > 0 ? mapView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int height = mapView != null && mapView.getHeight() > 0 ? mapView.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        return CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
    }

    /**
     * Distance in metres between two points, the heights in metres added by Pythagoras
     * (haversine on the earth's radius).
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        // Earth radius in kilometres; the result is turned into metres below.
        final int R = 6371;
        // The parameters come as both latitudes, then both longitudes, then both heights, not
        // point by point.
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // c is the central angle in radians; a stays within 0..1 for real coordinates, so both
        // square roots are defined.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000;
        double height = el1 - el2;
        // Example: the same latitude and longitude with heights 3 and 7 give 0 horizontal metres
        // and a 4 metre height difference, so the result is 4; the sign of the height difference
        // does not matter.
        return Math.sqrt(Math.pow(distance, 2) + Math.pow(height, 2));
    }

    public static double getDistance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        return distance(lat1, lat2, lon1, lon2, el1, el2);
    }

    /* Remote work gives one point per whole kilometre */
    public static int getRemoteWorkPoints(int meters) {
        // Integer division drops the remainder: 2500 m gives 2 points and 999 m gives 0. A
        // negative distance such as -1500 gives -1, which is clamped to 0.
        return Math.max(0, meters / 1000);
    }

    public static boolean isValidEmail(String email) {
        // Leading and trailing spaces are ignored before matching the platform's email pattern;
        // null is invalid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /* At least 6 characters */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    /* At least 8 characters with a letter and a digit */
    public static boolean isStrongPassword(String password) {
        // Example: abc12345 passes; abcdefgh fails for lacking a digit, and abc1234 fails for
        // being seven characters.
        return password != null && password.length() >= 8
                && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    // Names

    public static String getTextOrDefault(Context context, String text, String defaultText) {
        // Text made only of spaces counts as missing; otherwise the text is returned untrimmed.
        return text == null || text.trim().isEmpty() ? defaultText : text;
    }

    public static String getStringOrDefault(Context context, String text, String defaultText) {
        return getTextOrDefault(context, text, defaultText);
    }

    /* First and last name joined by a space, either may be missing */
    public static String getFullName(Context context, String firstName, String lastName) {
        // Missing parts become empty strings and each part is trimmed, so a null first name and
        // Pérez give Pérez with no leading space.
        String first = getTextOrDefault(context, firstName, "").trim();
        String last = getTextOrDefault(context, lastName, "").trim();
        // The outer trim removes the joining space when one part is empty; when both are missing
        // the result is an empty string.
        return (first + " " + last).trim();
    }

    public static String getUserFullName(Context context, String firstName, String lastName) {
        return getFullName(context, firstName, lastName);
    }

    public static String getDisplayName(Context context, String firstName, String lastName) {
        return formatName(getFullName(context, firstName, lastName));
    }

    public static String buildFullName(Context context, String firstName, String lastName) {
        return formatName(getFullName(context, firstName, lastName));
    }

    public static String formatFullName(Context context, String firstName, String lastName) {
        return formatName(getFullName(context, firstName, lastName));
    }

    public static String formatName(Context context, String firstName, String lastName) {
        return formatName(getFullName(context, firstName, lastName));
    }

    /* Each word with a capital first letter and the rest in lower case */
    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Splitting the trimmed text on runs of whitespace collapses inner spaces: '  maría  DEL
        // carmen ' becomes 'María Del Carmen'.
        for (String word : name.trim().split("\\s+")) {
            // An empty or all-space name splits into one empty word, which is skipped here, so the
            // result is empty.
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // Case follows the default locale, so the same name can change case differently under
            // another device language.
            builder.append(word.substring(0, 1).toUpperCase(Locale.getDefault()))
                    .append(word.substring(1).toLowerCase(Locale.getDefault()));
        }
        return builder.toString();
    }

    public static String formatDisplayName(String name) {
        return formatName(name);
    }

    public static String capitalize(String text) {
        // Unlike formatName, this only raises the first character and leaves the rest as it is.
        return NumberFormatter.capitalize(text);
    }

    // Actions

    public static void openLink(Activity activity, String url) {
        // A null or empty URL does nothing rather than starting an intent.
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static void shareText(Activity activity, String subject, StringBuilder text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser makes the system show its app picker, with the app's own title, every time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_choose_app_title)));
    }

    public static void share(Activity activity, String subject, StringBuilder text) {
        shareText(activity, subject, text);
    }

    public static void shareTextAndImage(Activity activity, String subject, StringBuilder text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The image Uri goes in EXTRA_STREAM; the read grant below lets the receiving app open a
        // content Uri it does not own.
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_choose_app_title)));
    }

    /* Shares the app's web address with the user's invitation code */
    public static void showInvite(Activity activity) {
        StringBuilder builder = new StringBuilder(activity.getString(R.string.badge_invite_friend_desc));
        // Lines are joined with the platform line separator.
        builder.append(System.getProperty("line.separator")).append(activity.getString(R.string.share_web));
        // The invitation code is added only when a user is signed in and has one; otherwise only
        // the description and the web address are shared.
        if (CGApplication.getInstance().getUser() != null && CGApplication.getInstance().getUser().getInvitationCode() != null) {
            builder.append(System.getProperty("line.separator")).append(CGApplication.getInstance().getUser().getInvitationCode());
        }
        shareText(activity, activity.getString(R.string.share_subtitle_common), builder);
    }

    /* In offboarding mode no new activity can be recorded */
    public static boolean isStartBlocked(Activity activity) {
        // The result comes only from the application's offboarding flag.
        return CGApplication.getInstance().offboardingMode;
    }

    /* Opens the share sheet with the app's web address */
    public static void openDrawer(Activity activity) {
        shareText(activity, activity.getString(R.string.share_subtitle_common), new StringBuilder(activity.getString(R.string.share_web)));
    }
}
