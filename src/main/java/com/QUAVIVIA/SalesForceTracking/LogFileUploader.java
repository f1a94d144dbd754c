package com.QUAVIVIA.SalesForceTracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.communication.HTTP.HTTPCommunication;
import com.QUAVIVIA.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * 
 * This class extends from the BroadcastReceiver class.
 * This is used for sending upload log file request at periodic interval or 
 * when the app gets an alarm.
 *
 */
public class LogFileUploader extends BroadcastReceiver
{

	private static final Logger mLogger;
	public static LogFileUploader instance;
	/**
	 * Request code 120 identifies the daily alarm. It is kept distinct from 200 so the one-shot
	 * alarm does not replace it.
	 */
	public static final int LOG_FILE_UPLOADER_REQUEST_CODE = 120;
	private SharedPreferences preferences;
	
	/**
	 * This is called to configure the logger
	 */
	static
	{
		Utils.configureLogger();
		mLogger = Logger.getLogger(LogFileUploader.class);
	}
	

	/**
	 * Returns the existing instance of the class LogFileUploader if available else returns a new instance
	 */
	public static LogFileUploader getInstance()
	{
		if(instance==null)
			instance=new LogFileUploader();
		
		return instance;
	}
	
	
	/**
	 * Runs for every alarm tick. Device info is logged whether or not an upload was requested.
	 */
	@Override
	/**
	 * This is called at specified time everyday or when the app gets an alarm.
	 * It check whether the log upload is enabled , if upload is enabled then
	 * upload request is send to the server.
	 */
	public void onReceive(Context context, Intent intent) 
	{
		
		if (isLogFileEnabled(context)) 
		{
			sendUploadLogFileRequest(context);
		} 
		else 
		{
			mLogger.debug("Upload log file request not sent as isUploadEnabled is zero");
		}
		printDeviceInfoLogs();

	}
	
	/**
	 * This is used for scheduling the log file uploader, log upload request is
	 * sent to the server when the app gets an alarm.
	 */
	public void scheduleLogFileUploader(Context context)
	{
		try
		{
			AlarmManager scheduler = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, LogFileUploader.class);
			PendingIntent scheduledIntent = PendingIntent.getBroadcast(context, LOG_FILE_UPLOADER_REQUEST_CODE, intent, 0);
			
			Calendar alarmTimer = Calendar.getInstance();
			// The first run is at 08:00 local time today. If that time has passed, the alarm moves
			// to tomorrow and an upload is sent now.
			alarmTimer.set(Calendar.HOUR_OF_DAY, Constants.LOG_FILE_UPLOADER_TIME_HOURS);
			alarmTimer.set(Calendar.MINUTE, 0);
		    alarmTimer.set(Calendar.SECOND, 0);
		    if (alarmTimer.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) 
		    {
		    	// A lenient Calendar rolls day + 1 over month and year ends.
		    	alarmTimer.set(Calendar.DATE, alarmTimer.get(Calendar.DATE) + 1);
		    	// Today's alarm time has passed, so send upload request immediately
		    	sendLogFileUploadRequest(context);
		    }
		    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
		    mLogger.error("Log file upload request set at::"+sdf.format(alarmTimer.getTime()));
		    // Repeats every 24 h = 86,400,000 ms.
		    scheduler.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimer.getTimeInMillis(), Constants.LOG_FILE_UPLOAD_TIME_INTERVAL, scheduledIntent);
		printDeviceInfoLogs();
		}
		catch (Exception ex) 
		{
			mLogger.error(ex);
		}
	}
	
	/**
	 * This is for scheduling the upload log file request after two hours.
	 */
	private void scheduleSingleLogFileUploader(Context context)
	{
		try
		{
			AlarmManager scheduler = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, LogFileUploader.class);
			PendingIntent scheduledIntent = PendingIntent.getBroadcast(context, Constants.LOG_FILE_SCHEDULER_REQUEST_ID, intent, 0);
			Calendar alarmTimer = Calendar.getInstance();
			long time = alarmTimer.getTimeInMillis()+1000*60*60*2;
			scheduler.set(AlarmManager.RTC_WAKEUP, time, scheduledIntent);
			mLogger.debug("Log file uploader request sent after two hours");
		}
		catch (Exception ex) 
		{
			mLogger.error(ex);
		}
	}
	
	/**
	 * 
	 * @return	File name which has been uploaded last to the server
	 */
	public String getLastFileUploadName(Context context)
	{
		return Utils.getSharedPreference(context).getString("lastUploadedFile", null);
	}


	/**
	 * 
	 * @return	GPS file name which has been uploaded last to the server
	 */
	public String getLastGPSFileUploadName(Context context)
	{
		return Utils.getSharedPreference(context).getString("lastGPSUploadedFile", null);
	}


	/**
	 * 
	 *Gives the device information with log
	 */
	private void printDeviceInfoLogs()
	{
		mLogger.info("************************DEVICE INFO************************");
		mLogger.info("Android version release::"+android.os.Build.VERSION.RELEASE);
		mLogger.info("Android API level::"+android.os.Build.VERSION.SDK);
		mLogger.info("Device name::"+android.os.Build.DEVICE);
		mLogger.info("Model::"+android.os.Build.MODEL);
		mLogger.info("Manufacturer::"+android.os.Build.MANUFACTURER);
		mLogger.info("Product::"+android.os.Build.PRODUCT);
		mLogger.info("***********************************************************");
	}


	private boolean isLogFileEnabled(Context context) 
	{
		try 
		{
			preferences = Utils.getSharedPreference(context);
			// If the key is absent, uploading defaults to enabled. Any exception counts as
			// disabled.
			int value = preferences.getInt("IsLogEnabled",
					Constants.IS_LOG_FILE_ENABLED_VALUES.ENABLED.ordinal());
			if (value == Constants.IS_LOG_FILE_ENABLED_VALUES.ENABLED.ordinal())
				return true;
		}
		catch (Exception ex) 
		{
			mLogger.error(ex);
		}
		return false;
	}

	/**
	 * Sends the upload log file request to the server after which the actual
	 * upload takes place.
	 * 
	 * The last uploaded file names are read using the
	 * #getLastFileUploadName(Context) and #getLastGPSFileUploadName(Context) methods.
	 * 
	 * */
	public void sendUploadLogFileRequest(Context context) 
	{
		// When offline, only the isLogFileUploaded flag is cleared here; no retry is scheduled.
		if(Utils.getConnectivityStatus(context)==Constants.NETWORK_CONNECTION_STATUS.DISCONNECTED)
		{
			/** If Connectivity is not available then mark the log file as not uploaded. */
			mLogger.error("failed to send upload log file request. Internet connectivity is not present");
			setLogFileUploadedPreference(context, false);
		}
		else
		{
			mLogger.debug("upload log file request sent successfully");
			// Two requests are sent: one for logs and one for GPS data logs. Each passes the last
			// uploaded name, which is null if none was stored.
			new HTTPCommunication(context).sendUploadLogFilesRequest(
					Utils.getIMEINumberFromDevice(context),
					getLastFileUploadName(context));
			new HTTPCommunication(context).sendUploadGPSDateLogFiles(
					Utils.getIMEINumberFromDevice(context),
					getLastGPSFileUploadName(context));
			// The flag is set as soon as both calls return.
			setLogFileUploadedPreference(context, true);
		}
	}
	
	private void setLogFileUploadedPreference(Context context, boolean isUploaded) 
	{
		preferences = Utils.getSharedPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isLogFileUploaded", isUploaded);
		// commit writes synchronously before returning.
		editor.commit();
	}

	private void sendLogFileUploadRequest(Context context) 
	{
		if (isLogFileEnabled(context)) 
		{
				sendUploadLogFileRequest(context);
		} 
		else 
		{
			mLogger.debug("Upload log file request not sent as isUploadEnabled is zero");
		}
	}
}
