/*
 * Parses the stored location list once, at construction, and then reads the coordinates of one
 * chosen entry. setLocationByPosition must run before either getter, because the getters read the
 * entry it picked.
 */
package com.raltezo.n.weatherdelta;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved locations, kept in one string preference as a JSON array of objects with "lat" and
 * "lng", e.g. [{"lat":51.5074,"lng":-0.1278}]. Entry p is picked with setLocationByPosition.
 */
public class LocationString {
	public static final String KEY = "locations";
	private JSONArray locations;
	private JSONObject location;

	public LocationString(SharedPreferences sp) throws JSONException {
		// A missing preference reads as an empty array. A stored value that does not parse as a
		// JSON array makes the constructor throw JSONException.
		locations = new JSONArray(sp.getString(KEY, "[]"));
	}

	public void setLocationByPosition(int p) {
		location = locations.optJSONObject(p);
	}

	public double getLatitude() {
		return location.optDouble("lat");
	}

	public double getLongitude() {
		return location.optDouble("lng");
	}
}
