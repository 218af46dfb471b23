package es.zenravia.ciclogreen.group.base;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.R;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

/**
 * Fragmento con llamadas diferidas para obtener datos paginados.
 */
public abstract class InfiniteScrollFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public SkeletonScreen paginator;
    public int page = 1;
    public boolean hasMore = true;

    /**
     * Hook method to request a new page.
     */
    protected abstract void fetchPage();

    /**
     * Installs the scroll listener and resets paging; it is called from initData only when the
     * recycler view was found.
     */
    public void setupRecyclerView() {
        page = 1;
        hasMore = true;
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits the trigger to downward scrolls that reach the bottom, so layout
                // passes with no scroll do not fetch.
                if (!recyclerView.canScrollVertically(1) && dy > 0) {
                    loadNextPage();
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
        paginator.hide();
        setContentVisible(size == 0);
    }

    /**
     * Fetches the next page iff there's more data and nothing is loading.
     */
    public void loadNextPage() {
        // Both guards are needed: loading prevents overlapping requests and hasMore stops requests
        // after the last page.
        if (!loading && hasMore) {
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
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            setupRecyclerView();
        }
        // Runs even when no recycler view was bound, so fetchPage must not assume one.
        resetPaging();
    }

    @Override
    public void loadData() {
        super.loadData();
        loadNextPage();
    }
}
