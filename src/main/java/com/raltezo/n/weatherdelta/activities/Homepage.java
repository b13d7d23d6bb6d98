/*
 * Runs the home screen. It first shows an empty card list, starts the notification service,
 * creates WeatherData and begins connecting a LocationClient. Once the connection is up, the last
 * known location starts a forecast download through WeatherData's WeatherSync. When the download
 * ends, downloadFinished, called through the DownloadManager interface, swaps in a CardAdapter
 * built from the finished analysis. Lost or failed connections do nothing, so with no location the
 * list stays empty.
 */
package com.raltezo.n.weatherdelta.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.raltezo.n.weatherdelta.R;
import com.raltezo.n.weatherdelta.services.NotificationService;
import com.raltezo.n.weatherdelta.ui.CardAdapter;
import com.raltezo.n.weatherdelta.weather.WeatherData;
import com.raltezo.n.weatherdelta.weather.WeatherSync;

import org.json.JSONException;

/**
 * The launcher screen: arms the hourly check, downloads the forecast for the device's last
 * location and shows it as cards.
 */
public class Homepage extends Activity implements WeatherSync.DownloadManager,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private String TAG = "Homepage";
	private RecyclerView mRecyclerView;
	private WeatherData weatherData;
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		mRecyclerView = (RecyclerView) findViewById(R.id.cards);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The list gets an adapter at once, before any forecast exists; downloadFinished replaces
		// it later.
		mRecyclerView.setAdapter(new CardAdapter(this, null));
		// Started with no extras, so the service arms the hourly alarm.
		startService(new Intent(this, NotificationService.class));
		try {
			weatherData = new WeatherData(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLocationClient = new LocationClient(this, this, this);
		// The connection is asynchronous and onConnected runs afterwards, so weatherData has to be
		// assigned above before this call.
		mLocationClient.connect();
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		Location location = mLocationClient.getLastLocation();
		// With no fix, nothing is downloaded and the list keeps the adapter set in onCreate.
		if (location == null) {
			Log.d(TAG, "No location yet");
			return;
		}
		try {
			weatherData.getWeatherData().startDownloadForCoordinates(location.getLatitude(),
					location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void downloadFinished() {
		try {
			// Each finished download builds a fresh adapter from dataAnalysis2 rather than
			// updating the old one.
			mRecyclerView.setAdapter(new CardAdapter(this, weatherData.getWeatherData().dataAnalysis2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
