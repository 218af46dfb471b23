/*
 * Shows a dialog whose checkbox turns automatic trip detection on or off, keeping the checkbox,
 * the stored preference and the activity recognizer in step. A click reads the stored
 * automatic-detection preference and aims for its opposite. Turning on goes through a location
 * settings check, then an activity-recognition permission check, then starts the recognizer. Only
 * the recognizer's success callback saves the preference and ticks the box. Turning off stops
 * tracking and the recognizer at once, saves false and clears the box. Whichever way the dialog
 * closes, the listener passed in is run.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AutomaticDetection;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.PermissionUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.service.location.LocationUtils;
import es.zenravia.ciclogreen.service.location.tracking.TrackUtils;

public class AutomaticDetectionDialog {

    /**
     * The host activity, kept for the permission and recognizer callbacks that run after the
     * constructor has returned.
     */
    BaseActivity activity;
    LinearLayout layout;
    ImageView iv_check;
    TextView tv_check;

    public AutomaticDetectionDialog(final BaseActivity activity, final OnActionListener listener) {
        this.activity = activity;
        final Dialog dialog = DialogFactory.createDialog(activity, -1, -2, R.layout.dialog_automatic_detection);

        ImageView iv_title = (ImageView) dialog.findViewById(R.id.iv_title);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);

        LinearLayout ly_cancel = (LinearLayout) dialog.findViewById(R.id.ly_cancel);
        TextView lbl_cancel = (TextView) dialog.findViewById(R.id.lbl_cancel);
        // The only button shows the accept text yet just dismisses. Any change made through the
        // checkbox has already been applied by then.
        lbl_cancel.setText(activity.getResources().getString(R.string.accept));

        tv_check = (TextView) dialog.findViewById(R.id.tv_check);
        iv_check = (ImageView) dialog.findViewById(R.id.iv_check);
        LinearLayout ly_check_automaticdisplacement = (LinearLayout) dialog.findViewById(R.id.ly_check_automaticdisplacement);
        ly_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ly_check_automaticdisplacement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The desired state is the negation of the stored one, not of the box image. For
                // example, stored false gives enable true and starts the enabling chain.
                boolean enable = !PreferencesUtils.getBoolean(activity, "ciclogreen_pref_automatic_detection");
                if (enable) {
                    LocationUtils.checkLocationSettings(activity, new OnActionListener() {
                        @Override
                        public void onAction() {
                            requestLocationPermission(layout, enable, iv_check);
                        }
                    });
                }
                else {
                    TrackUtils.stopTracking(activity);
                    setAutomaticDetection(false, iv_check);
                }
            }
        });

        // The initial box image mirrors the stored preference, so the first click flips from what
        // the user sees.
        if (PreferencesUtils.getBoolean(activity, "ciclogreen_pref_automatic_detection")) {
            iv_check.setImageResource(R.drawable.ic_check_box_on);
        }
        else {
            iv_check.setImageResource(R.drawable.ic_check_box_off);
        }

        tv_title.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        tv_message.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        tv_check.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        int color = Color.parseColor(CGApplication.getInstance().getStyle().getColorBackground());

        ViewStyler.tintImages(color, iv_check);
        ViewStyler.tintImages(color, iv_title);

        // Set as a dismiss listener rather than on the button, so the callback runs once for any
        // dismissal: the button, a back press or any other route.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        dialog.show();
    }

    /**
     * Despite its name, this asks PermissionUtils for the activity-recognition permission.
     * setAutomaticDetection runs only from that callback, so nothing changes if the callback never
     * fires.
     */
    private void requestLocationPermission(LinearLayout layout, final boolean enable, final ImageView iv) {
        PermissionUtils.checkActivityRecognitionPermission(activity, new OnActionListener() {
            @Override
            public void onAction() {
                setAutomaticDetection(enable, iv);
            }
        });
    }

    /**
     * For true, saving and ticking are deferred to the recognizer's success action. A refused
     * start therefore leaves the preference and the box as they were and shows the settings prompt
     * instead. For false, the preference is saved first, then the recognizer is stopped and the
     * box cleared, all synchronously.
     */
    private void setAutomaticDetection(boolean value, ImageView iv) {
        if (value) {
            Action onAction = new Action() {
                @Override
                public void perform() {
                    AutomaticDetection.saveAutomaticDetection(activity, value);
                    iv.setImageResource(R.drawable.ic_check_box_on);
                }
            };

            // When detection can't be started, offer to open the app's system settings
            Action onDenied = new Action() {
                @Override
                public void perform() {
                    activity.showMessage(activity.getResources().getString(R.string.location_use_physical_activity_message), new OnActionListener() {
                        @Override
                        public void onAction() {
                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI points the settings intent at this app's own details
                            // page.
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            i.setData(uri);
                            activity.startActivity(i);
                        }
                    });
                }
            };
            CGApplication.getInstance().getActivityRecognizer().start(onAction, onDenied);

        }
        else {
            AutomaticDetection.saveAutomaticDetection(activity, value);
            CGApplication.getInstance().getActivityRecognizer().stop();
            iv.setImageResource(R.drawable.ic_check_box_off);
        }
    }

}
