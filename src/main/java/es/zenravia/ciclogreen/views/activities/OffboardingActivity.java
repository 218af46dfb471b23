/*
 * Authenticated host for profile-related screens, including statistics, activity summaries, single
 * activities, reward codes and the offboarding main screen, in one content frame. onCreate maps
 * the fragment type extra to a fragment, passing parcelable items where the type needs one, and
 * falls back to OffboardingMainFragment when the type is missing or unknown. showFragment pushes
 * it on the back stack and records it in currentFragment, which onBackPressed and onDestroy read.
 * Back asks for exit confirmation on a profile screen and otherwise finishes the activity.
 */
package es.zenravia.ciclogreen.views.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.dialogs.OnActionListener;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.helpers.AppLog;
import es.zenravia.ciclogreen.profile.OffboardingMainFragment;
import es.zenravia.ciclogreen.activities.ui.ActivityResumeFragment;
import es.zenravia.ciclogreen.activities.ui.ActivitySummaryFragment;
import es.zenravia.ciclogreen.activities.ui.RemoteWorkResumeFragment;
import es.zenravia.ciclogreen.fragments.user.UserStatisticsFragment2;
import es.zenravia.ciclogreen.fragments.user.UserProfileFragment;
import es.zenravia.ciclogreen.model.activity.TrackedActivity;
import es.zenravia.ciclogreen.reward.RewardCodes;
import es.zenravia.ciclogreen.reward.view.RewardCodeInfoFragment;
import es.zenravia.ciclogreen.reward.view.RewardCodeListFragment;
import es.zenravia.ciclogreen.views.activities.base.AuthenticatedActivity;

public class OffboardingActivity extends AuthenticatedActivity{

    private static final String TAG = OffboardingActivity.class.getSimpleName();

    /**
     * Set in onCreate before showFragment is called and set again inside showFragment, so it
     * always holds the most recently shown fragment.
     */
    public Fragment currentFragment;

    /**
     * Fragment management
     */
    public void showFragment(Fragment fragment){
        // The tag is the fragment's simple class name; the previous top entry name is only logged
        // and does not affect the transaction.
        String newTag = fragment.getClass().getSimpleName();
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName();
            AppLog.debug(TAG, "*** TAG: " + tag);


        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, newTag);
        ft.addToBackStack(newTag);
        // Allowing state loss lets the replace proceed even after state was saved, though the
        // change may be lost if the activity is restored.
        ft.commitAllowingStateLoss();

        currentFragment = fragment;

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

                // Has Already a fragment
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                    // Two different profile fragment classes, the imported one and the one from
                    // the profile package, both count as a profile screen.
                    if(currentFragment instanceof UserProfileFragment || currentFragment instanceof es.zenravia.ciclogreen.profile.UserProfileFragment) {
                        AppLog.debug(TAG, "[onBackPressed] ultima fue ProfileFragment ");

                        // EXIT
                        showConfirmDialog(getResources().getString(R.string.confirm_exit), getString(R.string.confirm_exit_btn), new OnActionListener() {
                            @Override
                            public void onAction() {
                                // Confirming ends the whole process with System.exit, not just
                                // this activity.
                                System.exit(0);
                            }
                        });
                    }else {

                         // Any screen other than a profile closes the activity rather than popping
                         // back to a previous fragment.
                         finish();

                    }

                } else {

                    finish();
                }
            }
        }catch (Exception ex){
            ErrorLogger.log(ex);
        }
    }

    /**
     * Activity Management
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_offboarding);
        super.onCreate(savedInstanceState);

        if(getIntent() != null) {

            // The fragment type key is the one LoginActivity and MainActivity also read; here
            // MAIN_TYPE_PROFILE opens the profile-package UserProfileFragment.
            String fragmentType = getIntent().getStringExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE");

            if (fragmentType != null) {

                if (fragmentType.equals("FRAGMENT_OFFBOARDING_TYPE_MAIN")) {
                    currentFragment = OffboardingMainFragment.newInstance();
                }else if (fragmentType.equals("FRAGMENT_MAIN_TYPE_PROFILE")) {
                    currentFragment = es.zenravia.ciclogreen.profile.UserProfileFragment.newInstance();
                }
                else if (fragmentType.equals("FRAGMENT_TYPE_USER_STATISTICS")){
                    currentFragment = UserStatisticsFragment2.newInstance();
                }
                else if (fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITIES")){
                    currentFragment = ActivitySummaryFragment.newInstance();
                }

                else if (fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITIES")){
                    currentFragment = ActivitySummaryFragment.newInstance();
                }

                else if (fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITY")){
                    // The activity comes from the shared item extra and is null when that extra is
                    // absent.
                    TrackedActivity activity = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                    currentFragment = ActivityResumeFragment.newInstance(activity);
                }

                else if (fragmentType.equals("FRAGMENT_TYPE_USER_ACTIVITY_REMOTE")){
                    TrackedActivity activity = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                    // The ACTIVITY_UNSAVED extra, false when absent, is passed to newInstance as
                    // its second argument.
                    boolean saved = getIntent().getBooleanExtra("ciclogreen.INTENT_EXTRA_ACTIVITY_UNSAVED", false);
                    currentFragment = RemoteWorkResumeFragment.newInstance(activity, saved);
                }

                else if (fragmentType.equals("FRAGMENT_TYPE_REWARD_CODES")){
                    currentFragment = RewardCodeListFragment.newInstance();
                }

                else if (fragmentType.equals("FRAGMENT_TYPE_REWARD_CODE_INFO")){
                    // The same item extra key holds a RewardCodes here instead of a
                    // TrackedActivity, so the sender must match the parcel type to the fragment
                    // type.
                    RewardCodes rewardCodes = getIntent().getParcelableExtra("ciclogreen.INTENT_EXTRA_CG_ITEM");
                    currentFragment = RewardCodeInfoFragment.newInstance(rewardCodes);
                }



            }
        }


        // A missing intent, missing type or unrecognised type all end up on the offboarding main
        // screen.
        if(currentFragment == null){
            currentFragment = OffboardingMainFragment.newInstance();
        }

        AppLog.debug("FragmentInsideActivity" , "fragment: " + currentFragment);

        if(currentFragment != null) {
            showFragment(currentFragment);
        }

    }

    @Override
    public void onDestroy() {

        // The current fragment is removed on destroy, and any exception from the superclass
        // onDestroy is swallowed.
        if(currentFragment!=null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(currentFragment);
            ft.commitAllowingStateLoss();
        }

        try {
            super.onDestroy();
        } catch (Exception ignored) {
        }
    }
}
