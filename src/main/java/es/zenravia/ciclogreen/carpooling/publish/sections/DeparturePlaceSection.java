/*
 * Collects the trip's departure place from one of two sources and, on "next", writes the point and
 * address to host.parameter and advances the form. One source is the Places Autocomplete overlay,
 * whose result returns through an activity result launcher. The other is the saved-address list,
 * which calls back onSelected. selectedLatLng and the address text are the shared state: the next
 * button is styled from the text alone, but its click also needs a non-null point. init must run
 * before setListeners and setMapReadyListener, because it registers the launcher, restores any
 * earlier departure and creates the MapController. A restored point with latitude or longitude
 * exactly 0.0 is not shown on the map.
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

public class DeparturePlaceSection implements RideSelectListener {

    private TextView departureTitleLabel;
    private LinearLayout addressButton;
    private TextView addressText;
    private LinearLayout savedAddressPanel;
    private LinearLayout savedAddressButton;
    private TextView savedAddressTitleLabel;
    private TextView savedAddressInfoLabel;
    private TextView savedAddressLabel;
    private LinearLayout myAddressButton;
    private TextView myAddressLabel;
    private LinearLayout nextButton;
    private ImageView nextIcon;
    public MapController mapController;
    CarpoolingAddFragment host;
    AuthenticatedActivity activity;
    /**
     * Registered in init through registerForActivityResult. AndroidX requires this registration to
     * happen before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> placePickerLauncher;

    /**
     * Stays null until a place is picked, chosen from saved addresses, or restored from
     * host.parameter. selectedPlace is set only by the autocomplete path.
     */
    private GeoPoint selectedLatLng = null;
    private Place selectedPlace = null;


    /**
     * Only the address text decides the enabled look; the point itself is checked later in the
     * next button's click handler.
     */
    private void updateNextButton() {
        if (!addressText.getText().toString().isEmpty()) {
            host.setStepState(true,nextButton,nextIcon);
        } else {
            host.setStepState(false,nextButton,nextIcon);
        }
    }

    /**
     * Results that are not RESULT_OK, or that carry no data, are ignored and leave the previous
     * selection in place. The place name, not the formatted address, goes into addressText.
     */
    private void onPlaceResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                selectedPlace = Autocomplete.getPlaceFromIntent(data);
                // getLatLng has a value here because LAT_LNG is among the fields requested when
                // the intent is built.
                selectedLatLng = new GeoPoint(selectedPlace.getLatLng().latitude, selectedPlace.getLatLng().longitude);
                addressText.setText(selectedPlace.getName());
                if(mapController!=null){
                    mapController.showUserLocation(selectedPlace.getLatLng(), 0.5f);
                }
                // Shows the save-address panel, so the place just picked can be stored through
                // savedAddressButton.
                savedAddressPanel.setVisibility(View.VISIBLE);
                updateNextButton();
            }
        }
    }

    @Override
    public void onSelected(AddressLocation addressLocation) {
        selectedLatLng = addressLocation.getLocation();
        addressText.setText(addressLocation.getAddress());
        if(mapController!=null){
            mapController.showUserLocation(new LatLng(selectedLatLng.getLatitude(),selectedLatLng.getLongitude()), 0.5f);
        }
        updateNextButton();
    }
    public void updateAddressOptions() {
        ViewStyler.applySecondaryButton(this.activity, this.myAddressButton, this.myAddressLabel);
        ViewStyler.applyPrimaryButton(this.savedAddressButton, this.savedAddressLabel);
    }

    public void init(View v, CarpoolingAddFragment host, AuthenticatedActivity activity) {
        this.host = host;
        this.activity = activity;

        departureTitleLabel = v.findViewById(R.id.tv_main_departure_place_title);
        savedAddressPanel = v.findViewById(R.id.ly_departure_save);
        savedAddressTitleLabel = v.findViewById(R.id.lbl_departure_my_address_save_tittle);
        savedAddressInfoLabel = v.findViewById(R.id.lbl_departure_my_address_save_info);
        savedAddressButton = v.findViewById(R.id.ly_departure_my_address_save);
        savedAddressLabel = v.findViewById(R.id.lbl_departure_my_address_save);
        addressButton = v.findViewById(R.id.ly_departure_address);
        addressText = v.findViewById(R.id.tv_departure_address);
        myAddressButton = v.findViewById(R.id.ly_departure_my_address);
        myAddressLabel = v.findViewById(R.id.lbl_departure_my_address);
        nextButton = v.findViewById(R.id.btn_departure_place_next);
        nextIcon = v.findViewById(R.id.iv_departure_place_next);

        // The callback runs later, after the autocomplete overlay returns, and is handled in
        // onPlaceResult.
        placePickerLauncher = this.activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPlaceResult
        );

        // On a first init mapController is still null at this point, so loadSavedPlace skips the
        // map centering; setMapReadyListener centers the map once it has loaded.
        loadSavedPlace();
        LinearLayout contentView = v.findViewById(R.id.mainLayout);
        // Uses the host fragment's child manager, so the map fragment lives inside the host rather
        // than in the activity.
        FragmentManager fragmentManager = this.host.getChildFragmentManager();
        SupportMapFragment mapFragment =
                (SupportMapFragment) fragmentManager.findFragmentById(R.id.fr_map_container_departure);
        // Add the map fragment only if it is not already in the container
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fr_map_container_departure, mapFragment);
            fragmentTransaction.commit();
        }


        // The controller is built over the map fragment and the mainLayout view that init has
        // already located.
        this.mapController = new MapController(mapFragment, activity, contentView);
        this.mapController.autoCenter = false;


    }

    public void applyFonts() {
        this.departureTitleLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity));
        this.addressText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity));
        this.myAddressLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity));
        this.savedAddressTitleLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity));
        this.savedAddressInfoLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", this.activity));
        this.savedAddressLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", this.activity));
    }

    public void setListeners() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are required. Restored text paired with a null point, or an
                // empty text paired with a point, shows the alert instead of advancing.
                String address = addressText.getText().toString();
                if (!address.isEmpty() && selectedLatLng != null) {
                    savedAddressPanel.setVisibility(View.GONE);
                    // The point and address are written together, so the next step reads a
                    // matching pair.
                    host.parameter.setDeparturePoint(selectedLatLng);
                    host.parameter.setDepartureAddress(address);
                    host.advanceStep(FormStep.DEPARTURE_PLACE);
                } else {
                    activity.showAlert(activity.getResources().getString(R.string.err_carpooling_add_departure_must_add_place), null);
                }
            }
        });

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPlaceResult reads NAME and LAT_LNG, so removing either field here would leave
                // those values unset in the returned Place.
                List<Place.Field> fields = Arrays.asList(
                        Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS
                );
                Intent intent =
                        new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                                .build(activity);
                placePickerLauncher.launch(intent);
                // Hides the save panel while a new place is picked; onPlaceResult shows it again
                // after a successful pick.
                savedAddressPanel.setVisibility(View.GONE);
            }
        });


        myAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedAddressPanel.setVisibility(View.GONE);
                // Passes this section as the RideSelectListener, so a chosen address comes back
                // through onSelected.
                AddressTasks.showCarpoolingAddresses(activity,DeparturePlaceSection.this);

            }
        });
        savedAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarpoolingAddAddressDialog dialog = new CarpoolingAddAddressDialog();
                // Passes selectedPlace, which is still null when the place came from the saved
                // list or from restored data and no autocomplete pick was made.
                dialog.show(activity, selectedPlace, savedAddressPanel, true);
            }
        });

    }

    /**
     * Copies the stored departure into the section's state. Example: a stored point of (40.4, 0.0)
     * sets the text and point but does not move the map. The final updateNextButton lets a
     * restored address enable next.
     */
    public void loadSavedPlace() {
        this.selectedLatLng = host.parameter.getDeparturePoint();
        this.addressText.setText(host.parameter.getDepartureAddress());
        if (this.selectedLatLng != null && this.mapController != null){
            if(this.selectedLatLng.getLatitude() != 0.0 && this.selectedLatLng.getLongitude() != 0.0) {
                this.mapController.showUserLocation(new LatLng(this.selectedLatLng.getLatitude(), this.selectedLatLng.getLongitude()), 0.5f);
            }
        }

        updateNextButton();
    }

    /**
     * Centers from host.parameter rather than from the field; the local variable shadows
     * selectedLatLng. So a place picked but not yet confirmed with next is not used when the map
     * finishes loading.
     */
    public void setMapReadyListener() {
        mapController.loadMap(new OnActionListener() {
            @Override
            public void onAction() {
                GeoPoint selectedLatLng = host.parameter.getDeparturePoint();
                if(selectedLatLng != null){
                    if(selectedLatLng.getLatitude() != 0.0 && selectedLatLng.getLongitude() != 0.0) {
                        mapController.showUserLocation(new LatLng(selectedLatLng.getLatitude(), selectedLatLng.getLongitude()), 0.5f);
                    }
                }
            }
        });
    }
}
