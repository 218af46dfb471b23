/*
 * Wraps a Google Map hosted in a SupportMapFragment. loadMap checks Play services and requests the
 * map asynchronously, and setupMap then configures its UI settings and registers a map-loaded
 * callback. Only after that callback sets mapReady does the class build the route polyline styles,
 * create the route polyline, draw the optional KML layers and POI markers, and notify the caller.
 * Route drawing, the user marker with its accuracy circle, and camera fitting all share googleMap,
 * routeLine and mapReady, so loadMap must run first. KML layers and POI markers are gated on
 * hasValidUser and switched on or off from stored boolean preferences.
 */
package es.zenravia.ciclogreen.map;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.data.kml.KmlLayer;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.PermissionUtils;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.kml.KmlParser;
import es.zenravia.ciclogreen.kml.Placemark;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.model.TrackPoint;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

public class MapController {

    private static final String TAG = "a";
    SupportMapFragment mapView;
    BaseActivity activity;
    public GoogleMap googleMap;
    /**
     * Set to true only by the map-loaded callback; refreshMap, drawKmlLayers, updateUserMarker and
     * selectRouteOptions return without effect while it is false.
     */
    boolean mapReady = false;

    private Marker userMarker;
    private Circle userCircle;

    private FusedLocationProviderClient locationClient;
    private Polyline routeLine;
    private PolylineOptions currentRouteOptions;
    /**
     * Milliseconds of the last camera move started by a user gesture; camera moves made by code do
     * not update it.
     */
    private long lastCameraMoveTime;
    /**
     * Set by the constructor and true by default. drawKmlLayers uses it to decide whether to fit
     * the camera to its fixed point, and updateUserMarker uses it in its camera condition.
     */
    boolean followUser = true;
    /**
     * When true, setupMap starts the location service and loadMap runs the location permission
     * check.
     */
    public boolean autoCenter = true;

    /**
     * Filled by initRouteOptions and indexed by selectRouteOptions; empty until the map has
     * loaded.
     */
    private List<PolylineOptions> routeOptionsList = new ArrayList<>();

    /**
     * Delegates with followUser set to true.
     */
    public MapController(SupportMapFragment mapView, final BaseActivity activity, final LinearLayout mapWidget) {
        this(mapView, activity, mapWidget, true);
    }

    /**
     * Only stores references; no map work happens until loadMap is called.
     */
    public MapController(SupportMapFragment mapView, BaseActivity activity, final LinearLayout mapWidget, boolean followUser) {
        this.mapView = mapView;
        this.activity = activity;
        this.followUser = followUser;
    }

    /**
     * Runs from onMapReady once googleMap is assigned. The callback passed in is invoked only from
     * the map-loaded event, after route styles, the first route polyline and the KML layers are in
     * place.
     */
    private void setupMap(final OnActionListener callback) {

        try {
            // Check permissions
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(false);

            }
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    // Only gestures are recorded, so animations started by updateMapCamera leave
                    // the timestamp unchanged.
                    if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                        lastCameraMoveTime = Calendar.getInstance().getTimeInMillis();
                }
            });
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // mapReady must be set first because selectRouteOptions and drawKmlLayers do
                    // nothing while it is false. initRouteOptions must precede
                    // selectRouteOptions(0), because get(0) needs a filled list.
                    mapReady = true;
                    initRouteOptions();
                    selectRouteOptions(0);
                    drawKmlLayers();
                    callback.onAction();
                }
            });

            if (autoCenter) {
                CGApplication.getInstance().startLocationService(0);
            }
        } catch (SecurityException e) {
            ErrorLogger.log(e);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Builds the list of points to frame: every point of the current route polyline, plus newPoint
     * when it is given. DrawableUtils.getCameraUpdate turns that list into bounds with padding
     * against the fragment's view. A null update leaves the camera unchanged, and any exception is
     * logged rather than thrown.
     */
    public void updateMapCamera(boolean animation, LatLng newPoint, int padding) {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, -5);
        List<LatLng> points = new ArrayList<>();

        if (routeLine != null) {
            points.addAll(routeLine.getPoints());
        }
        Logger.debug(TAG, "[updateMapCamera] Number points: " + points.size());

        List<LatLng> routePoints = new ArrayList<LatLng>();
        routePoints.addAll(points);

        if (newPoint != null) routePoints.add(newPoint);

        // Checked so that calls made before the map is obtained are ignored.
        if (activity != null && googleMap != null) {
            try {
                CameraUpdate cameraUpdate = DrawableUtils.getCameraUpdate(activity, routePoints, mapView.getView(), padding);
                if (cameraUpdate != null) {
                    if (animation) {
                        googleMap.animateCamera(cameraUpdate);
                    } else {
                        googleMap.moveCamera(cameraUpdate);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }


    /**
     * The guard returns only when both fine and coarse location are denied. For example, with fine
     * denied and coarse granted, the request still goes ahead.
     */
    public void requestLastLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // The last known fix is drawn only while the route polyline has no points. The
                // accuracy value in metres becomes the circle radius.
                if (location != null && routeLine.getPoints().isEmpty()) {
                    showUserLocation(new LatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy());
                }
            }
        });
    }

    /**
     * Replaces the points of routeLine with one LatLng per TrackPoint, in list order. It needs
     * routeLine to have been created by selectRouteOptions after the map loads. A null or empty
     * list, or a missing polyline, only logs the count and leaves the map unchanged.
     */
    public void drawRoute(List<TrackPoint> points) {
        if (routeLine != null && points != null && !points.isEmpty()) {
            List<LatLng> routePoints = new ArrayList<>();

            for (TrackPoint tp : points) {
                LatLng coord = new LatLng(tp.getLatitude(), tp.getLongitude());
                routePoints.add(coord);
            }
            routeLine.setPoints(routePoints);

        } else {
            Logger.debug(TAG, "routeLine nulo " + (points == null ? 0 : points.size()));
        }
    }

    /**
     * For any user other than the KML account, googleMap.clear removes every polyline, marker and
     * circle. userMarker is reset so updateUserMarker creates a new marker. A fresh route polyline
     * and the KML layers are then drawn again.
     */
    public void refreshMap() {
        if (mapReady) {
            if (!hasValidUser()) {
                googleMap.clear();
                userMarker = null;
            }
            selectRouteOptions(0);
            drawKmlLayers();
        }
    }

    /**
     * Runs only for the KML account after the map has loaded. The layers are created on first use,
     * or again whenever any layer field is null. Each layer is then set from its preference, using
     * the defaults shown: short, long and cycling paths on; markers and Eurovelo off.
     */
    private void drawKmlLayers() {
        if (mapReady && hasValidUser()) {
            Logger.debug(TAG, "ADD drawKMLVelmara");

            if (markersLayer == null || shortPathLayer == null || longPathLayer == null || cyclingPathLayer == null || euroveloLayer == null) {
                initDefaultKmlLayers();
            }

            //Toggle layers status
            enableShortPath(PreferencesUtils.getBoolean(activity, "ciclogreen_pref_poi_short_path", true));
            enableLongPath(PreferencesUtils.getBoolean(activity, "ciclogreen_pref_poi_long_path", true));
            enableCyclingPath(PreferencesUtils.getBoolean(activity, "ciclogreen_pref_poi_cycling_path", true));
            enableMarkers(PreferencesUtils.getBoolean(activity, "ciclogreen_pref_poi_markers", false));
            enableEurovelo(PreferencesUtils.getBoolean(activity, "ciclogreen_pref_poi_eurovelo_path", false));

            if (followUser) {
                // When following, the camera fits the route points plus this fixed coordinate,
                // with 700000 passed as padding to DrawableUtils.getCameraUpdate.
                LatLng coord = new LatLng(38.45541016528472, -7.305065645598962);
                updateMapCamera(true, coord, 700000);
            }
        }


    }

    /**
     * These fields stay null until initDefaultKmlLayers creates them. If creation fails partway
     * through, the later fields remain null and toggleLayer skips them.
     */
    KmlLayer markersLayer;
    KmlLayer shortPathLayer;
    KmlLayer longPathLayer;
    KmlLayer cyclingPathLayer;
    KmlLayer euroveloLayer;


    /**
     * Checks isLayerOnMap before adding or removing, so repeated calls with the same flag change
     * nothing. Null layers are ignored, and errors are logged, not thrown.
     */
    private void toggleLayer(boolean enabled, KmlLayer kmlLayer) {
        if (kmlLayer == null) return;
        try {
            if (enabled) {
                Logger.debug(TAG, "ADD layer ");
                if (!kmlLayer.isLayerOnMap()) {
                    kmlLayer.addLayerToMap();
                }
            } else {
                Logger.debug(TAG, "remove layer ");
                if (kmlLayer.isLayerOnMap()) {
                    kmlLayer.removeLayerFromMap();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error layer kmllayer " + e.getMessage());
            ErrorLogger.log(e);
        }
    }

    // The extra KML layers are only shown for this one account
    private boolean hasValidUser() {
        return CGApplication.getInstance().getUser() != null && CGApplication.getInstance().getUser().getUuid().equals("be528f28-9aa5-4ad2-ad51-5a781a81965b");
    }

    /**
     * Creates all five KML layers from raw resources and parses the POI placemarks for the
     * long-path and cycling networks. An IOException or parse error stops at the failing step and
     * is logged.
     */
    private void initDefaultKmlLayers() {
        if (hasValidUser()) {
            try {

                Logger.debug(TAG, "ADD initDefaultKMLVelmara");

                shortPathLayer = new KmlLayer(googleMap, R.raw.red_peatonal_ciclosend_corto_recorrido_noviembre22, this.activity);
                longPathLayer = new KmlLayer(googleMap, R.raw.red_peatonal_ciclosend_largo_recorrido_marzo2023, this.activity);
                cyclingPathLayer = new KmlLayer(googleMap, R.raw.red_cicloturista_ciclosend_marzo2023, this.activity);
                euroveloLayer = new KmlLayer(googleMap, R.raw.eurovelo_1, this.activity);
                markersLayer = new KmlLayer(googleMap, R.raw.ciclosend_sur, this.activity);
                longPathPois = KmlParser.loadPlacemarks(this.activity, R.raw.red_peatonal_ciclosend_largo_recorrido_marzo2023_poi);
                cyclingPathPois = KmlParser.loadPlacemarks(this.activity, R.raw.red_cicloturista_ciclosend_marzo2023_poi);

            } catch (IOException e) {
                Logger.error(TAG, "Error initializing kmllayer IOException" + e.getMessage());
                ErrorLogger.log(e);
            } catch (XmlPullParserException e) {
                Logger.error(TAG, "Error initializing kmllayer XmlPullParserException" + e.getMessage());
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Needs googleMap but not mapReady. Before the map loads, the circle is still created even
     * though updateUserMarker draws nothing. The circle is created once and afterwards only moved
     * and resized; stroke and fill use the same colour.
     */
    public void showUserLocation(LatLng coord, float accuracy) {
        if (coord == null || googleMap == null) return;

        updateUserMarker(coord);
        if (userCircle == null) {

            userCircle = googleMap.addCircle(new CircleOptions()
                    .center(coord)
                    .radius(accuracy)
                    .strokeColor(ContextCompat.getColor(this.activity, R.color.orange_ciclogreen_light))
                    .strokeWidth(1)
                    .fillColor(ContextCompat.getColor(this.activity, R.color.orange_ciclogreen_light)));
        } else {
            userCircle.setCenter(coord);
            userCircle.setRadius(accuracy);
        }
    }

    /**
     * The first call decodes the marker drawable, scales it to a 16dp square, and anchors it at
     * its centre. Later calls only move that marker.
     */
    public void updateUserMarker(LatLng coord) {
        if (coord == null || !mapReady) return;

        if (userMarker == null) {
            Bitmap icon = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.marker);
            int d = DrawableUtils.dpToPx(activity, 16);
            icon = Bitmap.createScaledBitmap(icon, d, d, false);
            userMarker = googleMap.addMarker(new MarkerOptions().position(coord).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .anchor(0.5f, 0.5f));
        } else {
            userMarker.setPosition(coord);
        }

        // The camera fits the route plus this point with padding 200, unless all three hold: the
        // user is the KML account, no tracked activity is running, and followUser is true. In that
        // case the camera is left alone.
        if (!hasValidUser() || CGApplication.getInstance().getTrackManager().getCurrentActivity() != null || !followUser) {
            updateMapCamera(true, coord, 200);
        }
    }

    //Layers actions
    public void enableCyclingPath(boolean enabled) {
        Logger.debug(TAG, "ADD enableCyclingPath " + enabled);
        toggleLayer(enabled, cyclingPathLayer);
       Bitmap  iconBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_cycling_info);
        int d = DrawableUtils.dpToPx(activity, 14);
        iconBmp = Bitmap.createScaledBitmap(iconBmp, d, d*2, false);
        addPoiMarkers(enabled,cyclingPathPois,iconBmp);

    }

    /**
     * Only toggles the layer; no POI markers are tied to it.
     */
    public void enableEurovelo(boolean enabled) {
        Logger.debug(TAG, "ADD enableEurovelo " + enabled);
        toggleLayer(enabled, euroveloLayer);
    }

    /**
     * Only toggles the layer; no POI markers are tied to it.
     */
    public void enableMarkers(boolean enabled) {
        Logger.debug(TAG, "ADD enableMarkers " + enabled);
        toggleLayer(enabled, markersLayer);


    }

    /**
     * Same pattern as enableCyclingPath, using the walking POI icon and the long-path placemarks.
     */
    public void enableLongPath(boolean enabled) {
        Logger.debug(TAG, "ADD enableLongPath " + enabled);
        toggleLayer(enabled, longPathLayer);
        Bitmap   iconBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.marker_walk_info);
        int d = DrawableUtils.dpToPx(activity, 14);
        iconBmp = Bitmap.createScaledBitmap(iconBmp, d, d*2, false);
        addPoiMarkers(enabled,longPathPois,iconBmp);

    }

    /**
     * Only toggles the layer; no POI markers are tied to it.
     */
    public void enableShortPath(boolean enabled) {
        Logger.debug(TAG, "ADD enableShortPath " + enabled);
        toggleLayer(enabled, shortPathLayer);
    }

    /**
     * Empty until initDefaultKmlLayers loads them. Each Placemark keeps its own Marker once one
     * has been created.
     */
    List<Placemark> longPathPois = new ArrayList<>();
    List<Placemark> cyclingPathPois = new ArrayList<>();

    /**
     * The first enable creates one marker per placemark and stores it on that placemark, so
     * iconBmp is used only at creation. Later enables only make the markers visible, and disabling
     * only hides them without removing them.
     */
    private void addPoiMarkers(boolean enabled, List<Placemark> items, Bitmap iconBmp) {
        if (enabled) {
            for (Placemark poi : items) {
                if (poi.getMarker() == null) {
                    MarkerOptions markerOpt = new MarkerOptions();
                    markerOpt.position(poi.getPosition());
                    markerOpt.title(poi.getName());
                    markerOpt.icon(BitmapDescriptorFactory.fromBitmap(iconBmp));
                    poi.setMarker(googleMap.addMarker(markerOpt));
                } else {
                    poi.getMarker().setVisible(true);
                }
            }
        } else {
            for (Placemark poi : items) {
                if(poi.getMarker() != null)
                    poi.getMarker().setVisible(false);
            }
        }
    }

    /**
     * A non-zero result means Play services is not ready. Only user-resolvable errors show a
     * dialog, with request code 107; requireNonNull throws if no dialog is returned. On success,
     * the ready callback fires later from the map-loaded event, not from onMapReady.
     */
    public void loadMap(OnActionListener callback) {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog errorDialog = googleAPI.getErrorDialog(activity, result, 107);
                Objects.requireNonNull(errorDialog).show();
            }
        } else {

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MapController.this.googleMap = googleMap;
                    Logger.debug(TAG, "onMapReady");
                    setupMap(callback);
                    if (autoCenter) {
                        PermissionUtils.checkLocationPermissions(MapController.this.activity, null);
                    }

                }
            });
        }
    }

    /**
     * Appends three width-5 styles in order, so index 0 is the orange style. If resolving a colour
     * throws, the list may end up shorter.
     */
    private void initRouteOptions() {

        try {
            routeOptionsList.add(new PolylineOptions().width(5).color(ContextCompat.getColor(activity, R.color.orange_ciclogreen)));
            routeOptionsList.add(new PolylineOptions().width(5).color(ContextCompat.getColor(activity, R.color.base1)));
            routeOptionsList.add(new PolylineOptions().width(5).color(ContextCompat.getColor(activity, R.color.calendar_highlighted_day_bg)));

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Does nothing before the map is obtained.
     */
    public void enableMapControls() {
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    /**
     * An index past the end falls back to 0; for example, with three styles, index 3 selects style
     * 0. Each call adds a new polyline and points routeLine at it. A polyline added earlier stays
     * on the map but is no longer updated by drawRoute.
     */
    public void selectRouteOptions(int index) {
        if (mapReady) {
            //1- Validate index
            if (index > routeOptionsList.size() - 1) index = 0;
            //2- Select options
            currentRouteOptions = routeOptionsList.get(index);
            //3- Select current polyline
            routeLine = googleMap.addPolyline(currentRouteOptions);
        }
    }
}
