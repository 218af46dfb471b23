/*
 * Collects an email for a company that requires a validated address, and either sends a validation
 * message or forwards the user to login or registration. The action button runs validateInput;
 * when the email passes both checks, checkEmailExists asks the server and passes the answer to
 * handleEmailCheck with fromCheck true. For an unknown user that handler calls
 * sendEmailValidation, whose answer comes back through handleEmailCheck with fromCheck false so
 * nothing is sent twice. Both outcomes switch the form into a check-your-email state. The email
 * field holds the trimmed text from the last validation, and it is used for the requests and the
 * navigation extras.
 */
package es.zenravia.ciclogreen.registercompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.AuthService;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.user.UserValidation;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.listeners.SettingsListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

public class CompanyValidationEmailFragment extends BaseAppCompatFragment {
    private static final String TAG = CompanyValidationEmailFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreateView; its uuid is sent with the validation request and it
     * travels with every navigation intent.
     */
    private CompanyToRegister company;
    /**
     * Set by validateInput to the trimmed field text; handleEmailCheck reads it for the resend and
     * the registration extras.
     */
    private String email;

    private ImageView logoView;
    private LinearLayout logoBackground;
    private TextInputLayout emailLayout;
    private EditText emailField;
    private LinearLayout actionLayout;
    private TextView actionLabel;
    private TextView backLabel;
    private LinearLayout backLayout;
    private TextView infoLabel;
    private TextView checkInfoLabel;
    private LinearLayout loginEmailLayout;
    private LinearLayout checkEmailLayout;

    protected SettingsListener topBarListener;

    public CompanyValidationEmailFragment() {

    }

    public static CompanyValidationEmailFragment newInstance(CompanyToRegister company) {
        CompanyValidationEmailFragment fragment = new CompanyValidationEmailFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("itemParaneter", company);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The soft keyboard mode is changed only when the view actually takes focus.
     */
    private void focusAndShowKeyboard(View view) {
        if ( view.requestFocus() ) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Both checks always run, and the second one's setErrorEnabled and setError calls decide the
     * final error display. isValid stays false once either check fails, and the server is called
     * only when both pass.
     */
    private void validateInput() {
        this.emailLayout.setErrorEnabled(false);

        email = emailField.getText().toString().trim();

        boolean isValid = true;

        if (email.isEmpty()) {
            isValid = false;
            this.emailLayout.setErrorEnabled(true);
            this.emailLayout.setError(getString(R.string.err_msg_email));

            // Only the empty case moves focus and opens the keyboard.
            focusAndShowKeyboard(emailField);
        } else {
            this.emailLayout.setErrorEnabled(false);
        }

        // Checks the trimmed email, the same value that gets sent.
        if (!DrawableUtils.isValidEmail(email)) {
            isValid = false;
            this.emailLayout.setErrorEnabled(true);
            this.emailLayout.setError(getResources().getString(R.string.err_msg_invalid_email));
        } else {
            this.emailLayout.setErrorEnabled(false);
        }

        if ( isValid )
            this.checkEmailExists(email);
    }

    /**
     * The start and onFinished callbacks are empty, so no loader is shown. A successful value is
     * cast to UserValidation, and a failure shows an error for the result code.
     */
    private void checkEmailExists(final String email) {

        StartListener start = new StartListener() {
            @Override
            public void start() {
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                Result result;

                try {
                    result = AuthService.checkEmail(email);
                }catch (Exception e) {
                    ErrorLogger.log(e);
                    // Any exception turns into code -1 with the server error text.
                    result = new Result(-1, getString(R.string.ws_error_server));
                }

                return result;
            }
        };

        ResultListener result = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.i("ciclogreen", "OnCheckEmail: ");

                UserValidation userValidation = (UserValidation) result.getValue();
                // true marks this as the initial check, which allows handleEmailCheck to send the
                // validation email.
                handleEmailCheck(userValidation, true);
            }

            @Override
            public void onError(Result result) {
                // Shows an error for the result code, for example -1 for the exception caught
                // above.
                activity.showError(result.getCode(), null);
            }

            @Override
            public void onFinished() {
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, this.activity, start, source, result));
    }

    /**
     * Sends the email together with the company uuid; the reply goes through the same handler as
     * the existence check.
     */
    private void sendEmailValidation(final String email) {

        StartListener start = new StartListener() {
            @Override
            public void start() {

            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                Result result;

                try {
                    result = AuthService.validateEmail(email, company.getUuid());
                }catch (Exception e) {
                    ErrorLogger.log(e);
                    result = new Result(-1, getString(R.string.ws_error_server));
                }

                return result;
            }
        };

        ResultListener result = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.i("ciclogreen", "OnvalidationEmail: ");

                UserValidation userValidation = (UserValidation) result.getValue();
                // false stops handleEmailCheck from sending again, which would otherwise repeat
                // the request on every reply.
                handleEmailCheck(userValidation, false);
            }

            @Override
            public void onError(Result result) {
                activity.showError(result.getCode(), null);
            }

            @Override
            public void onFinished() {

            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, this.activity, start, source, result));
    }

    /**
     * With a style, both the background and text colors are parsed; either unparseable string
     * makes Color.parseColor throw. Without a style, the tint is cleared and the plain logo is
     * loaded.
     */
    @Override
    public void applyStyles() {
        super.applyStyles();
        if (this.company.getStyle() != null) {
            Style style = this.company.getStyle();
            int colorBackground = Color.parseColor(style.getColorBackground());
            int colorText = Color.parseColor(style.getColorText());
            ViewStyler.tintLayoutBackgrounds(colorBackground, logoBackground);
            ViewStyler.tintLayoutBackgrounds(colorBackground, actionLayout);
            ViewStyler.tintTexts(colorText, actionLabel);

            ImageLoader.loadDefaultCompanyImage(activity, logoView, this.company.getStyle().getBanner());
        } else {
            logoBackground.getBackground().setColorFilter(null);
            ImageLoader.loadDefaultCompanyImage(activity, logoView, this.company.getLogo());

        }
    }

    @Override
    public void bindViews(View view) {
        logoView = (ImageView) view.findViewById(R.id.iv_logo);
        logoBackground = (LinearLayout) view.findViewById(R.id.bg_logo);
        emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        emailField = (EditText) view.findViewById(R.id.et_email);
        actionLayout = (LinearLayout) view.findViewById(R.id.ly_action);
        actionLabel = (TextView) view.findViewById(R.id.lbl_action);
        // Initial action text; handleEmailCheck replaces it once the form enters the check-email
        // state.
        actionLabel.setText(getResources().getString(R.string.validate_email));
        backLabel = (TextView) view.findViewById(R.id.lbl_back);
        backLayout = (LinearLayout) view.findViewById(R.id.ly_back);
        infoLabel = (TextView) view.findViewById(R.id.tv_info);
        checkInfoLabel = (TextView) view.findViewById(R.id.tv_info_check);
        loginEmailLayout = (LinearLayout) view.findViewById(R.id.ly_login_email);
        checkEmailLayout = (LinearLayout) view.findViewById(R.id.ly_check_email);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initTypefaces() {
        emailField.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        backLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        infoLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        checkInfoLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    @Override
    public void initListeners() {
        // Every press validates the field again and repeats the server check.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInput();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back behaves exactly like the system back action.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_company_with_validation_email, container, false);

        // getArguments must be non-null; a missing company finishes the activity and skips
        // setupViews, so no listeners are attached.
        this.company = getArguments().getParcelable("itemParaneter");
        if (this.company == null) {
            this.activity.finish();
            return view;
        }

        this.setupViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement SettingsListener, or attaching throws.
        if (!(context instanceof SettingsListener))
            throw new RuntimeException(context.toString() + " must be attached to ActivityLoginTopBarListener");

        topBarListener = (SettingsListener)context;
    }

    @Override
    public void onDestroy() {
        if ( this.activity != null && this.activity.getSupportActionBar() != null)
            this.activity.getSupportActionBar().hide();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the top bar while this screen is showing.
        topBarListener.onToggled(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        CGApplication.getInstance().getAnalytics().trackScreen("Company_RegisterValidacionEmail");
    }

    /**
     * validation must not be null. An existing, validated user gets a dialog that then opens login
     * with an empty fragment type. An existing, unvalidated user goes straight to registration
     * with the company and email. Any other result switches the form to the check-email state, and
     * sends a validation message first when fromCheck is true.
     */
    void handleEmailCheck(UserValidation validation, boolean fromCheck) {

        if (validation.isUserExists()) {
            if (validation.isEmailValidated()) {
                activity.showDialog(getResources().getString(R.string.ws_error_user_exists), new OnActionListener() {
                    @Override
                    public void onAction() {
                        Intent intent = FragmentNavigator.createLoginIntent(activity, "");
                        startActivity(intent);
                    }
                });
            }
            else {
                Intent intent = FragmentNavigator.createLoginIntent(activity, "FRAGMENT_TYPE_COMPANY_REGISTER");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", company);
                intent.putExtra("email", email);
                startActivity( intent );
            }
        } else {
            if (fromCheck) {

                // The check layout is visible only after an earlier round switched the form, so
                // the reminder appears only on repeat presses. Example: the first press sends
                // silently, and a second press shows the message and sends again.
                if (checkEmailLayout.getVisibility() == View.VISIBLE) {
                    activity.showMessage(getResources().getString(R.string.check_email_again_please), null);
                }

                sendEmailValidation(email);
            }


            // This runs for both fromCheck values, so both the check reply and the send reply
            // leave the form in the same state.
            loginEmailLayout.setVisibility(View.GONE);
            checkEmailLayout.setVisibility(View.VISIBLE);
            actionLabel.setText(getResources().getString(R.string.already_validate_email));
        }
    }
}
