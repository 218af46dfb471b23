/*
 * Main authenticated screen that swaps section fragments into one content frame according to a
 * Stage. onSelect maps a stage to a fragment, shows it, stores the stage in the application's
 * currentStage and refreshes the toolbar. onCreate picks the stage from a fragment type extra or
 * reopens the stored currentStage. showFragment keeps the inherited activeFragment pointing at the
 * shown fragment, which back handling and onDestroy both use. Back presses lead to the exercise
 * section rather than walking back through history.
 */
package es.zenravia.ciclogreen.views.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.group.base.BaseFragment;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.sections.Stage;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;
import es.zenravia.ciclogreen.activities.ui.ExerciseFragment;
import es.zenravia.ciclogreen.carpooling.ui.CarpoolingRoutinesFragment;
import es.zenravia.ciclogreen.challenge.view.ChallengesFragment;
import es.zenravia.ciclogreen.company.CompanyFragment;
import es.zenravia.ciclogreen.activities.ui.ActivitySummaryFragment;
import es.zenravia.ciclogreen.reward.view.RewardsFragment;
import es.zenravia.ciclogreen.fragments.user.UserProfileFragment;

public class MainActivity extends AuthenticatedActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Back button visibility follows the application-wide hideBackButton flag; onResume calls this
     * again so a flag changed while away is applied on return.
     */
    @Override
    public void initWidgets() {
        super.initWidgets();
        if(toolbar!=null)
            toolbar.setBackButtonVisible(!CGApplication.getInstance().hideBackButton);
    }

    /**
     * Fragment management
     */
    public void showFragment(Fragment fragment) {
        // Same replace-and-push transaction as in the login screen; the tag is the simple class
        // name, which onBackPressed later matches against "Exercise".
        String newTag = fragment.getClass().getSimpleName();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            AppLog.debug(TAG, "*** TAG: " + tag);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, newTag);
        ft.addToBackStack(newTag);
        ft.commitAllowingStateLoss();

        // The cast requires a BaseFragment; onSelect only passes BaseFragments, but any other
        // Fragment would throw after the transaction was already committed.
        activeFragment = (BaseFragment) fragment;
    }

    @Override
    public void onSelect(Stage stage) {
        // Stages not listed below leave the fragment null, so nothing is shown and currentStage is
        // not updated.
        BaseFragment fragment = null;
        switch (stage) {
            case FIRST:
                fragment = CompanyFragment.newInstance();
                break;
            case SECOND:
                // getAppMode must be non-null here. Example: mode "carpooling" shows
                // CarpoolingRoutinesFragment with true; any other mode shows
                // ActivitySummaryFragment.
                if (CGApplication.getInstance().getAppMode().equals("carpooling")) {
                    fragment = CarpoolingRoutinesFragment.newInstance(true);
                } else {
                    fragment = ActivitySummaryFragment.newInstance();
                }
                break;
            case THIRD:
                fragment = ExerciseFragment.newInstance();
                break;
            case CHALLENGES:
                // The application-wide challengeFilter is reset to 1 every time the challenges
                // section is selected.
                CGApplication.getInstance().challengeFilter = 1;
                fragment = ChallengesFragment.newInstance();
                break;
            case REWARDS:
                fragment = RewardsFragment.newInstance();
                break;
            case FIFTH:
                fragment = UserProfileFragment.newInstance();
                break;
        }

        if (fragment != null) {
            showFragment(fragment);
            // Storing the stage lets a later onCreate with no type extra reopen this same section.
            CGApplication.getInstance().currentStage = stage;
            refreshToolbar();
        }

    }

    /**
     * Activity Management
     */
    @Override
    public void onBackPressed() {
        try {
            // Back presses are ignored while the inherited finishing flag is set.
            if (!finishing) {
                AppLog.debug(TAG, "[onBackPressed] getBackStackEntryCount: " + getSupportFragmentManager().getBackStackEntryCount());

                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    // In the exercise section, back is handed to ExerciseFragment.exitApp instead
                    // of being handled here.
                    if(activeFragment instanceof ExerciseFragment) {
                        AppLog.debug(TAG, "[onBackPressed] ultima fue ExerciseFragment ");
                        ((ExerciseFragment)activeFragment).exitApp();
                    } else {
                        String fragmentTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                        AppLog.debug(TAG, "[onBackPressed] name: " + fragmentTag);
                        // Any other top entry is popped and the exercise section is shown.
                        // Example: from the profile, back pops UserProfileFragment and pushes
                        // ExerciseFragment. If the tag is null or names an exercise fragment,
                        // activeFragment is only re-resolved by tag and nothing navigates.
                        if (fragmentTag != null && !fragmentTag.contains("Exercise")) {
                            AppLog.debug(TAG, "[onBackPressed] != ExerciseFragment: " + fragmentTag);
                            fm.popBackStack();
                            onSelect(Stage.THIRD);
                        } else {
                            AppLog.debug(TAG, "[onBackPressed] found: " + fragmentTag);
                            activeFragment = (BaseFragment) fm.findFragmentByTag(fragmentTag);
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any failure during back handling is logged and falls back to the exercise section.
            ErrorLogger.log(e);
            onSelect(Stage.THIRD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // The two if chains test distinct values, so at most one onSelect runs; a non-null
            // type matching neither chain shows no fragment.
            String fragmentType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE");
            if (fragmentType != null) {

                if (fragmentType.equals("FRAGMENT_MAIN_TYPE_REGISTER_ACTIVITY")) {
                    onSelect(Stage.THIRD);
                } else if (fragmentType.equals("FRAGMENT_MAIN_TYPE_HISTORICAL")) {
                    onSelect(Stage.SECOND);
                } else if (fragmentType.equals("FRAGMENT_TYPE_COMPANY_SHARING_CAR")) {
                    // The car sharing type maps to SECOND, which shows carpooling routines only
                    // when the app mode is carpooling.
                    onSelect(Stage.SECOND);
                } else if (fragmentType.equals("FRAGMENT_MAIN_TYPE_PROFILE")) {
                    onSelect(Stage.FIFTH);
                }
                if (fragmentType.equals("FRAGMENT_MAIN_TYPE_CHALLENGE")) {
                    onSelect(Stage.CHALLENGES);
                } else if (fragmentType.equals("FRAGMENT_MAIN_TYPE_REWARD")) {
                    onSelect(Stage.REWARDS);
                } else if (fragmentType.equals("FRAGMENT_MAIN_TYPE_COMPANY")) {
                    onSelect(Stage.FIRST);
                }
            } else {
                onSelect(CGApplication.getInstance().currentStage);
            }
        } else {
            onSelect(CGApplication.getInstance().currentStage);
        }

        // Runs after onSelect, whose refreshToolbar call has already taken place by this point.
        initWidgets();
    }


    @Override
    public void onDestroy() {

        // The active fragment is removed on destroy, and any exception from the superclass
        // onDestroy is swallowed.
        if(activeFragment!=null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(activeFragment);
            ft.commitAllowingStateLoss();
        }

        try {
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initWidgets();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
