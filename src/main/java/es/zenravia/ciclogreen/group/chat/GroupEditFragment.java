/*
 * Screen that creates a new group or edits an existing one, chosen by whether the Group it holds
 * has a uuid. onCreateView takes the Group from the "groupParameter" argument or builds an empty
 * one, and initData fills the form from it. Saving goes from saveGroup, which checks the name,
 * through uploadImage when a new picture is pending, then to editGroup or createGroup. Each
 * network call is a RequestTask built from a start listener, a fetch that turns exceptions into a
 * -1 Result, and a result listener, all run by AsyncTaskExecutor. The fields group, imagePath and
 * photoUri carry state between the image picker callbacks, the form and these requests.
 */
package es.zenravia.ciclogreen.group.chat;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.GroupApi;
import es.zenravia.ciclogreen.api.UserService;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ImagePicker;
import es.zenravia.ciclogreen.helpers.ImageResultListener;
import es.zenravia.ciclogreen.helpers.NetworkUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.DataCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.group.GroupMember;
import es.zenravia.ciclogreen.adapters.GroupAdapter;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.listeners.GroupShareClickListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.List;

public class GroupEditFragment extends LoggedBaseFragment implements ImageResultListener {

    private static final String TAG = GroupEditFragment.class.getSimpleName();

    /**
     * Local cache path of a newly picked picture. Null means no new picture is pending, and
     * saveGroup then skips the upload step.
     */
    private String imagePath;
    /**
     * Written only by onImageReady and read by onCameraResult, so a camera result can only find a
     * photo once onImageReady has stored its URI.
     */
    private Uri photoUri;
    private RelativeLayout editLayout;
    private CircleImageView groupPicture;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private TextView actionLabel;
    private LinearLayout actionLayout;
    /**
     * The model being edited. It is changed in place by the form, the checkbox toggles and the
     * image upload, and the whole object is sent by updateGroup or addGroup.
     */
    private Group group;
    private TextInputLayout nameLayout;
    private TextView descriptionLabel;
    private TextView configLabel;
    private LinearLayout groupPrivateLayout;
    private LinearLayout multipleAdminLayout;
    private TextView groupPrivateLabel;
    private TextView multipleAdminLabel;
    private ImageView groupPrivateCheck;
    private ImageView multipleAdminCheck;
    private LinearLayout partakersLayout;
    private TextView partakersLabel;
    private LinearLayout shareLayout;
    private LinearLayout shareBackground;
    private ImageView shareIcon;
    private TextView shareLabel;
    private RecyclerView partakersRecycler;
    private LinearLayout leaveGroupLayout;
    private ImageView leaveGroupIcon;
    private TextView leaveGroupLabel;
    private GroupAdapter partakersAdapter;
    /**
     * Backing list shared with partakersAdapter; addPartakers appends to it and hands the same
     * list back to the adapter.
     */
    private List<GroupMember> partakers;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    public GroupEditFragment() {
        photoUri = null;
    }

    /**
     * Fetches the group's members in the background and merges them into the list. It uses
     * activity.showLoading and the inherited loading flag instead of setLoading, so the form stays
     * enabled while members load.
     */
    private void loadPartakers() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
                loading = true;
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                // Any exception becomes a Result with code -1 and the server error text, so fetch
                // never throws into the task runner.
                try {
                    return GroupApi.getGroupMembers(group.getUuid());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The cast assumes getGroupMembers puts a List of GroupMember in the result value.
                addPartakers((List<GroupMember>) result.getValue());
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
                loading = false;
            }

            @Override
            public void onError(Result result) {}
        };
        
        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Leaves the given group on the server. On success the whole activity is finished; on failure
     * an error dialog shows that group's name.
     */
    private void leaveGroup(final Group targetGroup) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
                loading = true;
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return GroupApi.leaveGroup(targetGroup.getUuid());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                closeScreen();
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
                loading = false;
            }

            @Override
            public void onError(Result result) {
                activity.showErrorDialog(getResources().getString(R.string.err_group_unjoin_wrong, targetGroup.getName()), null);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Sends the current group to updateGroup. The analytics event is recorded before the request
     * starts, so it is counted even when the update fails.
     */
    private void editGroup() {
        CGApplication.getInstance().getAnalytics().trackEditGroup();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return GroupApi.updateGroup(group);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The activity is finished only after the user acknowledges the success message.
                activity.showMessage(getResources().getString(R.string.group_edited_correctly), new OnActionListener() {
                    @Override
                    public void onAction() {
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                // Only the result code reaches the user; the message text in the Result is not
                // shown.
                activity.showErrorCode(result.getCode(), null);
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Uploads the file at imagePath and only then saves the group, so the group is sent with the
     * server's image value instead of the local path that saveGroup put there.
     */
    private void uploadImage() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return UserService.uploadUserImage(getActivity(), imagePath);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // For example, a local path such as a file under the cache folder is replaced here
                // by the string the upload returns, and the group is then updated or created
                // depending on its uuid.
                group.setImage((String) result.getValue());
                if (group.getUuid() != null) editGroup(); else createGroup();
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }

            @Override
            public void onError(Result result) {
                // On a failed upload the group image is cleared before asking. Confirming saves
                // the group without a picture, while declining leaves imagePath set, so the next
                // save tries the upload again.
                group.setImage("");

                activity.showConfirmDialog(getResources().getString(R.string.error_sending_image), activity.getResources().getString(android.R.string.yes), new OnActionListener() {
                    @Override
                    public void onAction() {
                        if (group.getUuid() != null) editGroup(); else createGroup();
                    }
                });
            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Builds a fresh list and adapter each time it is called. onStart calls it before every member
     * load in edit mode, so members from an earlier start are dropped rather than duplicated.
     */
    private void setupPartakersList() {
        partakers = new ArrayList<>();
        partakersAdapter = new GroupAdapter(getActivity(), partakers);
        partakersRecycler.setAdapter(partakersAdapter);
        partakersRecycler.setHasFixedSize(true);
        partakersRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Results other than RESULT_OK, including a cancelled pick, are ignored without logging.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The chosen image's content URI comes from the returned Intent's data.
            Uri selectedImage = result.getData().getData();

            try {
                // A successful copy is saved with the group at once, through the same name check
                // as the save button; a failed save only logs, so the picture and imagePath keep
                // their previous values.
                imagePath = ImagePicker.saveImageToCache(activity, groupPicture, selectedImage, "group_" + group.getUuid() + "_");
                Logger.debug(TAG, "selectedImageUrl: " + imagePath);
                saveGroup();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * The photo was written to photoUri before the camera returned. It is copied into the cache
     * under a "group_" prefix with the uuid appended; in create mode the uuid is null, so Java
     * string concatenation makes the prefix "group_null".
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                imagePath = ImagePicker.saveImageToCache(activity, groupPicture, photoUri, "group_" + group.getUuid());

                // The cached path is also stored in the shared DataCache, besides imagePath.
                DataCache.getInstance().name = imagePath;
                Logger.debug(TAG, "selectedImageUrl: " + imagePath);

                // Like the gallery path, a successful capture triggers a full save straight away
                // rather than waiting for the save button.
                saveGroup();
            } catch (Exception e) {
                Logger.error(TAG, "Error save user camera image: " + e.getMessage());
                ErrorLogger.log(e);
            }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            Logger.debug(TAG, "RESULT_CANCELED: ");
        }
    }

    /**
     * No arguments are set, so onCreateView falls back to a new Group and the screen opens in
     * create mode.
     */
    public static GroupEditFragment newInstanceForCreate() {
        GroupEditFragment fragment = new GroupEditFragment();
        return fragment;
    }

    public static GroupEditFragment newInstance(Group group) {
        GroupEditFragment fragment = new GroupEditFragment();

        Bundle args = new Bundle();
        // The key must match the one onCreateView reads; otherwise the screen would start with an
        // empty Group.
        args.putParcelable("groupParameter", group);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The soft keyboard mode is changed only when the view actually took focus.
     */
    private void focusAndShowKeyboard(View v) {
        if (v.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showImageOptions() {
        // Options are told apart by comparing their label text, not by index, so changing the
        // order of this array does not change what each one does.
        final CharSequence[] options = { getString(R.string.photo), getString(R.string.library), getString(R.string.delete_image) };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.photo))) {
                    ImagePicker.requestCameraImage(activity, GroupEditFragment.this, R.id.fragment_main_layout, "group_ID", cameraLauncher,photoUri);
                } else if (options[item].equals(getString(R.string.library))) {
                    ImagePicker.requestGalleryImage(activity, galleryLauncher);
                } else if(options[item].equals(getString(R.string.delete_image))){
                    // Deleting only clears the picture locally. imagePath is nulled so saveGroup
                    // skips the upload, and the empty image is sent with the next save.
                    imagePath = null;
                    group.setImage("");
                    groupPicture.setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.default_user));
                }
            }
        });
        builder.show();
    }

    /**
     * Called by the save button and right after each picked image. The name is checked only for
     * being blank after trimming, but it is stored untrimmed, so "  Ride " passes and is saved
     * with its spaces.
     */
    private void saveGroup() {
        boolean valid = true;

        if (nameEdit.getText().toString().trim().isEmpty()) {
            valid = false;
            nameLayout.setError(getString(R.string.err_msg_name_group));
            focusAndShowKeyboard(nameEdit);
        } else {
            nameLayout.setErrorEnabled(false);
        }

        if (valid) {
            // The form values are copied into group before the connection check, so when offline
            // the group object is already changed even though nothing is sent.
            group.setName(nameEdit.getText().toString());
            group.setDescription(descriptionEdit.getText().toString());
            if (imagePath != null) {
                // Until the upload succeeds, the group's image holds the local path; uploadImage
                // then replaces it or, on failure, clears it.
                group.setImage(imagePath);
            }

            if (NetworkUtils.isConnected(getContext())) {
                if (imagePath != null) {
                    uploadImage();
                } else {
                    if (group.getUuid() != null) {
                        editGroup();
                    } else {
                        createGroup();
                    }
                }
            } else {
                activity.showErrorMessage(getString(R.string.error_network));
            }
        }
    }

    /**
     * Adds only members not already in the list, according to GroupMember.equals. A null or empty
     * input leaves the list and adapter untouched but still updates the visibility below.
     */
    private void addPartakers(List<GroupMember> partakersList) {
        if (partakersList != null && !partakersList.isEmpty()) {
            for (GroupMember partaker : partakersList) {
                if(!partakers.contains(partaker)) {
                    partakers.add(partaker);
                }
            }

            partakersAdapter.setItems(partakers);
            partakersAdapter.notifyDataSetChanged();
        }

        // Passes true when the adapter holds no rows, for example when the server returned zero
        // members.
        setContentVisible(partakersAdapter.getItemCount() == 0);
    }

    /**
     * Sends the new group to addGroup. On success the created Group returned by the server, not
     * the local one, is passed on to the group info screen.
     */
    private void createGroup() {
        CGApplication.getInstance().getAnalytics().trackCreateGroup();

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return GroupApi.addGroup(group);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                final Group createdGroup = (Group) result.getValue();
                activity.showMessage(getResources().getString(R.string.group_added_correctly), new OnActionListener() {
                    @Override
                    public void onAction() {
                        // After the user acknowledges the message, the group info screen is opened
                        // with the created group and this activity is finished, so Back does not
                        // return to the form.
                        Intent i = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_GROUP_INFO");
                        i.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", createdGroup);
                        activity.startActivity(i);
                        getActivity().finish();
                    }
                });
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

        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }

    @Override
    public void onImageReady(Uri uri) {
        photoUri = uri;
    }

    @Override
    public void applyStyles() {
        super.applyStyles();

        // The session is reset before the style is read, on every call to applyStyles.
        CGApplication.getInstance().resetSession();
        Style style = CGApplication.getInstance().getStyle();

        Color.parseColor(style.getColorText());
        // Color.parseColor throws IllegalArgumentException when the style's background string is
        // not a valid color.
        int bgColor = Color.parseColor(style.getColorBackground());

        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);

        // Both checkbox icons and the leave icon are tinted with the background color, while the
        // action button and share circle use the primary styles.
        ViewStyler.tintImages(bgColor, groupPrivateCheck, multipleAdminCheck);

        ViewStyler.applyCirclePrimaryIcon(shareBackground, shareIcon);
        ViewStyler.tintImages(bgColor, leaveGroupIcon);
    }

    /**
     * Looks up every view used elsewhere in this class; the later init steps and listeners rely on
     * these fields being non-null.
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        editLayout = view.findViewById(R.id.ly_edit);
        nameEdit =  view.findViewById(R.id.et_name);
        descriptionEdit =  view.findViewById(R.id.et_description);
        descriptionLabel = view.findViewById(R.id.lbl_description_info);

        actionLayout = view.findViewById(R.id.ly_action);
        actionLabel = view.findViewById(R.id.lbl_action);
        // The same action button serves both create and edit, so its label is always the save
        // text.
        actionLabel.setText(getResources().getString(R.string.save));

        groupPicture = view.findViewById(R.id.iv_group_picture);
        nameLayout = view.findViewById(R.id.input_layout_name);
        TextInputLayout descriptionLayout = view.findViewById(R.id.input_layout_description);

        configLabel = view.findViewById(R.id.lbl_config);

        groupPrivateLayout = view.findViewById(R.id.ly_check_group_private);
        multipleAdminLayout = view.findViewById(R.id.ly_check_multiple_admin);
        groupPrivateLabel = view.findViewById(R.id.lbl_check_group_private);
        multipleAdminLabel = view.findViewById(R.id.lbl_check_multiple_admin);
        groupPrivateCheck = view.findViewById(R.id.iv_check_group_private);
        multipleAdminCheck = view.findViewById(R.id.iv_check_multiple_admin);

        partakersLayout = view.findViewById(R.id.ly_partakers);
        partakersLabel = view.findViewById(R.id.lbl_partakers);

        shareLayout = view.findViewById(R.id.ly_share);
        shareBackground = view.findViewById(R.id.bg_share);
        shareIcon = view.findViewById(R.id.iv_share);
        shareLabel = view.findViewById(R.id.lbl_share);

        partakersRecycler = view.findViewById(R.id.rv_recyclerView);

        leaveGroupLayout = view.findViewById(R.id.ly_leave_group);
        leaveGroupIcon = view.findViewById(R.id.iv_leave_group);
        leaveGroupLabel = view.findViewById(R.id.lbl_leave_group);

        // Both launchers are registered while the view is set up, so they exist before
        // showImageOptions can hand them to ImagePicker. Their results go to onGalleryResult and
        // onCameraResult.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(result));

        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));
    }

    /**
     * Input fields and body labels use the regular face, while the section headers and action
     * labels use the bold one.
     */
    @Override
    public void initTypefaces() {
        super.initTypefaces();

        nameEdit.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        descriptionEdit.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        actionLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        descriptionLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        configLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        groupPrivateLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        multipleAdminLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));

        partakersLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));

        shareLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));

        leaveGroupLabel.setTypeface(TypefaceCache.getTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    /**
     * In edit mode the title, the form and the picture come from the existing group and the
     * members section is shown. In create mode the members section is hidden.
     */
    @Override
    public void initData() {
        super.initData();

        if (group.getUuid() != null) {
            topBarListener.setTitle(getResources().getString(R.string.group_settings), true);

            // Empty or null name and description leave the fields as they are instead of setting
            // blank text.
            if (group.getName() != null && !group.getName().isEmpty()) {
                nameEdit.setText(group.getName());
            }
            if (group.getDescription() != null && !group.getDescription().isEmpty()) {
                descriptionEdit.setText(group.getDescription());
            }

            ImageLoader.loadDefaultGroupsImage(activity, groupPicture, group.getImage());

            partakersLayout.setVisibility(View.VISIBLE);
        } else {
            topBarListener.setTitle(getResources().getString(R.string.group_new_group), true);

            partakersLayout.setVisibility(View.GONE);
        }

        // The layout manager is set in both modes, even when the members section is hidden.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        partakersRecycler.setLayoutManager(mLayoutManager);
    }

    @Override
    public void loadData() {
        // Nothing to do
    }

    /**
     * Each listener works on the shared group object; the toggles change only the local copy,
     * which reaches the server on the next save.
     */
    @Override
    public void initListeners() {
        super.initListeners();

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGroup();
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageOptions();
            }
        });
        groupPrivateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The private row flips the group's highlighted flag and redraws its checkbox to
                // match the new value.
                group.setHighlighted(!group.isHighlighted());
                if (group.isHighlighted()) {
                    groupPrivateCheck.setImageResource(R.drawable.ic_check_box_on);
                } else {
                    groupPrivateCheck.setImageResource(R.drawable.ic_check_box_off);
                }
            }
        });
        multipleAdminLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The multiple admin row flips the group's pinned flag in the same way.
                group.setPinned(!group.isPinned());
                if (group.isPinned()) {
                    multipleAdminCheck.setImageResource(R.drawable.ic_check_box_on);
                } else {
                    multipleAdminCheck.setImageResource(R.drawable.ic_check_box_off);
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupShareClickListener.shareGroup(activity, group);
            }
        });
        leaveGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving needs a confirmation first; only confirming runs leaveGroup with the
                // current group.
                activity.showConfirmation(getResources().getString(R.string.group_leave_confirmation), new OnActionListener() {
                    @Override
                    public void onAction() {
                        leaveGroup(group);
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_edit, container, false);

        // An argument group takes priority. Otherwise an existing group is kept when the view is
        // recreated, and a new Group is built only when there is none yet.
        if (getArguments() != null && getArguments().containsKey("groupParameter")) {
            group = getArguments().getParcelable("groupParameter");
        } else if (group == null) {
            group = new Group();
        }

        CGApplication.getInstance().onFragmentCreated();

        // Views are set up before applyStyles, which needs the bound views such as actionLayout
        // and the check icons.
        setupViews(view);
        applyStyles();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null uuid marks create mode, which only records the screen name. Edit mode also
        // rebuilds the member list and reloads it from the server on every start.
        if (group.getUuid() == null) {
            CGApplication.getInstance().getAnalytics().trackScreen("Grupos_Añadir");
        } else {
            CGApplication.getInstance().getAnalytics().trackScreen("Grupos_Editar");

            setupPartakersList();
            loadPartakers();
        }
    }

    /**
     * Used by the save, upload and create requests. It disables the text fields, the save button
     * and the picture area, so a second save or image pick cannot start while a request is
     * running.
     */
    public void setLoading(boolean loading) {
        activity.showProgress(loading);

        nameEdit.setEnabled(!loading);
        descriptionEdit.setEnabled(!loading);

        actionLayout.setEnabled(!loading);
        editLayout.setEnabled(!loading);
    }

    /**
     * Finishes the hosting activity instead of popping the fragment; leaveGroup calls it after a
     * successful leave.
     */
    public void closeScreen() {
        activity.finish();
    }
}
