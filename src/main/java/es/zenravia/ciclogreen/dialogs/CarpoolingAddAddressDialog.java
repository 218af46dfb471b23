/*
 * Shows a full-screen form for naming and saving a carpooling address picked as a Places result,
 * then sends it to the carpooling web service in the background. show() is the entry point: it
 * stores the activity and parent layout, inflates the dialog, binds the views, styles them, wires
 * the listeners and fills the read-only address field from the Place. The accept button checks the
 * name and the stored coordinates, builds an AddressLocation and passes it to saveAddress.
 * saveAddress runs the request through AsyncTaskExecutor and reports the outcome through the
 * activity. Most members rely on show() having already set activity and dialog and bound the
 * views.
 */
package es.zenravia.ciclogreen.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CarpoolingWs;
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.carpooling.GeoPoint;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DialogFactory;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class CarpoolingAddAddressDialog {

    /**
     * Passed as the task tag to the RequestTask built in saveAddress.
     */
    private static final String TAG = "j";
    private Dialog dialog;
    private RelativeLayout dialogMain;
    private LinearLayout parentLayout;
    private TextInputLayout tilName, tilAddress;
    private EditText etName, etAddress;
    private BaseActivity activity;
    private TextView tvName, tvAddress, tvActionSecondary, tvActionDialog;
    private LinearLayout lyActionSecondary, lyActionDialog;
    /**
     * Coordinates of the chosen place. They stay null until show() copies them from the Place, and
     * the accept handler refuses to save while they are null.
     */
    private GeoPoint selectedLatLng = null;

    public CarpoolingAddAddressDialog() {
    }

    /**
     * Posts the address on a background task. The ResultSource calls CarpoolingWs.addAddress and
     * turns any exception into a Result with code -1 and the server-error text, so the task always
     * gets a Result to hand on. This needs activity set by show(), because fetch and both
     * callbacks read it.
     */
    public void saveAddress(final AddressLocation address) {
        // There is nothing to prepare before the request, so start() is empty and no loading
        // indicator is shown for this save.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };

        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                Result result;
                try {
                    result = CarpoolingWs.addAddress(address);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                }
                return result;
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Result result) {
                // The confirmation message takes a callback, and parentLayout is hidden and the
                // dialog dismissed only when the user acts on that message.
                activity.showMessage(activity.getResources().getString(R.string.carpooling_address_save_successfully), new OnActionListener() {
                    @Override
                    public void onAction() {
                        parentLayout.setVisibility(View.GONE);
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onError(Result result) {
                // The user sees a fixed add-address error string, not the message carried by the
                // Result.
                activity.showError(activity.getResources().getString(R.string.err_carpooling_on_add_address), null);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * The accept button gets the primary style and the cancel button the secondary style, which
     * also needs the activity.
     */
    void applyActionStyles() {
        ViewStyler.applyPrimaryButton(lyActionDialog, tvActionDialog);
        ViewStyler.applySecondaryButton(activity, lyActionSecondary, tvActionSecondary);
    }

    /**
     * bindViews must run before the typeface, label, style and listener steps, because they all
     * use the fields it fills. The address field is made non-focusable so it cannot be typed into.
     * Its text and selectedLatLng both come from the Place: a place at 40.4, -3.7 gives
     * GeoPoint(40.4, -3.7), with the place's name as the address text.
     */
    public void show(BaseActivity activity, Place place, LinearLayout parentLayout, boolean isSearchView) {
        this.activity = activity;
        this.parentLayout = parentLayout;
        dialog = DialogFactory.createDialog(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.dialog_carpooling_add_address);
        bindViews(dialog);
        applyTypefaces();
        setLabels();
        applyActionStyles();
        setListeners();
        etAddress.setFocusable(false);
        selectedLatLng = new GeoPoint(place.getLatLng().latitude, place.getLatLng().longitude);
        etAddress.setText(place.getName());
        dialog.show();
    }

    /**
     * The two labels and the accept text use the bold face, while the two inputs and the cancel
     * text use the regular face. Each lookup passes the application context to TypefaceCache.
     */
    public void applyTypefaces() {
        tvName.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        tvAddress.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));

        etName.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        etAddress.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        tvActionDialog.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        tvActionSecondary.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
    }


    void setListeners() {
        lyActionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = etName.getText().toString();
                String address = etAddress.getText().toString();
                // Both errors are cleared first, so a message from an earlier tap does not linger
                // after the field is fixed.
                tilName.setErrorEnabled(false);
                tilAddress.setErrorEnabled(false);

                // Only one error shows per tap, because an empty name is reported before the
                // location is checked. The address text itself is not checked, only
                // selectedLatLng.
                if (name.isEmpty()) {
                    tilName.setErrorEnabled(true);
                    tilName.setError(activity.getString(R.string.err_carpooling_on_address_title_empty));

                } else if (selectedLatLng == null) {
                    tilAddress.setErrorEnabled(true);
                    tilAddress.setError(activity.getString(R.string.err_carpooling_on_address_empty));

                } else {
                    // The typed name, the shown address text and the stored coordinates go into
                    // one AddressLocation for saveAddress.
                    AddressLocation sAddress = new AddressLocation();
                    sAddress.setName(name);
                    sAddress.setAddress(address);
                    sAddress.setLocation(selectedLatLng);
                    saveAddress(sAddress);
                    // The dialog closes once the save starts; a validation error keeps it
                    // open so the user can fix the field.
                    dismissDialog();
                }
            }
        });
        lyActionSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without saving and leaves parentLayout as it is.
                dismissDialog();
            }
        });
    }

    void setLabels() {
        tvActionSecondary.setText(activity.getResources().getString(R.string.cancel));
        tvActionDialog.setText(activity.getResources().getString(R.string.accept));
    }

    /**
     * Needs show() to have created dialog first, otherwise dialog is still null.
     */
    void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Looks up the dialog's views and stores each in a field, and forces dialog_main to be
     * visible.
     */
    public void bindViews(final Dialog dialog) {
        dialogMain = dialog.findViewById(R.id.dialog_main);
        dialogMain.setVisibility(View.VISIBLE);

        LinearLayout lyName = dialog.findViewById(R.id.ly_name);
        tvName = dialog.findViewById(R.id.tv_name);
        tvAddress = dialog.findViewById(R.id.tv_address);

        etName = dialog.findViewById(R.id.et_name);
        etAddress = dialog.findViewById(R.id.et_address);

        tilName = dialog.findViewById(R.id.input_layout_name);
        tilAddress = dialog.findViewById(R.id.input_layout_address);

        tvActionSecondary = dialog.findViewById(R.id.lbl_action_secondary);
        lyActionSecondary = dialog.findViewById(R.id.ly_action_secondary);

        tvActionDialog = dialog.findViewById(R.id.lbl_action_dialog);
        lyActionDialog = dialog.findViewById(R.id.ly_action_dialog);

    }
}
