/*
 * Shows a list of carpooling routines on a map. The list arrives in the fragment arguments and is
 * read in onCreateView, and bindViews creates or reuses the child map fragment and wraps it in the
 * MapFragmentController that every drawing call goes through. In onStart, once the map reports it
 * has loaded, each routine gets a start and an end marker plus a driving route requested in the
 * background and drawn as a polyline. Active routines use driver markers and a dark line, and
 * inactive ones use passenger markers and the passenger path color. If no controller exists when
 * onStart runs, nothing is drawn.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.DirectionsApi;
import es.zenravia.ciclogreen.map.MapFragmentController;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.model.GoogleRoute;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarpoolingRoutine;
import es.zenravia.ciclogreen.carpooling.GeoPoint;
import es.zenravia.ciclogreen.model.location.AddressLocation;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.TouchInterceptFragment;

import java.util.ArrayList;
import java.util.List;

public class CarpoolingMapFragment extends LoggedBaseFragment {

    private static final String TAG = CarpoolingMapFragment.class.getSimpleName();

    /**
     * Created in bindViews and null until then, which onStart checks before loading the map.
     */
    MapFragmentController mapController;
    private LinearLayout mainView;
    /**
     * Read from the "carpoolingParameter" argument in onCreateView; when it is missing, the host
     * activity is finished instead of setting up the views.
     */
    private ArrayList<CarpoolingRoutine> carpoolings;

    /**
     * Runs a background driving-directions request through the given waypoints (callers here pass
     * an empty list) and draws the route in the given color on success. The progress indicator is
     * shown on start and hidden in onFinished, whatever the outcome.
     */
    private void drawRoute(final AddressLocation origin, final AddressLocation destination,
                           final List<AddressLocation> waypoints, final int route_color){
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return DirectionsApi.getDirections(origin, destination, waypoints, "driving");
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                drawPolyline((GoogleRoute) result.getValue(), origin, destination, route_color);
            }

            @Override
            public void onError(Result result) {}

            @Override
            public void onFinished() {
                activity.showProgress(false);
            }
        };
        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener, resultSource, resultListener));
    }

    /**
     * Each routine starts its own directions request, so a list of three routines gives six
     * markers and three separate route requests.
     */
    private void drawAllCarpoolings(){
        for(CarpoolingRoutine carpooling: carpoolings){
            if(carpooling.isActive()){
                addMarker(carpooling.getDeparturePoint(), carpooling.getDepartureText(), R.drawable.marker_gps_driver);
                addMarker(carpooling.getArrivalPoint(), carpooling.getArrivalText(), R.drawable.marker_gps_driver_end);
                drawRoute(new AddressLocation(carpooling.getDeparturePoint(), carpooling.getDepartureText()),
                        new AddressLocation(carpooling.getArrivalPoint(), carpooling.getArrivalText()), new ArrayList<AddressLocation>(), R.color.textColorDark);
            } else {
                addMarker(carpooling.getDeparturePoint(), carpooling.getDepartureText(), R.drawable.marker_gps_passenger);
                addMarker(carpooling.getArrivalPoint(), carpooling.getArrivalText(), R.drawable.marker_gps_passenger_end);
                drawRoute(new AddressLocation(carpooling.getDeparturePoint(), carpooling.getDepartureText()),
                        new AddressLocation(carpooling.getArrivalPoint(), carpooling.getArrivalText()), new ArrayList<AddressLocation>(), R.color.colorPassengerPath);
            }

        }
    }


    /**
     * Stores the list under "carpoolingParameter", the same key onCreateView reads back.
     */
    public static CarpoolingMapFragment newInstance(ArrayList<CarpoolingRoutine> carpoolings) {
        CarpoolingMapFragment fragment = new CarpoolingMapFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("carpoolingParameter", carpoolings);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Brackets the route's points with the exact origin and destination coordinates, so the drawn
     * line reaches the marker positions at both ends.
     */
    private void drawPolyline(GoogleRoute route, AddressLocation origin, AddressLocation destination, int route_color) {
        List<LatLng> coords = new ArrayList<>();
        coords.add(new LatLng(origin.getLatitude(), origin.getLongitude()));
        coords.addAll(route.getPoints());
        coords.add(new LatLng(destination.getLatitude(), destination.getLongitude()));
        mapController.drawPolyline(coords, route_color);

        AppLog.Logger.debug(TAG, "draw routeline");
    }

    /**
     * Every marker also moves the camera to itself at zoom 13, so after drawAllCarpoolings the
     * view rests on the last routine's arrival point.
     */
    private void addMarker(GeoPoint geoPoint, String text, int icon){
        LatLng coords = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
        mapController.addMarker(coords, text, null, icon);
        mapController.moveCamera(true, coords, 13);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mainView = (LinearLayout) view.findViewById(R.id.main_view);
        FragmentManager fm = getChildFragmentManager();
        // Looking up an existing child first means a recreated fragment reuses the map fragment
        // the FragmentManager restored, instead of adding a second one.
        TouchInterceptFragment mapFragment = (TouchInterceptFragment)fm.findFragmentById(R.id.fr_map_container);
        if (mapFragment == null) {
            mapFragment = TouchInterceptFragment.newInstance();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fr_map_container, mapFragment);
            transaction.commit();
        }
        mapController = new MapFragmentController(mapFragment, activity, this, mainView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_map, container, false);
        carpoolings = getArguments().getParcelableArrayList("carpoolingParameter");
        if (carpoolings != null)
            setupViews(view);
        else
            activity.finish();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.menu_carpooling), true);
        activity.menuHandler.setVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().logScreen("CarPooling_MapInfo");
        if (mapController == null)
            return;
        // Markers and routes are added only from the load callback, after the controller reports
        // the map is ready.
        mapController.loadMap(new OnActionListener() {
            @Override
            public void onAction() {
                drawAllCarpoolings();
            }
        });
    }

}
