/*
 * Lets the user write a fault report for one booking and send it to the server. onCreateView reads
 * the BookingDate that newInstance stored. The base setupViews chain then binds views, sets fonts
 * and wires the send button, and in initData prepares the success message and pre-fills any
 * earlier report. A tap runs validateAndSend, which rejects an empty message, checks the network
 * and calls sendReport. sendReport hands a start hook, the BookingWs.reportFlaw call and a result
 * callback to a RequestTask. setLoading locks the form while it runs, and a success swaps the form
 * for the prepared message.
 */
package es.zenravia.ciclogreen.booking.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.BookingWs;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.data.booking.BookingDate;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;

/**
 * Formulario de averias.
 */
public class BookingReportFlawFragment extends LoggedBaseFragment {

    private final static String TAG = BookingReserveInfoFragment.class.getSimpleName();

    /**
     * Binded views
     */
    EditText etMessage;
    /**
     * Like etMessage, these are assigned in bindViews and stay null if onCreateView finishes the
     * activity before setupViews.
     */
    TextView lblMessage;
    TextView lblMessageStatus;
    LinearLayout actionLayout;
    TextView lblAction;
    TextInputLayout inputLayout;

    /**
     * Booking the report refers to.
     */
    private BookingDate bookingParam;

    public static BookingReportFlawFragment newInstance(BookingDate booking) {
        BookingReportFlawFragment fragment = new BookingReportFlawFragment();

        Bundle bundle = new Bundle();
        // Must match the key read in onCreateView.
        bundle.putParcelable("bookingParameter", booking);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Request focus for the view and show the soft keyboard
     *
     * @param view View to focus
     */
    private void requestFocusAndShowKeyboard(View view) {
        // The soft input mode changes only when focus was granted, and it applies to the whole
        // activity window, not just this field.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Data validation and post new report.
     */
    private void validateAndSend() {

        // Clearing first means an earlier empty-message error disappears once the user types text
        // and taps again.
        inputLayout.setErrorEnabled(false);
        boolean isValid = true;

        String message = etMessage.getText().toString();
        // Only an empty string fails; text made only of spaces passes and is sent as is.
        if (message.isEmpty()) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(getString(R.string.err_msg_contact_message));
            isValid = false;
            requestFocusAndShowKeyboard(etMessage);
        } else {
            inputLayout.setErrorEnabled(false);
        }

        if (isValid) {
            // The network check runs before any loading state is set, so an offline tap only shows
            // a message and leaves the form editable.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                sendReport(message);
            } else {
                activity.showMessage(getString(R.string.error_network));
            }
        }
    }

    /**
     * Sends the request to the server.
     *
     * @param message User message.
     */
    private void sendReport(final String message) {

        StartListener start = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                Result res;
                try {
                    // Any exception, including a network failure, is logged and replaced by a
                    // Result with code -1 and the server error text, so the callback receives a
                    // Result rather than the exception.
                    res = BookingWs.reportFlaw(bookingParam, message);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    res = new Result(-1, getString(R.string.ws_error_server));
                }
                return res;
            }
        };

        ResultListener callback = new ResultListener() {

            @Override
            public void onSuccess(Result res) {                 // Show success state

                // Passing true hides the ly_content_data container and shows the primary empty
                // state, which initData filled with the success text and send icon.
                setContentVisible(true);
            }

            @Override
            public void onFinished() {
                // Re-enables the message field and button that setLoading(true) disabled in
                // start().
                setLoading(false);
            }

            @Override
            public void onError(final Result res) {             // Show alert
                // The message carried in res is not shown; the alert uses the fixed report-flaw
                // error text.
                activity.showAlert(getResources().getString(R.string.dialog_error_woua_title), getResources().getString(R.string.err_booking_report_flaw));
            }
        };

        // TAG, the host activity and the three hooks go into one RequestTask, which
        // AsyncTaskExecutor runs.
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, start, request, callback));
    }

    /**
     * Switches form to and from loading state.
     *
     * @param loading is loading?
     */
    public void setLoading(boolean loading) {
        // A disabled field and button ignore input, so a second tap can't send another report
        // while one is in progress; the activity's own loading indicator is switched too.
        activity.setLoading(loading);

        etMessage.setEnabled(!loading);
        actionLayout.setEnabled(!loading);
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Runs from loadData on each start, through the base onStart.
        ViewStyler.applySecondaryButton(activity, actionLayout, lblAction);
    }

    @Override
    public void bindViews(final View rootView) {
        super.bindViews(rootView);
        etMessage = (EditText) rootView.findViewById(R.id.et_message);
        lblMessage = (TextView) rootView.findViewById(R.id.lbl_message);
        lblMessageStatus = (TextView) rootView.findViewById(R.id.lbl_message_status);
        actionLayout = (LinearLayout) rootView.findViewById(R.id.ly_action);
        lblAction = (TextView) rootView.findViewById(R.id.lbl_action);
        lblAction.setText(getResources().getString(R.string.send));
        inputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_message);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        lblMessage.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        lblMessageStatus.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        etMessage.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        lblAction.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // Configured now but kept hidden until a successful send calls setContentVisible(true);
        // primaryButtons was created by setupViews just before this.
        this.primaryButtons.showMessage(R.string.booking_report_flaw_successfully, R.drawable.ic_support_send);

        // Pre-fills a report already saved on the booking so the user edits it rather than
        // starting over; an empty report leaves the field blank.
        if(bookingParam.getUserReport().length() > 0){
            etMessage.setText(bookingParam.getUserReport());
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSend();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_report_flaw, container, false);

        // A missing booking finishes the host activity and skips setupViews, leaving the bound
        // views null.
        bookingParam = getArguments().getParcelable("bookingParameter");

        if (bookingParam == null) {
            activity.finish();
            return rootView;
        }

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication cg = CGApplication.getInstance();
        cg.getAnalytics().logScreen("BookingReportFawl_Resumen");
    }
}
