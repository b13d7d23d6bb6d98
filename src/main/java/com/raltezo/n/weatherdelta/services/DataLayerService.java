package com.raltezo.n.weatherdelta.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Listens to DataItems and Messages from a companion AndroidWear device. 
 */
public class DataLayerService extends WearableListenerService 
implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "DataLayerSample";

	private static final String START_ACTIVITY_PATH = "/start-activity";
	private static final String DATA_ITEM_RECEIVED_PATH = "/data-item-received";

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Overrides the onDataChanged method within the WearableListenerService.
	 * Asks NotificationService to post the wear forecast notification once
	 * per batch of changed data items.
	 */
	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Log.d("TAG", "Hey the data changed");
		Intent i = new Intent(getApplicationContext(), NotificationService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// wearNote makes NotificationService post the paged wear forecast rather than the phone
		// summary.
		i.putExtra("wearNote", true);
		startService(i);
		// A new client is built and connected for every batch, and the previous one is let go;
		// onConnected below only logs.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Shows whatever dialog was handed to setDialog; if none was set, onCreateDialog returns null.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;

		public ErrorDialogFragment() {
			super();
		}

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "Got Activity Result " + requestCode + ", " + resultCode);
		// Only the connection-failure request code is handled; any other code or result is just
		// logged.
		switch (requestCode) {
		case CONNECTION_FAILURE_RESOLUTION_REQUEST :
			Log.d(TAG, "Got CONNECTION_FAILURE_RESOLUTION_REQUEST");
			switch (resultCode) {	
			case Activity.RESULT_OK:
				Log.d(TAG, "Activity.RESULT_OK");
				Toast.makeText(getApplicationContext(), "Cannot Connect to Google Play Services", Toast.LENGTH_SHORT);
				break;
			}
		}
	}
	/**
	 * True only when Play services reports SUCCESS; any other status, including one the user could
	 * resolve, gives false.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode =
				GooglePlayServicesUtil.
				isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d("Location Updates",
					"Google Play services is available.");
			return true;
			// Google Play services was not available for some reason
		} else {
			return false;
		}
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d(TAG, "Connected to Google Play Services");
		
		Log.d(TAG, "Sent out ping");
	}
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
}
