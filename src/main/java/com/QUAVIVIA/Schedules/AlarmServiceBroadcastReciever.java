package com.QUAVIVIA.Schedules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.QUAVIVIA.Utils.Utils;

import java.util.Calendar;

/**
 * Runs the schedules. A firing that carries an "alarm" turns tracking on or off as check in and
 * check out do and posts a notification; every broadcast then arms the next start or stop among
 * the active schedules.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

	/**
	 * UiSettingActivity's weekly alarms use the Calendar days (1 to 7) as request codes.
	 */
	private static final int NEXT_SCHEDULE_REQUEST_CODE = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm firedAlarm = intent == null ? null : (Alarm) intent.getSerializableExtra("alarm");
		if (firedAlarm != null) {
			Utils.setTrackingStatus(context, firedAlarm.getTurnOnService());
			Intent notificationIntent = new Intent(context, ScheduleNotificationService.class);
			notificationIntent.putExtra("alarm", firedAlarm);
			context.startService(notificationIntent);
		}
		scheduleNextAlarm(context);
	}

	private void scheduleNextAlarm(Context context) {
		Database.init(context);
		Calendar now = Calendar.getInstance();
		Alarm nextAlarm = null;
		Calendar nextTime = null;
		for (Alarm alarm : Database.getAll()) {
			if (!alarm.getAlarmActive()) {
				continue;
			}
			for (boolean isStart : new boolean[] { true, false }) {
				Calendar time = alarm.getNextTime(now, isStart);
				if (time != null && (nextTime == null || time.before(nextTime))) {
					nextTime = time;
					nextAlarm = alarm;
					nextAlarm.setTurnOnService(isStart);
				}
			}
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, AlarmServiceBroadcastReciever.class);
		if (nextAlarm == null) {
			alarmManager.cancel(PendingIntent.getBroadcast(context, NEXT_SCHEDULE_REQUEST_CODE, alarmIntent, 0));
			return;
		}
		alarmIntent.putExtra("alarm", nextAlarm);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime.getTimeInMillis(), PendingIntent.getBroadcast(context,
				NEXT_SCHEDULE_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
