/*
 * Prints a walk through the app for a chosen forecast folder. It serves the folder, places the
 * device at the coordinates of the first JSON file, opens the home screen and prints its cards. It
 * then fires the hourly alarm and delivers a wear data change, printing every notification after
 * each step. The call order matches the AppTest cases, with Host doing the system's part.
 */
package com.raltezo.n.weatherdelta;

import android.support.v7.widget.RecyclerView;

import com.google.android.gms.wearable.DataEventBuffer;
import com.raltezo.n.weatherdelta.activities.Homepage;
import com.raltezo.n.weatherdelta.services.DataLayerService;

import forecast.ForecastServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app as the README's start command does: opens the home screen on the forecast of the
 * folder given by -Dforecast (the sample by default), at the coordinates of its first file, fires
 * the hourly alarm, then delivers a wear data change, printing what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void run() throws Exception {
		File folder = new File(System.getProperty("forecast", Host.SAMPLE.getPath()));
		// File names are "lat,lng.json" and the first listed one is used; list order depends on
		// the file system. A missing or empty folder makes this line throw.
		String[] coordinates = folder.list((dir, name) -> name.endsWith(".json"))[0]
				.replace(".json", "").split(",");
		ForecastServer server = Host.serve(folder);
		Host.locate(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));

		Homepage homepage = Robolectric.buildActivity(Homepage.class).setup().get();
		Host.idle();
		System.out.println("Home screen:");
		for (String card : Host.cards((RecyclerView) homepage.findViewById(R.id.cards))) {
			System.out.println("  " + card);
		}
		// Starts the NotificationService that Homepage queued, which arms the alarm fired next.
		Host.startServices();

		Host.fireAlarm();
		System.out.println("After the hourly alarm:");
		Host.notifications().forEach(n -> System.out.println("  " + Host.describe(n)));

		Robolectric.buildService(DataLayerService.class).create().get().onDataChanged(new DataEventBuffer());
		Host.startServices();
		System.out.println("After a wear data change:");
		Host.notifications().forEach(n -> System.out.println("  " + Host.describe(n)));
		server.stop();
	}
}
