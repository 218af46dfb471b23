/*
 * Shared activity base that wires the dialog, snackbar, progress, keyboard and runtime-permission
 * helpers used by the app's screens. onCreate records this activity as the application's current
 * one, looks up the content frame and progress view, and forwards any "firebase_tag" extra of the
 * launching intent to the notifications handler. Most dialog methods are alternate names that
 * forward to a few core methods, which all end in AppMessageDialogs. Permission requests store one
 * callback in a single field that each new request replaces, and onRequestPermissionsResult later
 * hands the system's answer to whichever callback was stored last.
 */
package es.zenravia.ciclogreen.views.activities.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.dialogs.AppMessageDialogs;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ErrorMessages;
import es.zenravia.ciclogreen.logging.Logger;

/**
 * A base Activity with shared helpers for dialogs, the progress view,
 * the soft keyboard and runtime permission requests.
 */
public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so vector
        // drawables referenced from resources can be used on every screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /** The content frame view */
    public View contentFrame;
    /** An instance of the progress view */
    public View progressView;
    /** The callback for the result of a permission request */
    private PermissionCallback permissionCallback;
    /** Indicates whether the progress is visible or not */
    protected boolean progressVisible;

    public void showTitledDialog(String title, String message, OnActionListener actionListener) {
        // The two nulls and false fill the same positions where showDialog passes its negative
        // label and cancel flag, so this dialog has neither.
        AppMessageDialogs.showTitleDialog(this, actionListener, title, message, null, false);
    }

    public void showDialog(String title, String text) {
        // Forwards with no negative label, cancel flag false and no listener.
        showDialog(title, text, null, false, null);
    }

    public void showDialog(String title, String text, String negative, boolean cancel, OnActionListener actionListener) {
        AppMessageDialogs.showTitleDialog(this, actionListener, title, text, negative, cancel);
    }

    public Dialog showDialog(String message, OnActionListener actionListener) {
        // The Dialog is returned so the caller can keep or dismiss it; the title slot is null
        // here.
        return AppMessageDialogs.showTitleDialog(this, actionListener, null, message, null, false);
    }

    public void showFormattedDialog(String title, String text) {
        showFormattedDialog(title, text, null, false, null);
    }

    public void showFormattedDialog(String title, String text, String negative, boolean cancel, OnActionListener actionListener) {
        AppMessageDialogs.showFormattedMessageDialog(this, actionListener, title, text, negative, cancel);
    }

    public Dialog showErrorDialog(String message, OnActionListener actionListener) {
        // Forwards with a null negative label to the overload that adds the error title.
        return showErrorDialog(message, null, actionListener);
    }

    public Dialog showErrorDialog(String message, String negative, OnActionListener actionListener) {
        // The title is always the dialog_error_woua_title string resource and the cancel flag is
        // always false, whatever the caller passes.
        return AppMessageDialogs.showTitleDialog(this, actionListener,
                getResources().getString(R.string.dialog_error_woua_title),
                message, negative, false);
    }

    public void showSnackbar(View view, String message, boolean permanent) {
        // LENGTH_INDEFINITE keeps the snackbar until it is dismissed or its action is tapped,
        // while LENGTH_LONG times out by itself.
        int permanence = permanent ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG;
        try {
            Snackbar snackbar = Snackbar.make(view, message, permanence);
            // The action opens this app's details page in the system settings, where a permission
            // refused earlier can still be granted by hand.
            snackbar.setAction(getResources().getString(R.string.settings), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds the "package:" URI carrying this app's package name, which tells the
                    // settings screen which app to show.
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }
            });
            snackbar.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    public void showProgress(boolean show) {
        // Stored before the null check, so the requested state is kept even on screens whose
        // layout has no progressBar view.
        progressVisible = show;
        if (progressView != null) {
            if (show) {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                progressView.setVisibility(View.VISIBLE);
                // The view is made visible first and then faded to full opacity over the
                // platform's short animation time; the listener does nothing when the animation
                // ends.
                progressView.animate().setDuration(shortAnimTime).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            } else {
                // Hiding is immediate, with no fade-out animation.
                progressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        // Runs before super.finish() so the focused view still has a window token to close the
        // keyboard against.
        hideKeyboard();
        super.finish();
    }

    public void hideKeyboard() {
        // getCurrentFocus() is null when no view has focus, and then there is no keyboard to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every activity built on this class becomes the application's current activity as soon as
        // it is created.
        CGApplication.getInstance().currentActivity = this;
        // These lookups find views only if the content view is already set when this runs;
        // otherwise both fields stay null, which showProgress and the listener form of
        // showSnackbar allow for.
        contentFrame = findViewById(R.id.content_frame);
        progressView = findViewById(R.id.progressBar);
        try {
            Intent notificationIntent = getIntent();
            if (notificationIntent != null) {
                String firebaseTag = notificationIntent.getStringExtra("firebase_tag");
                // A missing or empty tag is skipped, so only intents that carry a real tag reach
                // the notifications handler.
                if (firebaseTag != null && firebaseTag.length() > 0) {
                    CGApplication.getInstance().getNotifications().handleTag(firebaseTag);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the extra or handling the tag is printed and swallowed, so
            // creation of the activity goes on.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // The loop ANDs every result, so a single denial is enough: for [GRANTED, DENIED]
            // granted goes true, then true, then false.
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        // The request code is not compared, so the stored callback receives the answer for
        // whatever request came back.
        if (granted) {
            if (permissionCallback != null){
                permissionCallback.onResult(true);
            }
        } else {
            if (permissionCallback != null){
                permissionCallback.onResult(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setLoading(boolean loading) {
        showProgress(loading);
    }

    public void requestPermission(View view, String token, int resultCode, int text,
                                  PermissionCallback permissionCallback) {
        // Forwards with indefinite false, so any rationale snackbar uses LENGTH_LONG.
        requestPermission(view, token, resultCode, text, false, permissionCallback);
    }

    public void requestPermission(View view, String token, int resultCode, int text,
                                  boolean indefinite, PermissionCallback permissionCallback) {
        // The callback is called below without a null check, so it must not be null; storing it
        // first lets onRequestPermissionsResult reach it later.
        this.permissionCallback = permissionCallback;
        // Before Android M, permissions are granted at install time, so the callback gets true at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, token) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, this method does not ask
                // again: it shows the text resource in a snackbar with a Settings action and
                // reports false right away.
                if (shouldShowRequestPermissionRationale(token)) {
                    String message = getResources().getString(text);
                    showSnackbar(view, message, indefinite);
                    this.permissionCallback.onResult(false);
                } else {
                    // The answer arrives later in onRequestPermissionsResult, with resultCode used
                    // as the request code.
                    requestPermissions(new String[]{token}, resultCode);
                }
            } else {
                // Already granted, so the callback gets true synchronously and no dialog appears.
                this.permissionCallback.onResult(true);
            }
        } else {
            this.permissionCallback.onResult(true);
        }
    }

    public void requestPermissions(String[] permissions, int requestCode,
                                   OnActionListener rationaleListener,
                                   PermissionCallback permissionCallback) {
        // Unlike the single-permission overload, the current grant state is not checked here; only
        // the rationale state decides whether the system is asked.
        boolean shouldRequest = true;
        this.permissionCallback = permissionCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // The first permission that needs a rationale stops the loop; the callback gets
                // false and rationaleListener, which must then be non-null, runs instead of a
                // request.
                if (shouldShowRequestPermissionRationale(permission)) {
                    this.permissionCallback.onResult(false);
                    shouldRequest = false;
                    break;
                }
            }
            if (shouldRequest){
                Logger.debug("RequestPermission", "No explanation needed, we can request the permission.");
                requestPermissions(permissions, requestCode);
            } else {
                Logger.debug("RequestPermission", "Show an expanation to the user asynchronously");
                rationaleListener.onAction();
            }
        } else {
            // Below Android M the permissions count as granted, as in the single-permission
            // overload.
            permissionCallback.onResult(true);
        }
    }

    public void showMessage(String message, OnActionListener listener) {
        // Passes the text on as the title argument of the three-argument overload, with a null
        // message.
        showMessage(message, null, listener);
    }

    public void showMessage(String title, String message, OnActionListener listener) {
        // One listener and a null second listener; the text goes into the third and fourth
        // argument positions, followed by flags true and false.
        AppMessageDialogs.showMessageDialog(this, listener, null, title, message, null, true, false);
    }

    public void showMessageWithActions(String message, String cancel, String accept, OnActionListener listener1, OnActionListener listener2) {
        // Unlike the other message dialogs, both listeners are passed and both flags are true.
        AppMessageDialogs.showMessageDialog(this, listener1, listener2, message, cancel, accept, true, true);
    }

    public void showErrorAlert(String title, String message) {
        AppMessageDialogs.showErrorDialog(this, title, message);
    }

    public void showErrorMessage(int id, Object[] args) {
        // The text comes from ErrorMessages, looked up by id with the given format arguments, and
        // is shown under the error title with no listener.
        AppMessageDialogs.showTitleDialog(this, null,
                getResources().getString(R.string.dialog_error_woua_title),
                ErrorMessages.get(getApplicationContext(), id, args),
                null, false);
    }

    public void showErrorMessage(String text) {
        AppMessageDialogs.showTitleDialog(this, null,
                getResources().getString(R.string.dialog_error_woua_title),
                text, null, false);
    }

    public void showSimpleMessage(String message, OnActionListener listener) {
        // No second listener, no button labels and both flags false, which is the plainest form of
        // the message dialog.
        AppMessageDialogs.showMessageDialog(this, listener, null, message, null, null, false, false);
    }

    // The names the screens use for the dialogs and the progress view above

    public void showLoading(boolean show) {
        // Like setLoading and the other progress aliases here, this only forwards to showProgress,
        // so progressVisible reflects whichever alias was called last.
        showProgress(show);
    }

    public void setLoadingVisible(boolean show) {
        showProgress(show);
    }

    public void setProgressVisible(boolean show) {
        showProgress(show);
    }

    public void showProgressDialog(boolean show) {
        showProgress(show);
    }

    public void showMessage(String message) {
        showMessage(message, (OnActionListener) null);
    }

    public void showMessageDialog(String message, String action, OnActionListener listener) {
        // The action label goes into the position where showConfirmDialog puts its accept label,
        // with no second label.
        AppMessageDialogs.showMessageDialog(this, listener, null, message, action, null, false, false);
    }

    public void showMessageDialog(String message, OnActionListener listener) {
        showMessage(message, listener);
    }

    public void showInfo(String message, OnActionListener listener) {
        showMessage(message, listener);
    }

    public void showInfoDialog(String message, OnActionListener listener) {
        showMessage(message, listener);
    }

    public void showInfoDialog(String title, String message) {
        showTitledDialog(title, message, null);
    }

    public void showSuccessDialog(String message, OnActionListener listener) {
        showMessage(message, listener);
    }

    public void showSuccessMessage(String message, OnActionListener listener) {
        showMessage(message, listener);
    }

    public void showToast(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String title, String message) {
        showErrorAlert(title, message);
    }

    public void showAlertDialog(String title, String message) {
        showErrorAlert(title, message);
    }

    public void showInfoAlert(String title, String message) {
        showTitledDialog(title, message, null);
    }

    public void showResultDialog(String title, String text, String negative, boolean cancel, OnActionListener actionListener) {
        showDialog(title, text, negative, cancel, actionListener);
    }

    /** A question with accept and cancel; the listener runs on accept. */
    public void showConfirmDialog(String message, OnActionListener listener) {
        // The accept and cancel labels come from string resources; only the first listener is set,
        // so nothing runs on cancel.
        AppMessageDialogs.showMessageDialog(this, listener, null, message,
                getString(R.string.accept), getString(R.string.cancel), true, false);
    }

    public void showConfirmDialog(String message, String accept, OnActionListener listener) {
        // Same as the one-argument form, but with a caller-chosen accept label.
        AppMessageDialogs.showMessageDialog(this, listener, null, message, accept, getString(R.string.cancel), true, false);
    }

    public void showConfirm(String message, OnActionListener listener) {
        showConfirmDialog(message, listener);
    }

    public void showConfirmation(String message, OnActionListener listener) {
        showConfirmDialog(message, listener);
    }

    public void showConfirmation(String message, String accept, OnActionListener listener) {
        showConfirmDialog(message, accept, listener);
    }

    public void showConfirmationDialog(String message, OnActionListener listener) {
        showConfirmDialog(message, listener);
    }

    public void showActionDialog(String message, String action, OnActionListener listener) {
        showConfirmDialog(message, action, listener);
    }

    public void showActionMessage(String message, String action, OnActionListener listener) {
        showConfirmDialog(message, action, listener);
    }

    public void showChoiceDialog(String message, String accept, String other, OnActionListener onAccept, OnActionListener onOther) {
        // The only confirm form with a second listener, which goes to the second button label.
        AppMessageDialogs.showMessageDialog(this, onAccept, onOther, message, accept, other, true, false);
    }

    public void showError(String message) {
        showErrorMessage(message);
    }

    public void showError(String message, OnActionListener listener) {
        showErrorDialog(message, listener);
    }

    public void showError(int code, OnActionListener listener) {
        showErrorCode(code, listener);
    }

    /** The message of a web service error code. */
    public void showErrorCode(int code, OnActionListener listener) {
        // All the integer-code error methods end here: the code is turned into text by
        // ErrorMessages with no extra arguments and shown in the error-titled dialog.
        showErrorDialog(ErrorMessages.getErrorMessage(getApplicationContext(), code, null), listener);
    }

    public void showErrorDialog(int code, OnActionListener listener) {
        showErrorCode(code, listener);
    }

    public void showWsError(int code, OnActionListener listener) {
        showErrorCode(code, listener);
    }

    public void showSnackbar(String message, String action, final OnActionListener listener) {
        // Falls back to the window's root content view, so the snackbar has an anchor even when
        // the layout has no content_frame.
        View view = contentFrame != null ? contentFrame : findViewById(android.R.id.content);
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed; tapping the action then only closes the
                    // snackbar.
                    if (listener != null) listener.onAction();
                }
            });
            snackbar.show();
        } catch (Exception e) {
            // Errors from building the snackbar are logged and not rethrown, as in the other
            // showSnackbar overload.
            ErrorLogger.log(e);
        }
    }

    /**
     * Callback for the result of a permission request.
     */
    public interface PermissionCallback {

        /**
         * Called once the permission request has a result.
         *
         * @param granted Whether we have the required permission or not.
         */
        void onResult(boolean granted);
    }
}
