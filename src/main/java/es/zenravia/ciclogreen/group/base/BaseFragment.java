package es.zenravia.ciclogreen.group.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.listeners.IActivityMainTopBarListener;
import es.zenravia.ciclogreen.emptystate.EmptyStateV2View;
import es.zenravia.ciclogreen.emptystate.EmptyStateView;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

/**
 * Base fragment for app use.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and never cleared, so it stays non-null after onDetach; onStart,
     * setTopBarTitle and setProgressVisible rely on it.
     */
    protected AuthenticatedActivity activity;
    protected IActivityMainTopBarListener topBarListener;
    /** The host's top bar, as some screens name it */
    protected IActivityMainTopBarListener toolbar;
    protected IActivityMainTopBarListener toolbarController;
    /**
     * Found by R.id.ly_content_data in bindViews; the setContentVisible methods need bindViews to
     * have run first.
     */
    private ViewGroup contentContainer;
    public EmptyStateView primaryButtons;
    public EmptyStateV2View secondaryButtons;
    /**
     * Shared busy flag: the paging subclasses skip fetchPage while it is true, so each subclass
     * must set it and clear it around its own fetch.
     */
    public boolean loading = false;

    /**
     * Bind the different views to the container or its parents
     *
     * @param rootView Container view
     */
    public void bindViews(View rootView) {
        contentContainer = (ViewGroup) rootView.findViewById(R.id.ly_content_data);
    }


    /**
     * Entry point to start the initialization phase.
     * Checks the activity is suitable to use the fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        CGApplication cg = CGApplication.getInstance();
        // Runs before the type checks, so a fragment whose host is rejected below is still
        // recorded as the current fragment.
        cg.currentFragment = this;

        // A host of the wrong type fails at attach time with a clear message instead of a
        // ClassCastException later.
        if (!(context instanceof AuthenticatedActivity)) {
            throw new RuntimeException(context.toString() + " must be attached to BaseAppLoggedIActivity");
        } else {
            activity = (AuthenticatedActivity) context;
        }

        if (!(context instanceof IActivityMainTopBarListener)) {
            throw new RuntimeException(context.toString() + " must implement IActivityMainTopBarListener");
        } else {
            topBarListener = (IActivityMainTopBarListener) context;
            toolbar = topBarListener;
            toolbarController = topBarListener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach while activity is kept, so callbacks after detach must not use
        // topBarListener.
        topBarListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the side menu on every start, before the subclass loads its data.
        activity.sideMenu.refresh();
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the shared top bar on stop so the next fragment does not inherit this title or
        // its actions.
        topBarListener.showTitle(null, false);
        topBarListener.showActions(false);
    }

    /**
     * Common view set up stuff
     */
    public void setupViews(View view) {
        // The empty-state helpers are built before bindViews so that subclass hooks run after
        // them, such as initData, can already use primaryButtons.
        this.primaryButtons = new EmptyStateView(this, view);
        this.secondaryButtons = new EmptyStateV2View(this, view);
        // Order matters: views are bound first, then typefaces and listeners, and initData runs
        // last against the bound views.
        bindViews(view);
        initTypefaces();
        initListeners();
        initData();
    }

    /**
     * Initializes the typefaces used in the views
     *
     * @see BaseFragment#setupViews(View) setupViews(View)
     */
    public void initTypefaces() {
    }

    /**
     * Sets all listeners to views
     *
     * @see BaseFragment#setupViews(View) setupViews(View)
     */
    public void initListeners() {
    }

    /**
     * Initializes all required data before starting loading it
     *
     * @see BaseFragment#loadData()
     * @see #bindViews(View)
     */
    public void initData() {
    }

    /**
     * Loads the fragment data; called when the fragment starts.
     *
     * @see Fragment#onStart()
     */
    public void loadData() {
        // Subclasses that override loadData should call super so the dynamic styles are still
        // applied on each start.
        applyStyles();
    }

    /**
     * Apply dynamic styles.
     */
    public void applyStyles() {
    }

    /**
     * Sets top bar title.
     */
    public void setTopBarTitle(int title) {
        this.activity.topBar.setTitle(title);
    }

    /**
     * Switches between the content and the primary empty state.
     *
     * @param visible Should the empty state be shown instead of the content?
     */
    public void setContentVisible(boolean visible) {
        // True shows the empty state and hides the content, so callers pass size == 0.
        if (visible) {
            contentContainer.setVisibility(View.GONE);
            this.primaryButtons.setContainerVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            this.primaryButtons.setContainerVisibility(View.GONE);
        }
    }

    public void setEmptyStateVisible(boolean visible) {
        setContentVisible(visible);
    }

    /**
     * Switches between the given view and the primary empty state.
     *
     * @param visible Should the empty state be shown instead of the view?
     */
    public void setViewVisible(boolean visible, View view) {
        if (visible) {
            view.setVisibility(View.GONE);
            this.primaryButtons.setContainerVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            this.primaryButtons.setContainerVisibility(View.GONE);
        }
    }

    /**
     * Switches between the content and the secondary empty state.
     *
     * @param visible Should the secondary empty state be shown instead of the content?
     */
    public void setSecondaryContentVisible(boolean visible) {
        if (visible) {
            contentContainer.setVisibility(View.GONE);
            this.secondaryButtons.setContainerVisibility(View.VISIBLE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            this.secondaryButtons.setContainerVisibility(View.GONE);
        }
    }

    /**
     * Sets visibility of the progress bar.
     *
     * @param visible Should the progress bar be visible?
     */
    public void setProgressVisible(boolean visible) {
        // Uses the host activity's shared progress view, so it covers the whole screen and not
        // just this fragment.
        activity.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the empty state content.
     *
     * @param message        Text message to show.
     * @param imageResource  Icon resource to show.
     */
    public void showEmptyState(int message, int imageResource) {
        this.primaryButtons.showMessage(message, imageResource);
    }

    /**
     * Main button in empty state screen.
     *
     * @param label    Button's label
     * @param listener Button's listener
     */
    public void setPrimaryAction(int label, View.OnClickListener listener) {
        this.primaryButtons.showAction(label, listener);
    }

    /**
     * Secondary empty state content and button.
     *
     * @param message       Text message to show.
     * @param imageResource Icon resource to show.
     * @param listener      Button's listener
     */
    public void setSecondaryAction(int message, int imageResource, View.OnClickListener listener) {
        this.secondaryButtons.showMessage(message, imageResource, listener);
    }
}
