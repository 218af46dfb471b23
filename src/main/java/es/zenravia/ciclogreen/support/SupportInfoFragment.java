/*
 * Lets the user write a support message, optionally attach one image, and send it; when opened
 * with an existing support item it shows that item with the send and add-image actions hidden. A
 * picture comes either from the camera or from the gallery through two result launchers registered
 * in bindViews. ImagePicker copies the picture into the cache, and the returned path is kept in
 * selectedImageUrl; sendSupportMessage later passes that field to FeedbackService.add. For the
 * camera, ImagePicker hands the target URI back through onImageReady, and onCameraResult reads
 * that same field. Sending goes through validateAndSend, which checks the text and connectivity,
 * and then through a RequestTask whose start and finish listeners switch the loading state.
 */
package es.zenravia.ciclogreen.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.FeedbackService;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.Support;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ImagePicker;
import es.zenravia.ciclogreen.helpers.ImageResultListener;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.logging.Logger;

import java.util.Calendar;

public class SupportInfoFragment extends LoggedBaseFragment
        implements ImageResultListener {

    private final static String TAG = SupportInfoFragment.class.getSimpleName();

    TextInputLayout messageLayout;
    EditText messageField;

    TextView messageLabel;
    TextView messageStatusLabel;

    ImageView imageView;

    LinearLayout actionLayout;
    TextView sendLabel;
    LinearLayout actionSecondaryLayout;
    TextView addImageLabel;

    /**
     * Null for a new message; when non-null, initData turns the screen into a view of that item.
     */
    private Support supportItem;

    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    /**
     * Set by onImageReady before the camera returns and read back in onCameraResult.
     */
    private Uri cameraImageUri = null;

    /**
     * Cache path of the attached image, or null when nothing is attached; sent as-is with the
     * message.
     */
    private String selectedImageUrl;

    /**
     * Acts only on RESULT_OK. The chosen URI is copied to the cache under "support_ID" plus the
     * current millis, so 1234567 gives "support_ID1234567", and each pick gets a fresh name. If
     * saving throws, the assignment never happens, so the previous selectedImageUrl and image
     * visibility stay as they were.
     */
    private void onGalleryResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Uri picUri = activityResult.getData().getData();
            try {
                selectedImageUrl =
                        ImagePicker.saveImageToCache(
                                activity,
                                imageView,
                                picUri,
                                "support_ID"
                                        + Calendar.getInstance().getTimeInMillis());
                Logger.debug(TAG,"selectedImageUrl: " + selectedImageUrl);
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Unlike the gallery result, nothing here carries the URI, so this depends on cameraImageUri
     * having been stored by onImageReady earlier. A cancel is only logged and leaves any previous
     * attachment in place.
     */
    private void onCameraResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            try {
                selectedImageUrl = ImagePicker.saveImageToCache(
                        activity,
                        imageView,
                        cameraImageUri,
                        "support_ID"
                                + Calendar.getInstance().getTimeInMillis());
                Logger.debug(TAG,"selectedImageUrl: " + selectedImageUrl);
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.error(TAG, "Error save user camera image: " + e.getMessage());
                ErrorLogger.log(e);
            }
        } else if(activityResult.getResultCode() == Activity.RESULT_CANCELED) {
            Logger.debug(TAG,"RESULT_CANCELED: ");
        }
    }

    /**
     * The item is stored under "itemParameter" and read back in onCreateView; passing null yields
     * the compose mode.
     */
    public static SupportInfoFragment newInstance(Support item) {
        SupportInfoFragment mCompanyInfoFragment = new SupportInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("itemParameter", item);
        mCompanyInfoFragment.setArguments(args);
        return mCompanyInfoFragment;
    }

    /**
     * Changes the soft input mode of the whole host window, not just this field, and only when the
     * view actually takes focus.
     */
    private void showKeyboard(View view) {
        if(view.requestFocus()) {
            getActivity().getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The chosen row is matched by comparing its label text with the same string resources.
     * "Delete" only clears the path and hides the preview, so no image is sent afterwards.
     */
    private void showImageOptions(){
        CharSequence[] items={getString(R.string.photo),getString(R.string.library),getString(R.string.delete_image)};
        AlertDialog.Builder builder=new AlertDialog.Builder(activity,R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                if(items[which].equals(getString(R.string.photo))){
                    ImagePicker.requestCameraImage(
                            activity, SupportInfoFragment.this, R.id.fragment_main_layout,
                            "support_ID",
                            cameraLauncher, cameraImageUri);
                } else if(items[which].equals(getString(R.string.library))){
                    ImagePicker.requestGalleryImage(activity, galleryLauncher);
                } else if(items[which].equals(getString(R.string.delete_image))){
                    selectedImageUrl = null;
                    imageView.setVisibility(View.GONE);
                }
            }
        });

        builder.show();
    }

    /**
     * isEmpty checks length only, so a message of just spaces passes. Sending happens only when
     * the text is non-empty and the device is connected; otherwise the user sees the field error
     * or a network message.
     */
    private void validateAndSend() {
        boolean isValid = true;

        messageLayout.setErrorEnabled(false);

        String message = messageField.getText().toString();
        if (message.isEmpty()) {
            messageLayout.setErrorEnabled(true);
            messageLayout.setError(getString(R.string.err_msg_contact_message));
            showKeyboard(messageField);
            isValid = false;
        } else {
            messageLayout.setErrorEnabled(false);
        }

        if(isValid) {
            if(NetworkUtils.isConnected(getContext())) {
                sendSupportMessage(message);
            } else {
                activity.showMessage(getString(R.string.error_network));
            }
        }
    }

    /**
     * The lambdas capture message and read selectedImageUrl when fetch runs, not when this method
     * is called.
     */
    private void sendSupportMessage(String message) {
        StartListener startListener =
                new StartListener() {
                    @Override
                    public void start() {
                        setLoading(true);
                    }
                };

        ResultSource resultSource =
                new ResultSource() {
                    @Override
                    public Result fetch() {
                        try {
                            // Any exception is turned into a Result with code -1 and the server
                            // error text instead of escaping the task.
                            return FeedbackService.add(activity, message, selectedImageUrl);
                        } catch (Exception exception) {
                            ErrorLogger.log(exception);
                            return new Result(-1, getString(R.string.ws_error_server));
                        }
                    }
                };
        ResultListener resultListener =
                new ResultListener() {

                    @Override
                    public void onSuccess(Result result) {
                        // Shows the "message sent" state
                        setEmptyStateVisible(true);
                    }

                    // Shows a fixed error dialog; the text inside result is not used.
                    @Override
                    public void onError(Result result) {
                        activity.showDialog(
                                getResources().getString(R.string.dialog_error_woua_title),
                                getResources().getString(R.string.ws_error_support_send_message));
                    }

                    @Override
                    public void onFinished() {
                        setLoading(false);
                    }
                };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Disabling the field and both action layouts stops a second send or image change while the
     * request is in progress.
     */
    public void setLoading(boolean loadingMode) {
        activity.showProgressDialog(loadingMode);

        messageField.setEnabled(!loadingMode);
        actionLayout.setEnabled(!loadingMode);
        actionSecondaryLayout.setEnabled(!loadingMode);
    }

    // Keeps the URI where the camera will store the photo
    @Override
    public void onImageReady(Uri cameraImageUri) {
        this.cameraImageUri = cameraImageUri;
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_support_info, container, false);

        // Read again each time the view is created, so the item follows the fragment arguments,
        // not saved view state.
        supportItem = getArguments().getParcelable("itemParameter");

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
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // Color.parseColor throws IllegalArgumentException if the style strings are not valid
        // color values.
        Style style = CGApplication.getInstance().getStyle();
        int colorBackground = Color.parseColor(style.getColorBackground());
        int colorPrimary = Color.parseColor(style.getColorText());

        // Both action layouts get the background color. The send label uses the style's text
        // color, while the add-image label uses the background color.
        ViewStyler.tintLayoutBackgrounds(
                colorBackground,
                actionLayout, actionSecondaryLayout);
        ViewStyler.tintTexts(
                colorPrimary, sendLabel);
        ViewStyler.tintTexts(
                colorBackground, addImageLabel);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        messageLayout = view.findViewById(R.id.input_layout_message);
        messageField = view.findViewById(R.id.et_message);
        messageLabel = (TextView) view.findViewById(R.id.lbl_message);
        messageStatusLabel = (TextView) view.findViewById(R.id.lbl_message_status);
        imageView = view.findViewById(R.id.iv_image);

        actionLayout = view.findViewById(R.id.ly_action);
        sendLabel = view.findViewById(R.id.lbl_action);
        sendLabel.setText(getResources().getString(R.string.send));

        actionSecondaryLayout = view.findViewById(R.id.ly_action_secondary);
        addImageLabel = view.findViewById(R.id.lbl_action_secondary);
        addImageLabel.setText(getResources().getString(R.string.add_image));

        // AndroidX allows registerForActivityResult only before the fragment is started, so these
        // calls cannot move into the click handlers.
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onGalleryResult(result));
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onCameraResult(result));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        messageLabel.setTypeface(TypefaceCache.
                loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        messageStatusLabel.setTypeface(TypefaceCache.
                loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        messageField.setTypeface(TypefaceCache.
                loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        sendLabel.setTypeface(TypefaceCache.
                loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        addImageLabel.setTypeface(TypefaceCache.
                loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // An existing item fills the text and shows its image only for a non-empty image string.
        // Hiding both actions leaves nothing that can resend or attach.
        if(supportItem != null) {
            messageField.setText(supportItem.getText());

            if(supportItem.getImage() != null && !supportItem.getImage().isEmpty()) {
                ImageLoader.loadDefaultCompanyImage(
                        activity, imageView, supportItem.getImage());
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            actionLayout.setVisibility(View.GONE);
            actionSecondaryLayout.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Prepares the success state with its text and icon; onSuccess later reveals it through
        // setEmptyStateVisible(true).
        showEmptyState(R.string.support_message_send_correctly, R.drawable.ic_support_send);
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

        actionSecondaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions();
            }
        });
    }
}
