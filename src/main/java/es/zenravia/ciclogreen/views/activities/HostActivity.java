package es.zenravia.ciclogreen.views.activities;

import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

/**
 * The activity that hosts a screen, as the screens name it.
 */
public interface HostActivity {

    /** The result of a permission request, as {@link BaseActivity} delivers it. */
    interface PermissionCallback extends BaseActivity.PermissionCallback {
    }
}
