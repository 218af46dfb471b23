/*
 * Renders one tutorial page. newInstance stores the page index in the arguments, onCreateView
 * reads it into position, and initData looks up the image, title and message for that index. The
 * three private lookups map indices 1 to 6 to the second through seventh resources. Every other
 * value, including 0 and the -1 default, maps to the first. initTypefaces gives the title a bold
 * font and the message a regular one.
 */
package es.zenravia.ciclogreen.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.DrawableUtils;
import es.zenravia.ciclogreen.media.text.TypefaceCache;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;

public class TutorialPageFragment extends BaseAppCompatFragment {

    /**
     * Page index read from the arguments in onCreateView. It is -1 when there is no "position"
     * entry, which the lookups treat the same as page 0.
     */
    int position;

    // UxD
    private ImageView imageView;
    private TextView titleView;
    private TextView messageView;

    public static TutorialPageFragment newInstance(int page) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        imageView = rootView.findViewById(R.id.iv_tutorial);
        titleView = rootView.findViewById(R.id.tv_title);
        messageView = rootView.findViewById(R.id.tv_message);
    }

    @Override
    public void initTypefaces() {
        super.initTypefaces();

        // Fonts are loaded from asset paths through TypefaceCache. Asset lookup is case-sensitive,
        // so these strings must match the file names exactly.
        titleView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getActivity()));
        messageView.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/POPPINS-REGULAR.TTF", getActivity()));
    }

    @Override
    public void initData() {
        super.initData();

        // The image, title and message all use the same index, so a page's resources stay aligned:
        // index 3 gives tutorial_ciclo_4, tutorial_title_4 and tutorial_page_4.
        int imageId = getImageResource(position);

        imageView.setImageDrawable(DrawableUtils.getDrawable(getContext(), imageId));

        titleView.setText(getResources().getString(titleResForPage(position)));
        messageView.setText(getResources().getString(messageResForPage(position)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page, container, false);

        Bundle args = getArguments();

        // position must be set before initData runs, since all three lookups read it. getArguments
        // is non-null when the fragment is created through newInstance, which always sets a
        // Bundle.
        position = args.getInt("position", -1);

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    /**
     * Indices 1 to 6 map to tutorial_ciclo_2 through tutorial_ciclo_7. Any other index falls
     * through to tutorial_ciclo_1, so 0, -1 and 7 all give the first image.
     */
    private int drawableForPage(int page) {
        switch (page) {
            case 1:
                return R.drawable.tutorial_ciclo_2;
            case 2:
                return R.drawable.tutorial_ciclo_3;
            case 3:
                return R.drawable.tutorial_ciclo_4;
            case 4:
                return R.drawable.tutorial_ciclo_5;
            case 5:
                return R.drawable.tutorial_ciclo_6;
            case 6:
                return R.drawable.tutorial_ciclo_7;
        }

        return R.drawable.tutorial_ciclo_1;
    }

    /**
     * Same mapping as drawableForPage, for message strings: 1 gives tutorial_page_2, and any
     * unmatched index gives tutorial_page_1.
     */
    private int messageResForPage(int page) {
        switch (page) {
            case 1:
                return R.string.tutorial_page_2;
            case 2:
                return R.string.tutorial_page_3;
            case 3:
                return R.string.tutorial_page_4;
            case 4:
                return R.string.tutorial_page_5;
            case 5:
                return R.string.tutorial_page_6;
            case 6:
                return R.string.tutorial_page_7;
        }

        return R.string.tutorial_page_1;
    }

    /**
     * Same mapping again, for titles: 6 gives tutorial_title_7, and any unmatched index gives
     * tutorial_title_1.
     */
    private int titleResForPage(int page) {
        switch (page) {
            case 1:
                return R.string.tutorial_title_2;
            case 2:
                return R.string.tutorial_title_3;
            case 3:
                return R.string.tutorial_title_4;
            case 4:
                return R.string.tutorial_title_5;
            case 5:
                return R.string.tutorial_title_6;
            case 6:
                return R.string.tutorial_title_7;
        }

        return R.string.tutorial_title_1;
    }

    // Getters

    public int getImageResource(int position) {
        // Takes the index as a parameter rather than reading the field, so a caller can ask for
        // any page's image.
        return drawableForPage(position);
    }
}
