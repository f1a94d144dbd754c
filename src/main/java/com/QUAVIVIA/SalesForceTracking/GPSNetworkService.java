/*
 * Runs as an unbound, sticky service that listens to the network location provider and puts each
 * fix into LocationDataManager's gpsData, keyed by the current time in whole seconds. On each
 * start it fetches the LocationManager if it has none yet, builds a second listener, reads the
 * logging interval preference, and removes any mock test providers. It then registers itself for
 * updates using LocationService's interval and distance values. onDestroy unregisters both
 * listeners and ignores any error.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.constants.Constants;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class GPSNetworkService extends Service implements LocationListener {


	private final static Logger mLogger;
	private LocationManager locationManager;
	static {
		Utils.configureLogger();
		mLogger = Logger.getLogger(GPSNetworkService.class);

	}
	/**
	 * Replaced with a new instance on every onStartCommand. Its onLocationChanged stores fixes the
	 * same way as the service's own callback, and onDestroy unregisters it.
	 */
	private static android.location.LocationListener _locationListenerNetworkProvider;

	/**
	 * Milliseconds derived from the gpsRecordingValues preference in seconds; for example, 30
	 * becomes 30000. The update request below uses LocationService's constants.
	 */
	private int GPS_LOGGING_INTERVAL;
	private SharedPreferences sharedPreferences;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		sharedPreferences = Utils.getSharedPreference(this);
		setNetworkListener();
		// If GPS_LOGGING_INTERVAL preference is null initially we set it to 30
		// seconds
		GPS_LOGGING_INTERVAL = sharedPreferences.getInt("gpsRecordingValues",
				Constants.GPS_RECORDING_DEFAULT_VALUE) * 1000;
		mLogger.debug("Location service started");

		// Turns off, clears and removes the mock GPS and network test providers so that updates
		// come from the real providers. Any exception, such as the one raised when no test
		// provider exists, is printed and ignored.
		try {
			locationManager.setTestProviderEnabled(
					LocationManager.GPS_PROVIDER, false);
			locationManager.setTestProviderEnabled(
					LocationManager.NETWORK_PROVIDER, false);
			locationManager
					.clearTestProviderEnabled(LocationManager.GPS_PROVIDER);

			locationManager
					.clearTestProviderLocation(LocationManager.GPS_PROVIDER);
			locationManager
					.clearTestProviderStatus(LocationManager.GPS_PROVIDER);
			locationManager
					.clearTestProviderStatus(LocationManager.NETWORK_PROVIDER);
			locationManager
					.clearTestProviderLocation(LocationManager.NETWORK_PROVIDER);

			locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
			locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
		// Fixes from this registration arrive in this class's onLocationChanged.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				LocationService.GPS_LOGGING_INTERVAL,
				LocationService.GPS_DISTANCE_INTERVAL,
				GPSNetworkService.this);
		// START_STICKY asks the system to restart the service after it is killed; the intent
		// argument is not read, so a restart with a null intent is handled.
		return START_STICKY;
	}
	
	private void setNetworkListener()
	{
		_locationListenerNetworkProvider = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

				mLogger.info("enabled");
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				// The key is wall-clock seconds; for example, 1234567 ms gives 1234, so fixes that
				// arrive within the same second share a key.
				LocationDataManager.getInstance().gpsData.put(
						TimeUnit.MILLISECONDS.toSeconds(System
								.currentTimeMillis()), location);

			}
		};
	}
	@Override
	public void onLocationChanged(Location location) {
		LocationDataManager.getInstance().gpsData.put(
				TimeUnit.MILLISECONDS
						.toSeconds(System.currentTimeMillis()), location);
		
	}
	 @Override
	public void onDestroy() {

		super.onDestroy();
		try {
			// Errors are swallowed here, including the NullPointerException raised when
			// onStartCommand never ran and locationManager is still null.
			locationManager.removeUpdates(this);
			locationManager
					.removeUpdates(_locationListenerNetworkProvider);
		} catch (Exception ex) {
		}
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * called to remove test location provider when network provider is enabled
	 */
	@Override
	public void onProviderEnabled(String provider) {
		// Removes the test providers again whenever a provider becomes enabled; failures are only
		// printed.
		try {
			locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
			locationManager
					.removeTestProvider(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This function is called when network provider is disabled
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}
}
