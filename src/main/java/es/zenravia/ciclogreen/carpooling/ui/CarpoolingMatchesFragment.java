/*
 * Shows the matches for one carpooling entry on one date, either as a paginated list or as map
 * markers, together with the entry's own confirmed reservations or approved trip. The entry and
 * date arrive as arguments built by newInstance and are read in onCreateView, which finishes the
 * host activity if either is null. Each page is fetched in fetchPage through a RequestTask run by
 * AsyncTaskExecutor, filtered in onMatchesLoaded and appended to the shared matches list, which
 * both the adapter and the map drawing methods read. A toolbar action switches between list and
 * map, and a map button switches between origin-only markers and full markers with routes. Tapping
 * a tagged marker opens the ride card, and onComplete reloads the list, the entry and the card.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CarpoolingWs2;
import es.zenravia.ciclogreen.api.DirectionsApi;
import es.zenravia.ciclogreen.api.TripService;
import es.zenravia.ciclogreen.map.MapFragmentController;
import es.zenravia.ciclogreen.booking.card.RideCard;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.CarpoolingViewBinder;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.model.GoogleRoute;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.CarPooling;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.model.location.AddressLocation;
import es.zenravia.ciclogreen.adapters.CarpoolingRoutineMatchAdapter;
import es.zenravia.ciclogreen.adapters.MatchesAdapter;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.listeners.CompletionListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.widgets.TouchInterceptFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses the inherited paging state page, hasMore and loading, and the inherited activity,
 * recyclerView and topBarListener; the asynchronous callbacks below read and write these fields on
 * completion.
 */
public class CarpoolingMatchesFragment extends PaginatedListFragment implements CompletionListener {

    private static final String TAG = CarpoolingMatchesFragment.class.getSimpleName();
    /**
     * Entry whose matches are shown; read from the arguments and replaced when loadCarpooling
     * succeeds. Its isActive flag decides which service each request below calls.
     */
    private CarPooling carpooling;
    /**
     * Day the requests are made for; copied into a new Calendar for every request and formatted
     * for the title in onResume.
     */
    private Date date;
    private TextView departureAddressView;
    private TextView destinyAddressView;
    private TextView departureTimeLabel;
    private TextView departureTimeView;
    private ImageView typeIcon;
    private NestedScrollView dataScrollView;
    private LinearLayout requestLayout;
    private TextView requestLabel;
    private TextView matchesLabel;
    private TextView matchesEmptyLabel;
    private TextView requestEmptyLabel;
    private RecyclerView requestsRecycler;
    private RelativeLayout dataMapLayout;
    private LinearLayout mapLoadingLayout;
    private TextView mapLoadingLabel;

    private RelativeLayout changeMapLayout;
    private ImageView changeMapIcon;
    private ImageView changeMapBackground;
    /**
     * False means the map shows only origins (drawDriverMarkers); true means both ends plus routes
     * (drawAllMarkers). The map button flips it after drawing.
     */
    boolean showAllMarkers = false;
    /**
     * Starts false so the list is shown first; flipped by the toolbar action set in onResume.
     */
    boolean mapVisible = false;

    /**
     * Created in bindViews, so bindViews must run before resetPaging, showMapView or any drawing
     * method.
     */
    public MapFragmentController mapManager;
    /**
     * Created and hidden in bindViews; shown by marker taps and by loadTripDetails. onComplete
     * reads its bound flag to decide whether to reload the shown ride.
     */
    public RideCard rideCard;

    private MatchesAdapter adapter;
    /**
     * Holds the filtered matches of every page loaded so far. setupAdapter replaces it with a new
     * list and hands that same list to the new adapter.
     */
    private List<CarPooling> matches = new ArrayList<>();

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment; data
     * goes in through newInstance arguments instead.
     */
    public CarpoolingMatchesFragment() {

    }

    /**
     * Reloads the matches, the carpooling and the trip shown in the ride card.
     */
    @Override
    public void onComplete() {
        // A new adapter and empty list come first so the reload that follows starts from page data
        // that is empty. Calling super.resetPaging skips this class's override, so the adapter is
        // not built twice and the map is not reloaded.
        setupAdapter();
        super.resetPaging();
        loadCarpooling();
        // Only reloads the card when it currently holds a ride, fetching that same ride again for
        // the current date.
        if (rideCard.bound) {
            loadTripDetails(rideCard.ride);
        }
    }

    /**
     * Asynchronously reload the carpooling.
     */
    private void loadCarpooling() {
        // The start step is empty, so this reload shows no progress indicator.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {

            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                Result result;

                try {
                    // The services take a Calendar, so the date is copied into a fresh instance on
                    // each call.
                    Calendar d = Calendar.getInstance();
                    d.setTime(date);

                    // Active entries are fetched through TripService.getTrip and others through
                    // CarpoolingWs2.getRoutineList; onSuccess casts either result's value to
                    // CarPooling.
                    if (carpooling.isActive()) {
                        result = TripService.getTrip(carpooling.getUuid(), d);
                    } else {
                        result = CarpoolingWs2.getRoutineList(carpooling.getUuid(), d);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Any exception becomes a result with code -1 and the server error text;
                    // onError ignores it, so the current entry and views stay as they were.
                    result = new Result(-1, activity.getString(R.string.ws_error_server));
                }
                return result;
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The reloaded entry replaces the field, and refreshViews rebinds the header and
                // the confirmed section from it.
                carpooling = (CarPooling) result.getValue();
                refreshViews();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Result error) {

            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, request, callback);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Asynchronously load the given trip and show it in the ride card.
     */
    private void loadTripDetails(final CarPooling ride) {
        // Mirrors loadCarpooling, but keyed by the given ride and sending its result to the ride
        // card instead of the field.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {

            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    Calendar d = Calendar.getInstance();
                    d.setTime(date);

                    if (ride.isActive()) {
                        return TripService.getTrip(ride.getUuid(), d);
                    }
                    return CarpoolingWs2.getRoutineList(ride.getUuid(), d);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, activity.getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                CarPooling loadedRide = (CarPooling) result.getValue();
                // Only the success path touches the card; an error leaves whatever it showed
                // before.
                rideCard.show(loadedRide);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Result error) {

            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, request, callback);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Load the route between two locations and draw it on the map.
     *
     * @param origin      the location where the trip starts.
     * @param destination the location where the trip ends.
     * @param color       the color of the rendered line.
     */
    private void drawRoute(final AddressLocation origin, final AddressLocation destination,
                           final int color) {
        // The progress indicator is shown here and hidden in onFinished. drawAllMarkers starts one
        // of these requests per ride, so several can be in flight at once.
        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // Requests a driving route between the two locations; the result value is cast
                    // to GoogleRoute on success.
                    return DirectionsApi.getDirections(origin, destination, null, "driving");
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                GoogleRoute route = (GoogleRoute) result.getValue();
                // On error no line is drawn for this pair, while the markers already placed stay
                // on the map.
                drawRouteLine(route, origin, destination, color);
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
            }

            @Override
            public void onError(Result error) {

            }
        };

        RequestTask task = new RequestTask(TAG, activity, startListener, request, callback);
        AsyncTaskExecutor.execute(task);
    }

    /**
     * Draw the driver's and passenger's origin and destination markers for all trips on the map.
     */
    private void drawAllMarkers() {
        // Hides the loading overlay, which showMapView may have shown while the map was not ready.
        mapLoadingLayout.setVisibility(View.GONE);
        // Clean the map.
        mapManager.clearMap();
        // Collects both ends of every match for the camera; for example, three matches give six
        // points.
        List<LatLng> cameraLatLngs = new ArrayList<>();

        LatLng aux1;
        for (CarPooling ride : matches) {
            // Origin marker.
            aux1 = new LatLng(ride.getOrigin().getLatitude(), ride.getOrigin().getLongitude());
            cameraLatLngs.add(aux1);


            // Each marker is tagged with its ride so the click listener can open it in the ride
            // card. Active rides get driver icons and the rest get passenger icons, at both ends.
            mapManager.addMarker(aux1, "", ride,
                    ride.isActive() ? R.drawable.marker_gps_driver : R.drawable.marker_gps_passenger);

            // Destination marker.
            aux1 = new LatLng(ride.getDestination().getLatitude(), ride.getDestination().getLongitude());
            cameraLatLngs.add(aux1);
            mapManager.addMarker(aux1, "", ride,
                    ride.isActive() ? R.drawable.marker_gps_driver_end : R.drawable.marker_gps_passenger_end);

            AddressLocation src = new AddressLocation(ride.getOrigin(), ride.getOriginAddress());
            AddressLocation dst = new AddressLocation(ride.getDestination(), ride.getDestinationAddress());
            // Active rides use the dark text color for their route and the rest use the passenger
            // path color.
            int color = ride.isActive() ? R.color.textColorDark : R.color.colorPassengerPath;
            // Starts one directions request per match, so the route lines appear asynchronously
            // after the markers.
            drawRoute(src, dst, color);
        }

        // Only refresh the camera if there is at least an origin and a destination.
        if (!cameraLatLngs.isEmpty()) {
            // Frames the camera on the match points gathered so far, passing 18 to
            // moveCameraToPoints.
            mapManager.moveCameraToPoints(true, cameraLatLngs, 18);
        }

        // Draw the selected marker and route, if any.
        if (carpooling != null) {
            // Origin marker.
            aux1 = new LatLng(carpooling.getOrigin().getLatitude(), carpooling.getOrigin().getLongitude());
            cameraLatLngs.add(aux1);
            // The current entry's markers get a null tag, so the click listener ignores taps on
            // them here.
            mapManager.addMarker(aux1, "", null,
                    carpooling.isActive() ? R.drawable.marker_gps_driver : R.drawable.marker_gps_passenger);

            // Destination marker.
            aux1 = new LatLng(carpooling.getDestination().getLatitude(), carpooling.getDestination().getLongitude());
            cameraLatLngs.add(aux1);
            mapManager.addMarker(aux1, "", null,
                    carpooling.isActive() ? R.drawable.marker_gps_driver_end : R.drawable.marker_gps_passenger_end);

            AddressLocation src = new AddressLocation(carpooling.getOrigin(), carpooling.getOriginAddress());
            AddressLocation dst = new AddressLocation(carpooling.getDestination(), carpooling.getDestinationAddress());
            int color = carpooling.isActive() ? R.color.textColorDark : R.color.colorPassengerPath;
            drawRoute(src, dst, color);
        }
    }

    /**
     * Draw the origin markers of all matches and of the current carpooling.
     */
    private void drawDriverMarkers() {
        // Origin-only view; showMapView uses it as the default and the map button switches back to
        // it.
        mapLoadingLayout.setVisibility(View.GONE);
        // Clean the map.
        mapManager.clearMap();
        List<LatLng> cameraLatLngs = new ArrayList<>();

        LatLng aux1;
        // One origin marker per match, tagged with the ride so a tap opens it in the ride card.
        for (CarPooling ride : matches) {
            // Origin marker.
            aux1 = new LatLng(ride.getOrigin().getLatitude(), ride.getOrigin().getLongitude());
            mapManager.addMarker(aux1, "", ride,
                    ride.isActive() ? R.drawable.marker_gps_driver : R.drawable.marker_gps_passenger);
            cameraLatLngs.add(aux1);
        }

        // Only refresh the camera if there is at least one match.
        if (!cameraLatLngs.isEmpty()) {
            // Origin marker of the current carpooling.
            aux1 = new LatLng(carpooling.getOrigin().getLatitude(), carpooling.getOrigin().getLongitude());
            // This branch runs only when at least one match exists, so with no matches the current
            // entry's origin is not drawn either and the camera does not move.
            cameraLatLngs.add(aux1);
            // Unlike drawAllMarkers, the current entry's marker is tagged with the entry, so
            // tapping it opens the entry in the ride card.
            mapManager.addMarker(aux1, "", carpooling,
                    carpooling.isActive() ? R.drawable.marker_gps_driver : R.drawable.marker_gps_passenger);

            aux1 = new LatLng(this.carpooling.getOrigin().getLatitude(), this.carpooling.getOrigin().getLongitude());
            cameraLatLngs.add(aux1);
            // Frames the match origins and the entry's origin, passing 13 to moveCameraToPoints.
            mapManager.moveCameraToPoints(true, cameraLatLngs, 13);
        }
    }

    private void setupAdapter() {
        // A new list drops every previously loaded page; the adapter also receives the entry and
        // date it shows matches for.
        matches = new ArrayList<>();
        adapter = new MatchesAdapter(activity, this, carpooling, date, matches);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Registers the adapter with the inherited paginator together with the skeleton row
        // layout.
        setupPaginator(adapter, R.layout.item_carpooling_skeleton);
    }

    private void showMapView() {
        // While the map is not ready the overlay stays visible, and the drawing is deferred to the
        // ready callback.
        if (!mapManager.mapReady) {
            // Display a loading icon over the map until it's ready.
            mapLoadingLayout.setVisibility(View.VISIBLE);

            // Once the map is ready, draw the markers and listen to marker clicks.
            mapManager.readyCallback = new OnActionListener() {
                @Override
                public void onAction() {
                    // Both steps use the map object, so they wait for the ready callback; the
                    // marker click listener is attached only on this path.
                    drawDriverMarkers();
                    setMarkerClickListener();
                }
            };
        } else {
            // Draw the markers immediately.
            drawDriverMarkers();
        }
    }

    /**
     * The argument keys must match those read in onCreateView; the date string is parsed there
     * with the pattern yyyy-MM-dd.
     */
    public static CarpoolingMatchesFragment newInstance(CarPooling carPooling, String dateString) {
        CarpoolingMatchesFragment fragment = new CarpoolingMatchesFragment();

        Bundle args = new Bundle();
        args.putParcelable("carpoolingParameter", carPooling);
        args.putString("dateParameter", dateString);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The toolbar's right icon shows the more-actions icon while the map is visible and the map
     * icon while the list is visible. The markers are redrawn each time the map becomes visible.
     */
    private void updateMapVisibility() {
        if (mapVisible) {
            activity.toolbar.setRightIconPlain(R.drawable.ic_more_actions);
            dataMapLayout.setVisibility(View.VISIBLE);
            dataScrollView.setVisibility(View.GONE);
            showMapView();
        } else {
            activity.toolbar.setRightIconPlain(R.drawable.ic_button_map);
            dataScrollView.setVisibility(View.VISIBLE);
            dataMapLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    private void setMarkerClickListener() {
        mapManager.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the ride stored by addMarker, or null for untagged markers. Returning
                // false keeps the map's default marker-click behaviour.
                CarPooling carPooling = (CarPooling) marker.getTag();

                if (carPooling != null) {
                    rideCard.show(carPooling);
                }
                return false;
            }
        });
    }

    private void drawRouteLine(GoogleRoute route, AddressLocation src, AddressLocation dst,
                               int color) {
        // The line is built from the source point, then the route points, then the destination
        // point, so it always touches both marker positions.
        List<LatLng> points = new ArrayList<>();

        // Add the starting point.
        points.add(new LatLng(src.getLatitude(), src.getLongitude()));

        // Add all the points on the route.
        points.addAll(route.getPoints());

        // Add the destination point.
        points.add(new LatLng(dst.getLatitude(), dst.getLongitude()));

        // Add the polyline to the map.
        mapManager.drawPolyline(points, color);

        AppLog.debug(TAG, "draw routeline");
    }

    /**
     * The parameter shadows the field, so this.matches is the accumulated list. A null or empty
     * page stops paging; a non-empty page advances the page counter even if every item is filtered
     * out.
     */
    private void onMatchesLoaded(List<CarPooling> matches) {
        if (matches != null && !matches.isEmpty()) {
            page++;

            // Only keep the matches without approved trips.
            for (CarPooling aux : matches) {
                // Only rides with no approved trip are kept; for example, a page of 10 with 2
                // approved rides adds 8 items and still advances the page.
                if (aux.getApprovedTrips() == null) {
                    this.matches.add(aux);
                }
            }
            // setItems receives the accumulated list, so the adapter always shows every page
            // loaded so far.
            adapter.setItems(this.matches);
            adapter.notifyDataSetChanged();
        } else {
            hasMore = false;
        }

        // Checks the accumulated list, not this page, so an empty later page after earlier results
        // keeps the list visible and the top bar active.
        if (this.matches.isEmpty()) {
            matchesEmptyLabel.setVisibility(View.VISIBLE);
            topBarListener.setActive(false);
        } else {
            matchesEmptyLabel.setVisibility(View.GONE);
            topBarListener.setActive(true);
        }

        // Reports the adapter's total item count to the inherited paginator.
        onPageLoaded(adapter.getItemCount());
    }

    @Override
    public void setupRecyclerView() {
        // The parent sets up the recycler view first, since setupAdapter attaches the new adapter
        // to it.
        super.setupRecyclerView();

        setupAdapter();
    }

    @Override
    public void resetPaging() {
        // Builds a fresh adapter and list, lets the parent reset its paging, then reloads the map
        // with a callback that does nothing.
        setupAdapter();

        super.resetPaging();

        mapManager.loadMap(new OnActionListener() {
            @Override
            public void onAction() {

            }
        });
    }

    /**
     * Rebinds the header from the current entry. Active entries show their approved reservations,
     * and other entries show their single approved trip. requestLayout's visibility is set only in
     * the non-active branch.
     */
    public void refreshViews() {
        CarpoolingViewBinder.bindUserTypeIcon(carpooling, typeIcon);
        CarpoolingViewBinder.bindTripTitle(carpooling, departureAddressView, destinyAddressView);

        CarpoolingViewBinder.bindRouteSummary(carpooling, departureTimeView);

        if (carpooling.isActive()) {
            requestLabel.setText(getResources().getString(R.string.carpooling_places_reserve_title));
            matchesEmptyLabel.setText(getResources().getString(R.string.no_carpooling_trips));
            requestEmptyLabel.setText(getResources().getString(R.string.no_carpooling_trips_confirmed));

            // The reservation list is used without a null check, so an active entry must provide a
            // non-null list.
            if (carpooling.getApprovedReservations().isEmpty()) {
                requestEmptyLabel.setVisibility(View.VISIBLE);
            } else {
                // Accepted trips.
                requestEmptyLabel.setVisibility(View.GONE);
                // This local adapter shadows the field, so the paginated matches adapter in the
                // field is left untouched.
                CarpoolingRoutineMatchAdapter adapter =
                        new CarpoolingRoutineMatchAdapter(activity, this, carpooling,
                                carpooling.getApprovedReservations());
                requestsRecycler.setAdapter(adapter);
            }
        } else {
            matchesEmptyLabel.setText(getResources().getString(R.string.no_carpooling_matches));

            if (carpooling.getApprovedTrips() != null) {
                // The single approved trip is wrapped in a one-item list so it can reuse
                // MatchesAdapter.
                List<CarPooling> requests = new ArrayList<>();
                requests.add(carpooling.getApprovedTrips());

                MatchesAdapter adapter = new MatchesAdapter(activity, this, carpooling, date,
                        requests);
                requestsRecycler.setAdapter(adapter);

                requestLayout.setVisibility(View.VISIBLE);
            } else {
                requestLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        // Colors come from the application style; Color.parseColor throws IllegalArgumentException
        // if a style string is not a parseable color.
        Style currentStyle = CGApplication.getInstance().getStyle();
        int background = Color.parseColor(currentStyle.getColorBackground());
        int foreground = Color.parseColor(currentStyle.getColorText());
        // Tints the type icon and the map button's icon and background with the style's background
        // color.
        ViewStyler.tintImages(background, typeIcon, changeMapIcon, changeMapBackground);

        // Set the data layout style.
        ViewStyler.applyTranslucentBackground(dataScrollView);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        this.changeMapLayout = root.findViewById(R.id.ly_change_map);
        this.changeMapBackground = root.findViewById(R.id.bg_change_map);
        this.changeMapIcon = root.findViewById(R.id.iv_change_map);
        this.typeIcon = root.findViewById(R.id.iv_type);
        this.departureAddressView = root.findViewById(R.id.tv_departure_address);
        this.destinyAddressView = root.findViewById(R.id.tv_destiny_address);
        this.departureTimeLabel = root.findViewById(R.id.lbl_departure_time);
        this.departureTimeView = root.findViewById(R.id.tv_departure_time);
        this.dataScrollView = root.findViewById(R.id.ly_data_list_view);
        this.requestLayout = root.findViewById(R.id.ly_request_view);
        this.requestLabel = root.findViewById(R.id.lbl_request);
        this.matchesLabel = root.findViewById(R.id.lbl_matches);
        this.matchesEmptyLabel = root.findViewById(R.id.lbl_matches_empty);
        this.requestEmptyLabel = root.findViewById(R.id.lbl_request_empty);
        this.requestsRecycler = root.findViewById(R.id.rv_recyclerRequestView);
        this.dataMapLayout = root.findViewById(R.id.ly_data_map_view);
        this.mapLoadingLayout = root.findViewById(R.id.ly_data_map_view_loading);
        this.mapLoadingLabel = root.findViewById(R.id.lbl_loading_map);

        // The card is given the carpooling and date fields, so they must already be set when
        // bindViews runs.
        rideCard = new RideCard();
        rideCard.initViews(activity, this, carpooling, date, root);
        rideCard.hide();

        // Map.
        FragmentManager fm = getChildFragmentManager();
        // Reuses the child map fragment if the fragment manager already holds one, for example
        // after recreation, and adds a new one only otherwise, so two map fragments never stack.
        TouchInterceptFragment mapFrg =
                (TouchInterceptFragment) fm.findFragmentById(R.id.fr_map_container);
        if (mapFrg == null) {
            mapFrg = TouchInterceptFragment.newInstance();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.fr_map_container, mapFrg);
            fragmentTransaction.commit();
        }

        // The controller gets the loading layout so it can manage the overlay while the map loads.
        this.mapManager = new MapFragmentController(mapFrg, activity, this, mapLoadingLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // View.setOnScrollChangeListener needs API 23, so on older versions scrolling does not
            // trigger paging from here. The check fires only at the exact bottom: a last child
            // ending at 2000 with a height of 800 and scrollY of 1200 gives 2000 - (800 + 1200) =
            // 0.
            this.dataScrollView
                    .setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY,
                                                   int oldScrollX, int oldScrollY) {
                            // Load the next page once the list is scrolled to the bottom.
                            if (dataScrollView.getChildAt(dataScrollView.getChildCount() - 1)
                                    .getBottom() - (dataScrollView.getHeight() +
                                    dataScrollView.getScrollY()) == 0) {
                                // The loading flag, set in fetchPage's start step and cleared in
                                // onFinished, stops repeated scroll events from starting duplicate
                                // page requests.
                                if (!loading) {
                                    loadNextPage();
                                }
                            }
                        }
                    });
        }

        // Set viewstate for main view elements at init.
        dataScrollView.setVisibility(View.VISIBLE);
        // The list is visible and the map hidden at start, which matches the initial false value
        // of mapVisible.
        dataMapLayout.setVisibility(View.GONE);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // Fonts are loaded by asset path; the bold face goes to the addresses and time, and the
        // regular face to the labels.
        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()),
                Arrays.asList(this.departureAddressView, this.destinyAddressView, this.departureTimeView));

        this.departureTimeLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        this.mapLoadingLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));

        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()),
                Arrays.asList(this.requestLabel, this.matchesLabel));
        this.matchesEmptyLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        this.requestEmptyLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
    }

    @Override
    public void initData() {
        super.initData();

        // Registers the empty-state text and icon with the parent for when there are no matches.
        showEmptyState(R.string.no_carpooling_matches, R.drawable.ic_sport_sharingcar);

        // Analytics
        CGApplication application = CGApplication.getInstance();
        application.getAnalytics().trackScreen("CarPooling_Matches");

        // The layout manager must be set before refreshViews attaches an adapter to the requests
        // list.
        if (requestsRecycler != null) {
            // Initialize the pending requests list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            this.requestsRecycler.setLayoutManager(layoutManager);
        }

        // Binds the header first, then shows the list or the map according to mapVisible.
        refreshViews();

        // Show either the list or the map.
        updateMapVisibility();
    }

    @Override
    public void initListeners() {
        super.initListeners();

        // Draws according to the old flag and then flips it: false draws everything and sets the
        // icon to the location map, and true draws origins only and sets the icon back to the map
        // button.
        changeMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showAllMarkers) {
                    drawDriverMarkers();
                } else {
                    drawAllMarkers();
                }

                showAllMarkers = !showAllMarkers;

                if (showAllMarkers) {
                    changeMapIcon.setImageResource(R.drawable.ic_location_map);
                } else {
                    changeMapIcon.setImageResource(R.drawable.ic_button_map);
                }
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
        // The arguments are expected to be set through newInstance; both values are read before
        // any view is set up.
        View v = inflater.inflate(R.layout.fragment_carpooling_matches, container, false);

        carpooling = getArguments().getParcelable("carpoolingParameter");
        date = DateUtils.parseWithFormat(getArguments().getString("dateParameter"), "yyyy-MM-dd");

        if (carpooling != null && date != null) {
            setupViews(v);
        } else {
            // With a null entry or date the host activity is finished, and the inflated view is
            // returned without being set up.
            activity.finish();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title shows the date with the pattern EEEE dd MMMM: full weekday, day number and
        // full month name. The navigation action toggles between list and map on each tap.
        topBarListener.setTitle(DateUtils.formatDate(date, "EEEE dd MMMM"), true);
        topBarListener.setNavigationAction(R.drawable.ic_location_map,
                new Action() {
                    @Override
                    public void perform() {
                        mapVisible = !mapVisible;
                        updateMapVisibility();
                    }
                });
    }

    @Override
    protected void fetchPage() {
        // Once hasMore is false, no request is made.
        if (!hasMore) {
            return;
        }

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                activity.showProgress(true);
                // Marks a request as in flight so the scroll listener does not start another.
                loading = true;
            }
        };

        ResultSource request = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    Calendar d = Calendar.getInstance();
                    // setTimeInMillis with date.getTime gives the same instant as setTime(date)
                    // used in the other loaders.
                    d.setTimeInMillis(date.getTime());

                    if (carpooling.isActive()) {
                        // Active entries page through TripService.getMatchingRoutines and others
                        // through CarpoolingWs2.getMatchList, both given the inherited page number
                        // that onMatchesLoaded advances.
                        return TripService.getMatchingRoutines(carpooling, d, page);
                    } else {
                        return CarpoolingWs2.getMatchList(carpooling, d, page);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener callback = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The cast is unchecked, so both services must return a List of CarPooling as the
                // result value.
                List<CarPooling> response = (List<CarPooling>) result.getValue();
                onMatchesLoaded(response);
            }

            @Override
            public void onFinished() {
                activity.showProgress(false);
                // Runs after success and after error, so the loading flag and progress indicator
                // are always reset.
                loading = false;
            }

            @Override
            public void onError(Result error) {
                // A failed page stops further paging until resetPaging runs.
                hasMore = false;
                // Keeps the content visible after a failure and disables the top bar.
                setContentVisible(true);

                topBarListener.setActive(false);
            }
        };

        RequestTask request1 = new RequestTask(TAG, activity, startListener, request, callback);
        AsyncTaskExecutor.execute(request1);
    }
}
