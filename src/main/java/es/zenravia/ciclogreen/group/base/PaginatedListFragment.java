package es.zenravia.ciclogreen.group.base;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

/**
 * Fragmento con llamadas diferidas para obtener datos paginados y con scroll infinito.
 */
public abstract class PaginatedListFragment extends LoggedBaseFragment {

    public RecyclerView recyclerView;
    public SkeletonScreen paginator;
    public int page = 1;
    public boolean hasMore = true;

    /**
     * Hook method to request a new page.
     */
    protected abstract void fetchPage();

    public void setupRecyclerView() {
        // Restarts from page 1 each time loadData runs on start, which also adds another scroll
        // listener.
        page = 1;
        hasMore = true;
        if (recyclerView == null) {
            return;
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The listener fires when scrolling stops at the bottom; it does not check hasMore, so the
        // end of the list has to be handled in fetchPage.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1)) {
                    if (!loading) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * Sets the paginator
     *
     * @param adapter       List adapter
     * @param loadingLayout Layout shown while loading
     */
    public void setupPaginator(RecyclerView.Adapter adapter, int loadingLayout) {
        RecyclerViewSkeletonScreen.Builder paginatorBuilder = Skeleton.bind(recyclerView);
        paginatorBuilder.adapter(adapter);
        paginatorBuilder.shimmer(true);
        // These paginator settings are the same in InfiniteScrollFragment and should stay in step
        // with it.
        paginatorBuilder.angle(20);
        paginatorBuilder.frozen(false);
        paginatorBuilder.duration(1200);
        paginatorBuilder.count(2);
        paginatorBuilder.load(loadingLayout);

        this.paginator = paginatorBuilder.show();
    }

    /** The paginator's placeholder rows shown until the first page arrives. */
    public void showSkeleton(RecyclerView.Adapter adapter, int loadingLayout) {
        setupPaginator(adapter, loadingLayout);
    }

    public void setSkeletonAdapter(RecyclerView.Adapter adapter, int loadingLayout) {
        setupPaginator(adapter, loadingLayout);
    }

    /**
     * Resets the paging state.
     */
    public void resetPaging() {
        page = 1;
        hasMore = true;
        loadNextPage();
    }

    /**
     * Handles the visibility and the paginator state.
     *
     * @param size List total items size.
     */
    public void onPageLoaded(int size) {
        // Hides the paginator's loading row before the content or empty state is shown.
        paginator.hide();
        setContentVisible(size == 0);
    }

    /**
     * Handles the visibility, the view in the param and the paginator state.
     *
     * @param size List total items size.
     * @param view View to make invisible element
     */
    public void onPageLoadedWithView(int size, View view) {
        paginator.hide();
        setViewVisible(size == 0, view);
    }

    /**
     * Handles the visibility and the paginator state.
     *
     * @param size List total items size.
     */
    public void onPageLoadedSecondary(int size) {
        paginator.hide();
        setSecondaryContentVisible(size == 0);
    }

    /**
     * Fetches the next page unless a load is in progress.
     */
    public void loadNextPage() {
        // Only the loading flag guards this; unlike InfiniteScrollFragment, hasMore is not
        // checked.
        if (!loading) {
            fetchPage();
        }
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_recyclerView);
    }

    @Override
    public void initData() {
        super.initData();
        if(recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }
        // Runs during setupViews, and loadData asks for the next page again on start, so fetchPage
        // should tolerate being called twice.
        resetPaging();
    }

    @Override
    public void loadData() {
        super.loadData();
        setupRecyclerView();
        loadNextPage();
    }
}
