/*
 * Shows a company's user ranking as a paged list that loads more entries when its scroll view
 * reaches the end. fetchPage runs a RequestTask that calls CompanyApi.getRanking with the current
 * page, the period selector's start date and the chosen sort. A successful RankingResponse is
 * appended by appendUsers, which numbers each entry, while the response's own user goes to the
 * footer row. A new sort from the list dialog, or a new period, calls resetPaging, which replaces
 * the list with skeleton rows before the base class resets. The loading flag is set at task start
 * and cleared when the task finishes, so scroll events fire no overlapping requests.
 */
package es.zenravia.ciclogreen.company;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeFormatter;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.ranking.RankingResponse;
import es.zenravia.ciclogreen.ranking.RankingUserDetail;
import es.zenravia.ciclogreen.adapters.RankingUserAdapter;
import es.zenravia.ciclogreen.dialogs.ListSelectorDialog;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.listeners.ResultListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.components.ScrollViewExt;
import es.zenravia.ciclogreen.views.components.ScrollViewListener;
import es.zenravia.ciclogreen.views.widgets.bars.PeriodSelector;
import es.zenravia.ciclogreen.views.widgets.bars.RankingUserRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento de listado de ranking (por usuarios)
 */
public class CompanyRankingUsersFragment extends PaginatedListFragment implements ScrollViewListener, ResultListener {

    /**
     * Tag given to each RequestTask started here.
     */
    private static final String TAG = CompanyRankingUsersFragment.class.getSimpleName();

    private RankingUserAdapter adapter;

    // Views
    private TextView sortLabel;
    private LinearLayout sortButtonLayout;
    private TextView sortValueText;
    private ScrollViewExt scrollView;

    /**
     * Ranking entries gathered so far. A new empty list replaces it each time skeleton rows are
     * shown, so numbering restarts at 1.
     */
    private List<RankingUserDetail> users = new ArrayList<>();
    private PeriodSelector filterWidget = new PeriodSelector();

    /**
     * Sort id chosen in the dialog, where 0 is the first option. It is mapped through
     * ChallengeFormatter.toApiSort when a page is requested.
     */
    protected int sortType = 0;

    /**
     * Footer row for the returned user, which shows a loading state while pages after the first
     * are fetched.
     */
    RankingUserRow paginationWidget = new RankingUserRow();

    /**
     * Añadir esqueletos
     */
    private void showUserSkeleton() {
        // Builds a new list and adapter, so entries from before a reload are not kept.
        users = new ArrayList<>();
        adapter = new RankingUserAdapter(getActivity(), users);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        showSkeleton(adapter, R.layout.item_ranking_user_skeleton);
    }

    /**
     * Establecer parametros de scroll
     */
    private void setupScrolling() {
        paginationWidget.setLoading(false);
        // Makes this fragment receive onScrollChanged. It is called from onStart and again from
        // loadData.
        scrollView.setScrollViewListener(this);
    }

    /**
     * Constructor/factoría
     * @return Objeto CompanyRankingUsersFragment
     */
    public static CompanyRankingUsersFragment newInstance() {
        return new CompanyRankingUsersFragment();
    }

    /**
     * Añadir una página de resultados al listado
     * @param response Lista de entradas del ranking de la página recibida
     */
    private void appendUsers(List<RankingUserDetail> response) {
        if(response != null && !response.isEmpty()) {
            // The page number advances only for a non-empty page.
            ++page;
            int offset = users.size();

            for(int i=0, size=response.size(); i<size; i++) {
                // Numbering continues after the existing entries, starting at 1. With 40 entries
                // shown and 5 received, the new ones get 41 to 45.
                response.get(i).setPosition(offset + 1 + i);
                users.add(response.get(i));
            }
            adapter.setEntries(users);
            adapter.notifyDataSetChanged();

        } else {
            // A null or empty response stops further paging.
            hasMore = false;
        }

        // Runs whether or not entries arrived, reporting the adapter's item count to the base
        // class.
        onPageLoaded(adapter.getItemCount());
    }

    /**
     * Configurar el RecyclerView
     */
    @Override
    public void setupRecyclerView(){
        super.setupRecyclerView();
        showUserSkeleton();
    }

    /**
     * Reiniciar la página
     */
    @Override
    public void resetPaging(){
        // The skeleton adapter is installed before the base class resets paging.
        showUserSkeleton();
        super.resetPaging();
    }

    /**
     * Detectar cambios de scroll
     * @param scrollView Instancia de scroll
     * @param x Posicion X
     * @param y Posicion Y
     * @param oldX Posicion X anterior
     * @param oldY Posición Y anterior
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        // Measures how far the bottom of the scroll view's last child sits below the visible
        // bottom edge. With bottom 3000, height 1000 and scrollY 2000, diff is 0 and a page is
        // requested; a diff of even 1 requests nothing.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());

        // The loading check keeps a second request from starting while one is in flight.
        if (diff == 0 && !loading) {
            loadNextPage();
        }
    }

    /**
     *  Cambiar el criterio de ordenación y recargar los resultados
     */
    @Override
    public void onResult(IntPair pair) {
        // The pair's first value becomes the sort, the button label is rebuilt from it, and the
        // list reloads from the start.
        sortType = pair.getFirst();
        sortValueText.setText(ChallengeFormatter.getSortLabel(activity, pair.getFirst()));
        resetPaging();
    }

    /**
     *  Estilos de la aplicación
     */
    @Override
    public void applyStyles() {
        super.applyStyles();
    }

    /**
     *  Vinculación de componentes gráficos
     */
    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        sortLabel = v.findViewById(R.id.lbl_sorted_by);
        sortButtonLayout = v.findViewById(R.id.ly_btn_sorted_by);
        sortValueText = v.findViewById(R.id.tv_btn_sorted_by);

        scrollView = v.findViewById(R.id.sc_scrollview);

        // A new period reloads the list, and later requests use the selector's start date.
        filterWidget.bindViews(activity, v, new Action() {
            @Override
            public void perform() {
                resetPaging();
            }
        });

        paginationWidget.bindViews(activity, v);

    }

    /**
     * Inicializar los textos con sus fuentes correspondientes
     */
    @Override
    public void initTypefaces() {
        super.initTypefaces();
        sortLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));
        sortValueText.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getActivity()));
    }

    /**
     * Inicializar los datos necesarios y
     * cambiar los valores iniciales
     */
    @Override
    public void initData() {
        super.initData();

        //Actualiza el menú superior
        topBarListener.setTitle(getResources().getString(R.string.menu_company_ranking_users), true);
        topBarListener.setBackButtonVisible(true);
    }

    /**
     * Añadir los listeners para los botones
     */
    @Override
    public void initListeners() {
        super.initListeners();

        //Al pulsar, muestra el selector del criterio de ordenación
        sortButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers ids 0, 1 and 3 with their label resources. The pick returns through
                // onResult because this fragment is the dialog's listener.
                List<IntPair> options = new ArrayList<>();
                options.add(new IntPair(0, R.string.cycles));
                options.add(new IntPair(1, R.string.kilometers));
                options.add(new IntPair(3, R.string.activities));

                ListSelectorDialog.showListSelector(activity, CompanyRankingUsersFragment.this, options);
            }
        });



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Crear el layout del fragment
     * @return Conjunto de vistas para la interfaz gráfica
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_users, container, false);

        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Actualiza el menú superior
        topBarListener.setTitle(getResources().getString(R.string.menu_company_ranking_users), true);
        topBarListener.setBackButtonVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackScreen("Company_RankingUsuarios");

        setupScrolling();
    }

    @Override
    public void loadData() {
        super.loadData();
        setupScrolling();
    }

    /**
     * Solicitar la siguiente página del ranking
     */
    @Override
    protected void fetchPage() {

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                CompanyRankingUsersFragment.this.activity.showProgress(true);

                loading = true;
                // The footer's loading state is on only for pages after the first and off for page
                // 1.
                paginationWidget.setLoading(page != 1);
            }
        };

        ResultSource resultSource = new ResultSource() {

            @Override
            public Result fetch() {

                // Exceptions are logged and become a Result with code -1 and the server error
                // message, so nothing is thrown from the fetch.
                try {
                    return CompanyApi.getRanking(page, filterWidget.getStartDate(), ChallengeFormatter.toApiSort(sortType));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        es.zenravia.ciclogreen.task.ResultListener resultListener = new es.zenravia.ciclogreen.task.ResultListener() {

            @Override
            public void onSuccess(Result result) {

                // The value is cast to RankingResponse. Its user list is appended, and its single
                // user fills the footer row.
                RankingResponse value = (RankingResponse) result.getValue();

                appendUsers(value.getUsers());
                paginationWidget.setUserItem(value.getUser());

            }

            @Override
            public void onError(Result result) {
                Toast.makeText(activity, getString(R.string.ws_error_server), Toast.LENGTH_SHORT).show();
                // Nothing is appended and page stays the same, so the next attempt requests that
                // page again. The base class is still told the load ended.
                onPageLoaded(adapter.getItemCount());
            }

            @Override
            public void onFinished() {
                CompanyRankingUsersFragment.this.activity.showProgress(false);
                // Cleared once the task finishes, whatever the outcome, so scrolling can trigger
                // the next page.
                loading = false;
            }
        };

        // The task is queued and fetchPage returns at once, and the listeners above handle its
        // result later.
        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }
}
