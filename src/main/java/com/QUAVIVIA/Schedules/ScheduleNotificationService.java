/*
 * Posts one notification when a schedule alarm fires, then stops the service. onStartCommand reads
 * the serialized Alarm from the start intent and picks the wording from its turn-on flag. Only a
 * start alarm gets a tap action, which opens the splash screen.
 */
package com.QUAVIVIA.Schedules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.QUAVIVIA.SalesForceTracking.R;
import com.QUAVIVIA.SalesForceTracking.SplashScreen;

public class ScheduleNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		// The intent must carry extras with an "alarm" entry holding an Alarm; without extras, or
		// with no such entry, this line or the toString call below throws.
		Alarm alarm = (Alarm) intent.getExtras().getSerializable("alarm");
		Log.d(getClass().getSimpleName(), alarm.toString());

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent splashScreenIntent = new Intent(this, SplashScreen.class);

		// Stays null for a stop alarm, so that notification has no tap action.
		PendingIntent contentIntent = null;

		if (alarm.getTurnOnService()) {

			contentIntent = PendingIntent.getActivity(
					this, 0, splashScreenIntent, 0);

		} else {
			PendingIntent.getActivity(
					this, 0, new Intent(), 0);
		}

		String action;
		if (alarm.getTurnOnService())
			action = "Start";
		else
			action = "Stop";

		// For an alarm named Morning with the turn-on flag set, this gives "\"Morning\" schedule
		// executed to Start tracking service."
		String message = "\"" + alarm.getAlarmName() + "\" schedule executed to "
				+ action + " tracking service.";

		// The title adds "ed" to the verb: "Start" gives "Tracker service Started" and "Stopp"
		// gives "Tracker service Stopped". BigTextStyle repeats that title and shows the whole
		// message when the notification is expanded.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setContentTitle(
						"Tracker service "
								+ (alarm.getTurnOnService() ? "Start"
										: "Stopp") + "ed")
				.setSmallIcon(R.drawable.notification_logo)
				.setContentText(message).setContentIntent(contentIntent)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_logo))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle("Tracker service "
								+ (alarm.getTurnOnService() ? "Start"
										: "Stopp") + "ed"));
		Notification notification = builder.build();
		// Every call uses id 0, so a new schedule notification replaces the one already shown.
		notificationManager.notify(0, notification);
		// The notification is its only work
		stopSelf(startId);
		// With START_NOT_STICKY the system does not restart the service with a null intent, which
		// the cast above could not handle.
		return Service.START_NOT_STICKY;
	}

	
}
