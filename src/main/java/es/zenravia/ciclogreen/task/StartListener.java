package es.zenravia.ciclogreen.task;

/**
 * Hook run on the UI thread from onPreExecute, before the background request.
 */
public interface StartListener {

	/**
	 * Called before the request runs
	 */
	public void start();

}
