/*
 * Drives the whole app under Robolectric against a local forecast server. Each test places the
 * device with Host, then opens the home screen, fires alarms or starts services, and checks the
 * cards or notifications that result. @Before starts the server on the sample folder for every
 * test and @After stops it. A test that serves its own folder stops the sample server first and
 * replaces the field, so @After stops the new one.
 */
package com.raltezo.n.weatherdelta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.wearable.DataEventBuffer;
import com.raltezo.n.weatherdelta.activities.Homepage;
import com.raltezo.n.weatherdelta.services.AlarmReceiver;
import com.raltezo.n.weatherdelta.services.DataLayerService;
import com.raltezo.n.weatherdelta.services.NotificationService;

import forecast.ForecastServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ForecastServer server;

	@Before
	public void serve() throws Exception {
		server = Host.serve(Host.SAMPLE);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static Homepage openHomepage() {
		// setup runs create, start and resume, so onCreate begins the location connection. idle
		// then runs whatever the main looper has queued, which Host.serve arranges to include
		// download results.
		Homepage homepage = Robolectric.buildActivity(Homepage.class).setup().get();
		Host.idle();
		return homepage;
	}

	@Test
	public void homepageShowsTheForecastCards() {
		Host.locate(Host.LAT, Host.LNG);
		List<String> cards = Host.cards((RecyclerView) openHomepage().findViewById(R.id.cards));
		// Six cards: the summary plus five measures, in the order DataAnalysis2 adds them.
		// Host.cards joins each card's visible texts with " | ".
		assertEquals(6, cards.size());
		assertTrue(cards.get(0), cards.get(0).startsWith("Light rain in the afternoon. | "));
		assertTrue(cards.get(0), cards.get(0).endsWith("Powered by Forecast | "));
		// Card 2 is precipitation, showing the eight hours as percent. The first chance to reach
		// 50 is 65, at slot 4, hence 4 hours.
		assertEquals("Precipitation | Chance of Precipitation (%) | Light rain is likely in 4 hours. | "
				+ "0 | 0 | 0 | 20 | 65 | 80 | 70 | 40 | ", cards.get(2));
		// The visibility card's slots show in tenths of a mile because of setDivBy10.
		assertTrue(cards.get(5), cards.get(5).endsWith("| 9.8 | 9.8 | 9.5 | 8.2 | 6.1 | 5.3 | 6.4 | 8.0 | "));
	}

	@Test
	public void alarmPostsAWeatherUpdateNamingTheRain() throws Exception {
		JSONObject forecast = Host.sample();
		// Sets hour 0's chance, intensity and type. The edited forecast is then saved under the
		// same coordinates in a temporary folder and served from there.
		forecast.getJSONObject("hourly").getJSONArray("data").getJSONObject(0)
				.put("precipProbability", 0.7).put("precipIntensity", 0.05).put("precipType", "rain");
		Host.write(folder.getRoot(), Host.LAT + "," + Host.LNG, forecast);
		server.stop();
		server = Host.serve(folder.getRoot());
		Host.locate(Host.LAT, Host.LNG);
		openHomepage();
		Host.startServices(); // Homepage arms the alarm
		// Opening the home screen and starting its service posts nothing by itself.
		assertTrue(Host.notifications().isEmpty());

		// Firing the alarm triggers the check, which starts the service that posts the update.
		Host.fireAlarm();

		Notification update = Host.notifications().get(0);
		assertEquals("Weather Update", update.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("It may soon rain, more clouds will form.", update.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(Host.describe(update), Host.describe(update).contains("probably be light rain in 1 hour, and it"));
	}

	@Test
	public void bootArmsTheHourlyAlarm() throws Exception {
		// The activity is never opened here, so the alarm checked below can only come from the
		// boot broadcast.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		Host.startServices();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(Host.alarms()).peekNextScheduledAlarm();
		// The alarm must repeat hourly and target AlarmReceiver.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void wearDataChangePostsTheForecastPages() throws Exception {
		Host.locate(Host.LAT, Host.LNG);
		// The notifications setting is off, yet the test expects the wear path to post its
		// forecast anyway.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putBoolean(Host.app().getString(R.string.NOTIFICATIONS), false).commit();
		Robolectric.buildService(DataLayerService.class).create().get().onDataChanged(new DataEventBuffer());
		Host.startServices();

		Notification forecast = Host.notifications().get(0);
		assertEquals("Weather Forecast", forecast.extras.getString(Notification.EXTRA_TITLE));
		List<Notification> pages = new NotificationCompat.WearableExtender(forecast).getPages();
		// Five pages, in card order after the summary: page 0 is Feels Like, page 1 is
		// precipitation.
		assertEquals(5, pages.size());
		assertEquals("Chance of Precipitation (%)", pages.get(1).extras.getString(Notification.EXTRA_TITLE_BIG));
		assertTrue(Host.describe(forecast), Host.describe(forecast)
				.contains("page Feels Like: Right Now: 58 / Between 53 and 59°F."));
	}

	@Test
	public void aRunningServicePostsOnEachCheck() throws Exception {
		Host.locate(Host.LAT, Host.LNG);
		ServiceController<NotificationService> service = Robolectric
				.buildService(NotificationService.class, new Intent().putExtra("wearNote", true)).create();
		// Two start commands on one created service must each post exactly one notification.
		// cancelAll clears the first so the count starts from zero again.
		for (int startId = 1; startId <= 2; startId++) {
			((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			service.startCommand(0, startId);
			Host.idle();
			assertEquals(1, Host.notifications().size());
		}
	}

	@Test
	public void noFixUnreadableLocationsOrNotificationsOffPostNothing() throws Exception {
		// First case: no last known location has been set in this test.
		new AlarmReceiver().onReceive(Host.app(), new Intent());
		Host.startServices();
		assertTrue(Host.notifications().isEmpty());

		Host.locate(Host.LAT, Host.LNG);
		// Second case: a location exists but the saved locations are an empty string, which
		// LocationString cannot parse.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(LocationString.KEY, "").commit();
		new AlarmReceiver().onReceive(Host.app(), new Intent());
		Host.startServices();
		assertTrue(Host.notifications().isEmpty());

		// Third case: the saved locations are removed and the notifications setting is off.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().remove(LocationString.KEY)
				.putBoolean(Host.app().getString(R.string.NOTIFICATIONS), false).commit();
		new AlarmReceiver().onReceive(Host.app(), new Intent());
		Host.startServices();
		assertTrue(Host.notifications().isEmpty());
	}
}
