/*
 * Turns the static forecast lists of WeatherSync into five analyses and the card set the user
 * sees. The constructor first adds a summary card. Then, for each measure, its analyse method
 * fills one analysis object and returns a hint sentence, after which addCard stores the slots.
 * Everything is read from WeatherSync's static fields, so those must be filled before construction
 * and each list must hold eight slots. The analysis objects stay public after construction, which
 * is how the tests read their flags.
 */
package com.raltezo.n.weatherdelta.weather;

import com.raltezo.n.weatherdelta.R;

import java.util.ArrayList;

/**
 * Works out what the next seven hours change against now, from the lists that WeatherSync has
 * just filled, and builds the cards with a hint from each analysis.
 */
public class DataAnalysis2 extends DataAnalysis {
	/** Chance of precipitation at which it counts as likely. */
	public static final float LIKELY_RAIN = 0.5f;
	/** Wind speed, in mph, that counts as windy. */
	public static final float WINDY = 15;
	/** Visibility, in miles, below which it counts as poor. */
	public static final float POOR_VISIBILITY = 5;
	/** Rise in cloud cover, as a fraction of the sky, that counts as cloudier. */
	public static final float CLOUD_RISE = 0.3f;
	/** Change in the feels-like temperature, in °F, that counts as marked. */
	public static final float TEMPERATURE_CHANGE = 10;
	/** Feels-like temperatures, in °F, that count as cold and as hot. */
	public static final float COLD = 32, HOT = 86;
	/** Key of the card with the day's and the week's text. */
	public static final String SUMMARY = "summary";

	/**
	 * Compass points in 45° steps starting at north, indexed by the bearing divided by 45 and
	 * rounded.
	 */
	private static final String[] POINTS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	private static final String[] POINTS_FULL = { "northerly", "northeasterly", "easterly",
			"southeasterly", "southerly", "southwesterly", "westerly", "northwesterly" };

	public static class RainAnalysis {
		public boolean isRaining, likelyToRain;
		public int timeToRain;
		public String type = "", intensity = "";
	}

	public static class WindAnalysis {
		public boolean isWindyNow, moreWindy;
		public float windHigh;
		public String dir = "", dirFull = "", units = "mph";
	}

	public static class VisibilityAnalysis {
		public boolean lessVisible;
		public float visibilityLow;
		public String units = "miles";
	}

	public static class CloudAnalysis {
		public boolean moreClouds;
		public float cloudHigh;
	}

	public static class TemperatureAnalysis {
		public boolean itGetsCold, itGetsHot, tempLow, tempHigh;
		public float tempLowMax, tempHighMax;
	}

	public RainAnalysis rainAnalysis = new RainAnalysis();
	public WindAnalysis windAnalysis = new WindAnalysis();
	public VisibilityAnalysis visibilityAnalysis = new VisibilityAnalysis();
	public CloudAnalysis cloudAnalysis = new CloudAnalysis();
	public TemperatureAnalysis temperatureAnalysis = new TemperatureAnalysis();

	public DataAnalysis2(WeatherSync ws) {
		super(ws);
		// Added first so the summary leads the map's order; it shows only the day's and the week's
		// text.
		dataSet.put(SUMMARY, new WeatherCard(WeatherSync.dailyText, WeatherSync.weekText, "")
				.setShowTable(false).setShowHint(false));
		// Java evaluates arguments before the call, so analyseTemperature fills
		// temperatureAnalysis before the card is stored. Colours run from blue at COLD to red at
		// HOT.
		addCard(R.string.TEMPERATURE_ADJ, "Feels Like", "Temperature (°F)", analyseTemperature(),
				WeatherSync.adjTemp, 1, COLD, HOT);
		// Chances are fractions, so a scale of 100 shows percent; 0.65 becomes 65.
		addCard(R.string.PRECIPITATION, "Precipitation", "Chance of Precipitation (%)",
				analyseRain(), WeatherSync.precipProbability, 100, 0, 1);
		addCard(R.string.WIND, "Wind", "Speed (mph)", analyseWind(), WeatherSync.windSpeed, 1, 0,
				2 * WINDY);
		addCard(R.string.CLOUD_COVER, "Clouds", "Cloud Cover (%)", analyseClouds(),
				WeatherSync.cloudCover, 100, 0, 1);
		// Miles are stored times ten, so 9.84 becomes 98, and setDivBy10 marks the card to show
		// them back in tenths.
		addCard(R.string.VISIBILITY, "Visibility", "Distance (miles)", analyseVisibility(),
				WeatherSync.visibility, 10, 0, 2 * POOR_VISIBILITY).setDivBy10(true);
	}

	/** The slot among 1–7 with the highest value; the first one on a tie. */
	static int highest(ArrayList<Float> slots) {
		// Slot 0, now, is left out, so the extreme is always a future hour. The strict comparison
		// keeps the earliest of equal values.
		int best = 1;
		for (int i = 2; i < 8; i++) {
			if (slots.get(i) > slots.get(best)) {
				best = i;
			}
		}
		return best;
	}

	/** The slot among 1–7 with the lowest value; the first one on a tie. */
	static int lowest(ArrayList<Float> slots) {
		int best = 1;
		for (int i = 2; i < 8; i++) {
			if (slots.get(i) < slots.get(best)) {
				best = i;
			}
		}
		return best;
	}

	private String analyseRain() {
		ArrayList<Float> chance = WeatherSync.precipProbability;
		// Slot 0 is now; a chance at or above LIKELY_RAIN there counts as raining now.
		rainAnalysis.isRaining = chance.get(0) >= LIKELY_RAIN;
		// The loop stops at the first future slot that reaches the threshold, so timeToRain is the
		// earliest such hour. Chances 0, 0.1, 0.3, 0.6 give hour 3.
		for (int i = 1; i < 8 && !rainAnalysis.likelyToRain; i++) {
			if (chance.get(i) >= LIKELY_RAIN) {
				rainAnalysis.likelyToRain = true;
				rainAnalysis.timeToRain = i;
				// WeatherSync leaves precipType null when no slot among 0–6 has a chance.
				rainAnalysis.type = WeatherSync.precipType == null ? "precipitation"
						: WeatherSync.precipType.get(i);
				float inchesPerHour = WeatherSync.precipIntensity.get(i);
				// Bands in inches per hour: below 0.017 is very light, below 0.1 light, below 0.4
				// moderate, otherwise heavy. For example, 0.05 gives "Light ". The trailing space
				// joins the band to the type.
				rainAnalysis.intensity = inchesPerHour < 0.017f ? "Very Light "
						: inchesPerHour < 0.1f ? "Light " : inchesPerHour < 0.4f ? "Moderate " : "Heavy ";
			}
		}
		// Raining now is reported ahead of rain later, even when the loop has also filled
		// timeToRain.
		if (rainAnalysis.isRaining) {
			return "Precipitation is likely right now.";
		}
		if (rainAnalysis.likelyToRain) {
			return rainAnalysis.intensity + rainAnalysis.type + " is likely in "
					+ rainAnalysis.timeToRain + " hour" + (rainAnalysis.timeToRain == 1 ? "" : "s") + ".";
		}
		return "No precipitation expected.";
	}

	private String analyseWind() {
		ArrayList<Float> speed = WeatherSync.windSpeed;
		int high = highest(speed);
		windAnalysis.windHigh = speed.get(high);
		windAnalysis.isWindyNow = speed.get(0) >= WINDY;
		// This needs both a windy peak and a rise over now, so a windy present with no higher hour
		// does not count.
		windAnalysis.moreWindy = windAnalysis.windHigh >= WINDY && windAnalysis.windHigh > speed.get(0);
		// Takes the peak hour's bearing to the nearest of eight points. 315/45 = 7 gives NW.
		// 350/45 = 7.78 rounds to 8, which % 8 wraps to N.
		int point = Math.round(WeatherSync.windBearing.get(high) / 45f) % 8;
		windAnalysis.dir = POINTS[point];
		windAnalysis.dirFull = POINTS_FULL[point];
		if (windAnalysis.moreWindy) {
			return "Getting windier, up to " + Math.round(windAnalysis.windHigh) + " mph from the "
					+ windAnalysis.dir + ".";
		}
		return (windAnalysis.isWindyNow ? "Windy now" : "No strong wind") + ", up to "
				+ Math.round(windAnalysis.windHigh) + " mph later.";
	}

	private String analyseVisibility() {
		ArrayList<Float> miles = WeatherSync.visibility;
		visibilityAnalysis.visibilityLow = miles.get(lowest(miles));
		// Both conditions are needed: below now and below POOR_VISIBILITY. So 8 miles after 10
		// still reads "At least".
		visibilityAnalysis.lessVisible = visibilityAnalysis.visibilityLow < miles.get(0)
				&& visibilityAnalysis.visibilityLow < POOR_VISIBILITY;
		return (visibilityAnalysis.lessVisible ? "Dropping to " : "At least ")
				+ Math.round(visibilityAnalysis.visibilityLow) + " miles.";
	}

	private String analyseClouds() {
		ArrayList<Float> cover = WeatherSync.cloudCover;
		cloudAnalysis.cloudHigh = cover.get(highest(cover));
		// Compares the peak with now, not with the hour before it; 0.9 − 0.2 = 0.7 passes the 0.3
		// rise.
		cloudAnalysis.moreClouds = cloudAnalysis.cloudHigh - cover.get(0) >= CLOUD_RISE;
		return (cloudAnalysis.moreClouds ? "Clouding over, up to " : "At most ")
				+ Math.round(100 * cloudAnalysis.cloudHigh) + "% of the sky.";
	}

	private String analyseTemperature() {
		ArrayList<Float> feels = WeatherSync.adjTemp;
		TemperatureAnalysis t = temperatureAnalysis;
		t.tempLowMax = feels.get(lowest(feels));
		t.tempHighMax = feels.get(highest(feels));
		// tempLowMax and tempHighMax are the coldest and warmest future hours. With 60 now and 45
		// later, the drop is 15, so itGetsCold.
		t.itGetsCold = feels.get(0) - t.tempLowMax >= TEMPERATURE_CHANGE;
		t.itGetsHot = t.tempHighMax - feels.get(0) >= TEMPERATURE_CHANGE;
		t.tempLow = t.tempLowMax <= COLD;
		t.tempHigh = t.tempHighMax >= HOT;
		// Cold is checked first, so a forecast that both falls and rises sharply reports only the
		// fall.
		if (t.itGetsCold || t.tempLow) {
			return "Getting colder, down to " + Math.round(t.tempLowMax) + "°F.";
		}
		if (t.itGetsHot || t.tempHigh) {
			return "Getting hotter, up to " + Math.round(t.tempHighMax) + "°F.";
		}
		return "Between " + Math.round(t.tempLowMax) + " and " + Math.round(t.tempHighMax) + "°F.";
	}
}
