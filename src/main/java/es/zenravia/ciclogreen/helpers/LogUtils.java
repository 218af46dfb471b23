/*
 * Offers the shared logger under the name LogUtils.Logger, adding no behaviour.
 */
package es.zenravia.ciclogreen.helpers;

/**
 * Gives logging.Logger under the name LogUtils.Logger.
 */
public class LogUtils {

    public static class Logger extends es.zenravia.ciclogreen.logging.Logger {
    }
}
