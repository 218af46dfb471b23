/*
 * Static wrappers around the app's default SharedPreferences for reading typed values, writing a
 * value whose type is chosen at runtime, and wiping everything. Each call looks up the default
 * preferences again, so no instance or state is kept here. Writes use commit, which blocks the
 * calling thread until the data is stored. The "2" and flag variants only delegate to the base
 * getters.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    /**
     * Removes every key in the default preferences file, not only keys set through this class.
     */
    public static void clearPreferences(Context cx) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(cx).edit();
        preferencesEditor.clear();
        preferencesEditor.commit();
    }

    //------ GET ------------------------------------------------------------------------------------------------------------------------------------------------------
    public static Boolean getBoolean(Context cx, String key) {
        // A missing key reads as false.
        return getBoolean(cx, key, false);
    }

    public static Boolean getBoolean(Context cx, String key, boolean valueDefault) {
        // As with SharedPreferences, reading a key stored under another type throws
        // ClassCastException rather than returning the default.
        return PreferenceManager.getDefaultSharedPreferences(cx).getBoolean(key, valueDefault);
    }

    public static Integer getInt(Context cx, String key, int valueDefault) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getInt(key, valueDefault);
    }

    public static Long getLong(Context cx, String key, long valueDefault) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getLong(key, valueDefault);
    }

    public static String getString(Context cx, String key) {
        // A missing key reads as null.
        return getString(cx, key, null);
    }

    public static String getString(Context cx, String key, String valueDefault) {
        return PreferenceManager.getDefaultSharedPreferences(cx).getString(key, valueDefault);
    }

    /**
     * Same as getBoolean, but returns the value unboxed as a primitive.
     */
    public static boolean getBoolean2(Context cx, String key, boolean valueDefault) {
        return getBoolean(cx, key, valueDefault);
    }

    public static boolean getFlag(Context cx, String key) {
        return getBoolean(cx, key);
    }

    public static int getInt2(Context cx, String key, int valueDefault) {
        return getInt(cx, key, valueDefault);
    }

    public static long getLong2(Context cx, String key, long valueDefault) {
        return getLong(cx, key, valueDefault);
    }

    public static String getString2(Context cx, String key, String valueDefault) {
        return getString(cx, key, valueDefault);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------

    //------- SET ------------------------------------------------------------------------------------------------------------------------------------------------
    public static void putValue(Context cx, String name, Object value) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(cx).edit();
        if (value instanceof String) {
            preferencesEditor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            preferencesEditor.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            preferencesEditor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Long) {
            preferencesEditor.putLong(name, (Long) value);
        }
        preferencesEditor.commit();
    }

    public static void saveString(Context cx, String name, String value) {
        putValue(cx, name, value);
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
}
