/*
 * Keeps the GPS provider running so that NMEA sentences keep arriving, and parses each sentence
 * into the shared gpsLocationVO. A timer fires every NOTIFY_INTERVAL and posts a check to the
 * handler's thread. That check reads the same object and uses the keepGPSWarm, retry and
 * retryCounter millisecond counters to decide when to start over with an empty fix.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.QUAVIVIA.communication.NMEAParser;
import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.vo.GPSLocationVO;

import java.util.Timer;
import java.util.TimerTask;

public class NMEAGPSReadingService extends Service {

	private LocationManager mLocationManager;
	public static final long NOTIFY_INTERVAL = 10000;// 10 seconds
	int incrementalCounter = 0;
	/**
	 * Starts at one minute, so the first check needs one tick to push it past 60000.
	 */
	int keepGPSWarm =1000*60*1;
	int retry =1000*60*1; 
	int retryCounter=0;
	// posts the timer work to the main thread
	private Handler mHandler = new Handler();
	// timer handling
	private Timer mTimer = null;
	public GPSLocationVO gpsLocationVO;
	// keeps the GPS receiver running until the service is destroyed
	private LocationListener mLocationListener;

	@Override
	public void onCreate() {
		// cancel if already existed
		if (mTimer != null) {
			mTimer.cancel();
		} else {
			// recreate new
			mTimer = new Timer();
		}
		// schedule task
		mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0,
				NOTIFY_INTERVAL);
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// The listener's callbacks are empty; registering it with 1 ms and 1 m limits only keeps
		// the GPS provider active for the NMEA listener below.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1L, 1.0f, mLocationListener = new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {

					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}

					@Override
					public void onLocationChanged(Location location) {

					}
				});

		gpsLocationVO = new GPSLocationVO();
		mLocationManager.addNmeaListener(nmeaListener);

	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	/**
	 * class TimeDisplayTimerTask
	 */
	class TimeDisplayTimerTask extends TimerTask {

		@Override
		public void run() {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Each counter gains 10000 per tick. After retry is reset to 0 it reads 10000,
					// 20000 and so on up to 70000, so the next check comes seven ticks, about 70
					// seconds, later.
					if (keepGPSWarm > 1000*60*1) {
						if (retry > 1000*60*1) {
							if(gpsLocationVO==null
									|| (gpsLocationVO.getSatelliteStrength() <= 0
									|| gpsLocationVO.getNoOfSatellite() <= 2
									|| Integer.parseInt(gpsLocationVO
											.getHDOP()) <= Constants.MINIMUM_DOP_VALUES
									|| Integer.parseInt(gpsLocationVO
											.getVDOP()) <= Constants.MINIMUM_DOP_VALUES
									|| Integer.parseInt(gpsLocationVO
											.getPDOP()) <= Constants.MINIMUM_DOP_VALUES))
							{
								retry = 0;
								retryCounter++;
								
							} else {
								retry = 0;
								keepGPSWarm = 0;
								retryCounter = 0;
								// From here on the NMEA listener parses into this fresh object.
								gpsLocationVO = new GPSLocationVO();
								
								
							}

							// On the fourth counted retry, keepGPSWarm is also reset, so further
							// checks again wait for both counters to pass one minute.
							if (retryCounter > 3) {
								retryCounter = 0;
								keepGPSWarm = 0;
							}

						}
					}

					keepGPSWarm += NOTIFY_INTERVAL;
					retry += NOTIFY_INTERVAL;
				}

			});
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i("info", "Service is destroyed");
		mTimer.cancel();
		mLocationManager.removeUpdates(mLocationListener);
		mLocationManager.removeNmeaListener(nmeaListener);
		super.onDestroy();
	}

	GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
		@Override
		public void onNmeaReceived(long timestamp, String nmea) {
			Log.d(NMEAGPSReadingService.class.getName(), nmea);
			NMEAParser nmeaParser = new NMEAParser();
			// Writes into whichever gpsLocationVO the timer check last left in place.
			nmeaParser.parseNmeaSent(nmea, gpsLocationVO);

		}

	};

	public boolean getGPSInformation() {

		return false;
	}
}
