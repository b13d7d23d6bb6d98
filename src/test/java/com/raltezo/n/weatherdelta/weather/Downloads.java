/*
 * Lets a test build WeatherSync on the Robolectric application context and count, in finished, how
 * often it reports a finished download.
 */
package com.raltezo.n.weatherdelta.weather;

import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;

/** A context that counts the finished downloads of the WeatherSync built on it. */
class Downloads extends ContextWrapper implements WeatherSync.DownloadManager {
	int finished;

	Downloads() {
		super(RuntimeEnvironment.getApplication());
	}

	@Override
	public void downloadFinished() {
		finished++;
	}
}
