/*
 * Shows a paged list of companies the user can register with, filtered by the code typed in the
 * search field. setupRecyclerView resets the page counter, the list and the adapter, and adds a
 * scroll listener that calls search at the bottom of the list. search passes the field text to
 * loadCompanies, which runs a RequestTask and hands each non-empty page to appendCompanies, which
 * appends it and advances the page. The shared loading flag is raised when a request starts and
 * cleared when it finishes, and search and restartSearch return early while it is set. openCompany
 * sends a tapped company to one of three screens.
 */
package es.zenravia.ciclogreen.registercompany;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanyToRegister;
import es.zenravia.ciclogreen.adapters.CompanySaasAdapter;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.listeners.SettingsListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.activities.SaasLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanyListFragment extends BaseAppCompatFragment {

    private static final String TAG = CompanyListFragment.class.getSimpleName();

    /**
     * Bound in bindViews; setupRecyclerView uses it directly, so bindViews must have run first.
     */
    RecyclerView recyclerView;

    /**
     * Accumulated rows shared with the adapter; on a reset a new list is assigned instead of
     * clearing the old one.
     */
    private List<CompanyToRegister> companies;

    /**
     * Next page to request, starting at 1; it only grows when a non-empty page arrives, so an
     * empty page means the next scroll asks for the same page again.
     */
    private int page = 1;
    /**
     * True between the request's start and onFinished callbacks; blocks overlapping searches.
     */
    private boolean loading = false;

    private LinearLayout codeLayout;
    private EditText codeInput;

    protected SettingsListener topBarListener;
    private CompanySaasAdapter adapter;

    public CompanyListFragment() {

    }

    /**
     * Every call starts again from page 1 with an empty list and a new adapter bound to that list.
     */
    private void setupRecyclerView() {
        this.page = 1;
        this.companies = new ArrayList<>();

        this.adapter = new CompanySaasAdapter(getActivity(), this, companies);
        this.recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Load the next page once the list can't scroll any further down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A direction of 1 means downward; it is false both at the end of the list and
                // when all rows fit on screen, so a short list also triggers a load.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loading) search();
                }
            }
        });
    }

    public static CompanyListFragment newInstance() {
        CompanyListFragment fragment = new CompanyListFragment();

        return fragment;
    }

    /**
     * A null or empty page returns before page is incremented. Example: page 1 with 20 results
     * appends them and sets page to 2.
     */
    private void appendCompanies(List<CompanyToRegister> companies) {
        if (companies == null || companies.isEmpty()) return;

        this.page += 1;

        this.companies.addAll(companies);

        // The adapter receives the same list reference again, and notifyDataSetChanged redraws
        // every row rather than only the new ones.
        adapter.updateCompanies(this.companies);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps one page request in a RequestTask: start shows the loader and raises loading, fetch
     * calls the API, and the listener appends the results and clears the flag.
     */
    private void loadCompanies(final String query) {

        StartListener start = new StartListener() {
            @Override
            public void start() {
                activity.showLoading(true);
                loading = true;
            }
        };

        ResultSource source = new ResultSource() {
            @Override
            public Result fetch() {
                Result result;
                try {
                    // page is read when fetch runs, not when loadCompanies is called.
                    result = CompanyApi.getCompaniesToRegister(page, query);
                }catch (Exception e) {
                    // Any exception becomes a Result with code -1 and the server error text, so
                    // the failure comes back as a value rather than propagating.
                    ErrorLogger.log(e);
                    result = new Result(-1, getString(R.string.ws_error_server));
                }

                return result;
            }
        };

        ResultListener result = new ResultListener() {
            @Override
            public void onSuccess(Result result) {

                // Unchecked cast; the API result value is taken to be the company list.
                List<CompanyToRegister> companies = (List<CompanyToRegister>) result.getValue();
                appendCompanies(companies);

            }

            @Override
            public void onError(Result result) {

            }

            @Override
            public void onFinished() {
                // loading is cleared only here, so later searches depend on this callback running.
                activity.showLoading(false);
                loading = false;
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, this.activity, start, source, result));
    }

    /**
     * A tap made while a request is running is dropped, not queued.
     */
    private void restartSearch() {
        if (loading) return;

        this.page = 1;
        this.companies = new ArrayList<>();

        adapter.updateCompanies(this.companies);
        adapter.notifyDataSetChanged();

        // With page reset to 1, this asks for the first page of the new query.
        search();
    }

    private void search() {
        if (loading) return;

        // The raw field text is sent untrimmed; an empty field sends an empty query.
        loadCompanies(codeInput.getText().toString());
    }

    /**
     * Email validation takes priority; otherwise an empty login URL means in-app registration, and
     * any other URL opens the web login. getLoginUrl must not be null when validation is not
     * required, because isEmpty is called on it.
     */
    public void openCompany(CompanyToRegister company) {

        if ( company.isRequireEmailValidation() ) {
            Intent intent = FragmentNavigator.createLoginIntent(activity, "FRAGMENT_TYPE_REGISTER_VALIDATION_EMAIL");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", company);
            startActivity(intent);
        } else if ( company.getLoginUrl().isEmpty() ) {
            Intent intent = FragmentNavigator.createLoginIntent(activity, "FRAGMENT_TYPE_COMPANY_REGISTER");
            intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM", company);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), SaasLoginActivity.class);
            intent.putExtra(".INTENT_EXTRA_WEB_VIEW_URL", company.getLoginUrl());
            startActivity(intent);
        }
    }

    @Override
    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerView);
        codeLayout = (LinearLayout) view.findViewById(R.id.ly_code);
        codeInput = (EditText) view.findViewById(R.id.et_code);
    }

    /**
     * Creates the adapter and scroll listener, then gives the list a vertical LinearLayoutManager.
     */
    @Override
    public void initData() {

        setupRecyclerView();


        if (recyclerView != null) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void initListeners() {
        // Tapping the code area starts a fresh search from page 1.
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartSearch();
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Routes the keyboard Done action through the same click path, so both
                    // triggers use restartSearch.
                    codeLayout.performClick();
                    return true;
                }
                // Other actions are not consumed, so the default editor handling still applies.
                return false;
            }
        });
    }

    @Override
    public void initTypefaces() {
        codeInput.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getContext()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_company_list, container, false);

        this.setupViews(view);

        // The action bar is shown here and hidden again in onDestroy.
        if ( this.activity != null && this.activity.getSupportActionBar() != null)
            this.activity.getSupportActionBar().show();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement SettingsListener; onResume uses the stored reference.
        if (!(context instanceof SettingsListener))
            throw new RuntimeException(context.toString() + " must be attached to ActivityLoginTopBarListener");

        topBarListener = (SettingsListener)context;
    }

    @Override
    public void onDestroy() {
        if ( this.activity != null && this.activity.getSupportActionBar() != null)
            this.activity.getSupportActionBar().hide();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the top bar on and sets its title to the organizations string.
        topBarListener.onToggled(true);
        topBarListener.onTextChanged(getResources().getString(R.string.organizations));
    }

    @Override
    public void onStart() {
        super.onStart();

        CGApplication.getInstance().getAnalytics().trackScreen("Company_RegisterList");
    }

    /**
     * Drops any existing rows, then rebuilds the list and requests page 1 with the current field
     * text.
     */
    @Override
    public void loadData() {
        super.loadData();

        if (adapter != null) {
            companies = new ArrayList<>();

            adapter = new CompanySaasAdapter(getActivity(), this, companies);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        setupRecyclerView();
        search();
    }
}
