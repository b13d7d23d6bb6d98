// Stand-in for Google Play services: the outcome of a connection, with only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
