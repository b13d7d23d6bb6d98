/*
 * On boot, starts NotificationService with no extras, which makes it schedule the hourly alarm
 * rather than check the weather.
 */
package com.raltezo.n.weatherdelta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootLoader extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, NotificationService.class);
        context.startService(i);
        Log.i("Bootloader", "Boot");
    }
}
