/*
 * Asks the user for a remote-work distance, checks that it is a whole number from 1 to 200, and
 * sends it to RemoteWorkService through a RequestTask run by AsyncTaskExecutor. On success, the
 * distance is stored on the application's Company through setIndex, the optional OnActionListener
 * is notified, and the dialog is dismissed. On error, a message is shown and the dialog stays open
 * for another try. show() must come first, because it creates the dialog and stores the activity
 * and callback that the request handlers use later.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.RemoteWorkService;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class RemoteWorkDistanceDialog {
	Dialog dialog;
	TextView title;
	TextView message;
	LinearLayout cancelButton;
	TextView cancelLabel;
	LinearLayout actionButton;
	TextView actionLabel;
	EditText distanceInput;
	LinearLayout wrongDistanceLayout;
	TextView wrongDistanceLabel;
	/**
	 * Assigned in show() and read later by the request's fetch and onError, so it must be set
	 * before any request starts.
	 */
	BaseActivity activity;
	/**
	 * May be null; finish() checks it before calling.
	 */
	OnActionListener callback;
	
	/**
	 * Reached only from a successful request: it notifies the caller first, then dismisses the
	 * dialog.
	 */
	private void finish() {
		if (callback != null) callback.onAction();
		dialog.dismiss();
	}
	
	/**
	 * The three pieces plug into RequestTask: start does nothing, fetch performs the service call,
	 * and the result listener reacts to success or error.
	 */
	private void sendRemoteWorkDistance(final int distance) {		
		StartListener startListener = new StartListener() {			
			@Override
			public void start() {}
		};
		ResultSource resultSource = new ResultSource() {			
			@Override
			public Result fetch() {
				Result result = null;
				
				try {
					result = RemoteWorkService.getList(distance);
				} catch (Exception e) {
					ErrorLogger.log(e);
					result = new Result(-1, activity.getString(R.string.ws_error_server));
				}
				return result;
				
			}
		};
		ResultListener resultListener = new ResultListener() {			
			@Override
			public void onSuccess(Result result) {				
				// getCompany() must return a Company here, or setIndex throws
				// NullPointerException. The updated object is then set back on the application.
				Company company = CGApplication.getInstance().getCompany();
				company.setIndex(distance);
				CGApplication.getInstance().setCompany(company);
				finish();
			}			
			@Override
			public void onFinished() {}			
			@Override
			public void onError(Result result) {
				// The dialog is left open so the user can correct the value and send it again.
				activity.showMessage(
						activity.getResources().getString(R.string.err_remote_worker_distance_wrong), null);
			}
		};
		
		RequestTask task = new RequestTask("RemoteWorker", activity, startListener, resultSource, resultListener);
		AsyncTaskExecutor.execute(task);
	}
	
	/**
	 * Each call creates a new dialog and overwrites the stored fields, so one instance should show
	 * only one dialog at a time.
	 */
	public void show(final BaseActivity activity, OnActionListener callback) {
		dialog = DialogFactory.createDialog(activity, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, R.layout.dialog_companysaas_remote_work_distance);
		this.activity = activity;
		this.callback = callback;
		
		title = (TextView) dialog.findViewById(R.id.tv_title);
		message = (TextView) dialog.findViewById(R.id.tv_message);
		cancelButton = (LinearLayout) dialog.findViewById(R.id.ly_cancel);
		cancelLabel = (TextView) dialog.findViewById(R.id.lbl_cancel);
		actionButton = (LinearLayout) dialog.findViewById(R.id.ly_action);
		actionLabel = (TextView) dialog.findViewById(R.id.lbl_action);
		actionLabel.setText(activity.getResources().getString(R.string.send));
		distanceInput = (EditText) dialog.findViewById(R.id.et_distance);	
		wrongDistanceLayout = (LinearLayout) dialog.findViewById(R.id.ly_wrong_distance);	
		wrongDistanceLabel = (TextView) dialog.findViewById(R.id.lbl_wrong_distance);
		
		actionButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {
					// Example: "25" passes the check and is sent; "0" and "250" fail it. Empty or
					// non-numeric text makes parseInt throw NumberFormatException, which is caught
					// below and shows the same error row as an out-of-range value.
					final int dist = Integer.parseInt(distanceInput.getText().toString());
					// The upper bound 200 must stay in step with the 200 formatted into the error
					// message further down.
					if (dist > 0 && dist <= 200) {
						// The error row from an earlier failed attempt is hidden before the
						// request is sent.
						wrongDistanceLayout.setVisibility(View.GONE);
						// Enviamos la distancia al Webservice.
						sendRemoteWorkDistance(dist);
					} else {
						wrongDistanceLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					wrongDistanceLayout.setVisibility(View.VISIBLE);
				}
					
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel dismisses without calling the callback, so the caller is notified only
				// after a successful send.
				dialog.dismiss();				
			}
		});
		
		// Cargamos las fuentes.
		title.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
		message.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));		
		actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
		cancelLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		distanceInput.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		wrongDistanceLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
		
		// The limit 200 is formatted into the error text so that the message names the maximum
		// accepted by the check above.
		wrongDistanceLabel.setText(activity.getResources().getString(R.string.err_remote_work_select_distance, 
				200));
		
		ViewStyler.applyPrimaryButton(actionButton, actionLabel);

		dialog.show();
	}
	
	
}
