package es.zenravia.ciclogreen.group.base;

/**
 * Base fragment that also activates the side menu when started.
 */
public abstract class LoggedBaseFragment extends BaseFragment {

    @Override
    public void onStart() {
        // BaseFragment.onStart has already refreshed the menu, so this second refresh only runs
        // before the menu is activated.
        super.onStart();
        activity.sideMenu.refresh();
        activity.sideMenu.setActive(true);
    }
}
