/*
 * Offers the name formatting of DrawableUtils under StringUtils; it capitalises each word.
 */
package es.zenravia.ciclogreen.helpers;

/**
 * Text helpers.
 */
public class StringUtils {

    public static String formatName(String name) {
        return DrawableUtils.formatName(name);
    }
}
