/*
 * Shows a company sign-in form styled with the company's colours and logo or banner. It collects
 * an email, a password, a company code, a group and subgroup of the company, and privacy, terms
 * and newsletter checkboxes. onCreateView reads the CompanyToRegister and an optional preset email
 * from the arguments, then setupViews runs the overridden hooks, which bind the views, set fonts,
 * sync the checkbox icons and group visibility, and wire the click listeners. The selected group
 * and subgroup are shared between the picker dialogs, updateVisibility and validateAndSubmit. A
 * valid submit sends AuthService.loginInCompany on a RequestTask, and on success SessionNavigator
 * takes over.
 */
package es.zenravia.ciclogreen.registercompany;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.SessionNavigator;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.model.company.SedeGroup;
import es.zenravia.ciclogreen.model.company.SedeSubgroup;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.api.AuthService;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.dialogs.TermsOfUseDialog;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.listeners.SettingsListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.List;

public class RegisterCompanyFragment extends BaseAppCompatFragment {
	private static final String TAG = RegisterCompanyFragment.class.getSimpleName();

	/**
	 * Assigned in onAttach, which throws if the host is not a SettingsListener, so onResume can
	 * use it without a null check.
	 */
	protected SettingsListener topBarListener;
	private ImageView passwordToggle;
	private LinearLayout passwordToggleLayout;
	private TextInputLayout emailLayout;
	private TextInputLayout passwordLayout;
	private TextInputLayout codeInputLayout;
	private TextInputLayout groupLayout;
    private TextInputLayout subgroupLayout;

	private ImageView logoImage;
	private LinearLayout logoBackground;
	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText groupEdit;
	private EditText subgroupEdit;
	private EditText codeEdit;

    private LinearLayout groupContainer;
    private LinearLayout subgroupContainer;

	private LinearLayout actionLayout;
	private TextView actionLabel;
	private LinearLayout backLayout;
	private TextView backLabel;

	private TextView privacyPolicyText;
	private TextView termsText;
	private TextView newsletterText;
	private ImageView privacyCheck;
	private ImageView termsCheck;
	private ImageView newsletterCheck;

	private LinearLayout privacyLayout;
	private LinearLayout termsLayout;
	private LinearLayout newsletterLayout;
    private LinearLayout codeContainer;

    /**
     * Stays "" when no email was preset; a non-empty value locks and pre-fills the email field,
     * hides the code field and makes the code optional.
     */
    private String presetEmail;

	private boolean passwordVisible;

	/**
	 * These flags mirror the checkbox icons; only privacy and terms gate submission.
	 */
	boolean newsletterChecked;
	boolean privacyChecked;
	boolean termsChecked;

    private CompanyToRegister companyData;

    /**
     * Set either by the picker dialogs or automatically by updateVisibility when only one choice
     * exists; the subgroup's uuid is sent, or "" when none is selected.
     */
    private SedeGroup selectedGroup;
    private SedeSubgroup selectedSubgroup;

	public RegisterCompanyFragment(){
		this.presetEmail = "";
		passwordVisible = false;
		newsletterChecked = false;
		privacyChecked = false;
		termsChecked = false;
	}

    /**
     * No groups hides both pickers; exactly one group hides its picker and selects it; more than
     * one shows the picker. A selected group with exactly one subgroup gets it auto-selected and
     * hidden; otherwise the subgroup picker shows only if the selected group has subgroups.
     * Example: groups [A] where A has subgroups [x, y] gives group hidden, selectedGroup = A,
     * subgroup picker visible.
     */
    private void updateVisibility(){
	    // Check groups
        if(companyData.getGroups().isEmpty()){
            groupContainer.setVisibility(View.GONE);
            subgroupContainer.setVisibility(View.GONE);

        } else {
            if(companyData.getGroups().size() == 1){
                groupContainer.setVisibility(View.GONE);
                this.selectedGroup = companyData.getGroups().get(0);

            } else {
                groupContainer.setVisibility(View.VISIBLE);
            }

            // Check subgroups
            if(selectedGroup != null && selectedGroup.getSubgroups().size() == 1){
                selectedSubgroup = selectedGroup.getSubgroups().get(0);
                subgroupContainer.setVisibility(View.GONE);

            } else {
                subgroupContainer.setVisibility(selectedGroup != null && !selectedGroup.getSubgroups().isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }

	public static RegisterCompanyFragment newInstance(CompanyToRegister item, String email) {
		RegisterCompanyFragment registerFragment = new RegisterCompanyFragment();
		Bundle bundle = new Bundle();
		// The keys "itemParaneter" and "email" must match what onCreateView reads.
		bundle.putParcelable("itemParaneter", item);
		bundle.putString("email", email);
		registerFragment.setArguments(bundle);
		return registerFragment;
	}

	private void focusView(View view) {
		// The soft keyboard is forced visible only when the view actually took focus.
		if (view.requestFocus()) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Every field check runs even after one fails, so all errors appear together. The legal and
	 * network checks follow only when all fields pass, and only the first failure among them is
	 * shown.
	 */
	private void validateAndSubmit() {

		boolean valid = true;

		// Clears errors from an earlier attempt before checking again.
		emailLayout.setErrorEnabled(false);
		passwordLayout.setErrorEnabled(false);
        codeInputLayout.setErrorEnabled(false);

        String email = emailEdit.getText().toString().trim();
        String code = "";

		if (email.isEmpty()) {
			emailLayout.setErrorEnabled(true);
			emailLayout.setError(getString(R.string.err_msg_email));
            focusView(emailEdit);
			valid = false;
		} else {
			emailLayout.setErrorEnabled(false);
		}

		// The trimmed email is checked here, the same value that is sent.
		if (!DrawableUtils.isValidEmail(email)) {
			emailLayout.setErrorEnabled(true);
			emailLayout.setError(getResources().getString(R.string.err_msg_invalid_email));
			valid = false;
		} else {
			emailLayout.setErrorEnabled(false);
		}

        String password = passwordEdit.getText().toString();

		// An empty password skips the strength check; only a non-empty one must pass
		// isValidPassword.
		if (!password.isEmpty()) {
			if (!DrawableUtils.isValidPassword(password)) {
				passwordLayout.setErrorEnabled(true);
				passwordLayout.setError(getString(R.string.err_msg_password_weak));
				valid = false;
			} else {
				passwordLayout.setErrorEnabled(false);
			}
		}

		// A group is required only when the company has groups; updateVisibility may already have
		// picked the only one.
		if(!companyData.getGroups().isEmpty() && selectedGroup == null) {
            groupLayout.setErrorEnabled(true);
            groupLayout.setError(getString(R.string.err_msg_company_group_empty));
            focusView(groupEdit);
            valid = false;
        } else {
            groupLayout.setErrorEnabled(false);
        }

        // A subgroup is required only when the selected group has subgroups.
        if(selectedGroup != null && !selectedGroup.getSubgroups().isEmpty() && selectedSubgroup == null){
            subgroupLayout.setErrorEnabled(true);
            subgroupLayout.setError(getString(R.string.err_msg_company_subgroup_empty));
            focusView(subgroupEdit);
            valid = false;
        } else {
            subgroupLayout.setErrorEnabled(false);
        }

        // The company code is required only when no email was preset, since a preset email hides
        // the code field.
        if(presetEmail.isEmpty()){
			code = codeEdit.getText().toString();
			if(code.isEmpty()){
				codeInputLayout.setErrorEnabled(true);
				codeInputLayout.setError(getString(R.string.err_msg_company_code_empty));
				focusView(subgroupEdit);
				valid = false;
			} else {
				codeInputLayout.setErrorEnabled(false);
			}
        }

		// The order is privacy, then terms, then connectivity, so a user missing both boxes sees
		// only the privacy error.
		if (valid) {
			if (privacyChecked) {
				if (termsChecked) {
					if (NetworkUtils.isOnline(getContext())) {
						registerCompany(email, password, code);
					} else {
						activity.showError(getString(R.string.error_network));
					}
				} else {
					activity.showError(getString(R.string.err_legal_data));
				}
			} else {
				activity.showError(getString(R.string.err_legal));
			}
		}
	}

	private void registerCompany(final String email, final String password, final String code) {


		StartListener startListener = new StartListener() {

			@Override
			public void start() { }
		};

		ResultSource source = new ResultSource() {

			@Override
			public Result fetch() {
				try {
					// code is "" whenever an email was preset, because validateAndSubmit reads it
					// only when none was.
					return AuthService.loginInCompany(email, password, selectedSubgroup == null ? "" : selectedSubgroup.getUuid(), code);
				} catch (Exception e) {
					ErrorLogger.log(e);
					return new Result(-1, getString(R.string.ws_error_server));
				}
			}
		};

		ResultListener listener = new ResultListener() {

			@Override
			public void onSuccess(Result result) {
				AppLog.debug("ciclogreen", "Onregistercorrect: ");
				// Passing null leaves the company choice to SessionNavigator; nothing from the
				// result is read here.
				SessionNavigator.selectCompanyAndStart(activity, null);
			}

			@Override
			public void onError(Result result) {
				// -3 is reported for a wrong company code
				if(result.getCode() == -3){
					activity.showError(getResources().getString(R.string.err_validation_code));
				} else {
					activity.showErrorCode(result.getCode(), null);
				}
			}

			@Override
			public void onFinished() { }
		};

		AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener,
				source, listener));
	}

	/**
	 * Terms are set only through the terms dialog's callbacks, never toggled directly.
	 */
	private void setTermsAccepted(boolean accepted) {
		termsChecked = accepted;
		updateCheckIcon(accepted, termsCheck);
	}

	private void updateCheckIcon(boolean checked, ImageView imageView) {

		// Update checkbox icon
		if (checked) {
			imageView.setImageResource(R.drawable.ic_check_box_on);
		} else {
			imageView.setImageResource(R.drawable.ic_check_box_off);
		}

		// Apply styles again in order to colorize the new images
		if (companyData.getStyle() != null) {
			ViewStyler.tintImages(Color.parseColor(companyData.getStyle().getColorBackground()), imageView);
		}
	}

	@Override
	public void applyStyles() {
		super.applyStyles();

		// Apply company stuff
		if (companyData.getStyle() != null) {
			Style style = companyData.getStyle();
			int colorBackground = Color.parseColor(style.getColorBackground());
			int colorText = Color.parseColor(style.getColorText());

			// Logo background
			ViewStyler.tintLayoutBackgrounds(colorBackground, logoBackground);

			// Layouts
			ViewStyler.tintLayoutBackgrounds(colorBackground, actionLayout);

			// Text
			ViewStyler.tintTexts(colorText, actionLabel);

			// Load image

            ImageLoader.loadDefaultCompanyImage(activity, logoImage, companyData.getStyle().getBanner());

		} else {

			// Reset colors as needed
			logoBackground.getBackground().setColorFilter(null);
            ImageLoader.loadDefaultCompanyImage(activity, logoImage, companyData.getLogo());
		}
	}

	@Override
	public void bindViews(View view) {

		// Logo
		logoImage = (ImageView) view.findViewById(R.id.iv_logo);
		logoBackground = (LinearLayout) view.findViewById(R.id.bg_logo);

		// Text Input Layouts
		emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_email);
		passwordLayout = (TextInputLayout) view.findViewById(R.id.input_layout_password);
        codeInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout_code);
		groupLayout = (TextInputLayout) view.findViewById(R.id.input_layout_group);
        subgroupLayout = (TextInputLayout) view.findViewById(R.id.input_layout_subgroup);

		// Edit texts
		emailEdit = (EditText) view.findViewById(R.id.et_email);
		passwordEdit = (EditText) view.findViewById(R.id.et_password);
		groupEdit = (EditText) view.findViewById(R.id.et_group);
        subgroupEdit = (EditText) view.findViewById(R.id.et_subgroup);
        codeEdit = (EditText) view.findViewById(R.id.et_code);

        groupContainer = (LinearLayout) view.findViewById(R.id.ly_group);
        subgroupContainer = (LinearLayout) view.findViewById(R.id.ly_subgroup);

		// Action
		actionLayout = (LinearLayout) view.findViewById(R.id.ly_action);
		actionLabel = (TextView) view.findViewById(R.id.lbl_action);
		// The action button is labelled as a login, whatever text the layout holds.
		actionLabel.setText(getResources().getString(R.string.login));
		backLabel = (TextView) view.findViewById(R.id.lbl_back);
		backLayout = (LinearLayout) view.findViewById(R.id.ly_back);

		// Checkboxes
		privacyPolicyText = (TextView) view.findViewById(R.id.tv_check_privacypolicy);
		termsText = (TextView) view.findViewById(R.id.tv_check_termsofuse);
		newsletterText = (TextView) view.findViewById(R.id.tv_check_newsletter);
		privacyCheck = (ImageView) view.findViewById(R.id.iv_check_privacypolicy);
		termsCheck = (ImageView) view.findViewById(R.id.iv_check_termsofuse);
		newsletterCheck = (ImageView) view.findViewById(R.id.iv_check_newsletter);
		privacyLayout = (LinearLayout) view.findViewById(R.id.ly_check_privacypolicy);
		termsLayout = (LinearLayout) view.findViewById(R.id.ly_check_termsofuse);
		newsletterLayout = (LinearLayout) view.findViewById(R.id.ly_check_newsletter);

		// Password toggle
		passwordToggle = (ImageView) view.findViewById(R.id.iv_password_show);
		passwordToggleLayout = (LinearLayout) view.findViewById(R.id.ly_password_show);

        codeContainer=(LinearLayout) view.findViewById(R.id.ly_code);

        // presetEmail is already read in onCreateView before setupViews binds these views, so this
        // branch sees the final value.
        if(!presetEmail.isEmpty()){
            emailEdit.setEnabled(false);
            emailEdit.setText(presetEmail);
            codeContainer.setVisibility(View.GONE);
        }
	}

	@Override
	public void initTypefaces() {
        emailEdit.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        passwordEdit.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        groupEdit.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        subgroupEdit.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        codeEdit.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        backLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        termsText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        newsletterText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        // Every occurrence of that colour literal in the policy text is replaced with the
        // company's background colour, so the text follows the company style.
        String privacyPolicyStr = activity.getApplicationContext().getString(R.string.legal_check_privacy_policy);

		// Privacy policy
		if (companyData.getStyle() != null) {
			privacyPolicyStr = privacyPolicyStr.replaceAll("#65BF5C", companyData.getStyle().getColorBackground());
		}

		HtmlText.setHtmlText(privacyPolicyText, privacyPolicyStr);
        // LinkMovementMethod makes the links in the HTML text respond to taps.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void initData() {
		// Update checkbox buttons
		updateCheckIcon(privacyChecked, privacyCheck);
		updateCheckIcon(termsChecked, termsCheck);
		updateCheckIcon(newsletterChecked, newsletterCheck);

        updateVisibility();
	}

	@Override
	public void initListeners() {
		actionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		privacyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				privacyChecked = !privacyChecked;
				updateCheckIcon(privacyChecked, privacyCheck);
			}
		});

		termsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting in the dialog marks the terms checked, and declining unchecks them,
				// even if they were accepted before.
				TermsOfUseDialog.showTermsOfUse(activity, companyData, new OnActionListener() {

					@Override
					public void onAction() {
						setTermsAccepted(true);
					}
				}, new OnActionListener() {

					@Override
					public void onAction() {
						setTermsAccepted(false);
					}
				});
			}
		});

		newsletterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newsletterChecked = !newsletterChecked;
				updateCheckIcon(newsletterChecked, newsletterCheck);
			}
		});

        // The pickers are wired only when groups exist; with none, their containers stay hidden by
        // updateVisibility.
        if(companyData.getGroups() != null && !companyData.getGroups().isEmpty()) {
            View.OnClickListener groupListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(activity.getResources().getString(R.string.select_company_group));

                    List<CharSequence> groupNames = new ArrayList<>();
                    for (SedeGroup sedeGroup : companyData.getGroups()) {
                        groupNames.add(sedeGroup.getName());
                    }
                    // Names are listed in the same order as getGroups, so the tapped index which
                    // picks the matching SedeGroup.
                    dialogBuilder.setItems(groupNames.toArray(new CharSequence[groupNames.size()]), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SedeGroup selected = companyData.getGroups().get(which);
                            groupEdit.setText(selected.getName());
                            RegisterCompanyFragment.this.selectedGroup = selected;

                            // Clear selection of subgroup
                            subgroupEdit.setText("");
                            selectedSubgroup = null;

                            updateVisibility();
                        }
                    });

                    dialogBuilder.show();
                }
            };

            groupEdit.setOnClickListener(groupListener);
            groupContainer.setOnClickListener(groupListener);

            View.OnClickListener subgroupListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Nothing opens until a group has been selected.
                    if(selectedGroup != null) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setTitle(activity.getResources().getString(R.string.select_company_subgroup));

                        List<CharSequence> subgroupNames = new ArrayList<>();
                        for (SedeSubgroup sedeSubgroup : selectedGroup.getSubgroups()) {
                            subgroupNames.add(sedeSubgroup.getName());
                        }
                        // As with groups, the tapped index maps straight into selectedGroup's
                        // subgroup list.
                        dialogBuilder.setItems(subgroupNames.toArray(new CharSequence[subgroupNames.size()]), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SedeSubgroup selected = selectedGroup.getSubgroups().get(which);
                                subgroupEdit.setText(selected.getName());
                                selectedSubgroup = selected;
                            }
                        });

                        dialogBuilder.show();
                    }
                }
            };

            subgroupEdit.setOnClickListener(subgroupListener);
            subgroupContainer.setOnClickListener(subgroupListener);
        }

		// Password show/hide
		passwordToggleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null transformation shows the password as plain text, and a new
				// PasswordTransformationMethod masks it again.
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					passwordToggle.setImageResource(R.drawable.ic_eye_open);
					passwordEdit.setTransformationMethod(null);
				} else {
					passwordToggle.setImageResource(R.drawable.ic_eye_close);
					passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement SettingsListener fails at once with a
		// RuntimeException.
		if (context instanceof SettingsListener) {
			topBarListener = (SettingsListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must be attached to ActivityLoginTopBarListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register_company_login, container, false);

        companyData = getArguments().getParcelable("itemParaneter");
        // Bundle.getString with a default gives "" when the key is absent or holds null, so
        // presetEmail is never null.
        presetEmail = getArguments().getString("email", "");
        if(companyData == null){
			// Without company data, the activity is finished and setupViews is skipped; the
			// inflated view is still returned.
			activity.finish();
		} else {
			setupViews(view);
		}

		return view;
	}

	@Override
	public void onDestroy() {

		// The support action bar is hidden when this fragment is destroyed, if the activity and
		// its bar still exist.
		if (activity != null && activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().hide();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each resume, so the host's top bar is reset to false each time this form becomes
		// visible.
		topBarListener.onToggled(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		CGApplication.getInstance().getAnalytics().logScreen("Company_Login");
	}
}
