/*
 * Runs a ResultSource fetch on an AsyncTask background thread and routes the Result back to a
 * ResultListener on the UI thread. startListener.start runs before the background work. A code of
 * zero or more goes to onSuccess, while a negative code goes to onError and then to
 * SessionHelper.handleAction. onFinished runs after every post-execute through finally, even when
 * the result is null or a callback throws.
 */
package es.zenravia.ciclogreen.task;

import android.os.AsyncTask;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.api.sync.SessionHelper;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class RequestTask extends AsyncTask<Void, Object, Result> {

	/**
	 * Used only as the tag for the debug and error log lines.
	 */
	private String logTag = "";

	/**
	 * Interface to perform the request
	 */
	private ResultSource request;

	/**
	 * Interface to retrieve the result
	 */
	private ResultListener callback;

	/**
	 * Interface to begin the request
	 */
	private StartListener startListener;

	private BaseActivity activity;

	public RequestTask(String pLogTag, BaseActivity activity, StartListener startListener, ResultSource request, ResultListener callback) {
		this.logTag = pLogTag;
		this.activity = activity;

		this.startListener = startListener;
		this.request = request;
		this.callback = callback;
	}

	@Override
	protected Result doInBackground(Void... param) {
		Result value = null;
		try {
			value = request.fetch();
		} catch (Exception e) {
			ErrorLogger.logError(e);
			// Any exception from fetch becomes a Result with code -1 and the server error string,
			// so it takes the onError path rather than being lost.
			value = new Result(-1, this.activity.getString(R.string.ws_error_server));
		}
		return value;
	}

	@Override
	protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        try {
            // A null result from fetch skips onSuccess and onError, but onFinished still runs.
            if (result != null) {
                try {
                    Logger.debug(logTag, "result: " + result.getCode() + ", " + result.getValue());
                    if (result.getCode() >= 0) {
                        this.callback.onSuccess(result);
                    } else {
                        // Error response from server
                        this.callback.onError(result);
                        Logger.error(this.logTag, "Server error code: " + result.getCode());
                        SessionHelper.handleAction(activity, result.getCode());
                    }
                } catch (Exception e) {
                    Logger.error(logTag, "Error: " + e.getMessage());
                    ErrorLogger.logError(e);
                }
            }
        } finally {
            this.callback.onFinished();
        }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so startListener must be non-null.
		startListener.start();
	}

}
