// Stand-in for Google Play services: the stand-in clients are always there, so they report SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// This stub always returns SUCCESS, while Play services returns an error code when it is
		// missing or out of date.
		return ConnectionResult.SUCCESS;
	}
}
