/*
 * Builds and launches intents that open a screen chosen by a fragment-type string, stored under
 * the extra key ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE. The CGApplication offboardingMode flag,
 * read on each call, decides whether OffboardingActivity or FragmentInsideActivity gets the
 * intent; the login intent always targets LoginActivity.
 */
package es.zenravia.ciclogreen.helpers;

import android.content.Context;
import android.content.Intent;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;
import es.zenravia.ciclogreen.views.activities.LoginActivity;
import es.zenravia.ciclogreen.views.activities.OffboardingActivity;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class FragmentNavigator {
    /**
     * Only builds the intent; the caller starts it or wraps it.
     */
    public static Intent createFragmentIntent(Context ctx, String fragmentType) {
        Intent fragmentIntent;
        // In offboarding mode the fragment is hosted by OffboardingActivity
        if (CGApplication.getInstance().offboardingMode) {
            fragmentIntent = new Intent(ctx, OffboardingActivity.class);
        } else {
            fragmentIntent = new Intent(ctx, FragmentInsideActivity.class);
        }
        // All four methods use this same literal key, so changing it in one place alone would make
        // some intents carry the type under a different name.
        fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
        return fragmentIntent;
    }

    /**
     * Ignores offboardingMode: the login host is the same in both modes, and the intent is
     * returned without being started.
     */
    public static Intent createLoginIntent(Context ctx, String fragmentType) {
        Intent fragmentIntent = new Intent(ctx, LoginActivity.class);
        fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
        return fragmentIntent;
    }

    /**
     * Starts the activity from the given BaseActivity instead of returning an intent; the result
     * matches starting the intent from createFragmentIntent.
     */
    public static void startFragmentActivity(BaseActivity instance, String fragmentType){
        if (CGApplication.getInstance().offboardingMode) {
            startOffboardingActivity(instance, fragmentType);
        } else {
            Intent fragmentIntent = new Intent(instance, FragmentInsideActivity.class);
            fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
            instance.startActivity(fragmentIntent);
        }
    }

    /**
     * Always targets OffboardingActivity, whatever offboardingMode holds, so callers may use it
     * directly outside offboarding mode.
     */
    public static void startOffboardingActivity(BaseActivity instance, String fragmentType) {
        Intent fragmentIntent = new Intent(instance, OffboardingActivity.class);
        fragmentIntent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE", fragmentType);
        instance.startActivity(fragmentIntent);
    }
}
