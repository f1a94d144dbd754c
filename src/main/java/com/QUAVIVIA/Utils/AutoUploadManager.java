/*
 * A Service form of the periodic upload schedule. onStartCommand makes the service itself the
 * static context and reads the mode and interval from preferences. It then cancels the timer or
 * reschedules it through autoUploadData. Each tick repeats the mode and connectivity check and
 * sends GPS data on a match. START_STICKY asks the system to recreate the service after it is
 * killed, which runs this setup again; the intent is never read, so a null one on restart is
 * harmless. onDestroy cancels and clears the timer.
 */
package com.QUAVIVIA.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.QUAVIVIA.communication.GPSDataManager;
import com.QUAVIVIA.constants.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class AutoUploadManager extends Service {
	/**
	 * Static, so the schedule outlives a single service instance and is shared by every call in
	 * the process.
	 */
	private static Timer timer;
	private static TimerTask timerTask;
	public static Context context;
	public static int autoUploadID;
	/**
	 * The loop in the thread field runs only while this is true; disabling uploads sets it false.
	 */
	static boolean isThreadStarted = false;
	static {
		Utils.configureLogger();
	}

	private static final org.apache.log4j.Logger mLogger = org.apache.log4j.Logger
			.getLogger(AutoUploadManager.class);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Must come first, because getAutoUploadStatus and later ticks read preferences through
		// this static field.
		context = this;
		
		int autoUploadValue = getAutoUploadStatus();

		if (autoUploadValue == Constants.AUTO_UPLOAD_NEVER) {
			cancelTimer();
			isThreadStarted=false;

		} else {

			SharedPreferences sharedPreferences = Utils
					.getSharedPreference(context);
			int delay = sharedPreferences.getInt(
					"gpsUploadingValues",
					Constants.GPS_UPLOADING_DEFAULT_VALUE);

			// A stored 0 falls back to the default. After that, a stored 10 becomes 10 * 60 * 1000
			// = 600000 ms.
			if (delay == 0)
				delay = Constants.GPS_UPLOADING_DEFAULT_VALUE;

			// minutes to milliseconds
			delay = delay * 60 * 1000;

			mLogger.debug("auto uplooad delay::" + delay);
			autoUploadData(autoUploadValue, delay);
		}

		return START_STICKY;

	}

	/**
	 * While isThreadStarted holds, this checks the network state and then sleeps
	 * AUTO_UPLOAD_TIME_INERVAL ms. An interrupt is printed and the loop continues.
	 */
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (isThreadStarted) {
				getCurrentNeworkState();

				try {
					Thread.sleep(Constants.AUTO_UPLOAD_TIME_INERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});

	private static void getCurrentNeworkState() {
		Constants.NETWORK_CONNECTION_STATUS networkConnectionStatus = Utils
				.getConnectivityStatus(context);

		mLogger.debug("inside auto upload service");

		int autoUploadValue = getAutoUploadStatus();
		
		mLogger.debug("auto upload value::" + autoUploadValue);

		// Auto upload values: 0 disabled, 1 Wi-Fi only, 2 mobile data only, 3 both
		if (networkConnectionStatus == Constants.NETWORK_CONNECTION_STATUS.MOBILE_DATA
				&& (autoUploadValue == Constants.AUTO_UPLOAD_MOBILE_DATA || autoUploadValue == Constants.AUTO_UPLOAD_BOTH)) {
			sendGPSDataRequest();
			

		} else if (networkConnectionStatus == Constants.NETWORK_CONNECTION_STATUS.WIFI
				&& (autoUploadValue == Constants.AUTO_UPLOAD_WIFI || autoUploadValue == Constants.AUTO_UPLOAD_BOTH)) {
			sendGPSDataRequest();
		} else if (autoUploadValue == Constants.AUTO_UPLOAD_NEVER) {
			cancelTimer();
		}
	}

	
	/**
	 * A missing key yields AUTO_UPLOAD_BOTH. A NumberFormatException leaves the value at 0.
	 */
	private static int getAutoUploadStatus() {

		mLogger.debug("reading preferences");
		SharedPreferences sharedPreferences = Utils
				.getSharedPreference(context);
		int autoUploadValue = 0;

		try {
			autoUploadValue = Utils.getPreferenceInteger(sharedPreferences,
					"autoUploadValues",
					Constants.AUTO_UPLOAD_BOTH);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return autoUploadValue;
	}

	/**
	 * Uses the static context set by onStartCommand. It replaces any existing timer, and delay is
	 * both the first wait and the period.
	 */
	public static void autoUploadData(int autoUploadValue, long delay) {
		try {
			if (timer != null) {
				timer.cancel();
				timerTask.cancel();
				timer = null;
				timerTask = null;

			}

			timer = new Timer();

			timerTask = new TimerTask() {

				@Override
				public void run() {
					getCurrentNeworkState();

				}
			};

			timer.scheduleAtFixedRate(timerTask, delay, delay);
		} catch (Exception e) {
			mLogger.error(e);
		}
	}

	/**
	 * Only stops future ticks; the fields stay set. A later Timer.cancel on the same timer, as in
	 * autoUploadData, has no further effect.
	 */
	public static void cancelTimer() {
		if (timer != null)
			timer.cancel();
	}

	public static void sendGPSDataRequest() {
		
		mLogger.debug("auto upload request handshake sent");
		GPSDataManager
				.getInstance(context, null)
				.sendCheckOutData();
	}
	
	/**
	 * Sends a broadcast with no extras through the static context.
	 */
	private static void sendBroadcast() {
		  Intent intent = new Intent("com.QUAVIVIA.ACTION_AUTO_UPLOAD_STATUS");
		  context.sendBroadcast(intent);
		 }

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * Clears both static fields, so the next start builds a fresh timer.
	 */
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timerTask.cancel();
			timer = null;
			timerTask = null;
		}
	}
}
