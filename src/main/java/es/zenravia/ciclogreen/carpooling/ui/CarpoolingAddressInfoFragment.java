/*
 * Lets the user create or edit one carpooling address: a name, a place picked in the Places
 * autocomplete overlay, and a map centred on that place. The address passed through the fragment
 * arguments fills the form in initData, and a picked place replaces the coordinates and the
 * address text and recentres the map. The accept bar checks that a name is typed and coordinates
 * are set, then copies the fields into the address, creating one if none was passed. It saves the
 * address on a background task, adding it when it has no uuid and updating it otherwise. The
 * coordinates field is shared by initData, the place callback, map centring and validation.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.google.android.material.textfield.TextInputLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AddressIconUtils;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.carpooling.GeoPoint;
import es.zenravia.ciclogreen.api.CarpoolingWs;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.map.MapController;

import java.util.Arrays;
import java.util.List;

/**
 * Pantalla que muestra la información de una dirección.
 *
 */
public class CarpoolingAddressInfoFragment extends LoggedBaseFragment {

    /**
     * Tag para identificar el fragmento
     */
    private static final String TAG = CarpoolingAddressInfoFragment.class.getSimpleName();

    /**
     * Logo de la dirección
     */
    private ImageView iconView;

    /**
     * Título del campo nombre
     */
    private TextView nameTitle;
    /**
     * Título del campo dirección
     */
    private TextView addressTitle;
    /**
     * Layout del nombre de la dirección
     */
    private LinearLayout nameContainer;
    /**
     * Caja de texto del nombre
     */
    private EditText nameInput;
    /**
     * Caja de texto de la dirección
     */
    private EditText addressInput;
    /**
     * Layout del campo nombre
     */
    private TextInputLayout nameLayout;
    /**
     * Layout de la dirección de la dirección
     */
    private TextInputLayout addressInputLayout;

    /**
     * Barra de acción inferior
     */
    private LinearLayout actionLayout;
    /**
     * Label de la acción
     */
    private TextView actionLabel;
    /**
     * Barra de acción secundaria inferior
     */
    private LinearLayout secondaryActionLayout;
    /**
     * Label de la acción secundaria
     */
    private TextView secondaryActionLabel;

    /**
     * Dirección a visualizar
     */
    private AddressLocation address;

    /**
     * Latitude and longitude of the address being edited. It is null until it is set from the
     * passed address or from a picked place, and the accept bar refuses to save while it is null.
     */
    private GeoPoint coordinates = null;

    /**
     * Created in bindViews. Every use of it in this class except loadMap in initData first checks
     * it for null.
     */
    public MapController mapHelper;
    /**
     * Last place picked in the overlay; it is written and read only inside onPlaceSelected.
     */
    private Place selectedPlace = null;

    /**
     * Lanzador del intent del buscador de place
     */
    private ActivityResultLauncher<Intent> placePickerLauncher;

    /**
     * Maneja el resultado del buscador de lugares.
     *
     * @param result resultado de la llamada
     */
    private void onPlaceSelected(ActivityResult result) {
        // Any result other than RESULT_OK, such as the user leaving the overlay without choosing,
        // keeps the current coordinates and text. An OK result without data is ignored as well.
        if (result.getResultCode() == CarpoolingAddressInfoFragment.this.activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            selectedPlace = Autocomplete.getPlaceFromIntent(data);
            // The coordinates come from LAT_LNG, one of the four fields requested when the overlay
            // is launched.
            coordinates = new GeoPoint(selectedPlace.getLatLng().latitude, selectedPlace.getLatLng().longitude);
            // The place's name, not its formatted address, is put in the box, and this text is
            // what accept later stores as the address string.
            addressInput.setText(selectedPlace.getName());

            // Recentres at once with the same 0.5f argument that moveMapToCoordinates uses.
            if (mapHelper != null)
                mapHelper.showUserLocation(selectedPlace.getLatLng(), 0.5f);
        }
    }

    /**
     * Centra el mapa en las coordenadas de la dirección.
     */
    private void moveMapToCoordinates() {
        // It is called both from initData and from the loadMap callback, and a new address has no
        // coordinates yet. Both checks are needed, and when either fails the map is left as it is.
        if (mapHelper != null && coordinates != null)
            mapHelper.showUserLocation(new LatLng(coordinates.getLatitude(), coordinates.getLongitude()), 0.5f);
    }

    /**
     * Obtiene la nueva instancia de fragmento (instance).
     *
     * @param address información de la dirección
     * @return devuelve la nueva instancia de fragmento (instance)
     */
    public static CarpoolingAddressInfoFragment newInstance(AddressLocation address) {
        // Builds the fragment with the address stored in its arguments bundle. A null address is
        // allowed, and initData then shows an empty form.
        CarpoolingAddressInfoFragment fragment = new CarpoolingAddressInfoFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView, spelled exactly as here.
        bundle.putParcelable("addresssParameter", address);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Aplica los estilos de los elementos gráficos
     */
    @Override
    public void applyStyles() {
        super.applyStyles();

        // Barra de acción
        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);

        // Barra de acción secundaria
        ViewStyler.applySecondaryButton(activity, secondaryActionLayout, secondaryActionLabel);
    }

    /**
     * Looks up every view, fixes the button labels to accept and cancel, attaches the map and
     * registers the place launcher. initTypefaces, initData and initListeners use these fields
     * without null checks, so they depend on this having run first.
     */
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        //Layout principal
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);

        // Nombre
        nameContainer = (LinearLayout) rootView.findViewById(R.id.ly_name);
        nameTitle = (TextView) rootView.findViewById(R.id.tv_name);
        nameInput = (EditText) rootView.findViewById(R.id.et_name);
        nameLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_name);

        // Dirección
        addressTitle = (TextView) rootView.findViewById(R.id.tv_address);
        addressInput = (EditText) rootView.findViewById(R.id.et_address);
        addressInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_address);

        // Barra de acción
        this.actionLayout = (LinearLayout) rootView.findViewById(R.id.ly_action);
        this.actionLabel = (TextView) rootView.findViewById(R.id.lbl_action);
        actionLabel.setText(getResources().getString(R.string.accept));

        // Barra de acción secundaria
        this.secondaryActionLayout = (LinearLayout) rootView.findViewById(R.id.ly_action_secondary);
        this.secondaryActionLabel = (TextView) rootView.findViewById(R.id.lbl_action_secondary);
        secondaryActionLabel.setText(getResources().getString(R.string.cancel));

        // Mapa
        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        FragmentManager fragmentManager = getChildFragmentManager();
        // An existing map child fragment is reused when the child fragment manager already holds
        // one, such as after state restore, so a second map is not stacked in the container.
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fr_map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.replace(R.id.fr_map_container, mapFragment);
            // commit schedules the transaction instead of running it at once, so MapController
            // receives a map fragment that may not be attached yet.
            fragTransaction.commit();
        }
        mapHelper = new MapController(mapFragment, activity, mainLayout);
        mapHelper.autoCenter = false;

        // Composición inicial del lanzador de actividades de resultado para seleccionar la localización
        placePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onPlaceSelected(result));
    }

    /**
     * Titles and the accept label use the bold face; the inputs and the cancel label use the
     * regular one. Every face is fetched through TypefaceCache by asset path.
     */
    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // Tipo de letra (Poppins)
        nameTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        addressTitle.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        nameInput.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        addressInput.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", activity.getApplicationContext()));
        secondaryActionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", activity.getApplicationContext()));
    }

    @Override
    public void initData() {
        super.initData();
        CGApplication.getInstance().getAnalytics().trackScreen("CarPooling_AddressInfo");
        if (address != null) {
            // For a predefined icon the name row is hidden, but the name is still copied into
            // nameInput below. Accept rejects an empty name even when the row cannot be seen.
            if (AddressIconUtils.isPredefinedAddress(address.getIcon())) {
                nameContainer.setVisibility(View.GONE);
            } else {
                nameContainer.setVisibility(View.VISIBLE);
            }
            nameInput.setText(address.getName());
            addressInput.setText(address.getAddress());
            // Keeping the stored location lets the user accept without picking a place again. The
            // location is saved unchanged unless a new place is chosen.
            coordinates = address.getLocation();
            iconView.setImageResource((AddressIconUtils.getAddressIcon(address.getIcon())));
            // Centrar el mapa
            moveMapToCoordinates();
        } else {
            // New address: the fields start empty and coordinates stay null, so accept needs a
            // place to be picked before it saves.
            nameContainer.setVisibility(View.VISIBLE);
            nameInput.setText("");
            addressInput.setText("");
            iconView.setImageResource(R.drawable.ic_address_other);
        }
        // The direct centring above runs before loadMap is asked to load the map, so centring is
        // repeated from this callback as well.
        mapHelper.loadMap(new OnActionListener() {
            @Override
            public void onAction() {
                moveMapToCoordinates();
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();

        //Barra de acción
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are read as plain strings, so a name made only of spaces passes the
                // empty check.
                String name = nameInput.getText().toString();
                String addressStr = addressInput.getText().toString();
                // Old error messages are cleared first, so an error from an earlier attempt
                // disappears once its field is fixed.
                nameLayout.setErrorEnabled(false);
                addressInputLayout.setErrorEnabled(false);
                // The name is checked before the coordinates, so only one error shows at a time.
                // For example, a name "Gym" with no place picked shows only the address error.
                if (name.isEmpty()) {
                    nameLayout.setErrorEnabled(true);
                    nameLayout.setError(activity.getString(R.string.err_carpooling_on_address_title_empty));
                } else if (coordinates == null) {
                    addressInputLayout.setErrorEnabled(true);
                    addressInputLayout.setError(activity.getString(R.string.err_carpooling_on_address_empty));
                } else {
                    // Opened without an address, the screen builds a new one here. saveAddress
                    // then chooses add or update from its uuid.
                    if (address == null) {
                        address = new AddressLocation();
                    }
                    address.setName(name);
                    address.setAddress(addressStr);
                    address.setLocation(coordinates);
                    saveAddress(address);
                }
            }
        });

        // Barra de acción secundaria
        secondaryActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes back without saving and discards the typed values.
                activity.onBackPressed();
            }
        });

        // Tapping the address box opens the autocomplete overlay instead of editing text; the
        // choice comes back through placePickerLauncher to onPlaceSelected.
        addressInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Obtener un campo que especifique los datos de lugar que queremos que se devuelvan después de que el
                // usuario seleccione un lugar (ID, nombre, latitud y longitud y dirección).
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                // OVERLAY mode shows the search over this screen, and build needs the activity as
                // its context.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields)
                        .build(activity);
                placePickerLauncher.launch(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_carpooling_address_info, container, false);
        // newInstance always sets the arguments bundle this reads. The address is taken from it
        // before setupViews is called.
        address = getArguments().getParcelable("addresssParameter");
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when the user comes back to this
        // screen.
        topBarListener.setTitle(getResources().getString(R.string.carpooling_my_address), true);
    }

    @Override
    public void loadData() {
        super.loadData();
        applyStyles();
    }

    /**
     * Utilizado para guardar una dirección. Si la dirección tiene identificador, se actualiza, si no es nueva y se añade.
     *
     * @param address dirección a guardar.
     */
    public void saveAddress(final AddressLocation address) {
        // The loading flag and the spinner are raised in start and cleared in onFinished.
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
                    // A null or empty uuid means the server has not stored the address yet, so it
                    // is added; any other uuid updates that record.
                    if (address.getUuid() == null || address.getUuid().isEmpty()) {
                        // Dirección nueva
                        return CarpoolingWs.addAddress(address);
                    } else {
                        // Dirección existente
                        return CarpoolingWs.updateAddress(address);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // An exception becomes a Result with code -1 and the generic server error text
                    // instead of leaving the background call.
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // On success the user sees a confirmation, and closing it goes back and leaves
                // this screen.
                activity.showSuccessDialog(getResources().getString(R.string.carpooling_address_save_successfully), new OnActionListener() {
                    @Override
                    public void onAction() {
                        activity.onBackPressed();
                    }
                });
            }
            @Override
            public void onFinished() {
                // Hides the spinner and clears the flag raised in start.
                activity.showLoading( false);
                loading = false;
            }

            @Override
            public void onError(Result result) {
                // The same fixed message is shown for every failure; the text inside the result is
                // not shown.
                activity.showErrorDialog(getResources().getString(R.string.err_carpooling_on_add_address),null);
            }
        };
        RequestTask requestTask = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(requestTask);
    }
}
