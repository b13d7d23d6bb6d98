// Stand-in for Google Play services: a plain Service that is told when wear data changes.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Null here; Play services returns a binder that it uses to deliver events.
		return null;
	}

	public void onDataChanged(DataEventBuffer dataEvents) {
	}
}
