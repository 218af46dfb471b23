/*
 * Builds the settings screen as a vertical RecyclerView of Tab entries, each pairing a title and
 * icon with an OnActionListener that opens a dialog or starts a fragment activity by type key.
 * loadItems assembles the whole list from scratch and installs a new MenuAdapter2 every time it
 * runs, so any change to an entry's state shows only after it runs again. bindViews must assign
 * settingsList before initData sets its layout manager and calls loadItems.
 */
package es.zenravia.ciclogreen.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.MenuAdapter2;
import es.zenravia.ciclogreen.dialogs.AutomaticDetectionDialog;
import es.zenravia.ciclogreen.dialogs.LegalConditionsDialog;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.dialogs.RateUsDialog;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;
import es.zenravia.ciclogreen.helpers.FragmentNavigator;
import es.zenravia.ciclogreen.helpers.PreferencesUtils;
import es.zenravia.ciclogreen.sections.Tab;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends LoggedBaseFragment {

    /**
     * Assigned in bindViews; initData and loadItems both dereference it, so neither may run before
     * bindViews.
     */
    private RecyclerView settingsList;


    /**
     * Rebuilds every entry and replaces the adapter on each call, so it is safe to call again to
     * refresh the automatic-detection switch.
     */
    private void loadItems() {

        List<Tab> items =  new ArrayList<Tab>();

        // The automatic-detection entry is added only when the company settings enable movement
        // detection; otherwise the list starts with the profile entry.
        if (CGApplication.getInstance().getCompanySettings().isMovementDetection())
        {
            // Uses the three-argument Tab constructor with no trailing drawable; the switch image
            // is set below through setOffset instead.
            Tab tab9 = new Tab(R.string.automaticdetection, R.drawable.ic_sport_automaticdetection, new OnActionListener() {
                @Override
                public void onAction() {
                    new AutomaticDetectionDialog(activity, new OnActionListener() {
                        @Override
                        public void onAction() {
                            // Called back by the dialog so the list is rebuilt and the switch icon
                            // reads the preference again.
                            loadItems();
                        }
                    });
                }
            });

            // The stored flag picks both the switch image and the setLoading value, so the two
            // always agree.
            boolean enabled = PreferencesUtils.getBoolean(activity, "ciclogreen_pref_automatic_detection");
            if (enabled) {
                tab9.setOffset(R.drawable.ic_switch_on);
                tab9.setLoading(true);
            } else {
                tab9.setOffset(R.drawable.ic_switch_off);
                tab9.setLoading(false);
            }

            items.add(tab9);
        }

        // The four-argument constructor adds the grey right arrow as the trailing image, used by
        // every entry except automatic detection.
        Tab tab10 = new Tab(R.string.action_profile, R.drawable.ic_edit, R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_USER_EDIT");
            }
        });
        items.add(tab10);


        Tab tab12 = new Tab(R.string.rateus_dialog_title, R.drawable.ic_menu_rateapp, R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() {
                RateUsDialog.show(activity, false);
            }
        });
        items.add(tab12);




        Tab tab5 = new Tab(R.string.menu_support, R.drawable.ic_menu_support, R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_SUPPORT");
            }
        });
        items.add(tab5);


        Tab tab15 = new Tab(R.string.menu_tutorial, R.drawable.ic_menu_tutorial, R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_TUTORIAL");
            }
        });
        items.add(tab15);

        Tab tab11 = new Tab(R.string.menu_faq, R.drawable.ic_menu_help, R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() {
                FragmentNavigator.startFragmentActivity(activity, "FRAGMENT_TYPE_FAQ");
            }
        });
        items.add(tab11);


        Tab tab3 = new Tab(R.string.menu_condiciones_legales, R.drawable.ic_legal_policy, R.drawable.ic_arrow_right_grey, new OnActionListener() {
            @Override
            public void onAction() { new LegalConditionsDialog(activity);
            }
        });
        items.add(tab3);

        // A new adapter is built on each call, discarding the previous one along with its items.
        MenuAdapter2 adapter = new MenuAdapter2(getActivity(), items);
        settingsList.setAdapter(adapter);
        settingsList.setHasFixedSize(true);
        settingsList.setNestedScrollingEnabled(false);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        // The layout must contain this id; a missing view leaves settingsList null and initData
        // would fail.
        settingsList =  view.findViewById(R.id.rv_recyclerView);
        LinearLayout tabsLayout = view.findViewById(R.id.ly_main_setting_info);
    }

    @Override
    public void initData() {
        super.initData();

        // The layout manager is set before loadItems attaches the adapter, so the list lays out
        // vertically from its first pass.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        settingsList.setLayoutManager(layoutManager);

        loadItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_info, container, false);

        // Goes through the base class's view setup, which the fragment relies on to reach
        // bindViews and initData.
        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the toolbar title and back button on every resume, since another screen may
        // have changed them.
        toolbarController.setTitle(getResources().getString(R.string.settings), true);
        toolbarController.setBackButtonVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        toolbarController.setBackButtonVisible(true);

        CGApplication.getInstance().getAnalytics().trackScreen("Settings");
    }
}
