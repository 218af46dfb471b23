/*
 * Wraps a map taken from a TouchInterceptFragment inside a hosting Fragment. loadMap stores the
 * ready callback, checks Play services and requests the map asynchronously. configureMap then sets
 * the UI options and, when the map finishes loading, sets mapReady and fires readyCallback. After
 * that, callers add markers and polylines, clear the map, or move the camera to a point with a
 * zoom level or to fit a list of points. The marker, clear and camera methods return without
 * effect before the load event, while drawPolyline needs googleMap to be set already.
 */
package es.zenravia.ciclogreen.map;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;
import es.zenravia.ciclogreen.views.widgets.TouchInterceptFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class MapFragmentController {

    private static final String TAG = "b";
    TouchInterceptFragment mapWidget;
    BaseActivity activity;
    Fragment fragment;
    public GoogleMap googleMap;
    /**
     * Public so callers can check it; set only from the map-loaded callback.
     */
    public boolean mapReady = false;


    public MapFragmentController(TouchInterceptFragment mapWidget, BaseActivity activity, Fragment fragment, LinearLayout mapLayout) {
        this.mapWidget = mapWidget;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Called from onMapReady after googleMap is assigned. readyCallback must already be set by
     * loadMap, since the loaded event invokes it directly.
     */
    private void configureMap() {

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
                }
            });
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mapReady = true;
                    readyCallback.onAction();
                }
            });


        } catch (SecurityException e) {
            ErrorLogger.log(e);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Scales the drawable to a 30dp square and anchors it slightly past the centre. label must be
     * non-null because its length is read; an empty label leaves the marker without a title. tag
     * is attached so callers can get it back from the marker.
     */
    public void addMarker(LatLng coord, String label, Object tag, int drawableRes) {
        if (coord == null || !mapReady) return;
        Bitmap icon = BitmapFactory.decodeResource(this.activity.getResources(), drawableRes);
        int d = DrawableUtils.dpToPx(activity, 30);
        icon = Bitmap.createScaledBitmap(icon, d, d, false);

        Marker marker = googleMap.addMarker(new MarkerOptions().position(coord).draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .anchor(0.6f, 0.6f));
        if (marker != null) {
            if (label.length() > 0) marker.setTitle(label);
            if (tag != null) marker.setTag(tag);
        }

    }

    /**
     * Each call adds a new width-5 polyline in the colour resource. Null or empty points leave an
     * empty polyline on the map. Exceptions, including those raised before the map exists, are
     * logged.
     */
    public void drawPolyline(List<LatLng> points, int colorResId) {
        try {
            // Create a polyline with the specified options
            PolylineOptions polylineOptions = new PolylineOptions().width(5).color(ContextCompat.getColor(activity, colorResId));
            Polyline polyline = googleMap.addPolyline(polylineOptions);
            if (points != null && !points.isEmpty()) {
                polyline.setPoints(points);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Removes every marker and polyline, but only after the map has loaded.
     */
    public void clearMap() {
        if (mapReady)
            googleMap.clear();
    }

    /**
     * Centres on newPoint at the given zoom level; for example, 15 frames the point at zoom 15.
     * Errors from the update are logged.
     */
    public void moveCamera(boolean animation, LatLng newPoint, int zoom) {
        if (!mapReady) {
            Logger.debug(TAG, "[updateMapCamera] Map not loaded yet: ");
            return;
        }

        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, -5);


        if (activity != null && googleMap != null) {
            try {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(newPoint, zoom);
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
     * points must be non-null because its size is logged before the copy. The bounds and padding
     * come from DrawableUtils.getCameraUpdate against the widget's view, and a null update leaves
     * the camera where it is.
     */
    public void moveCameraToPoints(boolean animation, List<LatLng> points, int padding) {

        if (!mapReady) {
            Logger.debug(TAG, "[updateMapCamera] Map not loaded yet: ");
            return;
        }

        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, -5);
        Logger.debug(TAG, "[updateMapCamera] Number points: " + points.size());

        List<LatLng> routePoints = new ArrayList<LatLng>();
        routePoints.addAll(points);

        if (activity != null && googleMap != null) {
            try {
                CameraUpdate cameraUpdate = DrawableUtils.getCameraUpdate(activity, routePoints, mapWidget.getView(), padding);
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
     * Set by loadMap and invoked once the map has loaded.
     */
    public OnActionListener readyCallback;

    /**
     * The callback is stored before the Play services check, so it is in place before the loaded
     * event can fire.
     */
    public void loadMap(OnActionListener callback) {
        this.readyCallback = callback;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog errorDialog = googleAPI.getErrorDialog(activity, result, 107);
                Objects.requireNonNull(errorDialog).show();
            }
        } else {

            mapWidget.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MapFragmentController.this.googleMap = googleMap;
                    Logger.debug(TAG, "onMapReady");
                    configureMap();
                    ((TouchInterceptFragment) MapFragmentController.this.fragment.getChildFragmentManager().findFragmentById(R.id.fr_map_container)).setTouchListener(new TouchInterceptFragment.TouchListener() {
                        @Override
                        public void onTouch() {
                        }
                    });

                }
            });
        }
    }
}
