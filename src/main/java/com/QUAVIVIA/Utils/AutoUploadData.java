/*
 * Runs periodic GPS data uploads on a java.util.Timer whose state lives in static fields, so the
 * process holds one schedule. initiateAutoUpload reads the upload mode and interval from shared
 * preferences. It then either cancels the timer or rebuilds it through autoUploadData. Each tick
 * re-reads the mode, checks connectivity and sends data only when the current network matches the
 * mode. The static context must be set before the first tick, because every tick reads preferences
 * and connectivity through it.
 */
package com.QUAVIVIA.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.QUAVIVIA.communication.GPSDataManager;
import com.QUAVIVIA.constants.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class AutoUploadData  {

		/**
		 * timer and timerTask are created together and cleared together, so code that finds timer
		 * non-null also cancels timerTask.
		 */
		private static Timer timer;
		private static TimerTask timerTask;
		public static Context context;
		private static AutoUploadData instance = null;
		static{
			Utils.configureLogger();
		}
		
		private static final org.apache.log4j.Logger mLogger = org.apache.log4j.Logger
				.getLogger(AutoUploadData.class);
		
		private AutoUploadData()
		{
			
		}
		
		public static AutoUploadData getInstance()
		{
			if (instance == null) {
				instance = new AutoUploadData();
			}
			return instance;
		}
		/**
		 * Cancels any earlier schedule first, so at most one timer runs. delay is both the first
		 * wait and the period: 300000 gives ticks at 5, 10 and 15 minutes. A zero or negative
		 * delay makes scheduleAtFixedRate throw; that is logged here and no task is scheduled.
		 */
		public static synchronized void autoUploadData(int autoUploadValue, long delay, Context mContext) {
			try{
			if (timer != null) {
				timer.cancel();
				timerTask.cancel();
				timer = null;
				timerTask = null;

			}
			context = mContext;
			timer = new Timer();

			timerTask = new TimerTask() {

				@Override
				public void run() {
					getCurrentNeworkState();

				}
			};

			timer.scheduleAtFixedRate(timerTask, delay, delay);
			}
			catch( Exception e)
			{
				mLogger.error(e);
			}

		}

		/**
		 * Synchronized like autoUploadData, so a cancel and a reschedule cannot interleave on the
		 * shared fields.
		 */
		public static synchronized void cancelTimer() {
			if (timer != null) {
				timer.cancel();
				timerTask.cancel();
				timer = null;
				timerTask = null;
			}
		}

	
		
		/**
		 * Runs on the timer's background thread at each tick.
		 */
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
			SharedPreferences sharedPreferences = Utils.getSharedPreference(context);
			int autoUploadValue=0;

			try {
				autoUploadValue = Utils.getPreferenceInteger(sharedPreferences, "autoUploadValues", Constants.AUTO_UPLOAD_BOTH);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return autoUploadValue;			
		}

		/**
		 * Goes through GPSDataManager's instance built from the static context; null is passed as
		 * the second argument.
		 */
		public static void sendGPSDataRequest() {
			
			mLogger.debug("auto upload request handshake sent");
			GPSDataManager
					.getInstance(context, null)
					.sendCheckOutData();
		}

		/**
		 * The context is stored first, as getAutoUploadStatus reads the static context field.
		 */
		public static void initiateAutoUpload(Context context)
		{
			AutoUploadData.context = context;
			int autoUploadValue = getAutoUploadStatus();

			
			if (autoUploadValue == Constants.AUTO_UPLOAD_NEVER) {
				cancelTimer();
				

			} else {
				SharedPreferences sharedPreferences = Utils.getSharedPreference(context);
				int delay = sharedPreferences.getInt("gpsUploadingValues", Constants.GPS_UPLOADING_DEFAULT_VALUE);
				
				// A stored 0 is treated as unset and replaced by the default interval.
				if (delay==0)
					delay=Constants.GPS_UPLOADING_DEFAULT_VALUE;
				
				// minutes to milliseconds
				delay=delay*60*1000;
				
				mLogger.debug("auto uplooad delay::" + delay);
				autoUploadData(autoUploadValue, delay, context);
			}
		}
}
