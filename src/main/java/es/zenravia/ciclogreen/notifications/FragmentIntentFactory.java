/*
 * Builds the Intents that open FragmentInsideActivity on one screen, passing the fragment type, an
 * item id and, for carpooling screens, a date as string extras. Each public builder picks a
 * fragment type constant and hands it to one of two private helpers; the linked-match builders
 * then add a second item id to the result. Every intent carries FLAG_ACTIVITY_CLEAR_TOP, so an
 * instance already in the task is reused with the activities above it closed instead of a new one
 * being stacked.
 */
package es.zenravia.ciclogreen.notifications;

import android.content.Context;
import android.content.Intent;

import es.zenravia.ciclogreen.views.activities.FragmentInsideActivity;

public class FragmentIntentFactory {

    /**
     * Extras are keyed by plain strings, so the activity that reads them must use the very same
     * keys; a renamed key here leaves the value unread there.
     */
    private static Intent buildFragmentIntent(Context context, String fragmentType, String intId) {

        Intent intent = new Intent(context,FragmentInsideActivity.class);
        intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE",fragmentType);
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID",intId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same extras as buildFragmentIntent plus the date; a null date or id is still stored under
     * its key as a null value.
     */
    private static Intent buildFragmentIntentWithDate(Context context, String fragmentType, String id, String date) {

        Intent intent = new Intent(context,FragmentInsideActivity.class);
        intent.putExtra("ciclogreen.INTENT_EXTRA_FRAGMENT_TYPE",fragmentType);
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID",id);
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_DATE",date);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent buildChatIntent(Context context, String matchedRoutineId, String matchedId, String startDate) {
        return buildFragmentIntent(context,"FRAGMENT_TYPE_CHAT_MESSAGE",matchedRoutineId);
    }

    public static Intent buildMatchTripIntent(Context context, String intId, String date) {
        return buildFragmentIntentWithDate(context,"FRAGMENT_TYPE_CARPOOLING_MATCH_TRIP_INFO",intId,date);
    }

    public static Intent buildMyRoutineIntent(Context context, String intId, String date) {
        return buildFragmentIntentWithDate(context,"FRAGMENT_TYPE_CARPOOLING_MY_ROUTINE_INFO",intId,date);
    }

    public static Intent buildMyTripIntent(Context context, String intId, String date) {
        return buildFragmentIntentWithDate(context,"FRAGMENT_TYPE_CARPOOLING_MY_TRIP_INFO",intId,date);
    }

    public static Intent buildLinkedMatchRoutineIntent(Context context, String routineId, String matchId, String date) {
        // The match id goes under ITEM_ID and the routine id under ITEM_ID_2, the reverse of the
        // parameter order: routineId "7" and matchId "9" give ITEM_ID "9", ITEM_ID_2 "7".
        Intent intent = buildFragmentIntentWithDate(context,"FRAGMENT_TYPE_CARPOOLING_MATCH_ROUTINE_INFO",matchId,date);
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID_2",routineId);
        return intent;
    }

    public static Intent buildLinkedMatchTripIntent(Context context, String tripId, String matchId, String date) {
        // Shares its fragment type with buildMatchTripIntent; only the ITEM_ID_2 extra holding the
        // trip id sets this intent apart.
        Intent intent = buildFragmentIntentWithDate(context,"FRAGMENT_TYPE_CARPOOLING_MATCH_TRIP_INFO",matchId,date);
        intent.putExtra("ciclogreen.INTENT_EXTRA_CG_ITEM_ID_2",tripId);
        return intent;
    }


    public static Intent buildChallengeIntent(Context context, String challengeId) {
        return buildFragmentIntent(context,"FRAGMENT_TYPE_CHALLENGE_INFO",challengeId);
    }

    public static Intent buildChallengeRankingIntent(Context context, String challengeId) {
        return buildFragmentIntent(context, "FRAGMENT_TYPE_CHALLENGE_RANKING",challengeId);
    }


    public static Intent buildRewardIntent(Context context, String rewardId) {
        return buildFragmentIntent(context,"FRAGMENT_TYPE_REWARD_INFO",rewardId);
    }
}
