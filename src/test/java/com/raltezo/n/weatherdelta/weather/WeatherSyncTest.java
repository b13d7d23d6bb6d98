/*
 * Runs WeatherSync end to end against the ForecastServer that Host.serve starts on a fresh
 * temporary folder. Each test writes a forecast file named by its coordinates and starts a
 * download. It then calls Host.idle before asserting, because the results arrive later. Outcomes
 * are read from WeatherSync's static fields, from the Downloads callback count and from the latest
 * Robolectric toast.
 */
package com.raltezo.n.weatherdelta.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.raltezo.n.weatherdelta.Host;
import com.raltezo.n.weatherdelta.LocationString;

import forecast.ForecastServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherSyncTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ForecastServer server;
	private Downloads downloads;

	@Before
	public void serve() throws Exception {
		// Each test gets a new folder and server, so one test never sees another test's forecast
		// files; stop() frees the port afterwards.
		server = Host.serve(folder.getRoot());
		downloads = new Downloads();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void downloadForCoordinatesFillsTheSlots() throws Exception {
		JSONObject forecast = Host.sample();
		JSONArray hours = forecast.getJSONObject("hourly").getJSONArray("data");
		// Hour 0 (90°F, dew point 70) is hot and humid enough for a heat index, and hour 1 (30°F,
		// wind 10) is cold and windy enough for wind chill. The asserts below expect these hours
		// in adjTemp slots 1 and 2.
		hours.getJSONObject(0).put("temperature", 90).put("dewPoint", 70);
		hours.getJSONObject(1).put("temperature", 30).put("dewPoint", 20).put("windSpeed", 10);
		// The name must match the coordinates as they are spelled in the request path, since the
		// server looks up <lat>,<lng>.json; any other spelling gets a 404.
		Host.write(folder.getRoot(), "10.0,20.0", forecast);

		WeatherSync ws = new WeatherSync(downloads);
		ws.startDownloadForCoordinates(10.0, 20.0);
		Host.idle();

		assertEquals(1, downloads.finished);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(58.2f, WeatherSync.adjTemp.get(0), 1e-3);
		// Slots 1 and 2 come from formulas, so they are allowed an error of 0.1. Slots 0 and 3 are
		// checked to 1e-3.
		assertEquals(96.8f, WeatherSync.adjTemp.get(1), 0.1); // heat index
		assertEquals(21.2f, WeatherSync.adjTemp.get(2), 0.1); // wind chill
		assertEquals(56.4f, WeatherSync.adjTemp.get(3), 1e-3); // mild: as it is
		assertEquals(0.8f, WeatherSync.precipProbability.get(5), 1e-6);
		assertEquals("rain", WeatherSync.precipType.get(5));
		assertEquals("Full", WeatherSync.moonphaseLabel);
		assertEquals("Light rain in the afternoon.", WeatherSync.dailyText);
		assertEquals(6, ws.dataAnalysis2.dataSet.size());
	}

	@Test
	public void alertFillsTheAlertFields() throws Exception {
		JSONObject forecast = Host.sample().put("alert", new JSONObject().put("title", "Flood Warning")
				.put("description", "Rivers are high.").put("expires", "1797400000").put("uri", "http://alerts/1"));
		Host.write(folder.getRoot(), "10.0,20.0", forecast);

		new WeatherSync(downloads).startDownloadForCoordinates(10.0, 20.0);
		Host.idle();

		assertEquals("Flood Warning", WeatherSync.alertTitle);
		assertEquals("Rivers are high.", WeatherSync.alertDes);
		// expires is sent as a string but read back as a number, so parsing must accept numeric
		// strings.
		assertEquals(1797400000, WeatherSync.alertExpire);
		assertEquals("http://alerts/1", WeatherSync.alertLink);
	}

	@Test
	public void downloadForPositionUsesThatSavedLocation() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(downloads).edit()
				.putString(LocationString.KEY, "[{\"lat\":1.5,\"lng\":2.5},{\"lat\":-33.9,\"lng\":151.2}]").commit();
		Host.write(folder.getRoot(), "-33.9,151.2", Host.sample());

		new WeatherSync(downloads).startDownloadForPosition(1);
		Host.idle();

		assertEquals(1, downloads.finished);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineDownloadsNothing() throws Exception {
		Host.write(folder.getRoot(), "10.0,20.0", Host.sample());
		// The forecast file exists, so a download would succeed if one were made. The expected
		// toast and zero count show that WeatherSync stops before it requests anything.
		shadowOf((ConnectivityManager) downloads.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		new WeatherSync(downloads).startDownloadForCoordinates(10.0, 20.0);
		Host.idle();

		assertEquals("Offline - Can't Load Weather", ShadowToast.getTextOfLatestToast());
		assertEquals(0, downloads.finished);
	}

	@Test
	public void badAnswersGiveAnErrorAndNoCallback() throws Exception {
		// The body is not JSON, so parsing fails and the generic error toast appears.
		Host.write(folder.getRoot(), "10.0,20.0", "oops");
		WeatherSync ws = new WeatherSync(downloads);

		ws.startDownloadForCoordinates(10.0, 20.0);
		Host.idle();
		assertTrue(ShadowToast.showedToast("Error Getting Data"));

		ws.startDownloadForCoordinates(30.0, 40.0); // no forecast there: 404
		Host.idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Value Unable of type"));
		// Neither failure may call downloadFinished.
		assertEquals(0, downloads.finished);
	}
}
