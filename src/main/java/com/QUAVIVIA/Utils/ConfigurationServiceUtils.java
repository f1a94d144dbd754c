/*
 * Stores and reads configuration values in shared preferences, and turns a server's
 * comma-separated time list into scheduled alarms. The "autoUploadValues" and "gpsUploadingValues"
 * keys written here are the ones the auto-upload classes read to pick their mode and interval.
 * startAutoUploadService restarts that schedule so new values take effect. setConfigurationAlarms
 * keeps the last time set under "ConfigurationTimeInterval", so the next call can cancel those
 * alarms before setting new ones.
 */
package com.QUAVIVIA.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.QUAVIVIA.SalesForceTracking.GetConfigurationScheduler;
import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.vo.ConfigurationParametersVO;
import com.QUAVIVIA.vo.HTTPResponseVO;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ConfigurationServiceUtils {

	/**
	 * Each method fetches preferences into this field again, so it only holds whatever the latest
	 * call used.
	 */
	private SharedPreferences sharedPreferences;

	static {
		Utils.configureLogger();
	}

	private static final Logger mLogger = Logger
			.getLogger(ConfigurationServiceUtils.class);

	/**
	 * Method to set shared preferences from the configuration parameters
	 * 
	 * @param configurationParametersVO
	 * @param context
	 */
	public void setConfigurationSharedPreferences(
			ConfigurationParametersVO configurationParametersVO, Context context) {
		sharedPreferences = Utils.getSharedPreference(context);
		Editor editor = sharedPreferences.edit();
		editor.putInt("autoUploadValues",
				configurationParametersVO.autoUploadValue);
		editor.putInt("gpsRecordingValues",
				configurationParametersVO.GPSRecordingInterval);
		editor.putInt("gpsUploadingValues",
				configurationParametersVO.GPSUploadingInterval);
		// commit writes at once and returns whether it succeeded; that result is ignored here.
		editor.commit();

	}

	/**
	 * Method to get the configuration parameters from shared preferences
	 * 
	 * @param context
	 */
	public ConfigurationParametersVO getConfigurationSharedPreferences(
			Context context) {

		ConfigurationParametersVO configurationParametersVO = new ConfigurationParametersVO();
		sharedPreferences = Utils.getSharedPreference(context);
		// Absent keys fall back to the defaults from Constants, so a fresh install still yields a
		// complete object.
		configurationParametersVO.autoUploadValue = sharedPreferences.getInt(
				"autoUploadValues", Constants.AUTO_UPLOAD_BOTH);
		configurationParametersVO.GPSUploadingInterval = sharedPreferences.getInt("gpsUploadingValues", Constants.GPS_UPLOADING_DEFAULT_VALUE);
		configurationParametersVO.GPSRecordingInterval = sharedPreferences.getInt("gpsRecordingValues", Constants.GPS_RECORDING_DEFAULT_VALUE);
		
		return configurationParametersVO;
	}

	/**
	 * Stops the running schedule, then rebuilds it from the stored values. A new mode or interval
	 * applies at once, and a disabled mode leaves it stopped.
	 */
	public void startAutoUploadService(Context context) {

		AutoUploadData.cancelTimer();
		AutoUploadData.initiateAutoUpload(context);

	}

	/**
	 * Method to store the IMEI registration flag
	 * 
	 * @param context
	 * @param flag
	 */
	public void setIMEISharedPreferences(Context context, boolean flag) {
		sharedPreferences = Utils.getSharedPreference(context);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("isIMEIRegistered", flag);
		editor.commit();

	}
	
	public void setTimeIntervalPreferenceString(Context context,Set<String> timeIntervals)
	{
		
		sharedPreferences = Utils.getSharedPreference(context);
		Editor editor = sharedPreferences.edit();
		editor.putStringSet("ConfigurationTimeInterval", timeIntervals);
		editor.commit();

	}

	public void scheduleConfigurationRequests() {
	}

	/**
	 * Method to set time intervals for the alarm scheduler for fetching
	 * configuration parameters from server
	 * 
	 * @param timeIntervals
	 */
	public void setConfigurationAlarms(String timeIntervals, Context context) {
		// Store configuration time intervals in shared preferences

		if (timeIntervals == null) {
			mLogger.error("No time interval recieved in response");
		} else {

		try {
			// For "a, b,a" the trimmed array is {"a","b","a"}, and the set below keeps only "a"
			// and "b".
			String[] timeIntervalArray = timeIntervals.split(",");
			String[] trimmedTimeIntervalArray = new String[timeIntervalArray.length];
			for (int ifor = 0; ifor < timeIntervalArray.length; ifor++) {
				trimmedTimeIntervalArray[ifor] = timeIntervalArray[ifor].trim();
			}
			// The length is zero only for input made of commas, such as ",,", because split drops
			// trailing empty strings. An empty string instead yields one empty entry.
			if (trimmedTimeIntervalArray.length == 0) {
				mLogger.error("No configuration time values recieved");
			} else {
				Set<String> timeIntrervalSet = new HashSet<String>(
						Arrays.asList(trimmedTimeIntervalArray));
				//Cancel other scheduled alarms
				
				sharedPreferences = Utils.getSharedPreference(context);
				// Read before the new set is saved, so the old alarms can be cancelled. It is null
				// on the first run, and then nothing is cancelled.
				Set<String> previousConfigTimeValues = sharedPreferences.getStringSet("ConfigurationTimeInterval", null);
				
				if(previousConfigTimeValues != null){
				GetConfigurationScheduler.getInstance()
						.cancelAllScheduledAlarms(context,
								previousConfigTimeValues);}
				
				//Add new scheduler alarms
				
				this.setTimeIntervalPreferenceString(context, timeIntrervalSet);
				GetConfigurationScheduler.getInstance().setMultipleAlarms(
						context, timeIntrervalSet);
			}

		} catch (Exception ex) {
			// An exception during cancel or scheduling is logged; by then the new set may already
			// be stored.
			mLogger.error(ex);
		}
		}

	}
	
	/**
	 * Method to update shared preferences if IsLog Enabled parameter in the http response is set
	 * @param isLogFileUpload
	 * @param context
	 */
	public void setIsLogFileUploadPreference(int isLogFileUpload, Context context){
		sharedPreferences = Utils.getSharedPreference(context);
		Editor editor = sharedPreferences.edit();
		editor.putInt("IsLogEnabled", isLogFileUpload);
		editor.commit();
	
	}

	public void sendBroadcast(HTTPResponseVO httpResponseVO) {

	}

	public Boolean loadTrackingStatusPreferences(Context context) {

		// Reads PreferenceManager's default preferences, not the ones from Utils. It returns false
		// when "trackingkey" is absent.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("trackingkey", false);

	}

}
