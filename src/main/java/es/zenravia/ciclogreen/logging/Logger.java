package es.zenravia.ciclogreen.logging;

/**
 * Both methods do nothing, so every log call in the download tasks has no effect.
 */
public class Logger {

	public static void debug(String TAG, String message){
		// Logging is disabled
	}

	public static void error(String TAG, String message)
	{
		// Logging is disabled
	}
}
