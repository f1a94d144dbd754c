/*
 * Runs the whole app once, end to end, on the Robolectric phone against both stub servers, and
 * prints what a user and the tracking server would see. A single test first waits for the
 * configuration to arrive and saves a picture of the home screen. It then checks in, feeds sixteen
 * GPS fixes one second apart, and checks out. After the check-out it waits until the app has
 * emptied its tables. printHome, imageName and saveScreenshot only read or draw the activity's
 * views.
 */
package com.QUAVIVIA;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.QUAVIVIA.SalesForceTracking.DatabaseHandler;
import com.QUAVIVIA.SalesForceTracking.R;
import com.QUAVIVIA.SalesForceTracking.UiMainActivity;
import com.QUAVIVIA.Utils.Utils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.HttpServerStub;
import stubs.TrackingServerStub;

/**
 * README's start: launches SplashScreen on the Robolectric phone against the stub servers, prints
 * what the home screen shows and saves it to target/home-screen.png; then checks in, lets the
 * phone deliver fixes for a while and checks out, printing what the app stored and what the
 * tracking server received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Both stubs are listening before the phone launches, and try-with-resources closes them
		// even when an assertion or a timeout throws.
		try (TrackingServerStub trackingServer = Phone.startTrackingServer();
				HttpServerStub httpServer = Phone.startHttpServer()) {
			Phone phone = new Phone();
			UiMainActivity main = phone.launch();
			// Waits up to 20 s of real time, with the main looper's clock kept in step by waitFor,
			// until the app has stored "gpsRecordingValues" in its shared preferences.
			phone.waitFor(() -> Utils.getSharedPreference(phone.app).contains("gpsRecordingValues"), 20);
			printHome(main, "Home screen");
			// The class's NATIVE graphics mode is what lets view.draw put real pixels into the
			// bitmap that is saved here.
			saveScreenshot(main.getWindow().getDecorView(), "target/home-screen.png");

			main.findViewById(R.id.checkin_button).performClick();
			// The click only asks for the service; Phone.serviceCall posts its onCreate and
			// onStartCommand on the main looper, and runSystem runs them.
			phone.runSystem();
			// No NMEA on this phone: after 61 s LocationService falls back to the fused location
			// service, which gets its fixes from the GPS.
			phone.advanceClock(61);
			DatabaseHandler database = new DatabaseHandler(phone.app);
			// Latitude rises by 0.0001 degrees per fix, from 12.9716 at second 0 to 12.9731 at
			// second 15, each fix with 8 m accuracy. runFor(1) lets one real second pass between
			// fixes.
			for (int second = 0; second < 16; second++) {
				phone.deliverFix(12.9716 + second * 0.0001, 77.5946, 8);
				phone.runFor(1);
			}
			System.out.println("Locations stored: " + database.getlocationsCount() + ", events: "
					+ database.getEventCount() + ", check-in/out records: " + database.getRFFlashCount());
			printHome(main, "Home screen while tracking");

			main.findViewById(R.id.checkout_button).performClick();
			// Waits up to 90 s for the app to empty both its location table and its check-in/out
			// table.
			phone.waitFor(() -> database.getlocationsCount() == 0 && database.getRFFlashCount() == 0, 90);
			printHome(main, "Home screen after check out");
			// Looked up by the 16-character IMEI that the app sends, not by the 15-digit DEVICE_ID
			// given to the phone.
			TrackingServerStub.DeviceData received = trackingServer.getDevice(Phone.IMEI);
			System.out.println("Tracking server holds for " + Phone.IMEI + ":");
			for (Object record : received.locations) {
				System.out.println("  " + record);
			}
			for (Object record : received.events) {
				System.out.println("  " + record);
			}
			for (Object record : received.checkInOuts) {
				System.out.println("  " + record);
			}
		}
	}

	private static void printHome(UiMainActivity main, String title) {
		Button checkIn = main.findViewById(R.id.checkin_button);
		Button checkOut = main.findViewById(R.id.checkout_button);
		// Each button is shown as its text plus enabled or greyed, and each status image as the
		// name of its drawable resource.
		System.out.println(title + ": " + main.getActionBar().getTitle() + "\n  " + checkIn.getText() + " "
				+ (checkIn.isEnabled() ? "enabled" : "greyed") + ", " + checkOut.getText() + " "
				+ (checkOut.isEnabled() ? "enabled" : "greyed") + "\n  network image: "
				+ imageName(main, R.id.internetStatusImage) + ", GPS image: " + imageName(main, R.id.gpsRangeImage));
	}

	private static String imageName(UiMainActivity main, int id) {
		ImageView image = main.findViewById(id);
		// Robolectric's drawable shadow keeps the resource id the drawable was created from, and
		// this maps that id back to an entry name such as internet_connected.
		return main.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static void saveScreenshot(View view, String fileName) throws Exception {
		// The bitmap is sized to the laid-out view, so the decor view must already have a width
		// and height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot saved to " + fileName);
	}
}
