/*
 * Handles the reminder alarm by showing the notification, then scheduling the next one for 21:30
 * the following day, so each delivery sets up the next.
 */
package jp.co.veltator.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtil nu = new NotificationUtil(context);
        nu.popNotification();
        nu.setNotification(21, 30);
        
    }

}
