/*
 * Lets a logged-in user edit a working copy of their profile, change their password, replace or
 * clear their avatar, pick a company group and subgroup, and remove their account. onCreateView
 * builds userProfile from the application's current user and reads newPassword from preferences.
 * The bindViews, initTypefaces, initData, initListeners and applyStyles hooks then fill and wire
 * the views. Every server call has the same shape, run through RequestTask and AsyncTaskExecutor:
 * a StartListener turns loading on, and a ResultSource runs the request and maps any exception to
 * a Result with code -1. A ResultListener then reacts to the result and turns loading off in
 * onFinished. Form edits reach the application's stored user only after submitForm validates them
 * and saveProfile succeeds, while a newly picked avatar is uploaded at once, apart from the Save
 * button.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ImagePicker;
import es.zenravia.ciclogreen.helpers.ImageResultListener;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.DataCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.model.company.SedeGroup;
import es.zenravia.ciclogreen.model.company.SedeSubgroup;
import es.zenravia.ciclogreen.user.User;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen to edit the user's profile.
 */
public class EditProfileFragment extends LoggedBaseFragment implements ImageResultListener {

    /**
     * Log tag, also passed to every RequestTask this screen starts.
     */
    private static final String TAG = EditProfileFragment.class.getSimpleName();

    /**
     * Both launchers are registered in bindViews, while the fragment is still being set up,
     * because AndroidX only allows result registration before the fragment is started; they are
     * handed to ImagePicker when the user picks a source.
     */
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    /**
     * Target URI for a camera capture, filled by onImageReady and read back in onCameraResult;
     * stays null until ImagePicker reports it.
     */
    private Uri cameraImageUri = null;

    private CircleImageView profileImageView;
    private LinearLayout headerSeparator;
    private TextView nameLabel, surnameLabel, emailLabel, changePasswordLabel, birthdateLabel, countryLabel, provinceLabel, localityLabel, postalCodeLabel, groupLabel, subgroupLabel;
    private EditText nameEdit, surnameEdit, emailEdit, passwordEdit, passwordRepeatEdit, birthdateEdit, countryEdit, provinceEdit, localityEdit, postalCodeEdit, groupEdit, subgroupEdit;
    private TextInputLayout emailLayout, birthdateLayout, countryLayout, provinceLayout, localityLayout, passwordRepeatLayout, passwordLayout;
    private LinearLayout groupContainer, subgroupContainer, companySeparatorLayout;
    private Spinner genderSpinner;
    private TextView actionLabel;
    private LinearLayout actionLayout;
    private RelativeLayout editLayout;
    private LinearLayout unsubscribeLayout;
    private TextView unsubscribeLabel;
    private LinearLayout unsubscribeSaasLayout;
    private TextView unsubscribeSaasLabel;
    /**
     * Current company choice: selectedGroup drives the subgroup dialog, and selectedSubgroup's
     * uuid is what saveProfile sends, or null when none is chosen.
     */
    private SedeGroup selectedGroup;
    private SedeSubgroup selectedSubgroup;
    /**
     * Groups from the last successful loadCompanies; the group dialog indexes into this list, so
     * the selectors are only wired after it is assigned.
     */
    private List<SedeGroup> groups;


    /**
     * Birthday being edited; null means no date was loaded or picked, in which case submitForm
     * keeps the user's stored birthday.
     */
    private Calendar birthdateCalendar;
    /**
     * Working object the form edits and saveProfile sends; the application's stored user is
     * replaced with it only after a successful save.
     */
    private User userProfile;
    /**
     * Password sent with every profile update. It starts as the stored password from preferences
     * and changes only when submitForm accepts a new, matching password.
     */
    private String newPassword;
    /**
     * Local path of the cached avatar file to upload, or null after the user removes the image.
     */
    private String imagePath;

    /**
     * Shows the subgroup selector only when the chosen group has two or more subgroups; with no
     * group or an empty list the selector is hidden and selectedSubgroup is left as the caller set
     * it, which the group dialog clears beforehand.
     */
    private void updateSubgroupVisibility() {
        if (selectedGroup == null || selectedGroup.getSubgroups().isEmpty()) {
            subgroupContainer.setVisibility(View.GONE);
        } else if (selectedGroup.getSubgroups().size() == 1) {
            // Only one subgroup: select it without showing the selector.
            subgroupContainer.setVisibility(View.GONE);
            // saveProfile then sends this subgroup's uuid without the user ever opening the
            // subgroup dialog.
            selectedSubgroup = selectedGroup.getSubgroups().get(0);
        } else {
            subgroupContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the account-removal request confirmed from the SaaS unsubscribe button. On success it
     * logs out through the application and starts LoginActivity with CLEAR_TOP, so any activities
     * above an existing login screen are closed; on failure the activity shows the error for the
     * result's code.
     */
    private void unsubscribeAccount() {
        StartListener start = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return CompanyApi.updateUser();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    // Any exception becomes a Result with code -1 and the server-error text, so
                    // onError still runs and onFinished still clears the loading state.
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(final Result result) {
                CGApplication.getInstance().logout();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                activity.showErrorCode(result.getCode(), null);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, source, listener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Sends userProfile, newPassword and the chosen subgroup uuid, or null when none is chosen, in
     * one request. Only on success are the user and password stored back into the application, so
     * a failed save leaves the app's stored user as it was while the form keeps the edits.
     */
    private void saveProfile() {
        StartListener start = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.updateUser(userProfile, newPassword, selectedSubgroup != null ? selectedSubgroup.getUuid() : null);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener listener = new ResultListener() {

            @Override
            public void onSuccess(final Result result) {
                // Stores the edited user and the password that was actually sent, keeping the
                // application's session in step with what the server accepted.
                CGApplication.getInstance().saveUser(userProfile, newPassword);
                activity.showMessage(getResources().getString(R.string.profile_edited_correctly), null);
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                activity.showErrorCode(result.getCode(), null);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, source, listener);
        AsyncTaskExecutor.execute(task);
    }


    /**
     * Takes no arguments because all of its data comes from the application's current user in
     * onCreateView.
     */
    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    /**
     * Uploads the file at imagePath right after it is picked or captured. Success refetches the
     * user so the avatar shows the server's copy, and failure resets the avatar to the default and
     * clears the image on userProfile.
     */
    private void uploadProfileImage() {
        StartListener start = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.uploadUserImage(getActivity(), imagePath);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(final Result result) {
                // Refreshes from the server instead of keeping the local file, so the shown avatar
                // matches the stored one.
                reloadProfileImage();
                activity.showMessage(getResources().getString(R.string.sending_image_success), new OnActionListener() {
                    @Override
                    public void onAction() {

                    }
                });
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                // The view may already show the picked image, so on failure both the view and the
                // working copy fall back to the default image.
                userProfile.setImage("");
                profileImageView.setImageResource(R.drawable.default_user);
                // A result code of -413 selects the too-large message; every other code, including
                // -1 from a thrown exception, gets the generic send-failure message.
                if (result.getCode() == -413) {
                    activity.showErrorAlert(
                            getResources().getString(R.string.dialog_error_woua_title),
                            getResources().getString(R.string.error_sending_image_too_large)
                    );
                } else {
                    activity.showErrorAlert(
                            getResources().getString(R.string.dialog_error_woua_title),
                            getResources().getString(R.string.error_sending_image)
                    );
                }
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, source, listener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Moves focus to the view and asks the window to keep the soft keyboard visible, but only if
     * focus was actually taken.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Wires the group and subgroup fields to list dialogs. loadCompanies calls it only after
     * groups is filled, because the group dialog reads that list when clicked.
     */
    private void setupCompanySelectors() {
        View.OnClickListener groupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.select_company_group));
                // Item i in the dialog is groups.get(i), so the clicked index maps straight back
                // to the list.
                List<CharSequence> items = new ArrayList<>();
                for (SedeGroup group : groups) {
                    items.add(group.getName());
                }
                builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedIndex) {
                        SedeGroup selected = groups.get(selectedIndex);
                        groupEdit.setText(selected.getName());
                        // Changing the group clears the subgroup first, and then
                        // updateSubgroupVisibility may pick the only subgroup or reveal the
                        // selector. For example, a group with three subgroups leaves
                        // selectedSubgroup null until the user picks one.
                        selectedGroup = selected;
                        // Clear subgroup
                        subgroupEdit.setText("");
                        selectedSubgroup = null;
                        updateSubgroupVisibility();
                    }
                });
                builder.show();
            }
        };
        groupEdit.setOnClickListener(groupClickListener);


        View.OnClickListener subgroupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no group chosen the click does nothing.
                if (selectedGroup != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.select_company_subgroup));
                    List<CharSequence> items = new ArrayList<>();
                    for (SedeSubgroup subgroup : selectedGroup.getSubgroups()) {
                        items.add(subgroup.getName());
                    }
                    builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedIndex) {
                            // The subgroups are read from selectedGroup at click time, in the same
                            // order their names were added to the dialog above.
                            SedeSubgroup selected = selectedGroup.getSubgroups().get(selectedIndex);
                            subgroupEdit.setText(selected.getName());
                            selectedSubgroup = selected;
                        }
                    });
                    builder.show();
                }
            }
        };
        subgroupEdit.setOnClickListener(subgroupClickListener);
    }


    /**
     * Offers camera, gallery or removal. The clicked option is matched by comparing its text with
     * the same string resources, so the order of the options array does not matter. Camera and
     * gallery results come back through the launchers into onCameraResult or onGalleryResult.
     */
    private void showImagePicker() {
        final CharSequence[] options = {getString(R.string.photo), getString(R.string.library), getString(R.string.delete_image)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.photo))) {
                    // Passes this fragment as the ImageResultListener, so onImageReady receives
                    // the capture URI, together with the current cameraImageUri.
                    ImagePicker.requestCameraImage(activity, EditProfileFragment.this, R.id.fragment_main_layout, "profile_user_ID", cameraLauncher, cameraImageUri);
                } else if (options[item].equals(getString(R.string.library))) {
                    ImagePicker.requestGalleryImage(activity, galleryLauncher);
                } else if (options[item].equals(getString(R.string.delete_image))) {
                    // Removal changes only the working copy and the view and makes no request,
                    // unlike a new image, which is uploaded at once.
                    imagePath = null;
                    userProfile.setImage("");
                    profileImageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.default_user));
                }
            }
        });
        builder.show();
    }


    /**
     * Validates the form and, if it is valid, copies the fields into userProfile and saves. Errors
     * are cleared up front so each submit shows only current problems, and every check still runs
     * after a failure so all errors show together.
     */
    private void submitForm() {
        emailLayout.setErrorEnabled(false);
        countryLayout.setErrorEnabled(false);
        provinceLayout.setErrorEnabled(false);
        localityLayout.setErrorEnabled(false);
        passwordRepeatLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        String email = emailEdit.getText().toString().trim();

        boolean valid = true;

        // An empty email also moves focus to the field, and the format check below runs as well.
        if (email.isEmpty()) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.err_msg_email));
            valid = false;
            focusView(emailEdit);
        } else {
            emailLayout.setErrorEnabled(false);
        }

        if (!DrawableUtils.isValidEmail(emailEdit.getText().toString())) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R.string.err_msg_invalid_email));
            valid = false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        // Check password change
        String password = passwordEdit.getText().toString();
        String passwordRepeat = passwordRepeatEdit.getText().toString();
        // When both password fields are empty the password is not being changed, so newPassword
        // keeps its current value; text in either field triggers the strength and match checks.
        if (!password.isEmpty() || !passwordRepeat.isEmpty()) {
            // A weak password shows its error on the repeat field.
            if (!DrawableUtils.isValidPassword(password)) {
                passwordRepeatLayout.setErrorEnabled(true);
                passwordRepeatLayout.setError(getString(R.string.err_msg_password_weak));
                valid = false;
            } else if (!password.equals(passwordRepeat)) {
                passwordLayout.setError(getString(R.string.passwords_not_match));
                valid = false;
            } else {
                // Reached only when the password passes isValidPassword and equals the repeat; a
                // rejected entry leaves the previous newPassword in place.
                newPassword = password;
                passwordRepeatLayout.setErrorEnabled(false);
                passwordLayout.setErrorEnabled(false);
            }
        }

        // Load fields
        if (valid) {
            // Fields are copied only after every check has passed, so an invalid form leaves
            // userProfile unchanged.
            userProfile.setFirstName(nameEdit.getText().toString());
            userProfile.setLastName(surnameEdit.getText().toString());
            userProfile.setEmail(email);
            // A null calendar means no date was loaded or picked, so the stored birthday is kept.
            if (birthdateCalendar != null) {
                userProfile.setBirthday(birthdateCalendar.getTimeInMillis());
            }
            // The spinner's first item is the prompt and its last, "Not specified", both save as
            // -1, the value that loads as "Not specified".
            int genderPosition = genderSpinner.getSelectedItemPosition();
            // Worked example: position 1 saves 0 and position 2 saves 1, while positions 0 and 3
            // both save -1.
            userProfile.setGender(genderPosition == 3 ? -1 : genderPosition - 1);

            // Without a network no save is attempted and the edits stay only in userProfile;
            // submitting again retries.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                saveProfile();
            } else {
                activity.showToast(getString(R.string.error_network));
            }
        }
    }

    /**
     * Handles the gallery result and acts only on RESULT_OK. The picked URI is copied to a cache
     * file named from the user uuid, and that path is kept in DataCache so onStart can show it
     * again. The upload then starts at once.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Uri selectedImageUri = result.getData().getData();
            try {
                AppLog.error(TAG, "AAAA selectedImageUri on resultPickImage: " + selectedImageUri);
                // If caching throws, the error is logged, the upload is skipped and imagePath
                // keeps its previous value.
                imagePath = ImagePicker.saveImageToCache(activity, profileImageView, selectedImageUri, "profile_user_ID" + userProfile.getUuid());
                DataCache.getInstance().name = imagePath;
                AppLog.debug(TAG, "selectedImageUrl: " + imagePath);
                uploadProfileImage();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Works like the gallery handler but reads the image from cameraImageUri, set earlier by
     * onImageReady, rather than from the result intent; a cancelled capture is only logged.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                imagePath = ImagePicker.saveImageToCache(activity, profileImageView, cameraImageUri, "profile_user_ID" + userProfile.getUuid());
                DataCache.getInstance().name = imagePath;
                AppLog.debug(TAG, "selectedImageUrl: " + imagePath);
                uploadProfileImage();
            } catch (Exception e) {
                AppLog.error(TAG, "Error save user camera image: " + e.getMessage());
                ErrorLogger.logException(e);
            }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            AppLog.debug(TAG, "RESULT_CANCELED: ");
        }
    }

    /**
     * Fetches the company groups and preselects the group and subgroup whose uuid matches the
     * session's subgroup. With no groups, or on error, the whole company section is hidden;
     * otherwise it is shown and the selectors are wired.
     */
    private void loadCompanies() {
        StartListener start = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return CompanyApi.getCompanyLocations();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                CompanyToRegister register = (CompanyToRegister) result.getValue();
                // A null or empty group list is handled like an error, so no selector is offered.
                if (register.getGroups() == null || register.getGroups().isEmpty()) {
                    companySeparatorLayout.setVisibility(View.GONE);
                    subgroupContainer.setVisibility(View.GONE);
                    groupContainer.setVisibility(View.GONE);
                } else {
                    groups = register.getGroups();
                    // Falls back to an empty string when the session has no subgroup.
                    String userCompanyUuid = CGApplication.getInstance().getSession().getSubgroup() != null ? CGApplication.getInstance().getSession().getSubgroup().getUuid() : "";
                    for (SedeGroup group : groups) {
                        if (group.getSubgroups() != null && !group.getSubgroups().isEmpty()) {
                            for (SedeSubgroup subgroup : group.getSubgroups()) {
                                if (subgroup.getUuid().equals(userCompanyUuid)) {
                                    selectedGroup = group;
                                    selectedSubgroup = subgroup;
                                    groupEdit.setText(group.getName());
                                    subgroupEdit.setText(subgroup.getName());
                                    // break leaves only this group's subgroup loop, while the
                                    // outer loop keeps scanning; if several subgroups matched, the
                                    // last one would win.
                                    break;
                                }
                            }
                        }
                    }
                    companySeparatorLayout.setVisibility(View.VISIBLE);
                    groupContainer.setVisibility(View.VISIBLE);
                    // Runs after the preselection so the subgroup row starts in the right state
                    // for the preselected group.
                    updateSubgroupVisibility();
                    // Wired on every successful load; setOnClickListener replaces any listener set
                    // by an earlier load.
                    setupCompanySelectors();
                }
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                companySeparatorLayout.setVisibility(View.GONE);
                subgroupContainer.setVisibility(View.GONE);
                groupContainer.setVisibility(View.GONE);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, source, listener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Reloads the user profile image.
     */
    public void reloadProfileImage() {
        // Refetches the user info with no loading indicator and, on success, shows the image of
        // the application's user; userProfile is never changed here.
        StartListener start = new StartListener() {
            @Override
            public void start() {

            }
        };

        ResultListener listener = new ResultListener() {

            @Override
            public void onSuccess(final Result result) {
                ImagePicker.showImage(activity, profileImageView, CGApplication.getInstance().getUser().getImage());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Result result) {

            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                Result result;
                try {
                    result = UserService.getUserInfo();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    // Errors are only logged, and onError does nothing, so a failed refresh leaves
                    // the avatar as it is.
                    result = new Result(-1, getString(R.string.ws_error_server));
                }
                return result;
            }
        };

        RequestTask task = new RequestTask(TAG, activity, start, source, listener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Called from every request's start and onFinished. Besides the activity's loading indicator,
     * it disables the name field, the Save button, the image area and the birthday picker while a
     * request runs.
     */
    public void setLoading(boolean loading) {
        activity.showLoading(loading);
        nameEdit.setEnabled(!loading);
        actionLayout.setEnabled(!loading);
        editLayout.setEnabled(!loading);
        birthdateLayout.setEnabled(!loading);
        birthdateEdit.setEnabled(!loading);
    }

    /**
     * Stores the URI the camera writes to, which onCameraResult reads the capture from.
     */
    @Override
    public void onImageReady(Uri imageUri) {
        cameraImageUri = imageUri;
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Color.parseColor throws if the configured primary color string is not a valid color.
        int primaryColor = Color.parseColor(CGApplication.getInstance().getAppConfig().getPrimaryColor());

        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);
        ViewStyler.tintLayoutBackgrounds(primaryColor, headerSeparator);

    }

    /**
     * Looks up every view from the inflated layout and registers the two result launchers.
     */
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.ly_edit);
        headerSeparator = (LinearLayout) rootView.findViewById(R.id.ly_header_separator);
        emailEdit = (EditText) rootView.findViewById(R.id.et_email);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        passwordRepeatEdit = (EditText) rootView.findViewById(R.id.et_password_repeat);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        surnameEdit = (EditText) rootView.findViewById(R.id.et_surname);
        birthdateEdit = (EditText) rootView.findViewById(R.id.et_birthdate);
        countryEdit = (EditText) rootView.findViewById(R.id.et_country);
        provinceEdit = (EditText) rootView.findViewById(R.id.et_province);
        localityEdit = (EditText) rootView.findViewById(R.id.et_locality);
        postalCodeEdit = (EditText) rootView.findViewById(R.id.et_postal_code);
        groupEdit = rootView.findViewById(R.id.et_group);
        subgroupEdit = rootView.findViewById(R.id.et_subgroup);
        emailLabel = (TextView) rootView.findViewById(R.id.lbl_email);
        changePasswordLabel = (TextView) rootView.findViewById(R.id.lbl_changepassword);
        nameLabel = (TextView) rootView.findViewById(R.id.lbl_name);
        surnameLabel = (TextView) rootView.findViewById(R.id.lbl_surname);
        birthdateLabel = (TextView) rootView.findViewById(R.id.lbl_birthdate);
        countryLabel = (TextView) rootView.findViewById(R.id.lbl_country);
        provinceLabel = (TextView) rootView.findViewById(R.id.lbl_province);
        localityLabel = (TextView) rootView.findViewById(R.id.lbl_locality);
        postalCodeLabel = (TextView) rootView.findViewById(R.id.lbl_postal_code);
        groupLabel = rootView.findViewById(R.id.lbl_group);
        subgroupLabel = rootView.findViewById(R.id.lbl_subgroup);
        companySeparatorLayout = rootView.findViewById(R.id.ly_separator_sedes);
        groupContainer = rootView.findViewById(R.id.ly_group);
        subgroupContainer = rootView.findViewById(R.id.ly_subgroup);
        genderSpinner = (Spinner) rootView.findViewById(R.id.spr_gender);
        actionLayout = (LinearLayout) rootView.findViewById(R.id.ly_action);
        actionLabel = (TextView) rootView.findViewById(R.id.lbl_action);
        // The Save text for the action button is set in code.
        actionLabel.setText(getResources().getString(R.string.save));
        unsubscribeLabel = rootView.findViewById(R.id.lbl_unsubscribe);
        unsubscribeLayout = (LinearLayout) rootView.findViewById(R.id.ly_unsubscribe);
        unsubscribeSaasLabel = rootView.findViewById(R.id.lbl_unsubscribe_saas);
        unsubscribeSaasLayout = (LinearLayout) rootView.findViewById(R.id.ly_unsubscribe_saas);
        profileImageView = (CircleImageView) rootView.findViewById(R.id.iv_profile_picture);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_email);
        TextInputLayout nameLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_name);
        birthdateLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_birthdate);
        countryLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_country);
        provinceLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_province);
        localityLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_locality);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_password);
        passwordRepeatLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_password_repeat);

        // Each launcher passes its result to its own handler.
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onGalleryResult(result)
        );
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onCameraResult(result)
        );
    }


    /**
     * Uses the bold face for labels and the regular face for inputs and buttons, loading both from
     * assets through TypefaceCache.
     */
    @Override
    public void initTypefaces() {
        super.initTypefaces();
        Typeface poppinsBoldFont = TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext());
        Typeface poppinsRegularFont = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext());

        // Text fields
        emailLabel.setTypeface(poppinsBoldFont);
        changePasswordLabel.setTypeface(poppinsBoldFont);
        nameLabel.setTypeface(poppinsBoldFont);
        surnameLabel.setTypeface(poppinsBoldFont);
        birthdateLabel.setTypeface(poppinsBoldFont);
        countryLabel.setTypeface(poppinsBoldFont);
        provinceLabel.setTypeface(poppinsBoldFont);
        localityLabel.setTypeface(poppinsBoldFont);
        postalCodeLabel.setTypeface(poppinsBoldFont);
        groupLabel.setTypeface(poppinsBoldFont);
        subgroupLabel.setTypeface(poppinsBoldFont);
        emailEdit.setTypeface(poppinsRegularFont);
        passwordEdit.setTypeface(poppinsRegularFont);
        passwordRepeatEdit.setTypeface(poppinsRegularFont);
        nameEdit.setTypeface(poppinsRegularFont);
        surnameEdit.setTypeface(poppinsRegularFont);
        birthdateEdit.setTypeface(poppinsRegularFont);
        countryEdit.setTypeface(poppinsRegularFont);
        provinceEdit.setTypeface(poppinsRegularFont);
        localityEdit.setTypeface(poppinsRegularFont);
        postalCodeEdit.setTypeface(poppinsRegularFont);
        groupEdit.setTypeface(poppinsRegularFont);
        subgroupEdit.setTypeface(poppinsRegularFont);

        actionLabel.setTypeface(poppinsRegularFont);
        unsubscribeLabel.setTypeface(poppinsRegularFont);
        unsubscribeSaasLabel.setTypeface(poppinsRegularFont);
    }

    /**
     * Fills the form from userProfile. Null or empty text values leave a field as inflated, and a
     * zero birthday counts as no birthday and clears birthdateCalendar.
     */
    @Override
    public void initData() {
        super.initData();

        if (userProfile != null) {
            // Load email
            if (userProfile.getEmail() != null && !userProfile.getEmail().isEmpty()) {
                emailEdit.setText(userProfile.getEmail());
            }
            // Load name
            if (userProfile.getFirstName() != null && !userProfile.getFirstName().isEmpty()) {
                nameEdit.setText(userProfile.getFirstName());
            }
            // Load surname
            if (userProfile.getLastName() != null && !userProfile.getLastName().isEmpty()) {
                surnameEdit.setText(userProfile.getLastName());
            }

            // Load birthday
            if (userProfile.getBirthday() != 0l) {
                // The calendar holds the stored timestamp so the picker opens on that date and an
                // unchanged submit saves it back.
                birthdateCalendar = Calendar.getInstance();
                birthdateCalendar.setTimeInMillis(userProfile.getBirthday());
                String formattedBirthday = NumberFormatter.formatDate(userProfile.getBirthday());
                birthdateEdit.setText(formattedBirthday);
            } else {
                birthdateCalendar = null;
            }

            // Load gender
            if (userProfile.getGender() != -1) {
                // Stored gender g maps to spinner position g + 1, capped at the adapter count; for
                // example, gender 0 selects position 1 and saves back as 0.
                int index = Math.min(userProfile.getGender() + 1, genderSpinner.getAdapter().getCount());
                genderSpinner.setSelection(index);
            } else {
                // A gender of -1 selects the Not specified item at position 3.
                genderSpinner.setSelection(3);
            }

            // Load postal code
            if (userProfile.getPostalCode() != null && !userProfile.getPostalCode().isEmpty()) {
                postalCodeEdit.setText(userProfile.getPostalCode());
            }

            // Load profile image
            AvatarLoader.loadDefaultUserImage(getContext(), profileImageView, userProfile.getImage());

        }

    }

    /**
     * Wires the Save button, the two unsubscribe routes, the image area and the birthday field.
     */
    @Override
    public void initListeners() {
        super.initListeners();

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        unsubscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The regular unsubscribe opens its own screen by a fragment type key, while the
                // SaaS route below asks for confirmation and then runs unsubscribeAccount here.
                FragmentNavigator.startFragmentActivity(
                        activity,
                        "FRAGMENT_TYPE_USER_UNSUBSCRIBE"
                );
            }
        });

        unsubscribeSaasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showConfirmation(getString(R.string.unsubscribe_saas_confirmation),
                        getString(R.string.unsubscribe_confirm_saas_btn),
                        new OnActionListener() {
                            @Override
                            public void onAction() {
                                unsubscribeAccount();
                            }
                        });
            }
        });

        // Tapping the image area opens the image source dialog.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });

        View.OnClickListener birthdateClickListener = new View.OnClickListener() {

            // Writes into birthdateCalendar, which onClick makes non-null before it opens the
            // dialog.
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // Update calendar with the new date.
                    birthdateCalendar.set(Calendar.YEAR, year);
                    // The month is zero-based, as in Calendar, which matches the value the picker
                    // was given.
                    birthdateCalendar.set(Calendar.MONTH, month);
                    birthdateCalendar.set(Calendar.DAY_OF_MONTH, day);
                    birthdateEdit.setText(NumberFormatter.formatDate(birthdateCalendar.getTimeInMillis()));
                }
            };

            @Override
            public void onClick(View view) {
                // Created on first use with today's date, so a user without a birthday sees the
                // picker open on the current day.
                if (birthdateCalendar == null) {
                    birthdateCalendar = Calendar.getInstance();
                }
                DatePickerDialog dialog = new DatePickerDialog(getContext(), dateSetListener, birthdateCalendar.get(Calendar.YEAR), birthdateCalendar.get(Calendar.MONTH),
                        birthdateCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        };

        // Both the layout and the text field open the picker, so a tap anywhere on the row works.
        birthdateLayout.setOnClickListener(birthdateClickListener);
        birthdateEdit.setOnClickListener(birthdateClickListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and the working state: userProfile is a new User built from the
        // application's user, and newPassword is read here so that only a later accepted change
        // replaces it.
        View v = inflater.inflate(R.layout.fragment_user_edit_profile, container, false);
        // Load user info
        userProfile = new User(CGApplication.getInstance().getUser());
        newPassword = PreferencesUtils.getString(getContext(), "ciclogreen_user_password");
        // Setup the view components
        setupViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on every start. It reloads the company list, shows any avatar path kept in DataCache
     * from an earlier pick, and logs the screen view.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadCompanies();

        String image = DataCache.getInstance().name;
        // imagePath is overwritten from DataCache here and may become null when nothing was
        // picked.
        imagePath = image;
        if (image != null && !image.isEmpty()) {
            ImagePicker.showImage(activity, profileImageView, imagePath);
        }

        CGApplication.getInstance().getAnalytics().logScreen("Profile_Edit");
    }
}
