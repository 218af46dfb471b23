/*
 * Shows a paginated list of company blog posts, with one optional pinned post shown above it.
 * fetchPage requests the current page, and onItemsLoaded appends the results, moves page forward
 * or clears hasMore on an empty or failed result, and reports the item count to onPageLoaded.
 * page, hasMore and loading are inherited from PaginatedListFragment. A response can also carry a
 * pinned post, which is bound to a separate card that opens the detail screen when tapped.
 * setupRecyclerView and resetPaging both build a fresh, empty adapter and list.
 */
package es.zenravia.ciclogreen.company;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.api.CompanyApi;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.model.company.CompanySaasBlog;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.adapters.CompanyBlogAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.List;

public class CompanyNewsFragment extends PaginatedListFragment {
    private static final String TAG = CompanyNewsFragment.class.getSimpleName();

    private PorterShapeImageView pinnedImage;
    private TextView pinnedTitle;
    private TextView pinnedDate;
    private TextView pinnedLabel;
    private RelativeLayout pinnedContainer;
    private TextView newsLabel;

    private CompanyBlogAdapter adapter;
    /**
     * The list the adapter was built on. setupAdapter replaces it with a new empty list and
     * onItemsLoaded appends to it.
     */
    private List<CompanySaasBlog> items = new ArrayList<>();

    public CompanyNewsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new empty list and adapter and attaches them to the RecyclerView. The same adapter
     * is then registered as the skeleton adapter with the placeholder item layout.
     */
    private void setupAdapter() {
        items = new ArrayList<>();
        adapter = new CompanyBlogAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setSkeletonAdapter(adapter, R.layout.item_company_blog_skeleton);
    }

    /**
     * Fills the pinned card with the post's title, relative edit date and image. Tapping the card
     * opens the detail screen with the post as an extra. Only this method changes the card's
     * visibility, so once shown it stays visible on later pages.
     */
    private void bindPinnedItem(final CompanySaasBlog item){
        pinnedContainer.setVisibility(View.VISIBLE);
        pinnedTitle.setText(item.getTitle());
        pinnedDate.setText(DateUtils.getRelativeDateLabel(item.getEditedAt(),getContext()));
        ImageLoader.loadDefaultNewsImage(activity, pinnedImage, item.getImage());
        pinnedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = FragmentNavigator.createFragmentIntent(activity,"FRAGMENT_TYPE_COMPANY_BLOG_ITEM");
                intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM",item);
                getContext().startActivity(intent);
            }
        });
    }

    public static CompanyNewsFragment newInstance() {
        return new CompanyNewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_news, container, false);
        setupViews(rootView);
        return rootView;
    }

    /**
     * A null or empty result clears hasMore and keeps page as it is. Otherwise page advances and
     * the results are appended. For example, a first page of 10 posts moves page on by one with 10
     * items in total, and a later empty page stops paging. onPageLoaded gets the item count in
     * both cases.
     */
    private void onItemsLoaded(List<CompanySaasBlog> result) {
        if (result == null || result.isEmpty()) {
            hasMore = false;
        } else {
            page++;

            items.addAll(result);
            // Passes the whole accumulated list, not just the new page, to the adapter.
            adapter.updateBlogs(items);
            adapter.notifyDataSetChanged();
        }
        onPageLoaded(adapter.getItemCount());
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        setupAdapter();
    }

    @Override
    public void resetPaging() {
        // The new empty adapter and list are built before the base class resets its paging state.
        setupAdapter();
        super.resetPaging();
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        Style style = CGApplication.getInstance().getStyle();
        // Color.parseColor throws on a colour string it cannot parse. The background colour tints
        // the pinned card and both section labels, and the text colour tints the pinned title and
        // date.
        int colorPrimary = Color.parseColor(style.getColorBackground());
        int colorText = Color.parseColor(style.getColorText());

        ViewStyler.tintRelativeBackgrounds(colorPrimary, pinnedContainer);
        ViewStyler.tintTexts(colorText, pinnedTitle, pinnedDate);
        ViewStyler.tintTexts(colorPrimary, pinnedLabel, newsLabel);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        pinnedImage = (PorterShapeImageView) view.findViewById(R.id.iv_pinned_image);
        pinnedTitle = (TextView) view.findViewById(R.id.tv_pinned_title);
        pinnedDate = (TextView) view.findViewById(R.id.tv_pinned_date);
        pinnedLabel = (TextView) view.findViewById(R.id.tv_pinned);
        pinnedContainer = (RelativeLayout) view.findViewById(R.id.ly_pinned_background);
        newsLabel = (TextView) view.findViewById(R.id.lbl_news);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        Typeface semibold = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getActivity());
        pinnedLabel.setTypeface(semibold);
        // The pinned title uses the bold face and the date uses the regular face.
        Typeface poppinsRegular = TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity());
        pinnedTitle.setTypeface(poppinsRegular);
        Typeface poppinsLight = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity());
        pinnedDate.setTypeface(poppinsLight);
        Typeface poppinsMedium = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getActivity());
        newsLabel.setTypeface(poppinsMedium);
    }

    @Override
    public void initData() {
        super.initData();
        // Sets the message and icon shown when the list has no posts.
        showEmptyState(R.string.no_companysaas_news, R.drawable.ic_menu_news);
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().sendScreen("Company_Novedades");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the blog title with a true flag and reruns initData on every resume.
        topBarListener.setTitle(getString(R.string.menu_blog), true);
        initData();
    }


    /**
     * Requests the blog page held in page. Exceptions are logged and returned as a -1 Result with
     * the server error text.
     */
    @Override
    protected void fetchPage() {
        StartListener onStarted = new StartListener() {
            @Override
            public void start() {
                activity.setLoading(true);
                loading = true;
            }
        };

        ResultSource doGetAchievements = new ResultSource() {
            @Override
            public Result fetch() {
                try {
                    return CompanyApi.getBlog(page);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return new Result(-1, getString(R.string.ws_error_server));
                }
            }
        };

        ResultListener onFinished = new ResultListener() {
            @Override
            public void onSuccess(Result result) {
                // A successful value is an Object array: index 0 holds the page's post list and
                // index 1 holds the pinned post or null.
                Object[] objects = ((Object[]) result.getValue());
                // The page is appended first, then the pinned post, if present, is bound.
                onItemsLoaded((List<CompanySaasBlog>) objects[0]);
                //Loading of pinned news
                if(objects[1] != null)
                    bindPinnedItem((CompanySaasBlog)objects[1]);
            }

            @Override
            public void onFinished() {
                activity.setLoading(false);
                loading = false;
            }

            @Override
            public void onError(Result result) {
                // A failed page counts as an empty one, which clears hasMore and stops paging.
                onItemsLoaded(null);
            }
        };

        AsyncTaskExecutor.execute(new RequestTask(TAG, activity, onStarted, doGetAchievements, onFinished));
    }
}
