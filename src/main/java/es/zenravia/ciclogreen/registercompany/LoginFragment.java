/*
 * Runs the company-side login screen as a fragment with two panels: a choice panel (register or
 * continue with email) and an email/password form. Login and password recovery validate the
 * fields, then wrap a service call in a RequestTask passed to AsyncTaskExecutor, whose start and
 * finish callbacks toggle setLoading. The city image fades away while the user works with the form
 * and fades back when the keyboard's back key is pressed or loading changes, with cityVisible
 * tracking its state. The host must implement SettingsListener, which onResume calls.
 */
package es.zenravia.ciclogreen.registercompany;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.AuthService;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.carpooling.actions.SessionNavigator;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.listeners.SettingsListener;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.widgets.BackAwareEditText;

public class LoginFragment extends BaseAppCompatFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private LinearLayout loginButton;
    private LinearLayout backLayout;
    private LinearLayout recoverPasswordButton;
    private LinearLayout passwordShowLayout;
    private TextView loginLabel;
    private TextView backLabel;
    private TextView recoverPasswordLabel;
    private LinearLayout registerButton;
    private LinearLayout goToLoginButton;
    private TextView registerLabel;
    private TextView goToLoginLabel;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private BackAwareEditText emailEditText;
    private BackAwareEditText passwordEditText;
    private ImageView passwordToggleIcon;
    private ImageView cityImage;
    private LinearLayout registerLoginLayout;
    private LinearLayout emailLoginLayout;
    /**
     * Assigned in onAttach from the host context; onResume relies on it being non-null.
     */
    protected SettingsListener topBarListener;


    /**
     * True means the city image has been faded out; starts false, so the image is shown at first.
     */
    private boolean cityVisible = false;
    /**
     * False means the password field is masked; flipped on every tap of the show-password control.
     */
    private boolean passwordVisible = false;

    /**
     * The view is made visible before the animation starts so the fade-in is actually drawn.
     */
    private void fadeIn(View view){
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.fade_in_scale_up));
    }

    /**
     * Keeps the view visible while it animates and hides it only when the animation finishes.
     */
    private void fadeOut(View view){
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE here rather than before startAnimation lets the fade-out play;
                // hiding at once would cut it off.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation animationFadeOut =  AnimationUtils.loadAnimation(activity, R.anim.fade_out_scale_down);
        animationFadeOut.setAnimationListener(al);
        view.startAnimation(animationFadeOut);
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Builds the three callbacks RequestTask needs: start shows loading, fetch calls AuthService,
     * and the listener reacts to the Result.
     */
    private void login(String email, String password) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return AuthService.login(email, password);
                } catch (final Exception e) {
                    // Any exception becomes a Result with code -1 and the server error text, so
                    // failures reach onError instead of escaping fetch.
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                AppLog.debug("ciclogreen" ,"Onlogincorrect: " + result);
                // Successful login hands control to SessionNavigator with no preselected company.
                SessionNavigator.selectCompanyAndStart(activity, null);
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                // Results with codes -27 or -24 return here without an error dialog; loading is
                // still cleared in onFinished.
                if(result.getCode() == -27 || result.getCode() == -24){
                    return;
                }
                activity.showError(result.getCode(),null);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, source, listener));
    }

    /**
     * Same pattern as login, calling UserService.recoverPassword with only the email.
     */
    private void recoverPassword(String email) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.recoverPassword(email);
                } catch (final Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                activity.showMessage(getResources().getString(R.string.recover_password_sent),new OnActionListener() {
                    @Override
                    public void onAction() {
                       // Loading is also cleared when the user acknowledges the message;
                       // setLoading only sets flags, so repeating it after onFinished gives the
                       // same state.
                       setLoading(false);
                    }
                });
            }

            @Override
            public void onFinished() {
                AppLog.debug("AAAA","actionFinally");
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                activity.showError(result.getCode(),null);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, source, listener));
    }

    /**
     * Both true and false disable or enable the email field and recovery and login controls,
     * restore the city image and hide the keyboard.
     */
    public void setLoading(boolean loading) {
        activity.showLoading(loading);
        emailEditText.setEnabled(!loading);
        recoverPasswordLabel.setEnabled(!loading);
        loginButton.setEnabled(!loading);
        goToLoginButton.setEnabled(!loading);
        recoverPasswordButton.setEnabled(!loading);
        setCityVisible(false);
        activity.hideKeyboard();
    }

    // Despite its name, passing true hides the city image and false shows it again
    public void setCityVisible(boolean visible){

        // The guard keeps repeated calls from restarting the animation. Example: with cityVisible
        // false, setCityVisible(true) fades the image out and sets the flag; a second true call
        // from the focus listener then does nothing.
        if(visible && !cityVisible){
            fadeOut(cityImage);
        }
        else if(!visible && cityVisible){
            fadeIn(cityImage);
        }

        cityVisible = visible;
    }

    @Override
    public void bindViews(View view) {
        // Every other init method and handler uses these fields, so this binding must happen
        // before they run; each id must exist in fragment_login with the cast type.
        loginButton = (LinearLayout) view.findViewById(R.id.btn_login);
        backLayout = (LinearLayout) view.findViewById(R.id.ly_back);
        recoverPasswordButton = (LinearLayout) view.findViewById(R.id.btn_recoverpassword);
        passwordShowLayout = (LinearLayout) view.findViewById(R.id.ly_password_show);
        loginLabel = (TextView) view.findViewById(R.id.lbl_login);
        backLabel = (TextView) view.findViewById(R.id.lbl_back);
        recoverPasswordLabel = (TextView) view.findViewById(R.id.lbl_recoverpassword);
        registerButton = (LinearLayout) view.findViewById(R.id.btn_register);
        goToLoginButton = (LinearLayout) view.findViewById(R.id.btn_go_to_login);
        registerLabel = (TextView) view.findViewById(R.id.lbl_register);
        goToLoginLabel = (TextView) view.findViewById(R.id.lbl_go_to_login);
        emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.input_layout_password);
        emailEditText = (BackAwareEditText) view.findViewById(R.id.et_email);
        passwordEditText = (BackAwareEditText) view.findViewById(R.id.et_password);
        passwordToggleIcon = (ImageView) view.findViewById(R.id.iv_password_show);
        cityImage = (ImageView) view.findViewById(R.id.iv_city);
        registerLoginLayout = (LinearLayout) view.findViewById(R.id.ly_register_login);
        emailLoginLayout = (LinearLayout) view.findViewById(R.id.ly_login_email);
    }

    @Override
    public void initTypefaces() {
        // Inputs and the recovery label use the regular face and the other button labels the bold
        // face, each loaded by asset path through TypefaceCache.
        emailEditText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",getContext()));
        passwordEditText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",getContext()));
        emailLayout.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",getContext()));
        passwordLayout.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",getContext()));

        loginLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",getContext()));
        backLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",getContext()));
        recoverPasswordLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF",getContext()));
        goToLoginLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",getContext()));
        registerLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf",getContext()));
    }

    @Override
    public void initData() {
        // Starts both fields empty whenever data is initialised.
        emailEditText.setText("");
        passwordEditText.setText("");
    }

    @Override
    public void initListeners() {
        goToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the choice panel to the email form; backLayout below reverses
                // this.
                emailLoginLayout.setVisibility(View.VISIBLE);
                registerLoginLayout.setVisibility(View.GONE);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailLoginLayout.setVisibility(View.GONE);
                registerLoginLayout.setVisibility(View.VISIBLE);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new LoginActivity with a fragment-type extra rather than swapping
                // fragments here.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE","FRAGMENT_TYPE_REGISTER_LIST");
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check runs even after an earlier one fails, so every failing field gets its
                // error on the same tap.
                boolean ok = true;
                if(emailEditText.getText().length() == 0) {
                    emailLayout.setError(getResources().getString(R.string.err_msg_email));
                    ok = false;
                } else {
                    emailLayout.setErrorEnabled(false);
                }
                if(!DrawableUtils.isValidEmail(emailEditText.getText().toString())){
                    emailLayout.setError(getResources().getString(R.string.err_msg_invalid_email));
                    ok = false;
                } else {
                    emailLayout.setErrorEnabled(false);
                }
                if(passwordEditText.getText().length() == 0) {
                    passwordLayout.setError(getResources().getString(R.string.err_msg_password));
                    ok = false;
                }else {
                    passwordLayout.setErrorEnabled(false);
                }

                // login only runs when none of the three checks cleared ok.
                if(ok) {
                    login(emailEditText.getText().toString(), passwordEditText.getText().toString());
                }
            }
        });

        // Tapping a field or its layout hides the city image to make room for the form.
        View.OnClickListener cityShowButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCityVisible(true);
            }
        };

        // Pressing back while editing brings the city image back.
        BackAwareEditText.BackPressedListener backButton = new BackAwareEditText.BackPressedListener() {
            @Override
            public void onBackPressed(BackAwareEditText listener) {setCityVisible(false);
            }
        };

        emailEditText.setOnClickListener(cityShowButton);
        emailLayout.setOnClickListener(cityShowButton);
        emailEditText.setBackPressedListener(backButton);
        // Gaining focus hides the image too; losing focus does not restore it.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    setCityVisible(true);
                }
            }
        });

        passwordEditText.setOnClickListener(cityShowButton);
        passwordLayout.setOnClickListener(cityShowButton);
        passwordEditText.setBackPressedListener(backButton);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    setCityVisible(true);
                }
            }
        });

        recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery needs only the email: empty or invalid addresses show an error and
                // stop, otherwise both field errors are cleared before the request.
                String email = emailEditText.getText().toString();
                if(email.isEmpty()) {
                    String msg = getResources().getString(R.string.err_msg_email);
                    emailLayout.setError(msg);
                } else if(!DrawableUtils.isValidEmail(emailEditText.getText().toString())){
                    String msg = getResources().getString(R.string.err_msg_invalid_email);
                    emailLayout.setError(msg);
                }
                else {
                    emailLayout.setErrorEnabled(false);
                    passwordLayout.setErrorEnabled(false);
                    recoverPassword(email);
                }
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action reuses the login button's validation and login path;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                    return true;
                }
                return false;
            }
        });

        passwordShowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation shows the text plainly; a new PasswordTransformationMethod
                // masks it again.
                passwordVisible = !passwordVisible;
                if(passwordVisible){
                    passwordToggleIcon.setImageResource(R.drawable.ic_eye_open);
                    passwordEditText.setTransformationMethod(null);
                }
                else {
                    passwordToggleIcon.setImageResource(R.drawable.ic_eye_close);
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without SettingsListener fails immediately instead of crashing later
        // in onResume.
        if (context instanceof SettingsListener) {
            topBarListener = (SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must be attached to ActivityLoginTopBarListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Both the activity and its action bar are checked, since either can be null at destroy
        // time.
        if(activity != null && activity.getSupportActionBar() != null){
            activity.getSupportActionBar().hide();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host on every resume to toggle its top bar off.
        topBarListener.onToggled(false);
    }
}
