/*
 * Shows one blog post in full: image, title, relative edit date, and its HTML body in a WebView.
 * newInstance stores the post as a Parcelable argument. onCreateView reads it back and finishes
 * the host activity if it is missing, skipping view setup. onStart binds the post to the views
 * each time the fragment starts.
 */
package es.zenravia.ciclogreen.company;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DateUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.company.CompanySaasBlog;
import es.zenravia.ciclogreen.model.company.Style;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

public class CompanyNewsInfoFragment extends LoggedBaseFragment {

    /**
     * Read from the arguments in onCreateView. A null value closes the screen and is never bound.
     */
    CompanySaasBlog item;

    private ImageView image;
    private TextView title;
    private TextView date;
    private WebView webView;

    public CompanyNewsInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The "itemParameter" key must match the one onCreateView reads.
     */
    public static CompanyNewsInfoFragment newInstance(CompanySaasBlog item) {
        CompanyNewsInfoFragment f = new CompanyNewsInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("itemParameter", item);
        f.setArguments(args);
        return f;
    }

    /**
     * Requires bound views and a non-null item. The body text is wrapped into a full HTML page and
     * loaded as UTF-8 text/html with no base URL.
     */
    private void bindItem() {
        this.title.setText(item.getTitle());
        this.date.setText(DateUtils.getRelativeDateLabel(item.getEditedAt(),getContext()));
        ImageLoader.loadDefaultNewsImage(this.activity, this.image, item.getImage());
        this.webView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(item.getText()), "text/html", "UTF-8", null);
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        Style style = CGApplication.getInstance().getStyle();
        int colorPrimary = Color.parseColor(style.getColorBackground());
        // Only the date is tinted, with the style's background colour.
        ViewStyler.tintTexts(colorPrimary, date);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        image = (ImageView) view.findViewById(R.id.iv_image);
        title = (TextView) view.findViewById(R.id.tv_title);
        date = (TextView) view.findViewById(R.id.tv_date);
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();
        Typeface poppinsBold = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-SEMIBOLD.TTF", getActivity());
        title.setTypeface(poppinsBold);
        Typeface poppinsLight = TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity());
        date.setTypeface(poppinsLight);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_news_info, container, false);
        Bundle args = getArguments();
        // Requires arguments set by newInstance; a fragment created with the bare constructor has
        // none.
        this.item = args.getParcelable("itemParameter");
        if (this.item == null) {
            // Finishes the host and returns before setupViews, so no views are bound. onStart
            // checks item before binding for the same reason.
            activity.finish();
            return rootView;
        }
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the blog title with a false flag and reruns initData on each resume.
        topBarListener.setTitle(getString(R.string.menu_blog), false);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        CGApplication.getInstance().getAnalytics().sendScreen("Company_NovedadesInfo");
        // Binds again on every start, so the content is reloaded after the fragment is stopped and
        // started.
        if (this.item != null) {
            bindItem();
        }
    }
}
