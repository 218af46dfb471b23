/*
 * Collects a three-part free-text survey (reason, competition, improvements) and two yes/no
 * choices, then unsubscribes the logged-in user after a confirmation dialog and returns them to
 * the login screen. A tap on the action layout runs validateAndConfirm, which checks all three
 * inputs and shows the dialog only when none is empty. The dialog callback calls unsubscribe,
 * which packs a start hook, a UserService call and a result listener into a RequestTask. The
 * boolean fields future and workMobility are the shared state: the option layouts write them
 * through setFuture and setWorkMobility, and the confirmation reads them. setLoading(true) from
 * the start hook and setLoading(false) from onFinished lock and unlock the form around the
 * request.
 */
package es.zenravia.ciclogreen.fragments;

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
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.LoginActivity;

/**
 * Overrides the LoggedBaseFragment hooks bindViews, initTypefaces, applyStyles, initListeners and
 * initData, and hands the inflated layout to setupViews.
 */
public class UnsubscribeFragment extends LoggedBaseFragment {
    private static final String TAG = UnsubscribeFragment.class.getSimpleName();

    private TextView reasonTitle;
    private TextView reasonInfo;
    private TextView competitionTitle;
    private TextView competitionInfo;
    private TextView futureTitle;

    private LinearLayout futureTrueLayout;
    private LinearLayout futureFalseLayout;

    /**
     * Answer to the first yes/no question. It starts as true and changes only through setFuture,
     * which the two future layouts call with a fixed value.
     */
    private boolean future = true;
    private TextView futureTrueLabel;
    private TextView futureFalseLabel;

    private ImageView futureTrueIcon;
    private ImageView futureFalseIcon;

    private TextView competitionImprovementTitle;
    private TextView competitionImprovementInfo;

    private TextView workMobilityTitle;

    private LinearLayout workMobilityFalseLayout;
    private LinearLayout workMobilityTrueLayout;

    private TextView workMobilityFalseLabel;
    private TextView workMobilityTrueLabel;

    private ImageView workMobilityFalseIcon;
    private ImageView workMobilityTrueIcon;

    /**
     * Answer to the second yes/no question. It starts as true and changes only through
     * setWorkMobility, which the two work-mobility layouts call with a fixed value.
     */
    private boolean workMobility = true;

    private TextInputLayout reasonLayout;
    private TextInputLayout competitionLayout;
    private TextInputLayout improvementsLayout;

    private EditText reasonInput;
    private EditText competitionInput;
    private EditText improvementsInput;

    private TextView actionLabel;
    private LinearLayout actionLayout;

    private TextView cancelLabel;
    private LinearLayout cancelLayout;

    /**
     * Stores the choice and swaps the two icons so the selected side shows circle_primary and the
     * other shows circle_secundary; for example, tapping the false layout passes false, which
     * gives the false icon the primary drawable.
     */
    private void setFuture(boolean value) {
        this.future = value;
        if(value) {
            futureTrueIcon.setImageResource(R.drawable.circle_primary);
            futureFalseIcon.setImageResource(R.drawable.circle_secundary);
        } else {
            futureTrueIcon.setImageResource(R.drawable.circle_secundary);
            futureFalseIcon.setImageResource(R.drawable.circle_primary);
        }
    }

    /**
     * Follows the same pattern as setFuture for the second question: the chosen side gets
     * circle_primary and the other gets circle_secundary.
     */
    private void setWorkMobility(boolean workMobility) {
        this.workMobility = workMobility;
        if(workMobility) {
            workMobilityTrueIcon.setImageResource(R.drawable.circle_primary);
            workMobilityFalseIcon.setImageResource(R.drawable.circle_secundary);
        } else {
            workMobilityTrueIcon.setImageResource(R.drawable.circle_secundary);
            workMobilityFalseIcon.setImageResource(R.drawable.circle_primary);
        }
    }

    public UnsubscribeFragment() {
    }

    /**
     * Sets no arguments, so the fragment reads nothing from getArguments.
     */
    public static UnsubscribeFragment newInstance() {
        UnsubscribeFragment fragment = new UnsubscribeFragment();
        return fragment;
    }

    /**
     * Raises the soft keyboard only when the view actually accepted focus. The input mode is set
     * on the activity's window, so it applies to the whole window and not just this view.
     */
    private void focusWithKeyboard(View view) {
        if(view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks every field instead of stopping at the first empty one, so all errors appear
     * together. Each empty field calls focusWithKeyboard in turn, so the last empty field keeps
     * focus; with reason and improvements empty, focus ends on improvements.
     */
    private void validateAndConfirm() {
        boolean formIsValid = true;

        // Clears every error first, which removes messages left from an earlier attempt before the
        // fields are checked again.
        reasonLayout.setErrorEnabled(false);
        competitionLayout.setErrorEnabled(false);
        improvementsLayout.setErrorEnabled(false);

        // Because the text is trimmed, whitespace-only input such as three spaces counts as empty
        // and is rejected.
        final String reason = reasonInput.getText().toString().trim();
        if (reason.isEmpty()) {
            formIsValid = false;
            reasonLayout.setErrorEnabled(true);
            reasonLayout.setError(getString(R.string.err_msg_empty_field));
            focusWithKeyboard(reasonInput);
        } else {
            reasonLayout.setErrorEnabled(false);
        }

        final String competition = competitionInput.getText().toString().trim();
        if (competition.isEmpty()) {
            formIsValid = false;
            competitionLayout.setErrorEnabled(true);
            competitionLayout.setError(getString(R.string.err_msg_empty_field));
            focusWithKeyboard(competitionInput);
        } else {
            competitionLayout.setErrorEnabled(false);
        }

        final String improvements = improvementsInput.getText().toString().trim();
        if (improvements.isEmpty()) {
            formIsValid = false;
            improvementsLayout.setErrorEnabled(true);
            improvementsLayout.setError(getString(R.string.err_msg_empty_field));
            focusWithKeyboard(improvementsInput);
        } else {
            improvementsLayout.setErrorEnabled(false);
        }

        // The three strings are fixed at validation time. The anonymous listener reads future and
        // workMobility from the fields only when the dialog action fires.
        if (formIsValid) {
            activity.showConfirmDialog(getString(R.string.unsubscribe_confirmation), getString(R.string.unsubscribe_confirm_btn), new OnActionListener() {
                @Override
                public void onAction() {
                    unsubscribe(reason, competition, future, improvements, workMobility);
                }
            });
        }
    }

    /**
     * Builds three callbacks and passes them, with TAG and the fragment's activity, to a
     * RequestTask, which AsyncTaskExecutor then executes.
     */
    private void unsubscribe(final String reason, final String competition,
                             final boolean future, final String improvements,
                             final boolean workMobility) {

        StartListener startAction = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource fetchAction = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception from the service is caught and turned into a Result with code -1
                // and the server error string. Failures therefore reach the listener as a value
                // instead of escaping fetch.
                try {
                    return UserService.unsubscribeUser(reason, competition, future, improvements, UnsubscribeFragment.this.workMobility);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        // On success the app session is logged out before LoginActivity starts, and the current
        // activity is finished so it leaves the back stack.
        ResultListener resultAction = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                CGApplication.getInstance().logout();
                Intent i = new Intent(activity, LoginActivity.class);
                startActivity(i);
                activity.finish();
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                // Shows a fixed unsubscribe error string; the message inside the returned Result
                // is not displayed.
                activity.showErrorDialog(getResources().getString(R.string.err_unsubscribe), null);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startAction, fetchAction, resultAction);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Disables the three inputs and both buttons while loading and re-enables them afterwards, and
     * toggles the activity's loading indicator along with them.
     */
    public void setLoading(boolean loading) {
        activity.showLoading(loading);
        reasonInput.setEnabled(!loading);
        competitionInput.setEnabled(!loading);
        improvementsInput.setEnabled(!loading);

        actionLayout.setEnabled(!loading);
        cancelLayout.setEnabled(!loading);
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        Style style = CGApplication.getInstance().getStyle();

        // Color.parseColor throws IllegalArgumentException on a string that is not a valid colour,
        // so a bad style value fails here. The style's text colour tints the action label, and its
        // background colour tints all four option icons and outlines the action button.
        int colorAccent = Color.parseColor(style.getColorText());
        int colorPrimary = Color.parseColor(style.getColorBackground());
        // The cancel label uses a fixed resource colour rather than the company style.
        int colorTextSecondary = getResources().getColor(R.color.textColorLight);

        ViewStyler.tintImages(colorPrimary, futureTrueIcon, futureFalseIcon, workMobilityFalseIcon, workMobilityTrueIcon);
        ViewStyler.applyWhiteFillWithStroke(colorPrimary, activity, actionLayout);

        ViewStyler.tintTexts(colorAccent, actionLabel);
        ViewStyler.tintTexts(colorTextSecondary, cancelLabel);
    }

    @Override
    public void initTypefaces() {
        // Titles get the bold face; descriptions, inputs, button labels and option labels get the
        // regular face. Each face is loaded through TypefaceCache with the current context.
        reasonTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        reasonInfo.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        competitionTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        competitionInfo.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        competitionImprovementTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        competitionImprovementInfo.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        futureTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        workMobilityTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));

        reasonInput.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        competitionInput.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        improvementsInput.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        cancelLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        futureFalseLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        futureTrueLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        workMobilityFalseLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        workMobilityTrueLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    /**
     * Looks up every view the class uses. The other methods dereference these fields without null
     * checks, so this must run before initTypefaces, applyStyles, initListeners or either option
     * setter.
     */
    @Override
    public void bindViews(View view) {
        reasonInput = view.findViewById(R.id.et_reason);
        competitionInput = view.findViewById(R.id.et_competition);
        improvementsInput = view.findViewById(R.id.et_improvements);

        reasonTitle = view.findViewById(R.id.lbl_reason);
        reasonInfo = view.findViewById(R.id.lbl_reason_info);
        competitionTitle = view.findViewById(R.id.lbl_competition);
        competitionInfo = view.findViewById(R.id.lbl_competition_info);

        futureTitle = view.findViewById(R.id.lbl_future);
        competitionImprovementTitle = view.findViewById(R.id.lbl_improvements);
        competitionImprovementInfo = view.findViewById(R.id.lbl_improvements_info);
        workMobilityTitle = view.findViewById(R.id.lbl_workmobility);

        futureFalseLayout = view.findViewById(R.id.ly_future_false);
        futureTrueLayout = view.findViewById(R.id.ly_future_true);
        workMobilityFalseLayout = view.findViewById(R.id.ly_workmobility_false);
        workMobilityTrueLayout = view.findViewById(R.id.ly_workmobility_true);

        futureFalseLabel = view.findViewById(R.id.lbl_future_false);
        futureTrueLabel = view.findViewById(R.id.lbl_future_true);
        workMobilityFalseLabel = view.findViewById(R.id.lbl_workmobility_false);
        workMobilityTrueLabel = view.findViewById(R.id.lbl_workmobility_true);

        futureFalseIcon = view.findViewById(R.id.iv_future_false);
        futureTrueIcon = view.findViewById(R.id.iv_future_true);
        workMobilityFalseIcon = view.findViewById(R.id.iv_workmobility_false);
        workMobilityTrueIcon = view.findViewById(R.id.iv_workmobility_true);

        actionLabel = view.findViewById(R.id.lbl_action);
        actionLayout = view.findViewById(R.id.ly_action);
        cancelLabel = view.findViewById(R.id.lbl_cancel);
        cancelLayout = view.findViewById(R.id.ly_cancel);

        reasonLayout = view.findViewById(R.id.input_layout_reason);
        competitionLayout = view.findViewById(R.id.input_layout_competition);
        improvementsLayout = view.findViewById(R.id.input_layout_improvements);
    }


    /**
     * Wires the confirm button to validation, the cancel button to the activity's back handling,
     * and each of the four option layouts to its setter with a fixed true or false.
     */
    @Override
    public void initListeners() {
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndConfirm();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        futureFalseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFuture(false);
            }
        });
        futureTrueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFuture(true);
            }
        });
        workMobilityFalseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkMobility(false);
            }
        });
        workMobilityTrueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkMobility(true);
            }
        });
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_unsubscribe, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the analytics event on every start, including returns from the background, not
        // only on the first display.
        CGApplication.getInstance().getAnalytics().trackEvent("Unsubscribe user ");
    }

    @Override
    public void initData() {
    }
}
