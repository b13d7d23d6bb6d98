// Stand-in for Google Play services: names the wear data layer for GoogleApiClient.Builder.addApi.
package com.google.android.gms.wearable;

public class Wearable {
	/**
	 * A string here; Play services uses an Api object.
	 */
	public static final Object API = "Wearable.API";
}
