/*
 * Lets the user choose the trip's arrival place, either from the Google Places autocomplete screen
 * or from a list of saved addresses. The choice is shown on an embedded map and written to
 * host.parameter when next is tapped. bindViews must run before setListeners: it registers the
 * result launcher, loads any saved destination and sets up the map fragment and MapController.
 * Both ways of picking set arrivalLocation and the address label, move the map and refresh the
 * next button. A place picked through autocomplete also reveals a panel that offers to save it as
 * an address.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.carpooling.actions.AddressTasks;
import es.zenravia.ciclogreen.map.MapController;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.carpooling.GeoPoint;
import es.zenravia.ciclogreen.dialogs.CarpoolingAddAddressDialog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingAddFragment;
import es.zenravia.ciclogreen.listeners.RideSelectListener;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

import java.util.Arrays;
import java.util.List;

public class DestinyPlaceStep implements RideSelectListener {
    CarpoolingAddFragment host;
    AuthenticatedActivity activity;
    public MapController mapController;
    /**
     * The chosen point; next refuses to advance while this is null. arrivalPlace is set only by
     * autocomplete and is the value handed to the save dialog.
     */
    private GeoPoint arrivalLocation = null;
    private Place arrivalPlace = null;
    private TextView tvTitle;
    private LinearLayout lyAddress;
    private TextView tvAddress;
    private LinearLayout lySave;
    private LinearLayout lyMySaveAddress;
    private TextView lblTitleSave;
    private TextView lblInfoSave;
    private TextView lblMySaveAddress;
    private LinearLayout lyMyAddress;
    private TextView lblMyAddress;
    private LinearLayout btnNext;
    private ImageView ivNext;
    private ActivityResultLauncher<Intent> placePickerLauncher;

    public void applyButtonStyles() {
        ViewStyler.applySecondaryButton(activity, lyMyAddress, lblMyAddress);
        ViewStyler.applyPrimaryButton(lyMySaveAddress, lblMySaveAddress);
    }

    /**
     * The result launcher is registered here during binding, because AndroidX accepts such
     * registrations only before the activity is started, not at tap time.
     */
    public void bindViews(View view, CarpoolingAddFragment fragment, AuthenticatedActivity act) {
        host = fragment;
        activity = act;

        tvTitle = view.findViewById(R.id.tv_main_destiny_place_title);
        lyAddress = view.findViewById(R.id.ly_destiny_address);
        tvAddress = view.findViewById(R.id.tv_destiny_address);

        lySave = view.findViewById(R.id.ly_destiny_save);
        lblTitleSave = view.findViewById(R.id.lbl_destiny_my_address_save_tittle);
        lblInfoSave = view.findViewById(R.id.lbl_destiny_my_address_save_info);
        lyMySaveAddress = view.findViewById(R.id.ly_destiny_my_address_save);
        lblMySaveAddress = view.findViewById(R.id.lbl_destiny_my_address_save);
        lyMyAddress = view.findViewById(R.id.ly_destiny_my_address);
        lblMyAddress = view.findViewById(R.id.lbl_destiny_my_address);

        btnNext = view.findViewById(R.id.btn_destiny_place_next);
        ivNext = view.findViewById(R.id.iv_destiny_place_next);

        // Initialize the launcher
        placePickerLauncher = act.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPlaceResult(result)
        );

        // Runs before mapController is created, so on first binding it loads only the label, the
        // point and the button state. The map is positioned later by registerRefreshCallback.
        loadPlace();

        LinearLayout mainLayout = view.findViewById(R.id.mainLayout);

        FragmentManager fm = host.getChildFragmentManager();
        // Reuses a map fragment already attached to the container, for example after recreation,
        // and creates and commits a new one only when none is found. This keeps the container from
        // holding two maps.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.fr_map_container_destiny);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fr_map_container_destiny, mapFragment);
            ft.commit();
        }

        mapController = new MapController(mapFragment, act, mainLayout);
        mapController.autoCenter = false;
    }

    public void applyFonts() {
        tvTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        tvAddress.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        lblMyAddress.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));

        lblTitleSave.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
        lblInfoSave.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity));
        lblMySaveAddress.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity));
    }

    public void setListeners() {
        btnNext.setOnClickListener(view -> {
            final String address = tvAddress.getText().toString();
            // Both the label text and a point are required. A label restored from the parameter
            // without a point still blocks advancing.
            if (!address.isEmpty() && arrivalLocation != null) {
                lySave.setVisibility(View.GONE);
                // The point and label reach the parameter only here, so a place that is picked but
                // not confirmed with next is not kept in the form.
                host.parameter.setArrivalPoint(arrivalLocation);
                host.parameter.setArrivalText(address);
                host.advanceStep(FormStep.DESTINY_PLACE);
            } else {
                activity.showError(activity.getResources().getString(R.string.err_carpooling_add_destiny_must_add_place), null);
            }
        });

        lyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the ID, name, coordinates and address; the name goes into the label and
                // the coordinates into arrivalLocation.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                        Place.Field.LAT_LNG, Place.Field.ADDRESS);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                        .build(activity);

                // Launch the place picker
                placePickerLauncher.launch(intent);
                // The save panel is hidden while a new choice is made and reappears only if
                // autocomplete returns a place.
                lySave.setVisibility(View.GONE);
            }
        });

        lyMyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lySave.setVisibility(View.GONE);
                // This step acts as the listener, so the chosen saved address comes back through
                // onSelected.
                AddressTasks.showCarpoolingAddresses(activity, DestinyPlaceStep.this);
            }
        });

        lyMySaveAddress.setOnClickListener(view -> {
            CarpoolingAddAddressDialog carpoolingAddAddressDialog = new CarpoolingAddAddressDialog();
            // Passes the last autocomplete place and the save panel to the dialog.
            carpoolingAddAddressDialog.show(activity, arrivalPlace, lySave, true);
        });
    }

    // Handles the result of Google Places Autocomplete
    private void onPlaceResult(ActivityResult result) {
        // A cancelled picker, or a result without data, leaves the current choice, the label and
        // the map unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                arrivalPlace = Autocomplete.getPlaceFromIntent(data);
                // Coordinates are present because LAT_LNG was among the requested fields.
                arrivalLocation = new GeoPoint(arrivalPlace.getLatLng().latitude, arrivalPlace.getLatLng().longitude);
                tvAddress.setText(arrivalPlace.getName());

                if (mapController != null) {
                    mapController.showUserLocation(arrivalPlace.getLatLng(), 0.5f);
                }

                lySave.setVisibility(View.VISIBLE);
                updateNextButton();
            }
        }
    }

    /**
     * The enabled state follows only the label text, not whether a point exists; the point is
     * checked again when next is tapped.
     */
    private void updateNextButton() {
        if (!tvAddress.getText().toString().isEmpty()) {
            host.setStepState(true, btnNext, ivNext);
        } else {
            host.setStepState(false, btnNext, ivNext);
        }
    }

    public void loadPlace() {
        arrivalLocation = host.parameter.getArrivalPoint();
        tvAddress.setText(host.parameter.getArrivalText());

        // A zero latitude or longitude is treated as no saved point, so the map is not moved
        // there.
        if (arrivalLocation != null && mapController != null && arrivalLocation.getLatitude() != 0 && arrivalLocation.getLongitude() != 0) {
            mapController.showUserLocation(
                    new LatLng(arrivalLocation.getLatitude(), arrivalLocation.getLongitude()), 0.5f);
        }
        updateNextButton();
    }

    /**
     * Once the map has loaded, repeats the work of loadPlace with the map now available, so a
     * destination saved in the parameter is shown on it.
     */
    public void registerRefreshCallback() {
        mapController.loadMap(new OnActionListener() {
            @Override
            public void onAction() {
                arrivalLocation = host.parameter.getArrivalPoint();
                tvAddress.setText(host.parameter.getArrivalText());

                if (arrivalLocation != null && arrivalLocation.getLatitude() != 0 && arrivalLocation.getLongitude() != 0) {
                    mapController.showUserLocation(
                            new LatLng(arrivalLocation.getLatitude(), arrivalLocation.getLongitude()), 0.5f);
                }
                updateNextButton();
            }
        });
    }

    @Override
    public void onSelected(AddressLocation address) {
        // Unlike autocomplete, this path keeps arrivalPlace as it was and does not show the save
        // panel.
        arrivalLocation = address.getLocation();
        tvAddress.setText(address.getAddress());
        if (mapController != null) {
            mapController.showUserLocation(
                    new LatLng(arrivalLocation.getLatitude(), arrivalLocation.getLongitude()), 0.5f);
        }
        updateNextButton();
    }
}
