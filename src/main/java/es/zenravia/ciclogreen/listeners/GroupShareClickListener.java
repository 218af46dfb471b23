/*
 * Builds a share message for a group and passes it, with the group image URL, to ShareHelper. The
 * message holds the localized invitation, a group link and two tag lines.
 */
package es.zenravia.ciclogreen.listeners;

import android.view.View;

import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.ShareHelper;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.views.activities.base.BaseActivity;

public class GroupShareClickListener {

    public static void shareGroup(BaseActivity activity, Group group) {

        StringBuilder message = new StringBuilder();

        message.append(activity.getResources().getString(R.string.share_groups_message, group.getName()));
        message.append(System.getProperty("line.separator"));
        // The group's share link replaces %s in a fixed web address, so a null link appears as the
        // text "null".
        message.append(String.format("https://www.rideway.example/group-login/%s", group.getShareLink()));
        message.append(System.getProperty("line.separator"));
        message.append(System.getProperty("line.separator"));
        message.append("via @Rideway");
        message.append(System.getProperty("line.separator"));
        message.append("#Rideway");

        ShareHelper.shareWithStoragePermission(activity, group.getImageUrl(), message);
    }
}
