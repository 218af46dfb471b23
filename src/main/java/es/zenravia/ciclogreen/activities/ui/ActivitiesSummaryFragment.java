/*
 * Shows a fixed list of six icon, title and description entries that explain activity types and
 * statistics, plus an action button that goes back. onCreateView inflates the layout and hands it
 * to setupViews. The overridden hooks share the view fields that bindViews fills, so bindViews has
 * to run before the others. Each onStart rebuilds the list and records a screen view, and each
 * onResume sets the top bar title.
 */
package es.zenravia.ciclogreen.activities.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.FontUtils;
import es.zenravia.ciclogreen.helpers.ViewStyler;
import es.zenravia.ciclogreen.model.misc.ActivitySummary;
import es.zenravia.ciclogreen.adapters.ActivitySummaryAdapter;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento para la vista del resumen de todas las actividades mediante iconos
 */
public class ActivitiesSummaryFragment extends LoggedBaseFragment {
    private RecyclerView activityList;
    private LinearLayout actionLayout;
    private TextView actionLabel;

    /**
     * Builds the entries in display order, each with a drawable, a title string and a summary
     * string. A new adapter is created on every call, so repeated starts replace the list rather
     * than add to it.
     */
    private void loadActivityTypes() {
        List<ActivitySummary> activitySummaryList = new ArrayList<>();
        activitySummaryList.add(new ActivitySummary(R.drawable.ic_activity_type_commuting,
                R.string.activity_type_commuting, R.string.summary_commuting));
        activitySummaryList.add(new ActivitySummary(R.drawable.ic_activity_type_leisure,
                R.string.activity_type_leisure, R.string.summary_leisure));
        activitySummaryList.add(new ActivitySummary(R.drawable.ic_sport_automaticdetection,
                R.string.automaticdetection, R.string.summary_automatic_displacement));
        activitySummaryList.add(new ActivitySummary(R.drawable.ic_time, R.string.duration,
                R.string.summary_duration));
        activitySummaryList.add(new ActivitySummary(R.drawable.ic_kilometers, R.string.distance,
                R.string.summary_distance));
        activitySummaryList.add(new ActivitySummary(R.drawable.ic_cicles, R.string.cycles,
                R.string.summary_cycles));

        // inicializa los Adapters
        RecyclerView.Adapter adapter = new ActivitySummaryAdapter(activity, activitySummaryList);

        // añade el Adapter al RecyclerView
        activityList.setAdapter(adapter);
        // The entries never change the RecyclerView's own size. With nested scrolling disabled, a
        // scrolling parent scrolls the list as part of the page.
        activityList.setHasFixedSize(true);
        activityList.setNestedScrollingEnabled(false);

        // refresca la lista de registros
        adapter.notifyDataSetChanged();
    }

    /**
     * Crea una nueva instancia del fragment
     */
    public static ActivitiesSummaryFragment newInstance() {
        return new ActivitiesSummaryFragment();
    }

    /**
     * Aplica el color configurado al fondo del botón de acción
     */
    @Override
    public void applyStyles() {
        super.applyStyles();
        // Color.parseColor throws IllegalArgumentException if the configured main color is not a
        // valid color string.
        ViewStyler.tintLayoutBackgrounds(Color.parseColor(CGApplication.getInstance().getAppConfig().getMainColor()), actionLayout);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        // applyStyles, initTypefaces, initData, initListeners and loadActivityTypes all
        // dereference these fields, so calling them before this binding throws
        // NullPointerException.
        activityList = (RecyclerView) root.findViewById(R.id.rv_recyclerView);
        actionLayout = root.findViewById(R.id.ly_action);
        actionLabel = root.findViewById(R.id.lbl_action);
        // The label says "back" because the click listener set in initListeners only triggers back
        // navigation.
        actionLabel.setText(getResources().getString(R.string.back));
    }

    /**
     * Configura la tipografía Poppins por código en el texto del botón de acción
     */
    @Override
    public void initTypefaces() {
        super.initTypefaces();
        actionLabel.setTypeface(FontUtils.TypefaceCache.loadTypeface("fonts/Poppins/Poppins-Bold.otf", getContext()));
    }

    /**
     * Configura el LayoutManager vertical de la lista
     */
    @Override
    public void initData() {
        super.initData();

        // Vertical orientation, not reversed, so the first entry built in loadActivityTypes
        // appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        activityList.setLayoutManager(layoutManager);
    }

    /**
     * Inicializa el listener del Action Layout
     */
    @Override
    public void initListeners() {
        super.initListeners();

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the host activity's back handling instead of removing this fragment
                // directly.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activities_summary, container, false);
        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the title comes back after another screen has changed it.
        topBarListener.setTitle(getResources().getString(R.string.menu_my_activities), true);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Records this screen name in analytics each time the fragment starts.
        CGApplication.getInstance().getAnalytics().trackScreen("ActividadesSumaryIcons");

        // Runs after onCreateView, so activityList is already bound when the adapter is attached.
        loadActivityTypes();
    }
}
