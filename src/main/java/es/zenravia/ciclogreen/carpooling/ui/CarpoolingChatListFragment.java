/*
 * Lists the user's conversations one page at a time, keeping all loaded chats sorted by
 * ConversationDateComparator. fetchPage asks ChatWs for the current page on a background task. On
 * success, updateChats appends the page, sorts the whole list again, advances the page counter and
 * reports the item count to the paginator. A failed request changes nothing and is not reported to
 * the paginator. resetPaging replaces the list and adapter before the base reset.
 */
package es.zenravia.ciclogreen.carpooling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.carpooling.Chat;
import es.zenravia.ciclogreen.api.ChatWs;
import es.zenravia.ciclogreen.adapters.ConversationAdapter;
import es.zenravia.ciclogreen.comparator.ConversationDateComparator;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pantalla que muestra la lista de conversaciones.
 *
 */
public class CarpoolingChatListFragment extends PaginatedListFragment {

    /**
     * Tag para identificar el fragmento
     */
    private static final String TAG = CarpoolingChatListFragment.class.getSimpleName();
    /**
     * Adaptador
     */
    private ConversationAdapter adapter;
    /**
     * Lista con los chats a mostrar
     */
    private List<Chat> chats = new ArrayList<>();

    public static CarpoolingChatListFragment newInstance() {
        CarpoolingChatListFragment fragment = new CarpoolingChatListFragment();

        return fragment;
    }

    /**
     * Inicializa el adaptador
     */
    private void initAdapter() {
        // A new list per call means a reset drops every chat shown so far.
        chats = new ArrayList<>();
        adapter = new ConversationAdapter(activity, chats);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setupPaginator(adapter, R.layout.item_chat_skeleton);
    }

    /**
     * Utilizado para actualizar los chats, obtenidas mediante el servicio web.
     *
     * @param result resultado de la llamada.
     */
    private void updateChats(List<Chat> result) {
        if (result != null && !result.isEmpty()) {
            // The counter only advances for a non-empty page, so an empty reply does not move it
            // forward.
            page++;
            chats.addAll(result);
            // The whole list is sorted again after each page, so a chat from a later page can move
            // ahead of ones already shown.
            Collections.sort(chats, new ConversationDateComparator());
            adapter.setConversations(chats);
            adapter.notifyDataSetChanged();
        }
        // The count is reported even when the page was empty.
        onPageLoaded(adapter.getItemCount());
    }

    /**
     * Inicializa el recyclerview (composición inicial)
     */
    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        initAdapter();
    }

    /**
     * Resetea el paginador de la lista
     */
    @Override
    public void resetPaging() {
        // The adapter and list are rebuilt before the base reset runs.
        initAdapter();
        super.resetPaging();
    }

    /**
     * Reasigna las variables con los componentes gráficos.
     *
     * @param rootView vista contenedora
     */
    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
    }

    @Override
    public void initData() {
        super.initData();
        // Sets the empty-state text and icon for this list.
        showEmptyState(R.string.no_chat, R.drawable.ic_support_send);
        CGApplication.getInstance().getAnalytics().trackScreen("CarPooling_Chats");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        topBarListener.setTitle(getResources().getString(R.string.chats), true);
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
                activity.showLoading( true);
                loading = true;
            }
        };
        ResultSource resultSource = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    // page is read when the background call runs, and only updateChats advances
                    // it.
                    return ChatWs.getChatList(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // The value is cast without a check, so the result must hold a list of Chat.
                updateChats((List<Chat>) result.getValue());
            }
            @Override
            public void onFinished() {
                activity.showLoading( false);
                loading = false;
            }
            @Override
            public void onError(Result result) {}
        };
        RequestTask requestTask = new RequestTask(TAG, activity, startListener, resultSource, resultListener);
        AsyncTaskExecutor.execute(requestTask);
    }
}
