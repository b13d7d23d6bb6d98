/*
 * Test helpers that play the Android system's part around the app under Robolectric. serve points
 * the app's forecast URL preference at a local ForecastServer and makes AsyncTasks run inline, and
 * locate sets the GPS last known location. startServices, fireAlarm and idle advance what the app
 * has queued. notifications, describe and cards read the results back as strings for assertions.
 * The tests call them in this order: serve, locate, open or start, idle, read.
 */
package com.raltezo.n.weatherdelta;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltezo.n.weatherdelta.weather.WeatherSync;

import forecast.ForecastServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the system's part for the start example and the tests: the forecast stand-in, a last known
 * location, starting the services that the app asks for, firing its alarm, and reading what it
 * shows.
 */
public class Host {
	/**
	 * The path is relative to the working directory; the folder holds one JSON file per coordinate
	 * pair, named "lat,lng.json".
	 */
	public static final File SAMPLE = new File("stubs/forecast");
	public static final double LAT = 51.5074, LNG = -0.1278;

	/** The sample forecast, to change for a test. */
	public static JSONObject sample() throws IOException, JSONException {
		// LAT + "," + LNG renders as "51.5074,-0.1278", the sample file's name.
		return new JSONObject(new String(Files.readAllBytes(new File(SAMPLE, LAT + "," + LNG + ".json").toPath()),
				StandardCharsets.UTF_8));
	}

	/** Saves a forecast in the folder for the coordinates "lat,lng". */
	public static void write(File folder, String coordinates, Object forecast) throws IOException {
		Files.write(new File(folder, coordinates + ".json").toPath(),
				forecast.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Serves the folder's forecasts on a free loopback port and points the app at it. Downloads run
	 * as soon as they are asked for, and their results come on the next idle of the main looper.
	 */
	public static ForecastServer serve(File folder) throws IOException {
		// Port 0 lets the server choose a free port, which port() then reports.
		ForecastServer server = new ForecastServer(0, folder);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(WeatherSync.URL_KEY, "http://127.0.0.1:" + server.port() + "/forecast/").commit();
		// Replaces the background executor of paused-looper AsyncTasks with direct execution on
		// the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}

	public static void locate(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the services the app has asked for, as the system would, and returns the last. */
	public static Service startServices() throws ClassNotFoundException {
		Service service = null;
		// Loops until the queue is empty, so services started while another service starts are run
		// too.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
			@SuppressWarnings("unchecked")
			Class<Service> type = (Class<Service>) Class.forName(intent.getComponent().getClassName());
			// Every service gets no flags and start id 1.
			service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			// Idling after each start lets a download begun by that service deliver its result
			// before the next service runs.
			idle();
		}
		return service;
	}

	public static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	/** Fires the next armed alarm and starts the service that its receiver asks for. */
	public static void fireAlarm() throws ClassNotFoundException {
		// The alarm's PendingIntent reaches its receiver. The idle then runs that broadcast before
		// the services it asked for are started.
		shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
		idle();
		startServices();
	}

	public static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** The title and text of a notification and of each of its wear pages. */
	public static String describe(Notification notification) {
		// A missing extra prints as "null" through string concatenation.
		String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
				+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " / "
				+ notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
		for (Notification page : new NotificationCompat.WearableExtender(notification).getPages()) {
			text += "\n  page " + page.extras.getCharSequence(Notification.EXTRA_TITLE_BIG) + ": "
					+ page.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().replace("\n\n", " / ");
		}
		return text;
	}

	/** Lays the list out in full and returns the texts of each card shown, one line a card. */
	public static List<String> cards(RecyclerView list) {
		// A tall, exact frame makes the RecyclerView lay out a child for every card that fits, not
		// just one screenful.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		List<String> cards = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			cards.add(texts((ViewGroup) list.getChildAt(i)));
		}
		return cards;
	}

	private static String texts(ViewGroup group) {
		String line = "";
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Views that are gone or invisible are skipped, so a line holds only what is
			// displayed.
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			// Recurses into nested groups. Every leaf must be a TextView, or the cast throws.
			line += child instanceof ViewGroup ? texts((ViewGroup) child)
					: ((TextView) child).getText() + " | ";
		}
		return line;
	}
}
