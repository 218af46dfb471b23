/*
 * Saves a finished TrackedActivity off the UI thread. onPreExecute starts the progress listener.
 * doInBackground marks unsaved children as pending and hands the activity to the sync manager's
 * save. onPostExecute sends the Result to the callback's onError or onSuccess, then always calls
 * onFinished.
 */
package es.zenravia.ciclogreen.sync;

import android.os.AsyncTask;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.cache.CacheManager;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.StartListener;

public class SaveExerciseTask extends AsyncTask<Void, Object, Result> {

	private static final String TAG = SaveExerciseTask.class.getName();

	private StartListener dialog;
	private ResultListener callback;
	private TrackedActivity activity;
	
	public SaveExerciseTask(TrackedActivity activity, StartListener progress, ResultListener callback) {
		super();
		this.dialog = progress;
		this.callback = callback;
		this.activity = activity;
	}
	
	@Override
	protected Result doInBackground(Void... params) {
		Result result;
		CacheManager cache = CGApplication.getInstance().getCacheManager();
		
		try {
			
			// Only a position of -1 triggers saving; any other value goes straight to a success
			// Result, so running on an already saved activity saves nothing twice.
			if (activity.getPosition() == -1) { // check if already saved
			
				if (!activity.getChildActivities().isEmpty()) {
					for (TrackedActivity child: activity.getChildActivities()) {
						// Children still at -1 are stored as pending (0) before the parent is
						// saved.
						if (child.getPosition() == -1) {
							child.setPosition(0);
							cache.activities.update(child);
						}
					}
				}
				CGApplication.getInstance().getSyncManager().save(activity);
			}

			result = new Result(1, activity);
			
		} catch (Exception e) {
			// Any exception from marking or saving becomes code -1 carrying the exception's
			// message, which onPostExecute treats as an error.
			result = new Result(-1, e.getMessage());
			
			ErrorLogger.log(e);
		}
		
		
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		try {
			// doInBackground never returns null, so errors arrive here as a negative code;
			// onFinished runs in the finally even if a callback throws.
			if (result == null || result.getCode() < 0) { // error
				
				callback.onError(result);
				
			} else {
				
				callback.onSuccess(result);
			}
		
		} catch (Exception e) {
			Logger.error(TAG, "Save exercise error: " + e.getMessage());
			
			ErrorLogger.log(e);
		
		} finally {
			callback.onFinished();
		}	
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		this.dialog.start();
	}
	
}
