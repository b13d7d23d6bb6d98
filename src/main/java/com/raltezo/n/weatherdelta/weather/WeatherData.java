/*
 * Creates one WeatherSync from the context at construction; the getter returns that same instance
 * each time.
 */
package com.raltezo.n.weatherdelta.weather;

import android.content.Context;

import org.json.JSONException;

/** A local weather data model object
 */
public class WeatherData {
	
	WeatherSync syncData;
	
	public WeatherData(Context c) throws JSONException {
		this.syncData = new WeatherSync(c);
	}
	public WeatherSync getWeatherData() throws JSONException {
		return syncData;
	}
	
}
