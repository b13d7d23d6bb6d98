// Stand-in for Google Play services: a client of the wear data layer that connects at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private ConnectionCallbacks callbacks;

	/** Reports onConnected on the main looper, as the real client does. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callbacks.onConnected(null);
			}
		});
	}

	/** Nothing is held open here, so there is nothing to release. */
	public void disconnect() {
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		/**
		 * The listener is dropped, so failures never reach it, while the real client calls it when
		 * connecting fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
