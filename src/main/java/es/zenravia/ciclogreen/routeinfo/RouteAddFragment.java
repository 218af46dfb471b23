/*
 * Builds a new route from a travel mode and an origin and destination, then hands it to the route
 * info screen. Each mode button calls selectTravelMode, which stores a numeric code and highlights
 * that button. Tapping an input calls openPlacePicker, which records in pickTarget which field is
 * being picked and opens the Places autocomplete overlay. onActivityResult then uses pickTarget to
 * store the Place and calls fillPlaceNames, which copies the names into the inputs and
 * revalidates. saveRoute requires both texts to be non-empty, adds coordinates where a Place has
 * them, starts the route info activity with the Route and finishes this one.
 */
package es.zenravia.ciclogreen.routeinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.Route;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.model.location.AddressLocation;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteAddFragment extends LoggedBaseFragment {
    private static final String TAG = RouteAddFragment.class.getSimpleName();

    private TextView infoLabel;
    private TextView actionLabel;

    private LinearLayout walkBackground;
    private LinearLayout runBackground;
    private LinearLayout bikeBackground;
    private LinearLayout carBackground;
    private ImageView walkIcon;
    private ImageView runIcon;
    private ImageView bikeIcon;
    private ImageView carIcon;

    private TextInputLayout originLayout;
    private TextInputLayout destinyLayout;
    private EditText originInput;
    private EditText destinyInput;

    private LinearLayout actionLayout;

    /**
     * Each stays null until a place is picked for that field; they are the only source of
     * coordinates for the saved route.
     */
    private Place originPlace = null;
    private Place destinyPlace = null;
    /**
     * Texts last read by validateInputs.
     */
    private String originText;
    private String destinyText;

    /**
     * Mode codes set by the click listeners are 0 for the walk button, 1 for run, 2 for bike and 5
     * for car; the code is stored in the route as its method.
     */
    private int travelMode = 0; //Default walking
    /**
     * The request code used to start autocomplete, and the one onActivityResult checks for.
     */
    private int placeRequestCode = 300;
    /**
     * 1 means the origin is being picked and 3 the destination. Before any pick it is 0, and
     * onActivityResult ignores every value other than 1 and 3.
     */
    private int pickTarget = 0;

    public RouteAddFragment() {
        new Route();
    }

    /**
     * Only fields that have a picked place are overwritten. Validation runs afterwards so an error
     * shown on an empty field is cleared once a name fills it.
     */
    private void fillPlaceNames() {
        if (originPlace != null) {
            originInput.setText(originPlace.getName());
        }

        if (destinyPlace != null) {
            destinyInput.setText(destinyPlace.getName());
        }

        validateInputs();
    }

    /**
     * Clears all four backgrounds and tints every icon in the background colour, then highlights
     * only the selected mode. A code with no case, such as 3, is still stored but leaves no button
     * highlighted.
     */
    private void selectTravelMode(int mode) {
        travelMode = mode;

        int primaryColor;
        int secondaryColor;
        CGApplication application = CGApplication.getInstance();
        application.getCompany();
        Style style = application.getStyle();
        primaryColor = Color.parseColor(style.getColorBackground());
        secondaryColor = Color.parseColor(style.getColorText());

        walkBackground.setBackground(null);
        runBackground.setBackground(null);
        bikeBackground.setBackground(null);
        carBackground.setBackground(null);

        ViewStyler.tintImages(primaryColor, walkIcon , runIcon, bikeIcon, carIcon);

        switch (travelMode) {
            case 0:
                ViewStyler.applyCirclePrimaryIcon(walkBackground, walkIcon);
                break;
            case 1:
                ViewStyler.applyCirclePrimaryIcon(runBackground, runIcon);
                break;
            case 2:
                ViewStyler.applyCirclePrimaryIcon(bikeBackground, bikeIcon);
                break;
            case 5:
                ViewStyler.applyCirclePrimaryIcon(carBackground, carIcon);
                break;
        }
    }

    private void openPlacePicker(int target) {
        // An index of -1 is passed, and startPlaceSearch only logs it.
        startPlaceSearch(target, -1);
    }

    public static RouteAddFragment newInstance() {
        RouteAddFragment fragment = new RouteAddFragment();
        return fragment;
    }

    /**
     * Nothing is saved while either field is empty. Addresses always come from the typed text,
     * while coordinates come only from a picked Place with a LatLng. The route always gets an
     * empty list of stops.
     */
    private void saveRoute() {
        if (!validateInputs()) {
            return;
        }

        Route route = new Route();
        route.setMethod(travelMode);
        // A new Route must already hold departure and arrival points, because their addresses are
        // set before any replacement.
        route.getDeparturePoint().setAddress(originInput.getText().toString());
        route.getArrivalPoint().setAddress(destinyInput.getText().toString());

        if (originPlace != null && originPlace.getLatLng() != null) {
            AddressLocation departure = new AddressLocation();
            departure.setLatitude(originPlace.getLatLng().latitude);
            departure.setLongitude(originPlace.getLatLng().longitude);
            // The replacement point keeps the typed address. For a picked origin, the new
            // AddressLocation carries that place's latitude and longitude along with the input
            // text.
            departure.setAddress(route.getDeparturePoint().getAddress());
            route.setDeparturePoint(departure);
        }

        if (destinyPlace != null && destinyPlace.getLatLng() != null) {
            AddressLocation arrival = new AddressLocation();
            arrival.setLatitude(destinyPlace.getLatLng().latitude);
            arrival.setLongitude(destinyPlace.getLatLng().longitude);
            arrival.setAddress(route.getArrivalPoint().getAddress());
            route.setArrivalPoint(arrival);
        }

        route.setStops(new ArrayList<AddressLocation>());

        Intent intent = FragmentNavigator.createFragmentIntent(
                activity, "FRAGMENT_TYPE_ROUTE_INFO");

        // The route is passed under this extra key, so the route info screen must read the same
        // key.
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", route);

        startActivity(intent);
        // Finishing the host activity means going back from route info does not return to this
        // form.
        activity.finish();
    }

    /**
     * Both fields are always checked, so both errors can show at once. It returns true only when
     * origin and destination text are both non-empty; whitespace alone counts as filled.
     */
    private boolean validateInputs() {
        boolean noErrors = true;

        originLayout.setErrorEnabled(false);
        destinyLayout.setErrorEnabled(false);
        originText = originInput.getText().toString();
        destinyText = destinyInput.getText().toString();

        if (originText.isEmpty()) {
            originLayout.setErrorEnabled(true);
            originLayout.setError(getString(R.string.err_routeplanner_add_street_wrong));
            noErrors = false;
        } else {
            originLayout.setErrorEnabled(false);
        }

        if (destinyText.isEmpty()) {
            destinyLayout.setErrorEnabled(true);
            destinyLayout.setError(getString(R.string.err_routeplanner_add_street_wrong));
            noErrors = false;
        } else {
            destinyLayout.setErrorEnabled(false);
        }

        return noErrors;
    }

    /*
     * Methods to use PlaceAutocomplete
     * */
    public void startPlaceSearch(int puntero, int index) {
        // puntero becomes pickTarget for onActivityResult, and index is only logged.
        AppLog.Logger.debug(TAG, "OnStreetListener: " + puntero + ", index: " + index);

        pickTarget = puntero;

        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, placeFields)
                .build(getContext());
        // The picked place comes back in onActivityResult under placeRequestCode.
        startActivityForResult(intent, placeRequestCode);

    }

    /**
     * OVERRIDE METHODS
     */
    @Override
    public void applyStyles() {
        super.applyStyles();

        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        infoLabel = (TextView) view.findViewById(R.id.lbl_info);
        originInput = (EditText) view.findViewById(R.id.et_origin);
        destinyInput = (EditText) view.findViewById(R.id.et_destiny);
        originLayout = view.findViewById(R.id.input_layout_origin);
        destinyLayout = view.findViewById(R.id.input_layout_destiny);

        walkBackground = (LinearLayout) view.findViewById(R.id.bg_method_walk);
        runBackground = (LinearLayout) view.findViewById(R.id.bg_method_run);
        bikeBackground = (LinearLayout) view.findViewById(R.id.bg_method_bike);
        carBackground = (LinearLayout) view.findViewById(R.id.bg_method_car);
        walkIcon = (ImageView) view.findViewById(R.id.iv_method_walk);
        runIcon = (ImageView) view.findViewById(R.id.iv_method_run);
        bikeIcon = (ImageView) view.findViewById(R.id.iv_method_bike);
        carIcon = (ImageView) view.findViewById(R.id.iv_method_car);

        actionLayout = (LinearLayout) view.findViewById(R.id.ly_action);
        actionLabel = (TextView) view.findViewById(R.id.lbl_action);
        // The action button's label is set here from the route planner string.
        actionLabel.setText(
                getResources().getString(R.string.menu_router_planner));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));
        infoLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity()));
        originInput.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity()));
        destinyInput.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity()));
    }

    @Override
    public void initData() {
        super.initData();

        topBarListener.setTitle(getResources().getString(R.string.router_create), true);

        // Walking (code 0) is selected by default, which also matches travelMode's initial value.
        selectTravelMode(0);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRoute();
            }
        });

        walkBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTravelMode(0);
            }
        });

        runBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTravelMode(1);
            }
        });

        bikeBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTravelMode(2);
            }
        });

        carBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTravelMode(5);
            }
        });

        originInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Origin uses target code 1 and destination uses 3, the two values
                // onActivityResult handles.
                openPlacePicker(1);
            }
        });

        destinyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker(3);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.Logger.debug(TAG,"onActivityResult: "+requestCode+", resultCode: "+resultCode);

        // Results for any other request code are ignored.
        if (requestCode == placeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(data);
                // pickTarget is the value stored when this search was started, so the place goes
                // to the field the user tapped.
                switch (pickTarget) {
                    case 1:
                        originPlace = place;
                        fillPlaceNames();
                        break;
                    case 3:
                        destinyPlace = place;
                        fillPlaceNames();
                        break;

                }
                // These logs read the place's LatLng, which is one of the fields asked for in
                // startPlaceSearch.
                AppLog.Logger.debug(TAG, "Place: " + place.getName() + ", " + place.getLatLng().toString());
                AppLog.Logger.debug(TAG, "Place COORDINATE: " + place.getLatLng().latitude + ", " + place.getLatLng().longitude);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // An autocomplete error only logs its status message; the fields stay as they
                // were.
                AppLog.Logger.debug(TAG, Autocomplete.getStatusFromIntent(data).getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                AppLog.Logger.debug(TAG, "User cancel location");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_route_add, container, false);

        setupViews(view);
        // applyStyles uses actionLayout and actionLabel, so it runs only after setupViews has
        // bound the views.
        applyStyles();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records the screen under its analytics name.
        CGApplication.getInstance().getAnalytics().trackScreen("Rutas_Añadir");
    }
}
