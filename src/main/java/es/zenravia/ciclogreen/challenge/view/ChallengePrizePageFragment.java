/*
 * Displays one ChallengePrize taken from the fragment arguments: its name as a bold title, its
 * HTML description in a WebView and its image through ImageLoader. newInstance stores the prize
 * under "itemParameter", and onCreateView reads it back before calling setupViews. initData then
 * fills the three views that bindViews looks up from the inflated layout.
 */
package es.zenravia.ciclogreen.challenge.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.imageloading.ImageLoader;
import es.zenravia.ciclogreen.media.text.HtmlText;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.model.challenge.ChallengePrize;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;

public class ChallengePrizePageFragment extends BaseAppCompatFragment {

    //Views
    private ImageView imageView;
    private TextView titleView;
    private WebView webView;

    //Data
    private ChallengePrize prize;


    /**
     * Use this instead of the constructor, so the prize travels in the arguments Bundle. The key
     * must match the one read in onCreateView.
     */
    public static ChallengePrizePageFragment newInstance(ChallengePrize prize) {
        ChallengePrizePageFragment fragment = new ChallengePrizePageFragment();

        Bundle args = new Bundle();
        args.putParcelable("itemParameter", prize);
        fragment.setArguments(args);

        return fragment;
    }


     /*
    *   Init Views
    */

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        this.imageView = rootView.findViewById(R.id.iv_image);
        this.titleView = rootView.findViewById(R.id.tv_title);
        this.webView = rootView.findViewById(R.id.webView);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // The same bold face is loaded through TypefaceCache by name, so the font file must exist
        // at this asset path.
        titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", this.getContext()));
    }

    @Override
    public void initData() {
        super.initData();

        titleView.setText(prize.getName());

        // The description is wrapped into a full HTML page and loaded with a null base URL, so
        // relative links inside it have no site to resolve against.
        webView.loadDataWithBaseURL(null, HtmlText.wrapInHtmlPage(this.prize.getDescription()), "text/html", "UTF-8", null);
        // The activity field from the base class is used as the loading context, so this needs the
        // fragment to be attached.
        ImageLoader.loadDefaultChallengesImage(activity, imageView, this.prize.getImage());
    }


    /*
    *   Fragment
    */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_challenge_prize_page, container, false);

        // initData dereferences prize, so it must be set here before setupViews; arguments without
        // this key leave prize null.
        this.prize = getArguments().getParcelable("itemParameter");
        setupViews(rootView);



        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
