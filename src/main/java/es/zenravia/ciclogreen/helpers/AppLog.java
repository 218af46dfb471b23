/*
 * Adds i, which logs through debug, so info messages are written at debug level; the nested Logger
 * adds no members.
 */
package es.zenravia.ciclogreen.helpers;

/**
 * The app's logger under its helpers name; debug and error are those of logging.Logger.
 */
public class AppLog extends es.zenravia.ciclogreen.logging.Logger {

    public static void i(String tag, String message) {
        debug(tag, message);
    }

    public static class Logger extends es.zenravia.ciclogreen.logging.Logger {
    }
}
