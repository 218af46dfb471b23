/*
 * Builds a share message for a challenge and passes it, with the challenge image URL, to
 * ShareHelper. The class implements no listener interface and is used through its static method.
 */
package es.zenravia.ciclogreen.listeners;

import android.view.View;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ShareHelper;
import es.zenravia.ciclogreen.model.challenge.Challenge;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class ChallengeShareClickListener {

    public static void shareChallenge(BaseActivity activity, Challenge challenge) {

        StringBuilder message = new StringBuilder();

        // The localized template is formatted with the challenge name, and the name is then
        // repeated on its own line. Lines are joined with the platform line separator, and two
        // blank lines come before the trailing tag lines.
        message.append(activity.getResources().getString(R.string.share_challenge, challenge.getName()));
        message.append(System.getProperty("line.separator"));
        message.append(challenge.getName());
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));
        message.append("via @Rideway");
        message.append(System.getProperty("line.separator"));
        message.append("#Rideway");

        ShareHelper.shareWithStoragePermission(activity, challenge.getImageUrl(), message);
    }
}
