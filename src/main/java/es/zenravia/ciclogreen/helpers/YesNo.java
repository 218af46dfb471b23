/*
 * Converts between booleans and the server's yes and no strings.
 */
package es.zenravia.ciclogreen.helpers;

/**
 * Booleans as the server's "yes"/"no" strings.
 */
public class YesNo {

    public static boolean fromYesNo(String value) {
        // Accepts yes or true in any case; null and anything else give false.
        return "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public static String toYesNo(boolean value) {
        return value ? "yes" : "no";
    }
}
