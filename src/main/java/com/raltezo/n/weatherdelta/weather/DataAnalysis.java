/*
 * Keeps cards in insertion order, keyed by string resource values. Subclasses use addCard to turn
 * raw forecast slots into the eight numbers and eight colours of a table card.
 */
package com.raltezo.n.weatherdelta.weather;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The forecast it was built from and its cards, in the order they are shown. Each table card holds
 * the eight slots of one measure: slot 0 now and slots 1–7 the next hours.
 */
public class DataAnalysis {
	public WeatherSync ws;
	public LinkedHashMap<String, WeatherCard> dataSet = new LinkedHashMap<String, WeatherCard>();

	public DataAnalysis(WeatherSync ws) {
		this.ws = ws;
	}

	/**
	 * Adds a card under the value of the string resource key. Each slot is multiplied by scale and
	 * rounded, and coloured from blue at low to red at high.
	 */
	protected WeatherCard addCard(int key, String heading, String subheading, String hint,
			ArrayList<Float> slots, float scale, float low, float high) {
		// slots must hold at least eight values, or get throws.
		ArrayList<Integer> data = new ArrayList<Integer>(8);
		ArrayList<Integer> colors = new ArrayList<Integer>(8);
		for (int i = 0; i < 8; i++) {
			data.add(Math.round(slots.get(i) * scale));
			// f is where the slot falls between low and high, clamped to 0–1. For example, 59 with
			// low 32 and high 86 gives 27/54 = 0.5, which makes rgb(100, 0, 100).
			float f = Math.max(0, Math.min(1, (slots.get(i) - low) / (high - low)));
			colors.add(Color.rgb(Math.round(200 * f), 0, Math.round(200 * (1 - f))));
		}
		WeatherCard card = new WeatherCard(heading, subheading, hint).setData(data).setColor(colors);
		// Putting a key that is already there replaces its card but keeps the key's original
		// position in the order.
		dataSet.put(ws.context.getString(key), card);
		return card;
	}
}
