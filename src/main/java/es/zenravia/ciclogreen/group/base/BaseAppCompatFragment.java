package es.zenravia.ciclogreen.group.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

/**
 * Base fragment for app use.
 */
public abstract class BaseAppCompatFragment extends Fragment {

    protected BaseActivity activity;

    /**
     * Bind the different views to the container or its parents
     *
     * @param rootView Container view
     */
    public void bindViews(View rootView) {
    }

    /**
     * Entry point to start the initialization phase.
     * Checks the activity is suitable to use the fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof BaseActivity)) {
            throw new RuntimeException(context.toString() + " must be attached to BaseAppCompatActivity");
        }

        // Assigned only after the type check above, so activity is always a BaseAppCompatActivity
        // from here on.
        activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Common view set up stuff
     */
    public void setupViews(View view) {
        bindViews(view);
        initTypefaces();
        initListeners();
        initData();

        // Unlike BaseFragment, data is loaded once during view setup and not on every onStart.
        loadData();
    }

    /**
     * Initializes the typefaces used in the views
     *
     * @see #setupViews(View) setupViews(View)
     */
    public void initTypefaces() {
    }

    /**
     * Sets all listeners to views
     *
     * @see #setupViews(View) setupViews(View)
     */
    public void initListeners() {
    }

    /**
     * Initializes all required data before starting loading it
     *
     * @see #loadData()
     */
    public void initData() {
    }

    /**
     * Loads the fragment data; called at the end of the view set up.
     *
     * @see #setupViews(View)
     */
    public void loadData() {
        applyStyles();
    }

    /**
     * Apply dynamic styles.
     */
    public void applyStyles() {
    }

    /**
     * Reloads the shown data; pages override it.
     */
    public void refreshData() {
    }
}
