/*
 * Broadcast receiver that only writes a debug log line for each broadcast; the intent's contents
 * are not read.
 */
package es.zenravia.ciclogreen.views.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.zenravia.ciclogreen.logging.Logger;

public class CancelNotificationReceiver extends BroadcastReceiver {

    private static String TAG = "CancelNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG,"Receiving broadcast service");
    }
}
