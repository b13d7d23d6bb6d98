/*
 * Fetches a forecast for the device's last known location and posts it as a notification, or
 * schedules the hourly alarm that triggers such fetches. A start whose intent carries the "note"
 * or "wearNote" extra connects the location client. onConnected then builds a WeatherData with
 * this service as its argument and starts a download for the last location, and downloadFinished
 * calls sendNotification. The intent of the latest start is kept in a field, and at that point it
 * decides whether the multi-page wear forecast or the phone summary is posted. A start with
 * neither extra, as from BootLoader, only schedules the alarm.
 */
package com.raltezo.n.weatherdelta.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.raltezo.n.weatherdelta.R;
import com.raltezo.n.weatherdelta.activities.Homepage;
import com.raltezo.n.weatherdelta.utils.SettingsManager;
import com.raltezo.n.weatherdelta.weather.DataAnalysis2;
import com.raltezo.n.weatherdelta.weather.WeatherData;
import com.raltezo.n.weatherdelta.weather.WeatherSync;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class NotificationService extends Service implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, WeatherSync.DownloadManager {
	private Looper mServiceLooper;

	/**
	 * Both notification kinds are posted under this one ID, so a wear forecast replaces a weather
	 * update and the other way round.
	 */
	private int NOTEID = 1; // This ensures that ALL notes updates instead of
							// mass spam

	private final long timeDifference = 1000 * 60 * 60; // 1 hour
	private String TAG = "NotificationService";
	private Intent intent;
	private WeatherData weatherData;
	private long lastChecked = 0;

	/**
	 * Returning null means the service cannot be bound; it only runs through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The service itself is the context and both listeners, so the result of each connect call
	 * arrives in onConnected or onConnectionFailed below.
	 */
	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(this, this, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Service is Starting");
		// Kept in a field because sendNotification reads its extras later, after the download
		// finishes; a newer start overwrites it, so the latest start's extras decide which
		// notification is posted.
		this.intent = intent;
		if (intent.getBooleanExtra("note", false)
				|| intent.getBooleanExtra("wearNote", false)) {
			try {
				checkWeather();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With neither extra, for instance a start from BootLoader, no weather is fetched and
			// the hourly alarm is scheduled instead.
			AlarmReceiver alarmReceiver = new AlarmReceiver();
			alarmReceiver.setAlarm(getApplicationContext());
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so the pending check or scheduling runs again.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Builds the wear forecast: a high-priority main card showing the daily text, plus five pages
	 * for feels-like temperature, precipitation, wind, cloud cover and visibility in that order.
	 * Each page reads the dataSet entry under a string-resource key, shows the first element of
	 * its data as the current reading with the entry's hint after a blank line, and gets its own
	 * wear background.
	 */
	public Notification wearNotification(DataAnalysis2 da2)
			throws JSONException {
		NotificationCompat.WearableExtender wearableExtender;

		// Build standard notification first
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this);

		wearableExtender = new NotificationCompat.WearableExtender();

		wearableExtender.setHintHideIcon(true);
		wearableExtender.setBackground(BitmapFactory.decodeResource(
				getResources(), R.drawable.beach));
		notificationBuilder
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentTitle("Weather Forecast")
				.setContentText("Expand for details")
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(da2.ws
								.getDailyText()))
				.setSmallIcon(R.drawable.ic_notification)
				.setDefaults(Notification.DEFAULT_ALL)
				.extend(wearableExtender);
		// Kept so the pages are added to the main card's own extender, with its background and hint.
		NotificationCompat.WearableExtender mainExtender = wearableExtender;

		// First page: feels-like temperature
		NotificationCompat.BigTextStyle pageStyle = new NotificationCompat.BigTextStyle();
		pageStyle.setBigContentTitle("Feels Like").bigText(
				"Right Now: "
						+ da2.dataSet
								.get(getString(R.string.TEMPERATURE_ADJ)).data
								.get(0)
						+ "\n\n"
						+ da2.dataSet.get(getString(R.string.TEMPERATURE_ADJ)).hint);

		wearableExtender = new NotificationCompat.WearableExtender();

		wearableExtender.setHintHideIcon(true);
		wearableExtender.setBackground(BitmapFactory.decodeResource(
				getResources(), R.drawable.winter));

		Notification notif1 = new NotificationCompat.Builder(this).setStyle(pageStyle)
				.extend(wearableExtender).build();

		// Precipitation page
		pageStyle = new NotificationCompat.BigTextStyle();
		// Unlike the feels-like, wind and visibility pages, the precipitation and cloud pages take
		// their title from the entry's subheading instead of a fixed string.
		pageStyle.setBigContentTitle(
				da2.dataSet.get(getString(R.string.PRECIPITATION)).subheading)
				.bigText(
						"Right Now: "
								+ da2.dataSet
										.get(getString(R.string.PRECIPITATION)).data
										.get(0)
								+ "\n\n"
								+ da2.dataSet
										.get(getString(R.string.PRECIPITATION)).hint);
		wearableExtender = new NotificationCompat.WearableExtender();

		wearableExtender.setHintHideIcon(true);
		wearableExtender.setBackground(BitmapFactory.decodeResource(
				getResources(), R.drawable.rain));
		Notification notif2 = new NotificationCompat.Builder(this).setStyle(pageStyle)
				.extend(wearableExtender).build();

		// Wind page
		pageStyle = new NotificationCompat.BigTextStyle();
		pageStyle.setBigContentTitle("Wind").bigText(
				"Right Now: "
						+ da2.dataSet.get(getString(R.string.WIND)).data.get(0)
						+ "\n\n"
						+ da2.dataSet.get(getString(R.string.WIND)).hint);
		wearableExtender = new NotificationCompat.WearableExtender();

		wearableExtender.setHintHideIcon(true);
		wearableExtender.setBackground(BitmapFactory.decodeResource(
				getResources(), R.drawable.dandelion));
		Notification notif3 = new NotificationCompat.Builder(this).setStyle(pageStyle)
				.extend(wearableExtender).build();
		// cloud page
		pageStyle = new NotificationCompat.BigTextStyle();
		pageStyle.setBigContentTitle(
				da2.dataSet.get(getString(R.string.CLOUD_COVER)).subheading)
				.bigText(
						"Right Now: "
								+ da2.dataSet.get(
										getString(R.string.CLOUD_COVER)).data
										.get(0)
								+ "\n\n"
								+ da2.dataSet.get(
										getString(R.string.CLOUD_COVER)).hint);
		wearableExtender = new NotificationCompat.WearableExtender();

		wearableExtender.setHintHideIcon(true);
		wearableExtender.setBackground(BitmapFactory.decodeResource(
				getResources(), R.drawable.cloudy));
		Notification notif4 = new NotificationCompat.Builder(this).setStyle(pageStyle)
				.extend(wearableExtender).build();
		// visibility page
		pageStyle = new NotificationCompat.BigTextStyle();
		pageStyle.setBigContentTitle("Visibility").bigText(
				"Right Now: "
						+ da2.dataSet.get(getString(R.string.VISIBILITY)).data
								.get(0)
						+ "\n\n"
						+ da2.dataSet.get(getString(R.string.VISIBILITY)).hint);
		wearableExtender = new NotificationCompat.WearableExtender();

		wearableExtender.setHintHideIcon(true);
		wearableExtender.setBackground(BitmapFactory.decodeResource(
				getResources(), R.drawable.fog));
		Notification notif5 = new NotificationCompat.Builder(this).setStyle(pageStyle)
				.extend(wearableExtender).build();

		// WearableExtender.extend writes the extender's current settings into the builder, so it
		// is applied again here once all five pages are attached; the call at the top ran before
		// any page existed.
		mainExtender.addPage(notif1).addPage(notif2).addPage(notif3)
				.addPage(notif4).addPage(notif5).extend(notificationBuilder);

		// Tapping the card opens Homepage with its declared parent activities on the back stack;
		// request code 0 with FLAG_UPDATE_CURRENT makes this and getNotification match the same
		// PendingIntent.
		Intent resultIntent = new Intent(this, Homepage.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(Homepage.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);
		return notificationBuilder.build();
	}

	/**
	 * Builds the phone summary from the analysis flags. Each check that fires adds a short phrase
	 * to contentText and a longer sentence to bigText, so both lists always have the same length.
	 * The cloud and temperature checks only add when an earlier check has already fired, so they
	 * never cause a notification on their own. The wear background comes from the last check that
	 * fired. The large icon comes from the first, except that the cold check always sets the snow
	 * icon over any earlier choice.
	 */
	public Notification getNotification(DataAnalysis2 da2) {
		Log.d(TAG, "Are you awake?");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getApplicationContext());
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

		ArrayList<String> contentText = new ArrayList<String>();
		ArrayList<String> bigText = new ArrayList<String>();
		int wearBackground = R.drawable.ic_launcher;
		int largeIcon = R.drawable.ic_launcher;
			// The wear-only "Get Weather" action restarts this service with wearNote, which runs a
			// new check and posts the multi-page wear forecast in place of this card.
			Intent actionIntent = new Intent(this, NotificationService.class);
			actionIntent.putExtra("wearNote", true);
			
	        PendingIntent wearPendingIntent =
	                PendingIntent.getService(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	        // Create the action
	        NotificationCompat.Action action =
	                new NotificationCompat.Action.Builder(R.drawable.nf_some_cloud,
	                        "Get Weather", wearPendingIntent)
	                        .build();
	     // Add the action via WearableExtender
            
            wearableExtender.addAction(action);

		// Rain is reported only when it is likely but not already falling; a timeToRain of 1 ends
		// the sentence "in 1 hour", any other value such as 3 gives "in 3 hours".
		if (da2.rainAnalysis.likelyToRain && !da2.rainAnalysis.isRaining) {
			contentText.add("it may soon " + da2.rainAnalysis.type);
			bigText.add("there will probably be "
					+ da2.rainAnalysis.intensity.toLowerCase()
					+ da2.rainAnalysis.type + " in "
					+ da2.rainAnalysis.timeToRain + " hour"
					+ (da2.rainAnalysis.timeToRain == 1 ? "" : "s"));
			wearBackground = R.drawable.rain;
			if(largeIcon == R.drawable.ic_launcher) largeIcon = R.drawable.nf_rain;
		}
		if (da2.windAnalysis.moreWindy && !da2.windAnalysis.isWindyNow) {

			contentText.add("there'll be a " + da2.windAnalysis.dir + " "
					+ Math.round(da2.windAnalysis.windHigh)
					+ da2.windAnalysis.units + " wind");
			bigText.add("it will get windier, to a max of a "
					+ Math.round(da2.windAnalysis.windHigh)
					+ da2.windAnalysis.units + " "
					+ da2.windAnalysis.dirFull + " later");
			wearBackground = R.drawable.dandelion;
			if(largeIcon == R.drawable.ic_launcher) largeIcon = R.drawable.nf_wind;
		}
		if (da2.visibilityAnalysis.lessVisible) {
			contentText.add("visibility will drop");
			bigText.add("visibility is dropping, to a low of "
					+ Math.round(da2.visibilityAnalysis.visibilityLow) + " "
					+ da2.visibilityAnalysis.units);
			wearBackground = R.drawable.fog;
			if(largeIcon == R.drawable.ic_launcher) largeIcon = R.drawable.nf_fog;
		}
		if (da2.cloudAnalysis.moreClouds && contentText.size() > 0) {
			contentText.add("more clouds will form");
			// cloudHigh is a fraction of the sky, so 0.754 becomes 75.4 and rounds to 75%.
			bigText.add("it will get cloudier later, to "
					+ Math.round(100 * da2.cloudAnalysis.cloudHigh) + "% of the sky");
			wearBackground = R.drawable.cloudy;
			if(largeIcon == R.drawable.ic_launcher) largeIcon = R.drawable.nf_cloud;
		}
		if ((da2.temperatureAnalysis.itGetsCold || da2.temperatureAnalysis.tempLow)
				&& contentText.size() > 0) {
			contentText.add("it'll reach "
					+ Math.round(da2.temperatureAnalysis.tempLowMax));
			bigText.add("it will get colder later, to a low of "
					+ Math.round(da2.temperatureAnalysis.tempLowMax));
			wearBackground = R.drawable.winter;
			largeIcon = R.drawable.nf_snow3;
		}
		if ((da2.temperatureAnalysis.itGetsHot || da2.temperatureAnalysis.tempHigh)
				&& contentText.size() > 0) {
			contentText.add("it'll reach "
					+ Math.round(da2.temperatureAnalysis.tempHighMax));
			bigText.add("it will get hotter later, to a high of "
					+ Math.round(da2.temperatureAnalysis.tempHighMax));
			wearBackground = R.drawable.beach;
			if(largeIcon == R.drawable.ic_launcher) largeIcon = R.drawable.nf_sun;
		}

		// Null here means none of the rain, wind or visibility checks fired; sendNotification then
		// posts nothing.
		if (contentText.size() == 0)
			return null;

		String summary = "", details = "";

		// Joins the phrases with ", ", then capitalises the first character and adds a full stop;
		// for example "it may soon rain" and "visibility will drop" become "It may soon rain,
		// visibility will drop."
		Iterator<String> iterator = contentText.iterator();
		while (iterator.hasNext()) {
			String part = iterator.next();
			summary += part;
			if (iterator.hasNext()) {
				summary += ", ";
			}
		}
		summary = summary.substring(0, 1).toUpperCase() + summary.substring(1) + ".";

		// Same joining for bigText, but with more than one item "and " goes before the last one,
		// after its comma: sentences A and B give "A, and B.", while a single A gives just "A.".
		iterator = bigText.iterator();
		while (iterator.hasNext()) {
			String part = iterator.next();
			if (!iterator.hasNext() && contentText.size() > 1) {
				details += "and ";
			}
			details += part;
			if (iterator.hasNext())
				details += ", ";
		}
		details = details.substring(0, 1).toUpperCase() + details.substring(1) + ".";
		wearableExtender.setBackground(BitmapFactory.decodeResource(
				getResources(), wearBackground));

		wearableExtender.setHintHideIcon(true);
		mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
				.extend(wearableExtender).setContentTitle("Weather Update")
				.setContentText(summary)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(details))
				.setSmallIcon(R.drawable.ic_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon))
				.setDefaults(Notification.DEFAULT_ALL);

		Intent resultIntent = new Intent(this, Homepage.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(Homepage.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		return mBuilder.build();
	}

	LocationClient mLocationClient;

	public NotificationService() {
	}

	/**
	 * Reads the extras of the stored start intent: wearNote always leads to the wear forecast,
	 * otherwise the phone summary is posted only if the NOTIFICATIONS setting is on, which
	 * defaults to true when unset. A null from getNotification posts nothing, leaving any earlier
	 * card under NOTEID in place.
	 */
	public void sendNotification() throws JSONException {
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification note;
		Log.d(TAG,
				"Send notification "
						+ intent.getBooleanExtra("wearNote", false) + " "
						+ intent.getBooleanExtra("note", false));
		if (intent.getBooleanExtra("wearNote", false)) {
			note = wearNotification(weatherData.getWeatherData().dataAnalysis2);
			if (note != null)
				mNotifyMgr.notify(NOTEID, note);
		} else if (new SettingsManager(getApplicationContext()).getBoolean(
				getString(R.string.NOTIFICATIONS), true)) {
			note = getNotification(weatherData.getWeatherData().dataAnalysis2);
			if (note != null)
				mNotifyMgr.notify(NOTEID, note);
		} else {
			Log.d(TAG, "No news is good news");
		}
	}

	/**
	 * Called through the WeatherSync.DownloadManager interface this service implements; this
	 * service is what onConnected passes to WeatherData, and this is the step that finally posts
	 * the notification.
	 */
	@Override
	public void downloadFinished() {
		try {
			sendNotification();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only starts connecting; the fetch continues in onConnected once the location client is
	 * ready, or ends in onConnectionFailed.
	 */
	public void checkWeather() throws JSONException {
		Log.d(TAG, "Checking the weather as per user request");
		mLocationClient.connect();
	}

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "Got Activity Result " + requestCode + ", " + resultCode);
		switch (requestCode) {
		case CONNECTION_FAILURE_RESOLUTION_REQUEST:
			Log.d(TAG, "Got CONNECTION_FAILURE_RESOLUTION_REQUEST");
			switch (resultCode) {
			case Activity.RESULT_OK:
				Log.d(TAG, "Activity.RESULT_OK");
				Toast.makeText(getApplicationContext(),
						"Cannot Connect to Google Play Services",
						Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("Location Updates",
					"Google Play services is available.");
			return true;
			// Google Play services was not available for some reason
		} else {
			return false;
		}
	}

	/**
	 * Each successful connect builds a fresh WeatherData, replacing the previous one, and then
	 * starts a download for the last known location.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d(TAG, "Connected to Google Play Services");
		try {
			// If this throws, nothing is downloaded for this run.
			weatherData = new WeatherData(this);
			downloadWeather();
		} catch (JSONException e) {
			Log.e(TAG, "Uh-oh, app won't start");
			e.printStackTrace();
		}
		// The last location has been read; disconnecting lets the next check's connect call back.
		mLocationClient.disconnect();
	}

	/**
	 * Uses the last known location without requesting a new fix; when there is none, no download
	 * starts, so no notification follows from this start.
	 */
	public void downloadWeather() {
		Location mCurrentLocation = mLocationClient.getLastLocation();
		if (mCurrentLocation != null) {
			Log.d(TAG, "Picked up location "
					+ mCurrentLocation.getLatitude() + ", "
					+ mCurrentLocation.getLongitude());
			try {
				weatherData
						.getWeatherData()
						.startDownloadForCoordinates(
								mCurrentLocation.getLatitude(),
								mCurrentLocation.getLongitude());
			} catch (JSONException e) {
				Log.e(TAG, "Uh-oh, stuff is going down on location grab");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisconnected() {
		Toast.makeText(this, "Disconnected. Please re-connect.",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * When the failure has a resolution nothing happens; otherwise the numeric error code is shown
	 * in a toast.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		/*
		 * If no resolution is available, tell the user the error code.
		 */
		if (!connectionResult.hasResolution()) {
			Toast.makeText(
					getApplicationContext(),
					connectionResult.getErrorCode()
							+ " RECEIVED FROM GOOGLE PLAY SERVIES",
					Toast.LENGTH_SHORT).show();
		}
	}
}
