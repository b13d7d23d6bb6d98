// Stand-in for Google Play services: a location client that connects at once and hands its
// last-location request on to the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private boolean connected;

	/**
	 * failedListener is dropped, so a failed connection is never reported, while Play services
	 * calls it.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/**
	 * Reports onConnected on the main looper, as the real client does; like it, does nothing while
	 * the client is already connected or connecting.
	 */
	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	/** The newest last known fix of the device's providers, or null when there is none. */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		// The stub picks the newest fix across every platform provider, while Play services
		// returns the fix of its fused provider.
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
