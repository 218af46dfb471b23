/*
 * Runs the second step of a company sign-up form: it collects name, surname, email, password, an
 * optional group and subgroup, and a company code, checks them, and sends a registration request
 * through RequestTask. The company and an optional email arrive as arguments built by newInstance
 * and read in onCreateView; if the company is null, the host activity is finished instead of
 * building the form. Click listeners and bindViews write the shared state: the selected group and
 * subgroup, the three consent flags and emailLocked. submitRegistration and registerAccount read
 * that state. A non-empty prefilled email locks the email field, hides the code row and sends the
 * request to registerWithCompany instead of register.
 */
package es.zenravia.ciclogreen.registercompany;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.SessionNavigator;
import es.zenravia.ciclogreen.api.AuthService;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.AvatarLoader;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.model.company.SedeGroup;
import es.zenravia.ciclogreen.model.company.SedeSubgroup;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.listeners.SettingsListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RegisterCompanyFragment2 extends BaseAppCompatFragment {

    /**
     * Passed as the tag of the RequestTask built in registerAccount.
     */
    private static final String TAG = RegisterCompanyFragment2.class.getSimpleName();

    //Listeners
    protected SettingsListener listener;


    //Components
    private ImageView logoView;
    private EditText nameField;
    private EditText surnameField;
    private EditText emailField;
    private EditText passwordField;
    private EditText birthdateField;
    private EditText groupField;
    private EditText subgroupField;
    private EditText codeField;
    private LinearLayout groupContainer;
    private LinearLayout subgroupContainer;
    private LinearLayout logoContainer;
    private LinearLayout actionContainer;
    private LinearLayout backContainer;
    private LinearLayout privacyCheckLayout;
    private LinearLayout termsCheckLayout;
    private LinearLayout newsletterCheckLayout;
    private LinearLayout passwordToggleLayout;
    private LinearLayout codeContainer;
    private ImageView privacyCheckIcon;
    private ImageView termsCheckIcon;
    private ImageView newsletterCheckIcon;
    private TextInputLayout nameLayout;
    private TextInputLayout surnameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout birthdateLayout;
    private TextInputLayout groupLayout;
    private TextInputLayout subgroupLayout;
    private TextInputLayout codeLayout;
    private TextView privacyPolicyLabel;
    private TextView termsLabel;
    private TextView newsletterLabel;
    private TextView actionLabel;
    private TextView backLabel;
    private ImageView passwordToggleIcon;

    //Params
    private Calendar calendar;
    /**
     * Null means no group is chosen yet. It is set by updateGroupVisibility when the company has
     * exactly one group, or by the group picker dialog.
     */
    private SedeGroup selectedGroup;
    /**
     * Only its UUID is sent, and null sends an empty string. It is reset to null whenever a
     * different group is picked, because the old subgroup belongs to the previous group.
     */
    private SedeSubgroup selectedSubgroup;
    /**
     * Read from the "itemParaneter" argument in onCreateView. The setup methods dereference it
     * without a null check; they depend on onCreateView building the views only when it is
     * non-null.
     */
    private CompanyToRegister companyInfo;
    /**
     * Empty means the user types the email and must give a company code. It also stays empty when
     * the argument is missing, because onCreateView reads it with an empty default.
     */
    private String prefilledEmail = "";
    /**
     * Becomes true only in bindViews, when a prefilled email was supplied. registerAccount uses it
     * to pick the endpoint.
     */
    private boolean emailLocked = false;
    /**
     * Starts false, matching a masked password; the eye row flips it.
     */
    private boolean passwordVisible = false;
    /**
     * All three consent flags start false and are flipped by their rows. Privacy and terms must
     * both be true before submitting, while the newsletter flag is only forwarded to the request.
     */
    boolean newsletterAccepted = false;
    boolean privacyAccepted = false;
    boolean termsAccepted = false;


    /**
     * Shows or hides the group and subgroup rows and auto-selects sole options. For example, one
     * group with two subgroups hides the group row, selects that group and shows the subgroup row.
     * Zero groups hides both rows. Several groups with none chosen hides the subgroup row until a
     * group is picked.
     */
    private void updateGroupVisibility(){

        if (companyInfo.getGroups().isEmpty()){
            groupContainer.setVisibility(View.GONE);
            subgroupContainer.setVisibility(View.GONE);
        } else {

            if (companyInfo.getGroups().size() == 1){
                groupContainer.setVisibility(View.GONE);
                // Auto-selecting the only group lets the group check in submitRegistration pass
                // even though its field is hidden.
                selectedGroup = companyInfo.getGroups().get(0);
            } else {
                groupContainer.setVisibility(View.VISIBLE);
            }

            // A single subgroup is auto-selected and its row hidden. The same rule applies after a
            // group is picked in the dialog, because the dialog calls this method again.
            if (selectedGroup != null && selectedGroup.getSubgroups().size() == 1){
                selectedSubgroup = selectedGroup.getSubgroups().get(0);
                subgroupContainer.setVisibility(View.GONE);
            } else {
                // Reached when no group is chosen or the group has zero or at least two subgroups.
                // The row shows only in the last case.
                subgroupContainer.setVisibility((selectedGroup != null && !selectedGroup.getSubgroups().isEmpty()) ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Android recreates fragments through this no-argument constructor, so all input must travel
     * in the arguments Bundle set by newInstance.
     */
    public RegisterCompanyFragment2() {
        // Required empty public constructor
    }

    /**
     * The keys "itemParaneter" and "email" must match the ones read in onCreateView; the company
     * goes in as a Parcelable.
     */
    public static RegisterCompanyFragment2 newInstance(CompanyToRegister company, String email) {
        RegisterCompanyFragment2 fragment = new RegisterCompanyFragment2();

        Bundle args = new Bundle();
        args.putParcelable("itemParaneter", company);
        args.putString("email", email);
        fragment.setArguments(args);

        return fragment;
    }



    /**
     * RequestFocus to affected EditText
     * Open keyboard
     * @param view EditText affected
     */
    private void focusView(View view) {
        // requestFocus returns false when the view cannot take focus, and then the keyboard is
        // left alone. Otherwise the window is asked to keep the soft keyboard visible.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs every field check with no early return, so all errors show at once, and clears
     * fieldsDataOK on any failure. The focus ends on the last failing field that calls focusView.
     * Only then are privacy consent, terms consent and network availability checked, in that
     * order, each showing one message. Name and surname are not checked.
     */
    private void submitRegistration(){

        boolean fieldsDataOK = true;

        // Clears errors left from an earlier tap before the checks. Group and subgroup errors are
        // cleared in their own else branches.
        nameLayout.setErrorEnabled(false);
        surnameLayout.setErrorEnabled(false);
        birthdateLayout.setErrorEnabled(false);
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        codeLayout.setErrorEnabled(false);


        // The trimmed value is used both for the emptiness check and for the request.
        String email = emailField.getText().toString().trim();
        if (email.isEmpty()) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.err_msg_email));
            focusView(emailField);
            fieldsDataOK = false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        // Validación de formato de email
        if (!DrawableUtils.isValidEmail(emailField.getText().toString())) {
            // This check also runs on an empty or untrimmed value, and its message replaces the
            // one set above on the same layout when both fail.
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R.string.err_msg_invalid_email));
            fieldsDataOK = false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        // The password is not trimmed. An empty value gets the missing-password message; otherwise
        // DrawableUtils.isStrongPassword decides whether it is accepted.
        String password = passwordField.getText().toString();
        // An empty password is reported as missing and blocks submission.
        if (!password.isEmpty()) {
            // Validación de password
            if (!DrawableUtils.isStrongPassword(password)) {
                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(getString(R.string.err_msg_password_weak));
                fieldsDataOK = false;
            } else {
                passwordLayout.setErrorEnabled(false);
            }
        } else {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.err_msg_password));
            fieldsDataOK = false;
        }

        // A group is required only when the company lists any. With exactly one group,
        // updateGroupVisibility has already selected it.
        if (!companyInfo.getGroups().isEmpty() && selectedGroup == null){
            groupLayout.setErrorEnabled(true);
            groupLayout.setError(getString(R.string.err_msg_company_group_empty));
            focusView(groupField);
            fieldsDataOK = false;
        } else {
            groupLayout.setErrorEnabled(false);
        }

        // A subgroup is required only when the chosen group has at least one. A sole subgroup is
        // auto-selected, so this fails only when there are two or more.
        if (selectedGroup != null && !selectedGroup.getSubgroups().isEmpty() && selectedSubgroup == null){
            subgroupLayout.setErrorEnabled(true);
            subgroupLayout.setError(getString(R.string.err_msg_company_subgroup_empty));
            focusView(subgroupField);
            fieldsDataOK = false;
        } else {
            subgroupLayout.setErrorEnabled(false);
        }

        // The code stays an empty string when an email was prefilled, because bindViews hides its
        // row. Otherwise it must be non-empty, and it is sent without trimming.
        String code = "";
        if (prefilledEmail.isEmpty()){
            code = codeField.getText().toString();
            if (code.isEmpty()){
                codeLayout.setErrorEnabled(true);
                codeLayout.setError(getString(R.string.err_msg_company_code_empty));
                focusView(codeField);
                fieldsDataOK = false;
            } else {
                codeLayout.setErrorEnabled(false);
            }
        }

        // Consent and network are checked only after every field check has passed.
        if (fieldsDataOK){
            if (privacyAccepted){
                if (termsAccepted){
                    // Name and surname are trimmed here, and the birthdate argument is given as an
                    // empty string.
                    if (NetworkUtils.isNetworkAvailable(getContext()))
                        registerAccount(nameField.getText().toString().trim(), surnameField.getText().toString().trim(), "", email, password, code, newsletterAccepted);
                    else {
                        activity.showMessage(getString(R.string.error_network));
                    }
                } else {
                    activity.showMessage(getString(R.string.err_legal_data));
                }
            } else{
                activity.showMessage(getString(R.string.err_legal));
            }
        }
    }

    /**
     * Wires three callbacks into a RequestTask and hands it to AsyncTaskExecutor. fetch makes the
     * AuthService call and returns a Result, and the ResultListener reacts to its success or
     * error.
     */
    private void registerAccount(final String name, final String surname, final String birthdate, final String email, final String password, final String code, final boolean newsletterAccepted){


        // Nothing is done when the request starts.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {

                // Any exception is logged and turned into a Result with code -1 and the
                // server-error text, so fetch returns a Result instead of throwing.
                Result r = null;
                try {

                    // emailLocked picks registerWithCompany or register; both get the same
                    // arguments. The invitation code comes from the "ciclogreen_invitation_code"
                    // preference, defaulting to an empty string.
                    r = (emailLocked)?
                            AuthService.registerWithCompany(name, surname, email, password, (selectedSubgroup == null)? "" : selectedSubgroup.getUuid(), code, birthdate, newsletterAccepted, PreferencesUtils.getString(getActivity(), "ciclogreen_invitation_code", "")):
                            AuthService.register(name, surname, email, password, (selectedSubgroup == null)? "" : selectedSubgroup.getUuid(), code, birthdate, newsletterAccepted, PreferencesUtils.getString(getActivity(), "ciclogreen_invitation_code", ""));

                } catch (Exception e1) {
                    ErrorLogger.log(e1);
                    r = new Result(-1, getString(R.string.ws_error_server));
                }
                return r;
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {

                AppLog.Logger.debug("ciclogreen", "Onregistercorrect: ");

                // On success, control passes to SessionNavigator with this activity and a null
                // second argument.
                SessionNavigator.selectCompanyAndStart(activity, null);
            }

            @Override
            public void onError(Result result) {
                // -3: invalid validation code
                if (result.getCode() == -3){
                    activity.showMessage(getResources().getString(R.string.err_validation_code));
                } else {
                    activity.showError(result.getCode(), null);
                }
            }

            @Override
            public void onFinished() {

            }
        };

        // The activity is passed in along with the start listener, the request and the callback.
        RequestTask task = new RequestTask(TAG, activity,  startListener, request, callback);

        AsyncTaskExecutor.execute(task);
    }



    /**
     * Swaps the on or off box icon. When the company has a style, the icon is tinted with its
     * background colour. Color.parseColor throws IllegalArgumentException for a colour string it
     * cannot parse.
     */
    private void updateCheckbox(boolean status, ImageView target){

        if (status)
            target.setImageResource(R.drawable.ic_check_box_on);
        else
            target.setImageResource(R.drawable.ic_check_box_off);

        if (companyInfo.getStyle() != null){
            ViewStyler.tintImages(Color.parseColor(companyInfo.getStyle().getColorBackground()), target);
        }
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        if (companyInfo.getStyle() != null) {
            Style style = companyInfo.getStyle();

            int bgColor = Color.parseColor(style.getColorBackground());
            int textColor = Color.parseColor(style.getColorText());

            // Se asignan los colores correspondientes a los layouts
            ViewStyler.tintLayoutBackgrounds(bgColor, logoContainer);
            ViewStyler.tintLayoutBackgrounds(bgColor, actionContainer);
            ViewStyler.tintTexts(textColor, actionLabel);
            AvatarLoader.ImageLoader.loadDefaultCompanyImage(activity, logoView, companyInfo.getStyle().getBanner());

        } else {
            // Removes any colour filter from the logo container's background drawable.
            logoContainer.getBackground().setColorFilter(null);
            AvatarLoader.ImageLoader.loadDefaultCompanyImage(activity, logoView, companyInfo.getLogo());

        }
    }

    @Override
    public void bindViews(View rootView) {

        logoView = rootView.findViewById(R.id.iv_logo);
        logoContainer = rootView.findViewById(R.id.bg_logo);
        nameLayout = rootView.findViewById(R.id.input_layout_name);
        surnameLayout = rootView.findViewById(R.id.input_layout_surname);
        emailLayout = rootView.findViewById(R.id.input_layout_email);
        passwordLayout = rootView.findViewById(R.id.input_layout_password);
        birthdateLayout = rootView.findViewById(R.id.input_layout_birthdate);
        codeLayout = rootView.findViewById(R.id.input_layout_code);
        groupLayout = rootView.findViewById(R.id.input_layout_group);
        subgroupLayout = rootView.findViewById(R.id.input_layout_subgroup);

        nameField = rootView.findViewById(R.id.et_name);
        surnameField = rootView.findViewById(R.id.et_surname);
        emailField = rootView.findViewById(R.id.et_email);
        passwordField = rootView.findViewById(R.id.et_password);
        birthdateField = rootView.findViewById(R.id.et_birthdate);
        groupField = rootView.findViewById(R.id.et_group);
        subgroupField = rootView.findViewById(R.id.et_subgroup);
        codeField = rootView.findViewById(R.id.et_code);
        groupContainer = rootView.findViewById(R.id.ly_group);
        subgroupContainer = rootView.findViewById(R.id.ly_subgroup);

        actionContainer = rootView.findViewById(R.id.ly_action);
        actionLabel = rootView.findViewById(R.id.lbl_action);
        // The action label's text is set to the register string here.
        actionLabel.setText(getResources().getString(R.string.register));

        backLabel = rootView.findViewById(R.id.lbl_back);
        backContainer = rootView.findViewById(R.id.ly_back);

        privacyPolicyLabel = rootView.findViewById(R.id.tv_check_privacypolicy);
        termsLabel = rootView.findViewById(R.id.tv_check_termsofuse);
        newsletterLabel = rootView.findViewById(R.id.tv_check_newsletter);

        privacyCheckIcon  = rootView.findViewById(R.id.iv_check_privacypolicy);
        termsCheckIcon = rootView.findViewById(R.id.iv_check_termsofuse);
        newsletterCheckIcon = rootView.findViewById(R.id.iv_check_newsletter);

        privacyCheckLayout = rootView.findViewById(R.id.ly_check_privacypolicy);
        termsCheckLayout = rootView.findViewById(R.id.ly_check_termsofuse);
        newsletterCheckLayout = rootView.findViewById(R.id.ly_check_newsletter);

        passwordToggleIcon = rootView.findViewById(R.id.iv_password_show);
        passwordToggleLayout = rootView.findViewById(R.id.ly_password_show);
        codeContainer = rootView.findViewById(R.id.ly_code);

        // A prefilled email is shown read-only, and the code row is hidden, which also makes
        // submitRegistration skip the code check.
        if (!prefilledEmail.isEmpty()){
            emailField.setEnabled(false);
            emailField.setText(prefilledEmail);
            emailLocked = true;
            codeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTypefaces() {
        nameField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        surnameField .setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        emailField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        passwordField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        birthdateField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        groupField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        subgroupField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        codeField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        backLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        termsLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        newsletterLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        // Checkboxs privacity policy html
        String privacityText = this.activity.getApplicationContext().getString(R.string.legal_check_privacy_policy);
        // Every occurrence of that literal colour string in the HTML is replaced with the
        // company's background colour. replaceAll treats it as a regex, but it contains no special
        // characters.
        if (companyInfo.getStyle() != null)
            privacityText = privacityText.replaceAll("#65BF5C", companyInfo.getStyle().getColorBackground());

        // LinkMovementMethod makes the links inside the HTML text respond to taps.
        FontUtils.HtmlText.setHtmlText(privacyPolicyLabel, privacityText);
        privacyPolicyLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initData() {


        updateCheckbox(privacyAccepted, privacyCheckIcon);
        updateCheckbox(termsAccepted, termsCheckIcon);
        updateCheckbox(newsletterAccepted, newsletterCheckIcon);
        updateGroupVisibility();
    }

    @Override
    public void initListeners() {

        // Botón de acción
        actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        // Botón de vuelta
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // One listener serves both the birthdate layout and its field. The calendar is created
        // with the current date on the first tap and then reused, so the dialog reopens on the
        // last picked date.
        View.OnClickListener fetchDate = new View.OnClickListener() {

            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Calendar and DatePicker both count months from zero, so monthOfYear is
                    // stored unchanged. The field shows the result of NumberFormatter.formatDate
                    // on the calendar's millis.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    birthdateField.setText(NumberFormatter.formatDate(calendar.getTimeInMillis()));
                }
            };

            @Override
            public void onClick(View v) {

                // Se instancia el calendario si es necesario
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }

                // Se muestra el diálogo de selección de fecha
                new DatePickerDialog(getContext(), onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        };

        birthdateLayout.setOnClickListener(fetchDate);
        birthdateField.setOnClickListener(fetchDate);

        privacyCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then redraws the icon from it.
                privacyAccepted = !privacyAccepted;
                updateCheckbox(privacyAccepted, privacyCheckIcon);
            }
        });

        termsCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsAccepted = !termsAccepted;
                updateCheckbox(termsAccepted, termsCheckIcon);
            }
        });

        newsletterCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsletterAccepted = !newsletterAccepted;
                updateCheckbox(newsletterAccepted, newsletterCheckIcon);
            }
        });

        // With no groups, both rows are hidden by updateGroupVisibility and no picker is needed.
        if (companyInfo.getGroups() != null && !companyInfo.getGroups().isEmpty()){

            View.OnClickListener groupListener = new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // Names are listed in getGroups() order, so the tapped index selects the
                    // matching group directly.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.select_company_group));
                    List<String> values = new ArrayList<>();

                    for (SedeGroup group : companyInfo.getGroups()){
                        values.add(group.getName());
                    }

                    builder.setItems(values.toArray(new CharSequence[values.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SedeGroup selected = companyInfo.getGroups().get(which);

                            groupField.setText(selected.getName());
                            // Picking a group clears the subgroup text and selection.
                            // updateGroupVisibility may then auto-select a sole subgroup, which
                            // stays hidden with an empty field, or show the subgroup row.
                            selectedGroup = selected;
                            subgroupField.setText("");
                            selectedSubgroup = null;

                            updateGroupVisibility();
                        }
                    });

                    builder.show();
                }
            };

            groupField.setOnClickListener(groupListener);
            groupContainer.setOnClickListener(groupListener);

            View.OnClickListener subgroupListener = new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // Tapping the subgroup row before a group is chosen does nothing.
                    if (selectedGroup != null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(R.string.select_company_subgroup));
                        List<String> values = new ArrayList<>();

                        for (SedeSubgroup subgroup : selectedGroup.getSubgroups()){
                            values.add(subgroup.getName());
                        }

                        builder.setItems(values.toArray(new CharSequence[values.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The tapped index maps straight into the chosen group's
                                // subgroups, in the order they were listed.
                                SedeSubgroup selected = selectedGroup.getSubgroups().get(which);
                                subgroupField.setText(selected.getName());
                                selectedSubgroup = selected;
                            }
                        });

                        builder.show();
                    }
                }
            };

            subgroupField.setOnClickListener(subgroupListener);
            subgroupContainer.setOnClickListener(subgroupListener);
        }

        passwordToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null transformation shows the password as plain text, and a new
                // PasswordTransformationMethod masks it again.
                passwordVisible = !passwordVisible;

                if (passwordVisible){
                    passwordToggleIcon.setImageResource(R.drawable.ic_eye_open);
                    passwordField.setTransformationMethod(null);
                } else {
                    passwordToggleIcon.setImageResource(R.drawable.ic_eye_close);
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SettingsListener) {
            this.listener = (SettingsListener) context;
        } else
            throw new RuntimeException(context.toString()
                    + " must be attached to ActivityLoginTopBarListener");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments are read after inflating. If companyInfo is null, the activity is finished
        // and the inflated view is returned without any setup.
        View view = inflater.inflate(R.layout.fragment_register_company, container, false);
        companyInfo = getArguments().getParcelable("itemParaneter");
        prefilledEmail = getArguments().getString("email", "");

        if (companyInfo != null){
            setupViews(view);
        } else {
            activity.finish();
        }

        return view;
    }

    @Override
    public void onDestroy() {

        // Hides the host's action bar when the fragment is destroyed, if the activity and its
        // action bar exist.
        if(activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().hide();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls onToggled(false) on the host on every resume.
        listener.onToggled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records the "Company_Register" screen with the app tracker each time the fragment
        // starts.
        CGApplication.getInstance().getTracker().trackScreen("Company_Register");
    }
}
