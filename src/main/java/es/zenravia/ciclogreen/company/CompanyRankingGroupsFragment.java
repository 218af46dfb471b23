/*
 * Shows a company's group ranking as a paged list that grows when the scroll view is scrolled to
 * its end. fetchPage runs a RequestTask whose fetch calls CompanyApi.getRankingCompany with the
 * current page, the period selector's start date and the chosen sort. On success, appendGroups
 * numbers and appends the entries, and the footer row shows the returned user. Picking a new sort
 * in the list dialog or a new period calls resetPaging, which swaps in skeleton rows before the
 * base class resets. The loading flag is set when a task starts and cleared when it finishes, and
 * while it is set, scroll events start no second request.
 */
package es.zenravia.ciclogreen.company;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ChallengeFormatter;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.Company;
import es.zenravia.ciclogreen.model.misc.IntPair;
import es.zenravia.ciclogreen.ranking.Ranking;
import es.zenravia.ciclogreen.ranking.RankingUser;
import es.zenravia.ciclogreen.adapters.RankingGroupAdapter;
import es.zenravia.ciclogreen.dialogs.ListSelectorDialog;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.listeners.ResultListener;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;
import es.zenravia.ciclogreen.views.components.ScrollViewExt;
import es.zenravia.ciclogreen.views.components.ScrollViewListener;
import es.zenravia.ciclogreen.views.widgets.bars.RankingUserRow;
import es.zenravia.ciclogreen.views.widgets.bars.PeriodSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento de listado de ranking (por grupos)
 */
public class CompanyRankingGroupsFragment extends PaginatedListFragment implements ScrollViewListener, ResultListener {

    /**
     * Tag handed to every RequestTask this fragment starts.
     */
    private static final String TAG = CompanyRankingGroupsFragment.class.getSimpleName();

    private RankingGroupAdapter adapter;

    // Views
    private TextView sortLabel;
    private LinearLayout sortButtonLayout;
    private TextView sortValueText;
    private ScrollViewExt scrollView;

    /**
     * Entries loaded so far, in display order. The list is replaced by a new empty one whenever
     * skeleton rows are shown, so positions restart at 1 after each reload.
     */
    private List<RankingUser> groups = new ArrayList<>();
    PeriodSelector filterWidget = new PeriodSelector();

    /**
     * Sort id picked in the selector dialog. The default 0 is the first option offered, and it is
     * converted with ChallengeFormatter.toApiSort before each request.
     */
    protected int sortType = 0;
    /**
     * Read from the application in onCreateView and again in loadData. While it is null, fetchPage
     * requests nothing.
     */
    private Company session;

    /**
     * Footer row showing the returned user's ranking, plus a loading state for pages after the
     * first.
     */
    RankingUserRow paginationWidget = new RankingUserRow();

    /**
     * Añadir esqueletos
     */
    private void showGroupSkeleton() {
        // A fresh list and adapter are built, so a reload starts empty instead of appending to the
        // old entries.
        groups = new ArrayList<>();
        adapter = new RankingGroupAdapter(getActivity(), groups);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        showSkeleton(adapter, R.layout.item_ranking_group_skeleton);
    }

    /**
     * Establecer parametros de scroll
     */
    private void setupScrolling() {
        recyclerView.setVisibility(View.GONE);
        paginationWidget.setLoading(false);
        // Registers this fragment so that onScrollChanged drives paging. It runs from both onStart
        // and loadData.
        scrollView.setScrollViewListener(this);
    }

    /**
     * Constructor/factoría
     * @return Objeto CompanyRankingGroupsFragment
     */
    public static CompanyRankingGroupsFragment newInstance() {
        return new CompanyRankingGroupsFragment();
    }

    /**
     * Añadir una página de resultados al listado
     * @param response Lista de entradas del ranking de la página recibida
     */
    private void appendGroups(List<RankingUser> response) {
        if(response != null && !response.isEmpty()) {
            // The page counter moves only when entries arrive.
            ++page;
            int offset = groups.size();
            for(int i=0, size=response.size(); i<size; i++) {
                // Positions are 1-based and continue from the entries already shown. With 20
                // loaded and a page of 3, the new entries get 21, 22 and 23.
                response.get(i).setPosition(offset + 1 + i);
                groups.add(response.get(i));
            }
            adapter.setRankings(groups);
            adapter.notifyDataSetChanged();

        } else {
            // A null or empty page ends paging.
            hasMore = false;
        }
        // Called on both branches with the adapter's current count, so the base class is told each
        // page load has ended.
        onPageLoadedWithView(adapter.getItemCount(), recyclerView);
    }

    /**
     * Configurar el RecyclerView
     */
    @Override
    public void setupRecyclerView(){
        super.setupRecyclerView();
        showGroupSkeleton();
    }

    /**
     * Reiniciar la página
     */
    @Override
    public void resetPaging(){
        // The skeleton comes first, so the new empty adapter is already in place when the base
        // reset runs.
        showGroupSkeleton();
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
        // Takes the scroll view's last child; diff is how far its bottom lies below the visible
        // area. With bottom 2400, height 800 and scrollY 1600, diff is 0 and the next page is
        // asked for; with scrollY 1590, diff is 10 and nothing happens.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());

        // Only an exact zero counts, and the loading flag blocks a second request while one is
        // running.
        if (diff == 0 && !loading) {
            loadNextPage();
        }
    }

    /**
     *  Cambiar el criterio de ordenación y recargar los resultados
     */
    @Override
    public void onResult(IntPair pair) {
        // The pair's first value is the sort id, and the label shown is derived from it.
        // resetPaging then reloads from scratch under the new sort.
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

        // A period change also reloads from scratch, and the next request reads the selector's new
        // start date.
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
        // The layout manager is set only when a RecyclerView exists.
        if(recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }

        //Actualiza el menú superior
        topBarListener.setTitle(getResources().getString(R.string.menu_company_ranking_groups), true);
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
                // The ids offered are 0, 1 and 3, each paired with its label resource. The chosen
                // pair comes back through onResult because this fragment is passed as the
                // listener.
                List<IntPair> options = new ArrayList<>();
                options.add(new IntPair(0, R.string.cycles));
                options.add(new IntPair(1, R.string.kilometers));
                options.add(new IntPair(3, R.string.activities));

                ListSelectorDialog.showListSelector(activity, CompanyRankingGroupsFragment.this, options);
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
        View view = inflater.inflate(R.layout.fragment_ranking_company, container, false);
        // The session is read before setupViews runs.
        session = CGApplication.getInstance().getSession();

        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Actualiza el menú superior
        topBarListener.setTitle(getResources().getString(R.string.menu_company_ranking_groups), true);
        topBarListener.setBackButtonVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().trackScreen("Company_RankingGrupos");
        setupScrolling();
    }

    @Override
    public void loadData() {
        super.loadData();
        session = CGApplication.getInstance().getSession();
        setupScrolling();
    }

    /**
     * Solicitar la siguiente página del ranking
     */
    @Override
    protected void fetchPage() {

        // With no session, no task is created, so the loading flag and progress indicator stay as
        // they were.
        if (session == null) {
            return;
        }

        StartListener startListener = new StartListener() {
            @Override
            public void start() {
                CompanyRankingGroupsFragment.this.activity.showProgress(true);

                loading = true;
                // The footer shows its loading state only for later pages; for page 1 it is
                // cleared.
                paginationWidget.setLoading(page != 1);
            }
        };

        ResultSource resultSource = new ResultSource() {

            @Override
            public Result fetch() {

                // Any exception is logged and returned as a Result with code -1 and the server
                // error text, instead of being thrown.
                try {
                    return CompanyApi.getRankingCompany(page, filterWidget.getStartDate(), ChallengeFormatter.toApiSort(sortType));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        es.zenravia.ciclogreen.task.ResultListener resultListener = new es.zenravia.ciclogreen.task.ResultListener() {

            @Override
            public void onSuccess(Result result) {

                // The value is cast to Ranking. Its list of entries feeds appendGroups, and its
                // single user feeds the footer row.
                Ranking value = (Ranking) result.getValue();
                appendGroups(value.getUsers());
                paginationWidget.setRanking(value.getUser());
            }

            @Override
            public void onError(Result result) {
                Toast.makeText(activity, getString(R.string.ws_error_server), Toast.LENGTH_SHORT).show();
                // The page counter is not advanced here, so the next request asks for the same
                // page. The page-loaded callback still runs with the current count.
                onPageLoadedWithView(adapter.getItemCount(), recyclerView);
            }

            @Override
            public void onFinished() {
                CompanyRankingGroupsFragment.this.activity.showProgress(false);
                // The loading flag is cleared in onFinished, so it is reset whether the request
                // succeeded or failed.
                loading = false;
            }
        };

        // fetchPage returns right after queuing the task, and its outcome arrives later through
        // the three listeners.
        RequestTask task = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(task);
    }
}
