/*
 * Schedules and handles the hourly wake-up that triggers a weather check. setAlarm registers an
 * inexact repeating RTC_WAKEUP alarm that first fires about half an hour from now and then hourly.
 * Each firing lands in onReceive, which starts NotificationService with the "note" extra.
 */
package com.raltezo.n.weatherdelta.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, NotificationService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("note", true);
		context.startService(i);
	}

	public void setAlarm(Context context) {
		Log.d("Carbon", "Alrm SET !!");
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 192837, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the matching PendingIntent first keeps repeated calls from stacking alarms.
		am.cancel(pi);
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis() + AlarmManager.INTERVAL_HALF_HOUR,
				AlarmManager.INTERVAL_HOUR, pi);
	}
}
