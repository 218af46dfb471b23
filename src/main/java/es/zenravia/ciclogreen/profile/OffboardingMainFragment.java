/*
 * Shows the profile's offboarding entry screen: an info text and a tappable action row that opens
 * the offboarding activity with the "FRAGMENT_MAIN_TYPE_PROFILE" key. onCreateView inflates the
 * layout and hands it to setupViews, which binds the three views, sets their bold font, attaches
 * the click listener and then calls initData, which does nothing here.
 */
package es.zenravia.ciclogreen.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.base.BaseAppCompatFragment;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.media.text.TypefaceCache;

/**
 * Offboarding Screen
 */
public class OffboardingMainFragment extends BaseAppCompatFragment {

    private TextView infoText;
    private LinearLayout actionLayout;
    private TextView actionLabel;

    public static OffboardingMainFragment newInstance() {
        return new OffboardingMainFragment();
    }

    @Override
    public void bindViews(View view) {
        infoText = view.findViewById(R.id.tv_info);
        actionLayout = view.findViewById(R.id.ly_action);
        actionLabel = view.findViewById(R.id.lbl_action);
    }

    @Override
    public void initTypefaces() {
        infoText.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
        actionLabel.setTypeface(TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    @Override
    public void initListeners() {
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.startOffboardingActivity(activity,
                        "FRAGMENT_MAIN_TYPE_PROFILE");
            }
        });
    }

    @Override
    public void initData() {
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the fragment
        // manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_offboarding_main, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void setupViews(View view) {
        // bindViews must run first, because initTypefaces and initListeners read the fields it
        // sets and would throw NullPointerException on unbound views.
        bindViews(view);
        initTypefaces();
        initListeners();
        initData();
    }
}
