/*
 * Shows the summary of one tracked activity passed in the fragment arguments: its stats, the
 * transport types used, and its route on a map, with sharing and a way to change the transport
 * type. onCreateView reads the parcelled activity into activity2. onStart loads the map, and once
 * it is ready loadPoints fetches the full activity from ActivityWs, replaces activity2 and draws
 * its routes. initData fills the stats panel and the type list from activity2, adding up child
 * activities when there are any. Changing transport runs from onChangeTransport to
 * saveTransportMethod, which recomputes points locally and sets transportChanged; the action
 * button then calls updateTransportMethod to send activity2 to the server.
 */
package es.zenravia.ciclogreen.activities.ui;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.badge.BadgeChecker;
import es.zenravia.ciclogreen.map.MapController;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.helpers.ShareHelper;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.adapters.ActivityPointsAdapter;
import es.zenravia.ciclogreen.dialogs.ListSelectorDialogs;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;
import es.zenravia.ciclogreen.api.ActivityWs;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityResumeFragment extends LoggedBaseFragment {
    private static final String TAG = ActivityResumeFragment.class.getSimpleName();
    /**
     * Panel shared by bindStats, setTransportMethod and applyStyles; bindViews must bind it to the
     * layout before any of its setters run.
     */
    StatsPanel statsView = new StatsPanel();
    /**
     * loadPoints replaces this with the copy returned by the server, saveTransportMethod changes
     * its type and cycles, and updateTransportMethod uploads it.
     */
    private TrackedActivity activity2; //actividad seleccionada del listado de actividades




    private ImageView isAutomaticIcon;
    private LinearLayout activityTypeLayout;
    private ImageView activityTypeIcon;
    private TextView activityTypeLabel;
    RecyclerView recyclerView;
    private LinearLayout bottomButtons;
    private TextView saveInfoLabel;
    private LinearLayout saveActivityLayout;
    /**
     * Created in bindViews and used from onStart onward, so bindViews has to run before onStart.
     */
    private MapController mapController;
    private LinearLayout errorLayout;
    private TextView errorLabel;
    private LinearLayout actionButton;
    private TextView actionLabel;
    private LinearLayout actionSecondaryButton;
    private TextView actionSecondaryLabel;
    /**
     * Assigned in onChangeTransport; saveTransportMethod cancels it, so a selector must have been
     * opened before that method runs.
     */
    private Dialog transportDialog;
    private LinearLayout mainLayout;
    /**
     * Decides what the primary action button does: true after saveTransportMethod, so a tap
     * uploads the change; false again in onFinished of either request, so a tap only goes back.
     */
    boolean transportChanged = false;


    /**
     * Uploads activity2 with its edited transport type. A failed call is caught in fetch and
     * turned into a Result with code -1 and the server error text, so the failure reaches onError
     * instead of throwing on the worker.
     */
    private void updateTransportMethod() {
        Logger.debug(TAG,"************ CallUpdateTransportMethod");
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ActivityWs.updateActivity(activity2);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The success dialog's action closes this screen, so a confirmed update returns to
                // the previous one.
                activity.showSuccessDialog(getResources().getString(R.string.transport_method_updated_correctly), new OnActionListener() {
                    @Override
                    public void onAction() {
                        activity.onBackPressed();
                    }
                });
            }

            @Override
            public void onFinished() {
                // Clears the pending-change flag and resets the button text to "accept", so the
                // next tap only goes back.
                setLoading(false);
                transportChanged = false;
                actionLabel.setText(getResources().getString(R.string.accept));
            }

            @Override
            public void onError(Result result) {
                activity.showErrorDialog(result.getCode(), null);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, request, callback));
    }

    /**
     * Asks for storage permission with request code 102. If it is granted, a map snapshot is
     * combined with captures of the header and main layout into one image and shared; if it is
     * refused, a text message is shared instead.
     */
    private void shareActivity() {
        activity.requestPermission(activity.findViewById(R.id.fragment_main_layout),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                102,
                R.string.message_no_storage_permission_snackbar,
                new BaseActivity.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                                @Override
                                public void onSnapshotReady(Bitmap bitmap) {
                                    try {
                                        // The top bar buttons are hidden while the views are
                                        // captured and shown again after the share intent is
                                        // started.
                                        topBarListener.setRightButtonVisible(false);
                                        topBarListener.setSecondaryButtonVisible(false);

                                        activity.layouts.headerView.setDrawingCacheEnabled(true);
                                        Bitmap statsBitmap = activity.layouts.headerView.getDrawingCache();

                                        mainLayout.setDrawingCacheEnabled(true);

                                        Bitmap mapBitmap = mainLayout.getDrawingCache();

                                        //unimos ambas imàgenes
                                        Bitmap joinBitmap = Bitmap.createBitmap(mapBitmap.getWidth(), statsBitmap.getHeight() + mapBitmap.getHeight() + 50, mapBitmap.getConfig());
                                        // joinBitmap is as wide as the main layout capture and as
                                        // tall as the header plus the main layout plus 50 px. For
                                        // example, a header of 200 and a layout of 800 give 1050:
                                        // the header is drawn at y 40 and the content at y 240,
                                        // ending at 1040.
                                        Canvas canvas = new Canvas(joinBitmap);
                                        canvas.drawColor(getResources().getColor(R.color.colorWhite));
                                        canvas.drawBitmap(statsBitmap, 0, 40, null);

                                        //Si no hay puntos, dibujamos el mensaje en lugar del mapa
                                        errorLayout.setDrawingCacheEnabled(true);
                                        Bitmap errorBitmap = errorLayout.getDrawingCache();
                                        // When the no-points message is showing, its capture takes
                                        // the place of the map snapshot at the same offset.
                                        if (errorLayout.getVisibility() == View.VISIBLE) {
                                            canvas.drawBitmap(errorBitmap, 0, statsBitmap.getHeight() + 40, null);
                                        } else {
                                            canvas.drawBitmap(bitmap, 0, statsBitmap.getHeight() + 40, null);
                                        }
                                        // The main layout capture is drawn last at the same
                                        // offset, on top of whichever image was drawn just before.
                                        canvas.drawBitmap(mapBitmap, 0, statsBitmap.getHeight() + 40, null);

                                        ShareHelper.shareBitmap(activity, joinBitmap, activity.getResources().getString(R.string.share_activity));
                                        BadgeChecker.checkBadge(activity, 5);
                                        topBarListener.setRightButtonVisible(true);
                                        topBarListener.setSecondaryButtonVisible(true);
                                    } catch (Exception e) {
                                        ErrorLogger.logError(e);
                                    }
                                }
                            };
                            // GoogleMap.snapshot is asynchronous, so all capturing and sharing
                            // happen inside the callback once the map image is ready.
                            mapController.googleMap.snapshot(callback);
                        } else {
                            //Sin permisos, compartimos el mensaje con el link a la web
                            StringBuilder message = new StringBuilder()
                                    .append(getResources().getString(R.string.share_activity))
                                    .append(System.getProperty("line.separator"))
                                    .append(getResources().getString(R.string.share_web));
                            DrawableUtils.shareText(activity, activity.getResources().getString(R.string.share_subtitle_common), message);
                        }
                    }
                });
    }

    /**
     * Shows the error panel with the no-points text in place of the route.
     */
    private void showNoPoints() {
        errorLayout.setVisibility(View.VISIBLE);
        errorLabel.setText(getResources().getString(R.string.no_points_activities));
    }

    /**
     * Draws the parent route with route option 0, then each child's route with options 1, 2 and so
     * on, so every segment is drawn with its own options. It then puts the user marker on the last
     * collected point.
     */
    private void showPoints() {
        List<TrackPoint> trackPointsList = activity2.getPoints();
        int i = 0;
        mapController.selectRouteOptions(i);
        // The parent route is drawn before any child points are appended to trackPointsList.
        mapController.drawRoute(activity2.getPoints());
        if (!activity2.getChildActivities().isEmpty()) {
            for (TrackedActivity item : activity2.getChildActivities()) {
                // Child points are added after the parent's, so the last element is the final
                // point of the last child that has points.
                trackPointsList.addAll(item.getPoints());
                i++;
                mapController.selectRouteOptions(i);
                mapController.drawRoute(item.getPoints());
            }
        }

        // The caller only reaches this when the parent or a child is present. An empty parent with
        // children whose point lists are empty shows the no-points message instead.
        if (trackPointsList.isEmpty()) {
            showNoPoints();
            return;
        }
        // For example, a parent with 10 points and one child with 5 gives 15 entries, and index 14
        // is the child's last point.
        mapController.updateUserMarker(new LatLng(trackPointsList.get(trackPointsList.size() -1).getLatitude(),trackPointsList.get(trackPointsList.size() -1).getLongitude()));
        errorLayout.setVisibility(View.GONE);
    }

    private void enableAndInitializeMap() {
        Logger.debug(TAG, "**** enableAndInitializeMap");
        // Goes straight to the message only when the activity has neither children nor points of
        // its own; otherwise showPoints decides.
        if ( activity2.getChildActivities().isEmpty() && activity2.getPoints().isEmpty()) {
            showNoPoints();
        } else {
            showPoints();
        }
    }

    /**
     * Writes the formatted values into the stats panel, shows the automatic icon and the
     * commute/type view, and puts the date and time in the top bar title.
     */
    private void bindStats(long date, float distanceKm, int duration, int points, float cal, float discount, float co2, boolean isCommute, boolean isAutomatic) {
        // duration is multiplied by 1000 before formatting, so 90 becomes 90000.
        statsView.setDuration(NumberFormatter.formatDuration(duration * 1000), "");
        // Distance is truncated with RoundingMode.DOWN, while calories, savings and CO2 use
        // HALF_DOWN.
        statsView.setDistance(NumberFormatter.formatDecimal(distanceKm, 1, RoundingMode.DOWN), getString(R.string.km_unit));
        statsView.setPoints(NumberFormatter.formatInteger(points), "");
        statsView.setCalories(NumberFormatter.formatDecimal(cal, 1, RoundingMode.HALF_DOWN), getString(R.string.kcal));
        statsView.setSavings(NumberFormatter.formatDecimal(discount, 1, RoundingMode.HALF_DOWN), getString(R.string.coin));
        statsView.setCo2(NumberFormatter.formatDecimal(co2, 1, RoundingMode.HALF_DOWN), getString(R.string.kg));
        isAutomaticIcon.setVisibility(isAutomatic ? View.VISIBLE : View.GONE);
        activityTypeLayout.setVisibility(View.VISIBLE);
        CycleLabels.setActivityTypeView(activity, isCommute, activityTypeIcon, activityTypeLabel);

        // Joins the date in "dd MMM yyyy" and the time in "HH:mm" with a space, then appends "h.".
        String subtitle = DateUtils.formatMillis(date, "dd MMM yyyy") + " " + DateUtils.formatMillis(date, "HH:mm") + "h.";
        topBarListener.setTitle(subtitle, true);
    }

    /**
     * The "itemParaneter" key must match the one read in onCreateView.
     */
    public static ActivityResumeFragment newInstance(TrackedActivity activity) {
        ActivityResumeFragment fragment = new ActivityResumeFragment();
        Bundle args = new Bundle();
        args.putParcelable("itemParaneter", activity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies a new transport type and recomputes cycles from it. The distance is divided by 1000f
     * before it goes to SportMath.getPoints, so 5400 becomes 5.4f. The result is rounded for
     * display, so 7.5 shows as 8.
     */
    private void setTransportMethod(int transportType) {
        activity2.setActivityType(transportType);
        activity2.setCycles(SportMath.getPoints(activity2.getActivityType(), activity2.getDistance() / 1000f));
        int points = Math.round(activity2.getCycles());
        statsView.setPoints(NumberFormatter.formatInteger(points), "");
        statsView.setCo2(NumberFormatter.formatDecimal(activity2.estimateCaloriesPerHour(), 1, RoundingMode.HALF_DOWN), getString(R.string.kg));
        actionSecondaryLabel.setText(getResources().getText(R.string.update));
        // Shows the save section so the user sees there is a pending change.
        saveActivityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the change flow only when getCanChangeByReward allows it: a confirmation dialog, then
     * the transport selector. Otherwise it shows the error dialog with code -63.
     */
    private void onChangeTransport() {
        if (activity2.getCanChangeByReward()) {
            activity.showConfirmDialog(getResources().getString(R.string.update_transport_method_advert), new OnActionListener() {
                @Override
                public void onAction() {
                    transportDialog = ListSelectorDialogs.showTransportSelector(activity, activity2, new OnActionListener() {
                        @Override
                        public void onAction() {
                            // The type applied is whatever is stored under
                            // "ciclogreen_last_sport_method" when the selector reports its action,
                            // defaulting to 5. saveTransportMethod then writes that same key.
                            saveTransportMethod(PreferencesUtils.getInt(activity, "ciclogreen_last_sport_method", 5));
                        }
                    });
                }
            });
        } else {
            activity.showErrorDialog(-63, null);
        }

    }

    /**
     * Fetches the full activity for activity2. On success it replaces the field and draws the map,
     * so it must run only after the map is ready, which onStart ensures through loadMap.
     */
    private void loadPoints() {
        Logger.debug(TAG,"************ CallPointsActivities");
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                setLoading(true);
            }
        };
        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return ActivityWs.getActivity(activity2);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Any edits made after this point apply to the server copy, not to the object from
                // the arguments.
                activity2 = (TrackedActivity) result.getValue();
                enableAndInitializeMap();
            }

            @Override
            public void onFinished() {
                // Fragment.getResources throws once the fragment is detached, and this callback
                // can arrive after that. The catch keeps a late reply from crashing.
                try{
                    setLoading(false);
                    transportChanged = false;
                    actionLabel.setText(getResources().getString(R.string.accept));
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }

            @Override
            public void onError(Result result) {
                activity.showErrorDialog(result.getCode(), null);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, request, callback));
    }

    /**
     * Asks for confirmation first; shareActivity runs only from the dialog's action.
     */
    public void showShareMenu() {
        activity.showActionDialog(getResources().getString(R.string.share_activity_previous), getResources().getString(R.string.share), new OnActionListener() {
            @Override
            public void onAction() {
                shareActivity();
            }
        });
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        // Color.parseColor throws IllegalArgumentException if the branding colour string is not a
        // valid colour.
        int colorPrimary = Color.parseColor(CGApplication.getInstance().getBranding().getPrimaryColor());
        int colorText = getResources().getColor(R.color.colorWhite);
        statsView.setColor(colorPrimary);
        ViewStyler.tintImages(colorPrimary, isAutomaticIcon, activityTypeIcon);
        ViewStyler.applyPrimaryButton(actionButton, actionLabel);
        ViewStyler.applySecondaryButton(activity, actionSecondaryButton, actionSecondaryLabel);
        ViewStyler.applyHeaderStyle(colorText, colorPrimary, activity);
    }

    public void setLoading(boolean active) {
        activity.showLoading(active);
    }

    /**
     * Looks up every view this fragment uses and creates the map controller; the map fragment is
     * reused when one already exists.
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mainLayout = view.findViewById(R.id.mainLayout);
        errorLayout = view.findViewById(R.id.ly_error_message);
        errorLabel = view.findViewById(R.id.tv_error_message);
        LinearLayout statsLayout = view.findViewById(R.id.ly_activity_resume);
        statsView.bindViews(activity, view);
        statsView.setLabels(getString(R.string.duration), getString(R.string.distance), getString(R.string.cycles), getString(R.string.calories), getString(R.string.saved), getString(R.string.co2));
        recyclerView = view.findViewById(R.id.rv_recyclerView);
        isAutomaticIcon = view.findViewById(R.id.iv_isautomatic);
        activityTypeLayout = view.findViewById(R.id.ly_activity_type);
        activityTypeIcon = view.findViewById(R.id.iv_activity_type);
        activityTypeLabel = view.findViewById(R.id.tv_activity_type);
        bottomButtons = view.findViewById(R.id.ly_bottom_buttons);
        saveInfoLabel = view.findViewById(R.id.lbl_save_info);
        saveActivityLayout = view.findViewById(R.id.ly_save_activity);
        actionButton = view.findViewById(R.id.ly_action);
        actionLabel = view.findViewById(R.id.lbl_action);
        actionLabel.setText(getResources().getString(R.string.accept));
        actionSecondaryButton = view.findViewById(R.id.ly_action_secondary);
        actionSecondaryLabel = view.findViewById(R.id.lbl_action_secondary);
        actionSecondaryLabel.setText(getResources().getText(R.string.update));



        // The map fragment lives in the child fragment manager. Looking it up by container id
        // first avoids adding a second map when the view is created again.
        FragmentManager fragManager = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragManager.findFragmentById(R.id.fr_map_container);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
            fragmentTransaction.replace(R.id.fr_map_container, mapFragment);
            fragmentTransaction.commit();
        }
        // FragmentTransaction.commit is asynchronous, so a new map fragment may not be attached
        // yet when MapController receives it.
        mapController = new MapController(mapFragment, activity, mainLayout, false);

    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        activityTypeLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        saveInfoLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        actionSecondaryLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getContext()));
        errorLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    /**
     * Picks the figures to show. With no children it uses the activity's own values and allows a
     * transport change; with children it sums each child's values and hides the change buttons.
     */
    @Override
    public void initData() {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }

        long date = activity2.getCreatedAt();
        boolean isCommute = activity2.isCommute();
        boolean isAutomatic = activity2.isAutomatic();

        List<Integer> types = new ArrayList<>();
        float distance;
        int duration;
        int points;
        float calories;
        float discount;
        float co2;

        if(activity2.getChildActivities().isEmpty()){
            distance = activity2.getDistance();
            duration = activity2.getDuration();
            points = activity2.getCycles();
            calories = activity2.estimateCalories();
            discount = activity2.estimateCaloriesPerKm();
            co2 = activity2.estimateCaloriesPerHour();
            types.add(activity2.getActivityType());
            topBarListener.setRightButton(R.drawable.ic_share, new Action() {
                @Override
                public void perform() {
                    showShareMenu();
                }
            });
            saveInfoLabel.setVisibility(View.GONE);

            // 86,400,000 ms is one day. When isOlderThan reports the creation time as older than
            // that, the change buttons stay hidden.
            if(DateUtils.isOlderThan(activity2.getCreatedAt(), 86400000L)){
                bottomButtons.setVisibility(View.GONE);
            }else{
                // Inside that window the buttons are hidden only for type 5.
                bottomButtons.setVisibility(activity2.getActivityType() == 5 ? View.GONE : View.VISIBLE);
            }

        }else{
            // The totals start at zero and add up each child. For example, children of 3000 and
            // 2000 give a distance of 5000, which reaches bindStats as 5.0.
            distance = 0;
            duration = 0;
            points = 0;
            calories = 0;
            discount = 0;
            co2 = 0;
            for (TrackedActivity item : activity2.getChildActivities()){
                distance += item.getDistance();
                duration += item.getDuration();
                points += item.getCycles();
                calories += item.estimateCalories();
                discount += item.estimateCaloriesPerKm();
                co2 += item.estimateCaloriesPerHour();
                types.add(item.getActivityType());
            }

            // A grouped activity never offers a transport change, whatever its age.
            bottomButtons.setVisibility(View.GONE);

            topBarListener.setRightButton(R.drawable.ic_share, new Action() {
                @Override
                public void perform() {
                    showShareMenu();
                }
            });
        }

        // Distance is divided by 1000 to fit bindStats' distanceKm parameter, so 12345 becomes
        // 12.345 and shows as 12.3.
        bindStats(date, distance / 1000, duration, points, calories, discount, co2, isCommute, isAutomatic);
        // The type list holds one entry for a single activity and one per child for a grouped one.
        ActivityPointsAdapter adapter = new ActivityPointsAdapter(types);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Records a transport change locally without uploading it: sets the flag, relabels the button
     * to "save", stores the type in preferences, shows it as the only entry in the list and
     * recomputes stats. transportDialog must have been assigned by onChangeTransport, because it
     * is cancelled at the end.
     */
    public void saveTransportMethod(int tipo) {
        transportChanged = true;
        actionLabel.setText(getResources().getString(R.string.save));
        activity2.setActivityType(tipo);
        PreferencesUtils.putValue(activity, "ciclogreen_last_sport_method", tipo);
        ActivityPointsAdapter adapter = new ActivityPointsAdapter(Arrays.asList(tipo));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        setTransportMethod(tipo);
        transportDialog.cancel();
    }

    /**
     * The primary button either uploads a pending transport change or leaves; the secondary button
     * starts the change flow.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transportChanged) {
                    updateTransportMethod();
                } else {
                    activity.onBackPressed();
                }
            }
        });
        actionSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeTransport();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_resume, container, false);
        // Reads the activity under the same key newInstance used.
        activity2 = getArguments().getParcelable("itemParaneter");
        // Without an activity the host activity is finished and the bare view is returned, with no
        // views bound.
        if (activity2 == null) {
            activity.finish();
            return rootView;
        }
       setupViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each onStart loads the map again, and through its ready callback loadPoints fetches the
     * activity again.
     */
    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackScreen("Actividades_Resumen");
        mapController.loadMap(new OnActionListener() {
            @Override
            public void onAction() {
                loadPoints();
            }

        });
    }

    @Override
    public void loadData() {
        // Only styling is applied here; the data itself comes from initData and loadPoints.
        applyStyles();
    }
}
