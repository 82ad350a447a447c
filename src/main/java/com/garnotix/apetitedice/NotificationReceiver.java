package com.garnotix.apetitedice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes notifications on a background thread when a broadcast arrives.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        (new Thread() {
            @Override
            public void run() {
                ApetitApplication.getInstance().refreshNotifications();
            }
        }).start();

    }
}
