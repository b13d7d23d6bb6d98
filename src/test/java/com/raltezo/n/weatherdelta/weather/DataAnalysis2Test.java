/*
 * Feeds DataAnalysis2 hand-made eight-slot lists through WeatherSync's static fields, then builds
 * it and checks the analysis flags, hints and cards. The @Before method resets every list to a
 * steady, mild forecast, so each test changes only the measure it studies. Because the fields are
 * static, that reset is what keeps the tests apart.
 */
package com.raltezo.n.weatherdelta.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataAnalysis2Test {
	private static ArrayList<Float> slots(float... values) {
		ArrayList<Float> list = new ArrayList<Float>();
		for (float value : values) {
			list.add(value);
		}
		return list;
	}

	private static ArrayList<Float> steady(float value) {
		return slots(value, value, value, value, value, value, value, value);
	}

	/** A mild, dry, calm, clear forecast that stays as it is. */
	@Before
	public void steadyForecast() {
		WeatherSync.adjTemp = steady(60);
		WeatherSync.precipProbability = steady(0);
		WeatherSync.precipIntensity = steady(0);
		// A null precipType takes the "precipitation" fallback in analyseRain.
		WeatherSync.precipType = null;
		WeatherSync.windSpeed = steady(5);
		WeatherSync.windBearing = steady(180);
		WeatherSync.cloudCover = steady(0.2f);
		WeatherSync.visibility = steady(10);
		WeatherSync.dailyText = "Clear all day.";
		WeatherSync.weekText = "Dry this week.";
	}

	private static DataAnalysis2 analyse() throws Exception {
		// The WeatherSync supplies the context that DataAnalysis uses to look up card keys; the
		// numbers come from the static fields.
		return new DataAnalysis2(new WeatherSync(new Downloads()));
	}

	@Test
	public void steadyForecastChangesNothing() throws Exception {
		DataAnalysis2 da2 = analyse();
		assertFalse(da2.rainAnalysis.isRaining || da2.rainAnalysis.likelyToRain);
		assertFalse(da2.windAnalysis.isWindyNow || da2.windAnalysis.moreWindy);
		assertFalse(da2.visibilityAnalysis.lessVisible);
		assertFalse(da2.cloudAnalysis.moreClouds);
		assertFalse(da2.temperatureAnalysis.itGetsCold || da2.temperatureAnalysis.itGetsHot
				|| da2.temperatureAnalysis.tempLow || da2.temperatureAnalysis.tempHigh);
		// Card keys are the string resources' values, and "precipitation" is the key the card
		// order test also lists.
		assertEquals("No precipitation expected.", da2.dataSet.get("precipitation").hint);
	}

	@Test
	public void rainAheadWithItsTimeTypeAndIntensity() throws Exception {
		// The first chance of at least 0.5 is 0.6 at slot 3. That slot's type is snow and its
		// intensity 0.05, between 0.017 and 0.1, so Light; the 0.9 at slot 4 is never reached.
		WeatherSync.precipProbability = slots(0, 0.1f, 0.3f, 0.6f, 0.9f, 0.4f, 0, 0);
		WeatherSync.precipIntensity = slots(0, 0, 0.01f, 0.05f, 0.5f, 0, 0, 0);
		WeatherSync.precipType = new ArrayList<String>(Arrays.asList("", "rain", "rain", "snow", "rain", "rain", "", ""));
		DataAnalysis2 da2 = analyse();
		assertTrue(da2.rainAnalysis.likelyToRain);
		assertFalse(da2.rainAnalysis.isRaining);
		assertEquals(3, da2.rainAnalysis.timeToRain);
		assertEquals("snow", da2.rainAnalysis.type);
		assertEquals("Light ", da2.rainAnalysis.intensity);
		assertEquals("Light snow is likely in 3 hours.", da2.dataSet.get("precipitation").hint);

		// Slot 0 at 0.7 means raining now, yet the loop still records slot 1's 0.8 with intensity
		// 0.3, which is Moderate.
		WeatherSync.precipProbability = slots(0.7f, 0.8f, 0, 0, 0, 0, 0, 0);
		WeatherSync.precipIntensity = slots(0.2f, 0.3f, 0, 0, 0, 0, 0, 0);
		da2 = analyse();
		assertTrue(da2.rainAnalysis.isRaining);
		assertEquals(1, da2.rainAnalysis.timeToRain);
		assertEquals("Moderate ", da2.rainAnalysis.intensity);
	}

	@Test
	public void windRisingWithItsDirection() throws Exception {
		// The peak is 22 at slot 4, bearing 315, and 315/45 = 7 gives NW. 22 is at least 15 and
		// above the 5 of now, so moreWindy.
		WeatherSync.windSpeed = slots(5, 6, 9, 14, 22, 18, 12, 8);
		WeatherSync.windBearing = slots(180, 200, 250, 290, 315, 330, 340, 350);
		DataAnalysis2 da2 = analyse();
		assertTrue(da2.windAnalysis.moreWindy);
		assertFalse(da2.windAnalysis.isWindyNow);
		assertEquals(22, da2.windAnalysis.windHigh, 1e-6);
		assertEquals("NW", da2.windAnalysis.dir);
		assertEquals("northwesterly", da2.windAnalysis.dirFull);

		// 350/45 rounds to 8, which wraps to 0, N.
		WeatherSync.windBearing = steady(350);
		assertEquals("N", analyse().windAnalysis.dir);
	}

	@Test
	public void visibilityDropping() throws Exception {
		// The lowest is 1.5 at slot 4, below the 10 of now and below 5, so lessVisible.
		WeatherSync.visibility = slots(10, 9, 6, 2.5f, 1.5f, 3, 7, 9);
		DataAnalysis2 da2 = analyse();
		assertTrue(da2.visibilityAnalysis.lessVisible);
		assertEquals(1.5f, da2.visibilityAnalysis.visibilityLow, 1e-6);

		// A small dip that stays clear is no news.
		WeatherSync.visibility = slots(10, 9, 8, 8, 9, 10, 10, 10);
		assertFalse(analyse().visibilityAnalysis.lessVisible);
	}

	@Test
	public void cloudsAndTemperature() throws Exception {
		// The peak of 0.9 minus 0.2 now is 0.7, past the 0.3 rise.
		WeatherSync.cloudCover = slots(0.2f, 0.3f, 0.5f, 0.7f, 0.9f, 0.8f, 0.6f, 0.6f);
		// The coldest, 45, is 15 below the 60 of now, so itGetsCold. It stays above 32, so tempLow
		// is false.
		WeatherSync.adjTemp = slots(60, 58, 55, 52, 49, 47, 46, 45);
		DataAnalysis2 da2 = analyse();
		assertTrue(da2.cloudAnalysis.moreClouds);
		assertEquals(0.9f, da2.cloudAnalysis.cloudHigh, 1e-6);
		assertTrue(da2.temperatureAnalysis.itGetsCold);
		assertFalse(da2.temperatureAnalysis.tempLow || da2.temperatureAnalysis.itGetsHot);
		assertEquals(45, da2.temperatureAnalysis.tempLowMax, 1e-6);

		// The peak of 89 is only 5 over the 84 of now, so not itGetsHot, but it reaches 86, so
		// tempHigh.
		WeatherSync.adjTemp = slots(84, 86, 88, 89, 88, 85, 83, 80);
		da2 = analyse();
		assertTrue(da2.temperatureAnalysis.tempHigh);
		assertFalse(da2.temperatureAnalysis.itGetsHot || da2.temperatureAnalysis.itGetsCold);
		assertEquals(89, da2.temperatureAnalysis.tempHighMax, 1e-6);

		// The coldest, 28, is at most 32, so tempLow holds even though the drop from 36 is only 8.
		WeatherSync.adjTemp = slots(36, 35, 33, 31, 30, 30, 29, 28);
		assertTrue(analyse().temperatureAnalysis.tempLow);
	}

	@Test
	public void cardsHoldTheSlotsAndTheirColours() throws Exception {
		// Runs from 32 to 95, so colours go from the COLD end through the middle at 59 to past
		// HOT, where clamping holds red.
		WeatherSync.adjTemp = slots(32, 40, 50, 59, 68, 77, 86, 95);
		WeatherSync.visibility = slots(9.84f, 9, 8, 7, 6, 5, 4, 3);
		DataAnalysis2 da2 = analyse();
		assertEquals(Arrays.asList("summary", "temperature_adj", "precipitation", "wind", "cloud_cover",
				"visibility"), new ArrayList<String>(da2.dataSet.keySet()));

		WeatherCard summary = da2.dataSet.get(DataAnalysis2.SUMMARY);
		assertEquals("Clear all day.", summary.heading);
		assertEquals("Dry this week.", summary.subheading);
		assertFalse(summary.getShowTable() || summary.getShowHint());

		WeatherCard feels = da2.dataSet.get("temperature_adj");
		assertEquals(Arrays.asList(32, 40, 50, 59, 68, 77, 86, 95), feels.data);
		// 32 gives f = 0, pure blue. 59 gives (59 − 32)/54 = 0.5, rgb(100, 0, 100). 95 gives 1.17,
		// clamped to 1, pure red.
		assertEquals(Color.rgb(0, 0, 200), (int) feels.colorArrayList.get(0));
		assertEquals(Color.rgb(100, 0, 100), (int) feels.colorArrayList.get(3));
		assertEquals(Color.rgb(200, 0, 0), (int) feels.colorArrayList.get(7));

		WeatherCard visibility = da2.dataSet.get("visibility");
		assertTrue(visibility.getDivBy10());
		// 9.84 times 10 is 98.4, which rounds to 98.
		assertEquals(98, (int) visibility.data.get(0));
		// A steady 0.2 cloud cover times 100 is 20 in every slot.
		assertEquals(Arrays.asList(20, 20, 20, 20, 20, 20, 20, 20), da2.dataSet.get("cloud_cover").data);
		assertEquals(8, da2.dataSet.get("wind").colorArrayList.size());
	}
}
