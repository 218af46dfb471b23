/*
 * Shows one planned route on a map, with its addresses, statistics, a save button, a cancel button
 * and a delete button in the top bar. The route comes in as a parcelable argument from newInstance
 * and is read in onCreateView, which then loads the map fragment. Once the map is ready, setupMap
 * adds the markers and then either draws the stored track, for a route with a positive uuid, or
 * asks the directions service for a path. drawRouteLine writes that path and its statistics back
 * into routeParams before updateStats shows them. Save and delete requests run as RequestTask jobs
 * on AsyncTaskExecutor, and all steps share the same routeParams object.
 */
package es.zenravia.ciclogreen.routeinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.CycleLabels;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.NumberFormatter;
import es.zenravia.ciclogreen.helpers.SportMath;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.GoogleRoute;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.Route;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.model.location.AddressLocation;
import es.zenravia.ciclogreen.api.DirectionsApi;
import es.zenravia.ciclogreen.api.RoutePlannerService;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.TouchInterceptFragment;
import es.zenravia.ciclogreen.views.widgets.bars.StatsPanel;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The overridden hooks (bindViews, initTypefaces, initData, initListeners, loadData, applyStyles)
 * each call the LoggedBaseFragment version first and then fill in this screen's views.
 */
public class RouteInfoFragment extends LoggedBaseFragment {
    private final static String LOG_TAG = RouteInfoFragment.class.getSimpleName();

    /**
     * The route being shown, read from the "routeParameter" argument. drawRouteLine changes it in
     * place (track, duration, distance, rhythm, cycles, CO2, euros), and saveRoute sends this same
     * object.
     */
    private Route routeParams;

    private ScrollView mainScroll;
    /**
     * Child fragment held in fr_map_container. It is reused if the child fragment manager already
     * has one, otherwise bindViews creates and commits it.
     */
    TouchInterceptFragment mapFragment;
    /**
     * Null until onMapReady. drawRouteLine and drawPath check it, but setupMap and addMarker
     * expect it to be set because they only run after the map is ready.
     */
    private GoogleMap googleMap;
    /**
     * Line style built in setupMap. If building it throws, it stays null and both draw methods
     * skip drawing.
     */
    private PolylineOptions routeLine;

    private ImageView originDestinyIcon;
    private TextView originText;
    private TextView destinyText;
    LinearLayout currentMethodLayout;
    ImageView currentMethodIcon;

    private LinearLayout actionLayout;
    private TextView actionText;
    private LinearLayout cancelLayout;
    private TextView cancelText;

    private StatsPanel statsPanel = new StatsPanel();

    /**
     * Set to true in the start callbacks of save and remove, and back to false in their onFinished
     * callbacks.
     */
    boolean requestInProgress;

    /**
     * Posts routeParams to RoutePlannerService.add in the background, with the loading indicator
     * shown while the request runs.
     */
    private void saveRoute() {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
                requestInProgress = true;
            }
        };

        // Perform the service requests
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Sends the route as it is at click time, including whatever track and
                    // statistics drawRouteLine has written into it so far.
                    return RoutePlannerService.add(routeParams);
                } catch (Exception e) {
                    // An exception is logged and turned into a Result with code -1 and the server
                    // error text, so it is not thrown out of the background fetch.
                    ErrorLogger.logException(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // On success a message dialog is shown, and its action leaves the screen through
                // the activity's back handling.
                activity.showMessageDialog(getResources().getString(R.string.router_planner_add_success), new OnActionListener() {
                            @Override
                            public void onAction() {
                                activity.onBackPressed();
                            }
                        });
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
                requestInProgress = false;
            }

            @Override
            public void onError(Result result) {
                // On failure a fixed alert is shown; the result's own message is not displayed.
                activity.showAlertDialog(getResources().getString(R.string.dialog_advert_title), getResources().getString(R.string.err_routeplanner_add_wrong));
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(LOG_TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Requests a directions path from origin to destiny through the stops, using the travel mode
     * for the route's method. On success the result value is cast to GoogleRoute and drawn with
     * the given polyline options. onError is empty, so a failed request leaves the map with only
     * its markers.
     */
    private void fetchRoute(final AddressLocation origin, final AddressLocation destiny, final List<AddressLocation> stops, final PolylineOptions polyline) {
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
            }
        };

        // Perform the service requests
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // getTravelMode is called inside fetch, so it reads routeParams.getMethod at
                    // the time the request runs.
                    return DirectionsApi.getDirections(origin, destiny, stops, getTravelMode());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                drawRouteLine((GoogleRoute) result.getValue(), origin, destiny, polyline);
            }

            @Override
            public void onError(Result result) {
            }

            @Override
            public void onFinished() {
                activity.showLoading(false);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(LOG_TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Deletes the route through RoutePlannerService.remove. The visible effects come from onError
     * and onFinished, since onSuccess is empty.
     */
    private void removeRoute(final Route route) {
        // Init ui and variables
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
                requestInProgress = true;
            }
        };

        // Perform the service requests
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return RoutePlannerService.remove(route);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onFinished() {
                activity.showLoading(false);
                requestInProgress = false;
                // After the request, whatever the outcome, loadData refreshes the method icon, the
                // save button's visibility and the stats from routeParams.
                loadData();
            }

            @Override
            public void onError(Result result) {
                activity.showAlertDialog(activity.getResources().getString(R.string.dialog_advert_title), activity.getResources().getString(R.string.err_routeplanner_remove_wrong));
            }

            @Override
            public void onSuccess(Result result) {

            }
        };

        AsyncTaskExecutor.execute(new RequestTask(LOG_TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Draw the route line in the map
     */
    private void drawRouteLine(GoogleRoute route, AddressLocation origin, AddressLocation destiny, PolylineOptions polyline) {
        Polyline mapPolyline = null;
        if (googleMap != null && polyline != null) {
            mapPolyline = googleMap.addPolyline(polyline);
        }

        if (mapPolyline != null) {
            List<LatLng> lineCoordinates = new ArrayList<>();

            mapPolyline.getPoints().clear();
            lineCoordinates.add(new LatLng(origin.getLatitude(), origin.getLongitude()));
            // Get the intermediate points
            for (int i = 0; i < route.getPoints().size(); i++) {
                LatLng point = route.getPoints().get(i);
                lineCoordinates.add(point);
                // Add the latlng to the route points
                AddressLocation ll = new AddressLocation();
                ll.setAddress("");
                ll.setLatitude(point.latitude);
                ll.setLongitude(point.longitude);
                ll.setPosition(i);
                // Appends to the existing track list and does not replace it; positions start at 0
                // on every call.
                routeParams.getTrack().add(ll);
            }
            lineCoordinates.add(new LatLng(destiny.getLatitude(), destiny.getLongitude()));

            mapPolyline.setPoints(lineCoordinates);

            AppLog.debug(LOG_TAG, "draw routeline");
            // Update stats text
            int duration = route.getDuration();
            int distance = route.getDistance();
            // Worked case: distance 4500 m and duration 900 s give 4.5 km, and computeSpeed
            // returns 4.5 / 0.25 = 18 km/h.
            float distanceInKm = (float) distance / 1000;
            float averageSpeed = computeSpeed(duration, distance);
            float cycles = SportMath.computeUnits(routeParams.getMethod(), distanceInKm);
            float emission = SportMath.getEmissionFactor(routeParams.getMethod(), distanceInKm);
            float euros = SportMath.getAltEmissionFactor(routeParams.getMethod(), distanceInKm);
            // Update the route in the model
            routeParams.setDuration(duration);
            routeParams.setDistance(distance);
            routeParams.setRhythm(averageSpeed);
            // Cycles are stored as an int, rounded with Math.round; for example 12.5 becomes 13
            // and 12.4 becomes 12.
            routeParams.setCycles(Math.round(cycles));
            routeParams.setCo2(emission);
            routeParams.setEuros(euros);
            // Update the statistics
            updateStats();
        }
    }


    /**
     * Draw the route line in the map
     */
    private void drawPath(List<AddressLocation> lstCoordinates, AddressLocation origin, AddressLocation destiny, PolylineOptions polyline) {
        Polyline mapPolyline = null;
        if (googleMap != null && polyline != null) {
            mapPolyline = googleMap.addPolyline(polyline);
        }

        if (mapPolyline != null) {
            List<LatLng> lineCoordinates = new ArrayList<>();

            mapPolyline.getPoints().clear();
            lineCoordinates.add(new LatLng(origin.getLatitude(), origin.getLongitude()));
            for (int i = 0; i < lstCoordinates.size(); i++) {
                AddressLocation coord = lstCoordinates.get(i);
                lineCoordinates.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
            }
            lineCoordinates.add(new LatLng(destiny.getLatitude(), destiny.getLongitude()));

            mapPolyline.setPoints(lineCoordinates);

            AppLog.debug(LOG_TAG, "draw path");
        }
    }

    /**
     * Runs once from onMapReady. It sets the map controls, builds the line style, adds the markers
     * and starts drawing. The line style has to exist before the draw calls at the end, which
     * receive routeLine.
     */
    private void setupMap() {
        // Default GM preferences
        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            googleMap.setMyLocationEnabled(false);
        }
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Ignore camera move events
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
            }
        });


        try {
            // Init route line polyline
            PolylineOptions lineOptions = new PolylineOptions();
            lineOptions.width(5.0f);
            lineOptions.color(ContextCompat.getColor(getContext(), R.color.base1));
            routeLine = lineOptions;
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "Error initializing route line");
            ErrorLogger.logException(e);
        }

        // Add the markers of the route
        if (routeParams.getDeparturePoint() != null && routeParams.getDeparturePoint().getLatitude()!=0.0 && routeParams.getDeparturePoint().getLongitude()!=0.0) {
            addMarker(routeParams.getDeparturePoint());
            if (routeParams.getArrivalPoint() != null && routeParams.getArrivalPoint().getLatitude()!=0.0 && routeParams.getArrivalPoint().getLongitude()!=0.0)
            {
                /* Add marker only if both coordinates differ from the departure */
                if (routeParams.getDeparturePoint().getLatitude()!=routeParams.getArrivalPoint().getLatitude() && routeParams.getDeparturePoint().getLongitude()!=routeParams.getArrivalPoint().getLongitude()) {
                    addMarker(routeParams.getArrivalPoint());
                }
            }
        } else if (routeParams.getArrivalPoint() != null && routeParams.getArrivalPoint().getLatitude()!=0.0 && routeParams.getArrivalPoint().getLongitude()!=0.0) {
            addMarker(routeParams.getArrivalPoint());
        }

        // Draw the saved path or request the route
        if (routeParams.getUuid() > 0) {
            // Draw path
            drawPath(routeParams.getTrack(), routeParams.getDeparturePoint(), routeParams.getArrivalPoint(), routeLine);
        } else {
            // Draw route
            fetchRoute(routeParams.getDeparturePoint(), routeParams.getArrivalPoint(), routeParams.getStops(), routeLine);
        }
    }

    /**
     * Based in the current sport type, returns the travel mode label
     */
    private String getTravelMode() {
        // Methods 0 and 1 map to "walking", and methods 2 and 7 map to "cycling". Every other
        // method value keeps the "driving" default.
        String result = "driving";
        switch (routeParams.getMethod()) {
            case 0:
            case 1:
                result = "walking";
                break;
            case 2:
            case 7:
                result = "cycling";
                break;
        }
        return result;
    }

    /**
     * Peform the load of the google maps fragment
     */
    private void loadMapFragment() {
        // Starts the asynchronous map load only when Google Play services are available. If the
        // problem can be resolved by the user, the library's error dialog is shown with request
        // code 107. In any other case nothing happens and googleMap stays null.
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int resultCode = availability.isGooglePlayServicesAvailable(getContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    RouteInfoFragment.this.googleMap = googleMap;
                    setupMap();
                    // Keep the scroll view from intercepting map touches
                    FragmentManager fm = getChildFragmentManager();
                    // Looks up the map fragment again through the child fragment manager and casts
                    // it, so it expects a TouchInterceptFragment in fr_map_container.
                    TouchInterceptFragment fragment = (TouchInterceptFragment) fm.findFragmentById(R.id.fr_map_container);
                    fragment.setTouchListener(new TouchInterceptFragment.TouchListener() {
                        @Override
                        public void onTouch() {
                            // Stops the ScrollView from intercepting the gesture, so a drag on the
                            // map pans the map instead of scrolling the page.
                            mainScroll.requestDisallowInterceptTouchEvent(true);
                        }
                    });
                }
            });
        } else if (availability.isUserResolvableError(resultCode)) {
            availability.getErrorDialog(getActivity(), resultCode, 107).show();
        }
    }

    /**
     * Factory
     */
    public static RouteInfoFragment newInstance(Route route) {
        // The argument key must match the one read in onCreateView. The route travels as a
        // Parcelable, so the fragment can be rebuilt from its arguments.
        RouteInfoFragment fragment = new RouteInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("routeParameter", route);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Update the statsPanel with the data from the route
     */
    private void updateStats() {
        // Time
        String duration = NumberFormatter.formatDuration(routeParams.getDuration() * 1000);
        statsPanel.setDurationValue(duration, "");
        // Distance
        String distance = NumberFormatter.formatDecimal(routeParams.getDistance() / 1000.0f, 1, RoundingMode.DOWN);
        statsPanel.setDistanceValue(distance, "");
        // Avg rhythm
        String avgRhythm = NumberFormatter.formatDecimal(routeParams.getRhythm(), 1, RoundingMode.HALF_DOWN);
        statsPanel.setPaceValue(avgRhythm, "km/h");
        // Cycles
        String cycles = NumberFormatter.format(routeParams.getCycles());
        statsPanel.setCyclesValue(cycles, "");
        // Co2
        String co2 = NumberFormatter.formatDecimal(routeParams.getCo2(), 1, RoundingMode.HALF_DOWN);
        statsPanel.setCo2Value(co2, getResources().getString(R.string.kg));
        // Euros
        String euros = NumberFormatter.formatDecimal(routeParams.getEuros(), 1, RoundingMode.HALF_DOWN);
        statsPanel.setSavedValue(euros, getResources().getString(R.string.coin));
    }

    /**
     * Average speed in km/h from a duration in seconds and a distance in meters
     */
    private float computeSpeed(int duration, float distanceInMeters) {
        // Expects duration in seconds and distance in metres. With a zero duration the float
        // division gives Infinity, or NaN when the distance is also zero.
        float distanceInKm = distanceInMeters / 1000;
        float durationInHours = duration / 3600f;
        return distanceInKm / durationInHours;
    }


    /**
     * Adds a marker for the point and centers the camera on it
     */
    private void addMarker(AddressLocation point) {
        // Decodes the marker drawable and scales it to a 16 dp square. The 0.5/0.5 anchor puts the
        // icon's centre on the point instead of its bottom edge.
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
        int size = DrawableUtils.dpToPx(activity, 16);
        Bitmap scaledMarkerBitmap = Bitmap.createScaledBitmap(markerBitmap, size, size, false);

        final com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(point.getLatitude(), point.getLongitude());
        GoogleMap map = googleMap;

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(point.getAddress());
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(scaledMarkerBitmap));
        options.anchor(0.5f, 0.5f);

        map.addMarker(options);
        // Each marker moves the camera to its point at zoom 13, so with two markers the camera
        // ends on the second.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));
    }

    /**
     * Remove the current route: Open a confirmation dialog
     */
    public void confirmRemove() {
        activity.showConfirmationDialog(activity.getResources().getString(R.string.router_planner_remove_confirmation),
                new OnActionListener() {
                    @Override
                    public void onAction() {
                        removeRoute(routeParams);
                    }
                });
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        // Get the selected company style
        CGApplication.getInstance().refreshCompanyStyle();
        Style style = CGApplication.getInstance().getCompanyStyle();

        int bgColor = Color.parseColor(style.getColorBackground());

        int txtColor = Color.parseColor(style.getColorText());
        // Apply the selected style to the views
        ViewStyler.tintLayoutBackgrounds(bgColor, currentMethodLayout);
        ViewStyler.tintImages(bgColor, originDestinyIcon);
        ViewStyler.applyPrimaryButton(actionLayout, actionText);
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);

        mainScroll = v.findViewById(R.id.main_view);
        // Setup the map fragment
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (TouchInterceptFragment) fm.findFragmentById(R.id.fr_map_container);
        if (mapFragment == null) {
            mapFragment = TouchInterceptFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fr_map_container, mapFragment);
            ft.commit();
        }

        originDestinyIcon = v.findViewById(R.id.iv_origin_destiny);

        originText = v.findViewById(R.id.tv_origin);
        destinyText = v.findViewById(R.id.tv_destiny);
        currentMethodLayout = v.findViewById(R.id.ly_current_method);
        currentMethodIcon = v.findViewById(R.id.iv_current_method);

        actionLayout = v.findViewById(R.id.ly_action);
        actionText = v.findViewById(R.id.lbl_action);
        actionText.setText(getResources().getString(R.string.router_planner_save_route));

        cancelLayout = v.findViewById(R.id.ly_cancel);
        cancelText = v.findViewById(R.id.lbl_cancel);

        // Init first row of statistics
        statsPanel.bind(activity, v);
        // Titles are passed in the same order as the panel's values in updateStats: duration,
        // distance, pace, cycles, CO2 and saved amount.
        statsPanel.setTitles(getString(R.string.duration), getString(R.string.kilometers), getString(R.string.actual_pace), getString(R.string.cycles), getString(R.string.co2), getString(R.string.saved));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        int primaryColor = Color.parseColor(CGApplication.getInstance().getCompanyStyle().getColorBackground());

        originText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        destinyText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
        statsPanel.setPrimaryColor(primaryColor);

        // Assign button typefaces
        actionText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        cancelText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
    }

    @Override
    public void initData() {
        super.initData();
        // Set address labels
        if (routeParams.getDeparturePoint().getAddress().isEmpty()) {
            originText.setText("---");
        } else {
            originText.setText(routeParams.getDeparturePoint().getAddress());
        }
        if (routeParams.getArrivalPoint().getAddress().isEmpty()) {
            destinyText.setText("---");
        } else {
            destinyText.setText(routeParams.getArrivalPoint().getAddress());
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Action button
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRoute();
            }
        });
        // Cancel button
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        View v = inflater.inflate(R.layout.fragment_route_info, container, false);
        // Load the route parameters
        routeParams = getArguments().getParcelable("routeParameter");
        if (routeParams == null) {
            activity.finish();
        } else {
            // Init the ui
            setupViews(v);
            // Load the map fragment
            loadMapFragment();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Change top bar title
        topBarListener.setTitle(getResources().getString(R.string.menu_router_planner), true);
        topBarListener.setRightButton(R.drawable.ic_delete, new Action() {
            @Override
            public void perform() {
                confirmRemove();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void loadData() {
        super.loadData();

        // Update the current sport icon
        currentMethodIcon.setImageDrawable(CycleLabels.getSportIcon(getContext(), routeParams.getMethod()));
        if (routeParams.getUuid() > 0) {
            actionLayout.setVisibility(View.GONE);
            updateStats();
        } else {
            actionLayout.setVisibility(View.VISIBLE);
        }

    }


}
