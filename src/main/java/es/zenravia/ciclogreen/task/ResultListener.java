package es.zenravia.ciclogreen.task;

import es.zenravia.ciclogreen.model.Result;

/**
 * User specific request to specify the AsyncTask.onPostExecute() method functionality
 */
public interface ResultListener {

	/**
	 * User specific request to set on the UI. Will only be executed if the result code is >= 0
	 * @param result the result you have to set on the UI
	 */
	public void onSuccess(Result result);

    /**
     * Always executed when finished
     */
    public void onFinished();


    /**
     * User specific request in case of a negative result code (server error)
     * @param result Result object functionality
     */
    public void onError(Result result);

}
