package es.zenravia.ciclogreen.views.activities.base;

import es.zenravia.ciclogreen.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.emptystate.NoNetworkView;
import es.zenravia.ciclogreen.emptystate.NoSectionView;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.group.listeners.IActivityMainTopBarListener;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.listeners.ActionListener;
import es.zenravia.ciclogreen.listeners.SelectionListener;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.widgets.bars.FullToolbar;
import es.zenravia.ciclogreen.views.widgets.bars.ToolbarController;

/**
 * A base implementation for all those activities that have a user session.
 * It creates a {@link FullToolbar}, a {@link ToolbarController}, a
 * {@link NoNetworkView} and a {@link NoSectionView} on start.
 * <p/>
 * If the user session does not exist, the login screen is opened and
 * this activity is finished.
 */
public abstract class AuthenticatedActivity extends BaseActivity
        implements SelectionListener, ActionListener, IActivityMainTopBarListener {

    /** The toolbar at the top of the screen */
    public FullToolbar toolbar;
    /** A helper class that controls the top part of the screen */
    public ToolbarController toolbarController;
    /** The view shown when there is no section */
    public NoSectionView noSectionView;
    /** An instance to this fragment if present on the screen */
    public BaseFragment currentFragment;

    /**
     * Meant to be called by subclasses once their views exist; it does nothing if the session
     * check sent the user to login.
     */
    public void initWidgets() {
        refreshToolbar();
    }

    public void refreshToolbar() {
        if (toolbarController != null) {
            toolbarController.refresh();
        }
    }

    @Override
    public void onDataLoaded(Stage stage) {
        // The loaded stage is stored app-wide before the toolbar refresh, so the refresh can read
        // it.
        CGApplication.getInstance().stage = stage;
        refreshToolbar();
    }

    @Override
    public void onItemAction(int resource, Action action) {
        // These toolbar callbacks assume onCreate found a session; after the redirect to login,
        // toolbar is null and they would throw.
        toolbar.setRightIcon(resource, action);
    }

    @Override
    public void showLeftButton(boolean visible) {
        toolbar.setLeftButtonVisible(visible);
    }

    @Override
    public void showRightButton(boolean visible) {
        toolbar.setRightButtonVisible(visible);
    }

    @Override
    public void onTextUpdated(String text, boolean showSeparator) {
        toolbar.setTitle(text);
        toolbar.setTitleSeparatorVisible(showSeparator);
    }

    @Override
    public void onItemSelected(int resource, Action action) {
        toolbar.setSecondRightIcon(resource, action);
    }

    @Override
    public void onSelect(Stage stage) { }

    @Override
    public void onRefresh(Action action) {
        toolbar.setLeftClickListener(action);
    }

    @Override
    public void onNamedAction(String text, Action action) {
        toolbar.setRightText(text, action);
    }

    @Override
    public void onPositionAction(int position, Action action) {
        toolbar.setRightCircleIcon(position, action);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Unlike refreshToolbar, this has no null check on the controller.
        toolbarController.setEnabled(isEnabled);
    }

    @Override
    public void setChecked(boolean enable) {
        toolbar.setTopBarVisible(enable);
    }

    /** The fragment shown by the tabs */
    public BaseFragment activeFragment;
    /** Set while the activity is closing; back is ignored then */
    protected boolean finishing;
    /** Set by screens that must not be left with back */
    public boolean backDisabled;
    /** The framework action bar, when the theme has one */
    protected ActionBar actionBar;

    /** Hides the no-network and no-section states once a screen has content. */
    public void showContentView() {
        actionBar = getSupportActionBar();
        refreshToolbar();
    }

    /** Loads the screen again after the connection came back. */
    public void retryConnection() {
        if (currentFragment != null) {
            currentFragment.loadData();
        } else if (activeFragment != null) {
            activeFragment.loadData();
        }
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    /** The tab bar, as the screens name it */
    public ToolbarController sideMenu;
    /** The "section not enabled" notice, as the screens name it when they set its title */
    public NoSectionView topBar;
    public ToolbarController menuHandler;
    public NoSectionView sectionNotice;
    public NoSectionView messageView;
    /** The top bar's view, as the screens capture it for sharing */
    public final TopBarViews binding = new TopBarViews();
    public final TopBarViews layouts = binding;

    public static class TopBarViews {
        public View toolbar;
        public View headerView;
    }
    /** The progress view, as the screens name it */
    public View loadingView;
    public View loading;

    @Override
    public void setTitle(String title, boolean showSeparator) {
        onTextUpdated(title, showSeparator);
    }

    @Override
    public void showTitle(String title, boolean showSeparator) {
        onTextUpdated(title != null ? title : "", showSeparator);
    }

    @Override
    public void setVisible(boolean visible) {
        toolbar.setTopBarVisible(visible);
    }

    @Override
    public void setActive(boolean active) {
        toolbarController.setActive(active);
    }

    @Override
    public void setSelectorEnabled(boolean enabled) {
        toolbarController.setEnabled(enabled);
    }

    @Override
    public void showActions(boolean visible) {
        toolbar.setRightButtonVisible(visible);
        toolbar.setSecondRightButtonVisible(visible);
        toolbar.setRightTextVisible(visible);
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        toolbar.setLeftButtonVisible(visible);
    }

    @Override
    public void setBackVisible(boolean visible) {
        toolbar.setLeftButtonVisible(visible);
    }

    @Override
    public void showBackButton(boolean visible) {
        toolbar.setLeftButtonVisible(visible);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        toolbar.setLeftButtonVisible(enabled);
    }

    @Override
    public void setRightButton(int icon, Action action) {
        toolbar.setRightIcon(icon, action);
    }

    @Override
    public void setRightAction(int icon, Action action) {
        toolbar.setRightIcon(icon, action);
    }

    @Override
    public void addAction(int icon, Action action) {
        toolbar.setRightIcon(icon, action);
    }

    @Override
    public void addAction(String text, Action action) {
        toolbar.setRightText(text, action);
    }

    @Override
    public void setNavigationAction(int icon, Action action) {
        toolbar.setSecondRightIcon(icon, action);
    }

    @Override
    public void selectStage(Stage stage) {
        setStage(stage);
    }

    @Override
    public void setStage(Stage stage) {
        CGApplication.getInstance().currentStage = stage;
        refreshToolbar();
    }

    @Override
    public void setHomeButtonVisible(boolean visible) {
        toolbar.setLeftButtonVisible(visible);
    }

    @Override
    public void setRightButtonVisible(boolean visible) {
        toolbar.setRightButtonVisible(visible);
    }

    @Override
    public void setSecondaryButtonVisible(boolean visible) {
        toolbar.setSecondRightButtonVisible(visible);
    }

    @Override
    public void setMenuButtonVisible(boolean visible) {
        setRightButtonVisible(visible);
    }

    @Override
    public void setActionButtonVisible(boolean visible) {
        setSecondaryButtonVisible(visible);
    }

    @Override
    public void setActionButton(int icon, Action action) {
        setRightButton(icon, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the login screen is started and this activity finishes; none of the
        // toolbar fields are created.
        if (CGApplication.getInstance().getSession() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            toolbar = new FullToolbar(this);
            toolbarController = new ToolbarController(this);
            sideMenu = toolbarController;
            menuHandler = toolbarController;
            loadingView = progressView;
            loading = progressView;
            // The instance is not kept, so its constructor must attach itself to this activity.
            new NoNetworkView(this);
            noSectionView = new NoSectionView(this);
            sectionNotice = noSectionView;
            topBar = noSectionView;
            messageView = noSectionView;
            binding.toolbar = findViewById(R.id.ly_topbar);
            binding.headerView = binding.toolbar;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            // Results are passed on to the current fragment so it can receive results of
            // activities it started.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
