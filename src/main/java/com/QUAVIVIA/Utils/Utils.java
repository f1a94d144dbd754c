/*
 * Static helpers for the tracking app. They check for and start background services, format and
 * compare schedule times, report network state, set up log4j file logging, read preferences, build
 * a 16-character device id, show toasts, dialogs and notifications, and switch location tracking
 * on or off. setTrackingStatus ties several together: it writes preferences, then either starts
 * LocationService through startServices and isServiceRunning or stops it, and finally broadcasts
 * the new button state. The SessionManager singleton holds the one-time flag used by
 * configureLogger and the flag that gates showCustomToast. isOverlappingTiming initialises
 * Database before reading the stored alarms.
 */
package com.QUAVIVIA.Utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.QUAVIVIA.SalesForceTracking.LocationService;
import com.QUAVIVIA.SalesForceTracking.R;
import com.QUAVIVIA.SalesForceTracking.SplashScreen;
import com.QUAVIVIA.Schedules.Alarm;
import com.QUAVIVIA.Schedules.Database;
import com.QUAVIVIA.communication.SessionManager;
import com.QUAVIVIA.constants.Constants;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Utils {

	/**
	 * Matches by fully qualified class name against every service the ActivityManager lists, since
	 * Integer.MAX_VALUE puts no limit on the list.
	 */
	public static boolean isServiceRunning(Context context,
			Class<?> classObject) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (classObject.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void startServices(Context context, Class<?> serviceCls) {
		// Starts the service only when no running service has this class name, so repeated calls
		// do not send it extra start intents.
		if (!isServiceRunning(context, serviceCls)) {
			Intent service = new Intent(context, serviceCls);
			context.startService(service);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTimeStringOnDateFormat(Context context, Calendar start) {
		String strAMPM = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// Always formats in 24-hour form first, and reformats only when the device uses the
		// 12-hour clock; 14:05 gives "14:05", or "02:05 PM" on a 12-hour device.
		strAMPM = dateFormat.format(new Date(start.getTimeInMillis()));
		if (!DateFormat.is24HourFormat(context)) {
			dateFormat = new SimpleDateFormat("hh:mm aa");
			strAMPM = dateFormat.format(new Date(start.getTimeInMillis()));
		}
		return strAMPM;
	}

	// True if another stored alarm shares a day with the given alarm and their time ranges intersect
	public static boolean isOverlappingTiming(Context context, Alarm currentAlarm) {
		Database.init(context);
		List<Alarm> alarmsList = Database.getAll();
		if (alarmsList.size() > 0) {
			for (Alarm currentAlarmInList : alarmsList) {
				// Skips the stored copy of the alarm being checked, which has the same id, so an
				// edited alarm is never counted as clashing with itself.
				if (currentAlarm.getId() == currentAlarmInList.getId()) {
					continue;
				}
				Alarm.Day[] currentAlarmDays = currentAlarm.getDays();
				for (Alarm.Day currentDay : currentAlarmDays) {
					Alarm.Day[] currentAlarmInLoopDays = currentAlarmInList.getDays();
					for (Alarm.Day day : currentAlarmInLoopDays) {
						if (currentDay.equals(day)) {
							// Each time of day is placed on today's date using only its hour and
							// minute, so the comparison ignores the dates stored in the alarms.
							Calendar currentStart = Calendar.getInstance();
							Calendar currentStop = Calendar.getInstance();
							Calendar otherStart = Calendar.getInstance();
							Calendar otherStop = Calendar.getInstance();
							modifyCalenderInstance(currentStart, currentAlarm
									.getAlarmTime().get(Calendar.HOUR_OF_DAY),
									currentAlarm.getAlarmTime().get(
											Calendar.MINUTE));
							modifyCalenderInstance(currentStop, currentAlarm
									.getScheduleStopTime().get(
											Calendar.HOUR_OF_DAY), currentAlarm
									.getScheduleStopTime().get(Calendar.MINUTE));
							modifyCalenderInstance(otherStart, currentAlarmInList
									.getAlarmTime()
									.get(Calendar.HOUR_OF_DAY),
									currentAlarmInList.getAlarmTime().get(
											Calendar.MINUTE));
							modifyCalenderInstance(otherStop, currentAlarmInList
									.getScheduleStopTime().get(
											Calendar.HOUR_OF_DAY),
									currentAlarmInList.getScheduleStopTime()
											.get(Calendar.MINUTE));
							// The ranges are closed, so touching ends count as an overlap: with
							// 09:00 to 10:00 against 10:00 to 11:00, 09:00 <= 11:00 and 10:00 >=
							// 10:00 are both true.
							boolean condition1 = currentStart.getTimeInMillis() <= otherStop
									.getTimeInMillis();
							boolean condition2 = currentStop.getTimeInMillis() >= otherStart
									.getTimeInMillis();
							if (condition1 && condition2) {
								return true;
							}
						}
					}
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Sets only the hour and minute; the date, seconds and milliseconds stay as they were in the
	 * instance.
	 */
	public static void modifyCalenderInstance(Calendar instance, int hour,
			int minute) {
		instance.set(Calendar.HOUR_OF_DAY, hour);
		instance.set(Calendar.MINUTE, minute);
	}

	public static void showErrorDialog(Context context, String errMsg) {
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
		errorDialog.setTitle("Error");
		errorDialog.setMessage(errMsg);
		errorDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		errorDialog.show();
	}

	public static Constants.NETWORK_CONNECTION_STATUS getConnectivityStatus(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any other active network type, as well as no active network at all, falls through to
		// DISCONNECTED.
		NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return Constants.NETWORK_CONNECTION_STATUS.WIFI;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return Constants.NETWORK_CONNECTION_STATUS.MOBILE_DATA;
		}
		return Constants.NETWORK_CONNECTION_STATUS.DISCONNECTED;
	}

	public static boolean containsExternalStorage() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void configureOldsLogger() {
		final LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setUseFileAppender(true);
		// The file name is set only when external storage is mounted; otherwise the configurator
		// keeps its own default.
		if (containsExternalStorage()) {
			logConfigurator.setFileName(Environment.getExternalStorageDirectory()
					+ File.separator + "SalesForce/Logs/Logs.log");
		}
		// Rolls the file at 512 KiB (524288 bytes) and keeps up to 20 backups.
		logConfigurator.setMaxFileSize(1024 * 512);
		logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
		logConfigurator.setMaxBackupSize(20);
		logConfigurator.configure();
	}

	public static void configureLogger() {
		// The flag in SessionManager makes this setup run once per session, so the root logger
		// does not gain a second file appender.
		if (!SessionManager.getInstance().isLoggerInitialized()) {
			try {

				String pattern = "%d %-5p [%c{2}]-[%L] %m%n";
				PatternLayout layout = new PatternLayout();
				layout.setConversionPattern(pattern);
				DailyRollingFileAppender appender = new DailyRollingFileAppender();
				appender.setFile(Environment.getExternalStorageDirectory()
						+ File.separator + "SalesForce/Logs/Logs.log");
				// Rolls the log once a day, and the old file is renamed with a dot and the date
				// appended.
				appender.setDatePattern("'.'yyyy-MM-dd");
				appender.setLayout(layout);
				appender.activateOptions();

				Logger root = Logger.getRootLogger();
				root.setLevel(Level.DEBUG);
				root.addAppender(appender);
				// BasicConfigurator adds a console appender to the root logger alongside the file
				// appender.
				BasicConfigurator.configure();
				SessionManager.getInstance().setLoggerInitialized(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static SharedPreferences getSharedPreference(Context context) {
		SharedPreferences data = null;
		try {
			data = PreferenceManager.getDefaultSharedPreferences(context);

		} catch (Exception e) {
			// Callers must cope with a null result; the getPreference helpers below return the
			// default when they are passed null.
			data = null;
		}
		return data;
	}

	public static String getPreferenceString(SharedPreferences preferences, String key, String defaultValue) {
		String temp = null;
		if(preferences!=null) {
			try {
				temp = preferences.getString(key, defaultValue);
			} catch (Exception e) {
			}
			// If getString throws, temp is still null, so null is returned instead of the default.
			defaultValue = temp;
		}
		return defaultValue;
	}

	public static int getPreferenceInteger(SharedPreferences preferences, String key, int defaultValue) {
		int temp = 0;
		if(preferences!=null) {
			try {
				temp = preferences.getInt(key, defaultValue);
			} catch (Exception e) {
			}
			// If getInt throws, 0 is returned instead of the default.
			defaultValue = temp;
		}
		return defaultValue;
	}


	public static String getIMEINumberFromDevice(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEIStr = telephonyManager.getDeviceId();
		// A device without telephony has no id, which becomes all zeros below.
		if (IMEIStr == null) {
			IMEIStr = "";
		}
		// Strips the listed punctuation characters, then forces the id to exactly 16 characters.
		IMEIStr = IMEIStr.replaceAll("[-.+^/,$@!#%*_:?]", "");
		if (IMEIStr.length() < 16) {
			// padLeft adds spaces on the left, which then become zeros: "12345" becomes
			// "0000000000012345". Ids longer than 16 characters keep only their first 16.
			IMEIStr = padLeft(IMEIStr, 16);
			IMEIStr = IMEIStr.replace(' ', '0');
		} else if (IMEIStr.length() > 16) {
			IMEIStr = IMEIStr.substring(0, 16);
		}
		return IMEIStr;
	}

	public static String padLeft(String s, int n) {
		// With n = 16 the format is "%1$16s", which right-justifies s in a 16-character field and
		// leaves longer strings unchanged.
		return String.format("%1$" + n + "s", s);
	}


	public static void showCustomToast(Context context, LayoutInflater layoutInflater, String message) {
		// The toast appears only when the session flag allows toast messages; otherwise the call
		// does nothing.
		if (SessionManager.getInstance().isShowToastMessages()) {
			View customToastView = layoutInflater.inflate(R.layout.custom_toast, null);
			TextView customToastTextView = (TextView) customToastView.findViewById(R.id.customToastTextView);
			customToastTextView.setText(message);
			Toast toast = new Toast(context);
			toast.setView(customToastView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Copies by serialising the object to a byte array and reading it back, so the whole object
	 * graph must be Serializable. Any IO or class-loading failure returns null.
	 */
	public static Object deepCopy(Object oldObj) {
		ObjectOutputStream oos = null; ObjectInputStream ois = null;
		try {
			ByteArrayOutputStream bos =  new ByteArrayOutputStream();
			oos =  new ObjectOutputStream(bos);
			oos.writeObject(oldObj);   // write the original to the stream
			oos.flush();

			ByteArrayInputStream bin =  new ByteArrayInputStream(bos.toByteArray());
			ois =  new ObjectInputStream(bin);
			return ois.readObject();    // read the copy from the stream
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		} finally {
			// Both streams are closed whether the copy succeeds, fails or returns.
			if(oos!=null) try { oos.close(); } catch (IOException e) { e.printStackTrace(); }
			if(ois!=null) try { ois.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	public static Boolean loadTrackingStatusPreferences(final Context context){
		SharedPreferences prefs =   PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the "trackingkey" boolean and returns false when it is absent.
		return prefs.getBoolean("trackingkey", false);
	}

	/**
	 * Turns tracking on or off, as check in, check out and the schedules do: stores the state,
	 * starts or stops LocationService (which stores the start and stop events) and tells the home
	 * screen to swap its buttons.
	 */
	public static void setTrackingStatus(Context context, boolean isTracking) {
		// commit writes synchronously, so the new state is saved before the service is started or
		// stopped.
		getSharedPreference(context).edit()
				.putBoolean(Constants.TRACKING_STATUS_PREFERENCE_STRING, isTracking)
				.putString("Action_Taken", isTracking ? "CHECK-IN" : "CHECK-OUT").commit();
		if (isTracking) {
			startServices(context, LocationService.class);
		} else {
			context.stopService(new Intent(context, LocationService.class));
		}
		Intent buttonStatusIntent = new Intent(Constants.ACTION_BUTTON_STATUS);
		// Check-in is enabled and black only when not tracking, and check-out the reverse; a
		// disabled button is drawn gray.
		buttonStatusIntent.putExtra(Constants.CHECK_IN_BOOLEAN_VALUE, !isTracking);
		buttonStatusIntent.putExtra(Constants.CHECK_IN_COLOR_CODE, isTracking ? Color.GRAY : Color.BLACK);
		buttonStatusIntent.putExtra(Constants.CHECK_OUT_BOOLEAN_VALUE, isTracking);
		buttonStatusIntent.putExtra(Constants.CHECK_OUT_COLOR_CODE, isTracking ? Color.BLACK : Color.GRAY);
		context.sendBroadcast(buttonStatusIntent);
	}

	@SuppressLint("NewApi")
    public static boolean checkIfMockLocationIsEnabled(final Context mContext) {

		boolean isMockLocation = false;
		try {
			// Up to API 22, the secure setting is read, and any value other than "0" counts as
			// enabled. From API 23, which has the mock-location app op, the op is checked for this
			// app's uid and package.
			if (android.os.Build.VERSION.SDK_INT <= 22) {
				// If the setting is null, the resulting exception is caught below and the method
				// reports false.
				isMockLocation = !Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
			}else if(Build.VERSION.SDK_INT > 22){
				AppOpsManager opsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
				// The op is checked against a package name written as a literal, together with
				// this process's uid.
				isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.QUAVIVIA.SalesForceTracking")== AppOpsManager.MODE_ALLOWED);
			}
		} catch (Exception e) {
			// isMockLocation is still false if the exception came before it was set.
			return isMockLocation;
		}
		return isMockLocation;
	}

	public static void showNotificationMessage(Context context, String serviceMessage, String contextText) {
		NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent mainActivityIntent = new Intent(context, SplashScreen.class);
		// Tapping the notification opens SplashScreen, and setAutoCancel removes the notification
		// at the same time.
		PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
				mainActivityIntent, 0);

		NotificationCompat.Builder notificationBuild = new NotificationCompat.Builder(context)
				.setContentTitle(serviceMessage)
				.setSmallIcon(R.drawable.notification_logo)
				.setContentText(contextText)
				.setAutoCancel(true)
				.setContentIntent(contextIntent)
				.setDefaults(Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_SOUND)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.notification_logo))
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(contextText));

		// The id is fixed at 1, so each call replaces the notification shown by the previous call
		// rather than adding another.
		mNotifyManager.notify(1, notificationBuild.build());
	}

}
