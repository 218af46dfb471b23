/*
 * Looks up the toolbar afresh on every call, through the fragment the app records as current, so
 * each setter acts on whichever screen is in front at that moment. When there is no such fragment,
 * or its activity is missing or is not an AuthenticatedActivity, the calls do nothing.
 */
package es.zenravia.ciclogreen.challenge.view;

import androidx.fragment.app.Fragment;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.helpers.Action;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;
import es.zenravia.ciclogreen.views.widgets.bars.FullToolbar;

/**
 * Sets the top bar of the screen that hosts the current fragment.
 */
class ToolbarController {

    private static FullToolbar toolbar() {
        Object fragment = CGApplication.getInstance().currentFragment;
        // getActivity() is null for a detached fragment, so the instanceof check fails and the
        // method gives null.
        if (fragment instanceof Fragment && ((Fragment) fragment).getActivity() instanceof AuthenticatedActivity) {
            return ((AuthenticatedActivity) ((Fragment) fragment).getActivity()).toolbar;
        }
        return null;
    }

    static void setTitle(String title, boolean showSeparator) {
        FullToolbar toolbar = toolbar();
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setTitleSeparatorVisible(showSeparator);
        }
    }

    static void setRightButton(int icon, Action action) {
        FullToolbar toolbar = toolbar();
        if (toolbar != null) {
            toolbar.setRightIcon(icon, action);
        }
    }

    static void setRightButtonVisible(boolean visible) {
        FullToolbar toolbar = toolbar();
        if (toolbar != null) {
            toolbar.setRightButtonVisible(visible);
        }
    }
}
