/*
 * Shows the user's carpooling addresses one page at a time, with four fixed slots for home, work,
 * school and gym at the head of the first page. fetchPage loads a page through CarpoolingWs on a
 * background task and hands it to updateAddresses. That method merges server entries into the
 * slots by icon, appends the rest, advances the page counter and reports the shown count to the
 * paginator. The list, adapter and page counter are shared by these steps, and resetPaging
 * replaces the list and adapter before the base reset. Adding opens the info screen with no
 * address, editing passes the chosen one, and deleting asks for confirmation and rebuilds the list
 * after success.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.AddressLocation;
import es.zenravia.ciclogreen.api.CarpoolingWs;
import es.zenravia.ciclogreen.adapters.CarpoolingAddressAdapter;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pantalla que muestra la lista de direcciones.
 *
 */
public class CarpoolingAddressListFragment extends PaginatedListFragment {

    /**
     * Tag para identificar el fragmento
     */
    private static final String TAG = CarpoolingAddressListFragment.class.getSimpleName();
    /**
     * Adaptador
     */
    private CarpoolingAddressAdapter adapter;
    /**
     * Lista con las direcciones a mostrar
     */
    private List<AddressLocation> addresses = new ArrayList<>();

    /**
     * Barra de acción inferior
     */
    private LinearLayout actionLayout;
    /**
     * Label de la acción
     */
    private TextView actionLabel;

    public static CarpoolingAddressListFragment newInstance() {
        CarpoolingAddressListFragment fragment = new CarpoolingAddressListFragment();

        return fragment;
    }

    /**
     * Inicializa el adaptador
     */
    private void initAdapter() {
        // A fresh list is made every time, so a reset drops all shown entries and the new adapter
        // starts from empty.
        addresses = new ArrayList<>();
        adapter = new CarpoolingAddressAdapter(activity, this, addresses);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The skeleton layout is what the paginator is given to show while a page loads.
        setupPaginator(adapter, R.layout.item_carpooling_address_skeleton);
    }

    /**
     * Utilizado para actualizar la lista de direcciones, obtenidas mediante el servicio web.
     *
     * @param result resultado de la llamada.
     */
    private void updateAddresses(List<AddressLocation> result) {
        // For example, if the first page returns entries with icons "work" and "park", the list
        // becomes home (empty), work (with the server's uuid, address and location), school, gym,
        // then park.
        if (result != null && !result.isEmpty()) {
            if (page == 1) {
                // The slot names come from string resources; a server entry's own name is never
                // copied into a slot. Slots without a matching entry keep no uuid, address or
                // location.
                AddressLocation home = new AddressLocation("home", getString(R.string.address_home));
                AddressLocation work = new AddressLocation("work", getString(R.string.address_work));
                AddressLocation school = new AddressLocation("school", getString(R.string.address_university));
                AddressLocation gym = new AddressLocation("gym", getString(R.string.address_gym));
                List<AddressLocation> otherAddresses = new ArrayList<>();
                for (AddressLocation address : result) {
                    // When two entries share a fixed icon, the later one overwrites the earlier,
                    // so only one of them shows.
                    if (address.getIcon().equals("home")) {
                        home.setUuid(address.getUuid());
                        home.setAddress(address.getAddress());
                        home.setLocation(address.getLocation());
                    } else if (address.getIcon().equals("work")) {
                        work.setUuid(address.getUuid());
                        work.setAddress(address.getAddress());
                        work.setLocation(address.getLocation());
                    } else if (address.getIcon().equals("school")) {
                        school.setUuid(address.getUuid());
                        school.setAddress(address.getAddress());
                        school.setLocation(address.getLocation());
                    } else if (address.getIcon().equals("gym")) {
                        gym.setUuid(address.getUuid());
                        gym.setAddress(address.getAddress());
                        gym.setLocation(address.getLocation());
                    }else {
                        otherAddresses.add(address);
                    }
                }
                addresses.add(home);
                addresses.add(work);
                addresses.add(school);
                addresses.add(gym);
                addresses.addAll(otherAddresses);
            } else {
                // Later pages are appended as they come and are never merged into the slots.
                addresses.addAll(result);
            }
            // The page only advances on a non-empty result, so an empty or failed load asks for
            // the same page again.
            page++;
            adapter.setAddresses(addresses);
            adapter.notifyDataSetChanged();
        } else if (addresses.isEmpty()) {
            AddressLocation home = new AddressLocation("home", getString(R.string.address_home));
            AddressLocation work = new AddressLocation("work", getString(R.string.address_work));
            AddressLocation school = new AddressLocation("school", getString(R.string.address_university));
            AddressLocation gym = new AddressLocation("gym", getString(R.string.address_gym));
            addresses.add(home);
            addresses.add(work);
            addresses.add(school);
            addresses.add(gym);
        }
        // The adapter's item count is reported in every branch, including failures.
        onPageLoaded(adapter.getItemCount());
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        // initAdapter needs the recycler view, so it runs after the base setup.
        initAdapter();
    }

    @Override
    public void resetPaging() {
        // The list and adapter are replaced before the base reset runs.
        initAdapter();
        super.resetPaging();
    }

    /**
     * Utilizado para eliminar una dirección, elimina una dirección.
     *
     */
    public void deleteAddress(AddressLocation address) {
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
                    // Runs on the background task. An exception becomes a -1 Result with the
                    // generic server error text.
                    return CarpoolingWs.removeAddress(address);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                activity.showSuccessDialog(getResources().getString(R.string.carpooling_address_remove_successfully), new OnActionListener() {
                    @Override
                    public void onAction() {
                        // Rebuilds the adapter with an empty list once the user closes the success
                        // dialog.
                        resetPaging();
                    }
                });
            }
            @Override
            public void onFinished() {
                activity.showLoading( false);
                loading = false;
            }

            @Override
            public void onError(Result result) {
                // One fixed message is shown for every failure, and the list is left as it was.
                activity.showErrorDialog(getResources().getString(R.string.err_carpooling_on_add_address),null);
            }
        };
        RequestTask requestTask = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(requestTask);
    }

    /**
     * Abre la ventana para añadir una nueva dirección
     */
    public void openNewAddressInfo() {
        // Opens the info screen without an item, so it starts as a new address.
        FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_CARPOOLING_ADDRESS_INFO");
    }

    /**
     * Abre la ventana para visualizar la información de la dirección seleccionada.
     *
     * @param address dirección seleccionada
     */
    public void openAddressInfo(AddressLocation address) {
        Intent intent = FragmentNavigator.createFragmentIntent(activity, "FRAGMENT_TYPE_CARPOOLING_ADDRESS_INFO");
        // The selected address travels as an intent extra under this key.
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", address);
        activity.startActivity(intent);
    }

    /**
     * Solicita confirmación para borrar una dirección.
     *
     * @param address dirección a borrar
     */
    public void confirmDeleteAddress(final AddressLocation address) {
        // Deletion only starts after the user confirms; dismissing the dialog does nothing.
        activity.showConfirmDialog(getString(R.string.carpooling_remove_address_ask), new OnActionListener() {
            @Override
            public void onAction() {
                deleteAddress(address);
            }
        });
    }

    /**
     * Aplica los estilos de los elementos gráficos
     */
    @Override
    public void applyStyles() {
        super.applyStyles();

        // Barra de acción
        ViewStyler.applyPrimaryButton(actionLayout, actionLabel);
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        // Barra de acción
        this.actionLayout = (LinearLayout) rootView.findViewById(R.id.ly_action);
        this.actionLabel = (TextView) rootView.findViewById(R.id.lbl_action);
        // The single action bar on this screen is used for adding a new address.
        actionLabel.setText(getResources().getString(R.string.carpooling_add_address_new));
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // Tipo de letra
        HtmlText.applyTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", activity.getApplicationContext()),
                Arrays.asList(actionLabel));
    }

    @Override
    public void initData() {
        super.initData();
        CGApplication.getInstance().getAnalytics().trackScreen("CarPooling_Address");
    }

    @Override
    public void initListeners() {
        super.initListeners();

        //Barra de acción
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewAddressInfo();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_carpooling_address, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.carpooling_my_address), true);
    }

    @Override
    public void loadData() {
        super.loadData();
        applyStyles();
    }

    @Override
    protected void fetchPage() {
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
                    // page is read when the background call runs, and updateAddresses is the only
                    // step that advances it.
                    return CarpoolingWs.getAddresses(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The value is cast without a check, so the service result must hold a list of
                // AddressLocation.
                updateAddresses((List<AddressLocation>) result.getValue());
            }
            @Override
            public void onFinished() {
                activity.showLoading( false);
                loading = false;
            }
            @Override
            public void onError(Result result) {
                // Sending null here lets a failed first load still show the four empty slots.
                updateAddresses(null);
            }
        };
        RequestTask requestTask = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(requestTask);
    }
}
