/*
 * Drives schedules through their screens and the alarm machinery on Robolectric: the list fragment
 * reached from the main navigation, the AlarmActivity edit screen, the receiver that arms the next
 * start or stop with AlarmManager, the table behind Database, and the weekly UiSettingActivity.
 * Database is bound to each test's app in setUp and released in tearDown, and every Database call
 * in between goes to it. Helpers build an Alarm with exact days, arm it through the receiver, and
 * fire an armed alarm to read the title of the notification it posts.
 */
package com.QUAVIVIA.Schedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.QUAVIVIA.Phone;
import com.QUAVIVIA.SalesForceTracking.LocationService;
import com.QUAVIVIA.SalesForceTracking.R;
import com.QUAVIVIA.SalesForceTracking.UiMainActivity;
import com.QUAVIVIA.SalesForceTracking.UiSettingActivity;
import com.QUAVIVIA.Utils.Utils;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Schedules: the list, the edit screen, running them, and the weekly start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

	private Phone phone;

	@Before
	public void setUp() {
		phone = new Phone();
		Database.init(phone.app);
	}

	@After
	public void tearDown() {
		phone.stopServices();
		Database.deactivate();
	}

	/**
	 * Removes every day first so that only the given days remain; times are 'h:m' strings such as
	 * '8:30' or '17:0'.
	 */
	private static Alarm schedule(String name, String start, String stop, Alarm.Day... days) {
		Alarm alarm = new Alarm();
		alarm.setAlarmName(name);
		alarm.setAlarmTime(start);
		alarm.setScheduleStopTime(stop);
		for (Alarm.Day day : Alarm.Day.values()) {
			alarm.removeDay(day);
		}
		for (Alarm.Day day : days) {
			alarm.addDay(day);
		}
		return alarm;
	}

	private ScheduleListActivity openList(UiMainActivity main) {
		// Position 1 of the navigation list opens the schedule list; idling the main looper lets
		// the fragment transaction finish before the container is read.
		ListView navigation = main.findViewById(R.id.navigationList);
		navigation.performItemClick(null, 1, 1);
		shadowOf(main.getMainLooper()).idle();
		return (ScheduleListActivity) main.getFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void theListShowsTheSchedulesAndSwitchesThemOnAndOff() {
		UiMainActivity main = phone.launch();
		openList(main);
		// With no schedules the empty view is shown, and the add menu item opens AlarmActivity.
		assertEquals(View.VISIBLE, main.findViewById(R.id.emptySchedules).getVisibility());
		shadowOf(main).clickMenuItem(R.id.action_add_schedule);
		assertEquals(AlarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Database.create(schedule("Field visits", "8:30", "17:0", Alarm.Day.MONDAY, Alarm.Day.WEDNESDAY));
		// Opened again so the list loads the schedule stored just before.
		openList(main);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.emptySchedules).getVisibility());
		ListView list = main.findViewById(R.id.schedulesList);
		View row = list.getChildAt(0);
		assertEquals("Field visits", ((TextView) row.findViewById(R.id.txt_schedule_name)).getText().toString());
		// '8:30' and '17:0' are shown in 12-hour form with padded minutes, and the days appear by
		// short name in week order.
		assertEquals("08:30 AM to 05:00 PM", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
		assertEquals("Mon, Wed", ((TextView) row.findViewById(R.id.txt_repeat_days)).getText().toString());

		// The switch and the check box of a row show the same stored state
		row.findViewById(R.id.scheduleActiveSwitch).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertFalse(Database.getAll().get(0).getAlarmActive());
		row = list.getChildAt(0);
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox_alarm_active)).isChecked());
		row.findViewById(R.id.checkBox_alarm_active).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(Database.getAll().get(0).getAlarmActive());
		row = list.getChildAt(0);
		assertTrue(((Switch) row.findViewById(R.id.scheduleActiveSwitch)).isChecked());

		// Tapping the row opens the edit screen with the schedule as its 'alarm' extra.
		list.performItemClick(row, 0, 0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals("Field visits", ((Alarm) edit.getSerializableExtra("alarm")).getAlarmName());
	}

	private static void pickTime(View timeView, int hour, int minute) {
		timeView.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestError() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void theEditScreenSavesRefusesAndDeletes() {
		AlarmActivity edit = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		((TextView) edit.findViewById(R.id.scheduleName)).setText("Morning");
		// A new edit screen starts with every day selected, so tapping Monday removes it and
		// leaves six days; times are stored as zero-padded 'HH:mm'.
		pickTime(edit.findViewById(R.id.txt_start_time), 8, 0);
		pickTime(edit.findViewById(R.id.txt_end_time), 12, 0);
		edit.findViewById(R.id.monday).performClick();
		edit.findViewById(R.id.btnSave).performClick();
		assertTrue(edit.isFinishing());
		Alarm saved = Database.getAll().get(0);
		assertEquals("Morning", saved.getAlarmName());
		assertEquals("08:00", saved.getAlarmTimeString());
		assertEquals("12:00", saved.getScheduleStopTimeString());
		assertEquals("Sun, Tue, Wed, Thu, Fri, Sat", saved.getRepeatDaysString());

		AlarmActivity badTimes = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		// An end at 12:30 before a start at 13:00 is refused with the time error.
		pickTime(badTimes.findViewById(R.id.txt_start_time), 13, 0);
		pickTime(badTimes.findViewById(R.id.txt_end_time), 12, 30);
		badTimes.findViewById(R.id.btnSave).performClick();
		assertEquals(badTimes.getString(R.string.err_schedule_time), latestError());

		AlarmActivity overlapping = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		// Saving the untouched screen is refused as an overlap with the schedule saved above; the
		// screen stays open and nothing more is stored.
		overlapping.findViewById(R.id.btnSave).performClick();
		assertEquals(overlapping.getString(R.string.err_schedule_overlap), latestError());
		assertFalse(overlapping.isFinishing());
		assertEquals(1, Database.getAll().size());

		AlarmActivity delete = Robolectric.buildActivity(AlarmActivity.class,
				new Intent().putExtra("alarm", saved)).setup().get();
		// Deleting asks first; the positive button removes the entry and closes the screen.
		shadowOf(delete).clickMenuItem(R.id.action_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delete.isFinishing());
		assertEquals(0, Database.getAll().size());
	}

	private static boolean shownSelected(AlarmActivity edit, int dayId) {
		// A day counts as shown selected when its background was inflated from the selected
		// drawable.
		return shadowOf(edit.findViewById(dayId).getBackground()).getCreatedFromResId() == R.drawable.circular_button_selected;
	}

	@Test
	public void theDayButtonsFollowTheScheduleAndOneDayAlwaysStays() {
		Alarm fridays = schedule("Fridays", "9:0", "10:0", Alarm.Day.FRIDAY);
		Database.create(fridays);
		AlarmActivity edit = Robolectric.buildActivity(AlarmActivity.class,
				new Intent().putExtra("alarm", fridays)).setup().get();
		// Opened with a Friday-only schedule, only Friday is shown selected.
		for (int id : new int[] { R.id.monday, R.id.tuesday, R.id.Wednesday, R.id.thursday, R.id.saturday, R.id.sunday }) {
			assertFalse(shownSelected(edit, id));
		}
		assertTrue(shownSelected(edit, R.id.friday));

		edit.findViewById(R.id.monday).performClick();
		assertTrue(shownSelected(edit, R.id.monday));
		edit.findViewById(R.id.friday).performClick();
		assertFalse(shownSelected(edit, R.id.friday));
		// Adding Monday and removing Friday leaves only Monday in the screen's alarm.
		assertEquals("Mon", edit.getAlarm().getRepeatDaysString());

		// The last day stays, and its next tap after another day is added removes it
		edit.findViewById(R.id.monday).performClick();
		assertEquals("Atleast one day should be selected.", ShadowToast.getTextOfLatestToast());
		assertTrue(shownSelected(edit, R.id.monday));
		assertEquals("Mon", edit.getAlarm().getRepeatDaysString());
		// Once Tuesday is added, Monday can be removed, and saving stores only Tuesday.
		edit.findViewById(R.id.tuesday).performClick();
		edit.findViewById(R.id.monday).performClick();
		assertFalse(shownSelected(edit, R.id.monday));
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("Tue", Database.getAll().get(0).getRepeatDaysString());
	}

	/**
	 * Stores the schedule and lets the receiver arm the next firing, as the edit screen does.
	 */
	private ShadowAlarmManager.ScheduledAlarm arm(Alarm alarm) {
		// The explicit broadcast reaches the receiver, which reads the stored schedules; the first
		// alarm armed for it is returned, or null when none is armed.
		Database.create(alarm);
		phone.app.sendBroadcast(new Intent(phone.app, AlarmServiceBroadcastReciever.class));
		phone.runSystem();
		List<ShadowAlarmManager.ScheduledAlarm> armed = phone.alarmsFor(AlarmServiceBroadcastReciever.class);
		return armed.isEmpty() ? null : armed.get(0);
	}

	private static Alarm firedAlarm(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The PendingIntent's saved intent carries the schedule being started or stopped under
		// 'alarm'.
		return (Alarm) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("alarm");
	}

	private String fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Firing runs the receiver's work; the title of the first posted notification tells
		// whether tracking started or stopped.
		shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		phone.runSystem();
		Notification notification = shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		return notification.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void schedulesTurnTrackingOnAtTheStartAndOffAtTheStop() {
		UiMainActivity main = phone.launch();
		// At 23 h, for example, 'Later' runs from 1:0 to 1:30, so its next edge is a start and the
		// armed alarm turns the service on.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		Alarm later = schedule("Later", (hour + 2) % 24 + ":0", (hour + 2) % 24 + ":30", Alarm.Day.values());
		ShadowAlarmManager.ScheduledAlarm start = arm(later);
		assertTrue(firedAlarm(start).getTurnOnService());
		// Firing the start turns tracking on, runs LocationService and disables the main screen's
		// check-in button.
		assertEquals("Tracker service Started", fire(start));
		assertTrue(Utils.loadTrackingStatusPreferences(phone.app));
		assertTrue(phone.isRunning(LocationService.class));
		assertFalse(main.findViewById(R.id.checkin_button).isEnabled());

		Database.deleteEntry(later);
		// A schedule running now makes its stop the next edge; at hour 23 the stop is 23:59
		// because hour + 1 would give 24.
		Alarm now = schedule("Now", hour + ":0", hour == 23 ? "23:59" : hour + 1 + ":0", Alarm.Day.values());
		ShadowAlarmManager.ScheduledAlarm stop = arm(now);
		assertFalse(firedAlarm(stop).getTurnOnService());
		// Firing the stop reverses all three.
		assertEquals("Tracker service Stopped", fire(stop));
		assertFalse(Utils.loadTrackingStatusPreferences(phone.app));
		assertFalse(phone.isRunning(LocationService.class));
		assertTrue(main.findViewById(R.id.checkin_button).isEnabled());
	}

	@Test
	public void theNextFiringIsFoundAcrossDaysAndWeeks() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// DAY_OF_WEEK runs from 1 for Sunday, matching Day values listed from Sunday; (dow + 5) %
		// 7 is the day before, for example Wednesday 4 gives index 2, Tuesday.
		Alarm.Day todayDay = Alarm.Day.values()[today.get(Calendar.DAY_OF_WEEK) - 1];
		Alarm.Day yesterday = Alarm.Day.values()[(today.get(Calendar.DAY_OF_WEEK) + 5) % 7];

		Alarm weekly = schedule("Yesterday's day", "0:0", "0:1", yesterday);
		// Midnight on yesterday's weekday next comes six days after today's midnight.
		assertEquals(today.getTimeInMillis() + 6 * AlarmManager.INTERVAL_DAY, arm(weekly).triggerAtTime);
		Database.deleteEntry(weekly);
		Alarm passed = schedule("Today, passed", "0:0", "0:1", todayDay);
		// Today at 0:00 has already passed, so the next firing is a full week away.
		assertEquals(today.getTimeInMillis() + 7 * AlarmManager.INTERVAL_DAY, arm(passed).triggerAtTime);

		// Only inactive schedules left: nothing stays armed
		Database.deleteEntry(passed);
		Alarm inactive = schedule("Inactive", "1:0", "2:0", todayDay);
		inactive.setAlarmActive(false);
		assertNull(arm(inactive));
	}

	@Test
	public void overlapsAreFoundOnSharedDaysOnly() {
		Database.create(schedule("Stored", "9:0", "12:0", Alarm.Day.MONDAY));
		// A start equal to the stored stop counts as an overlap; one minute later does not, nor
		// does the same time on another day.
		assertTrue(Utils.isOverlappingTiming(phone.app, schedule("Touching", "12:0", "13:0", Alarm.Day.MONDAY)));
		assertTrue(Utils.isOverlappingTiming(phone.app, schedule("Inside", "10:0", "11:0", Alarm.Day.MONDAY)));
		assertFalse(Utils.isOverlappingTiming(phone.app, schedule("After", "12:1", "13:0", Alarm.Day.MONDAY)));
		assertFalse(Utils.isOverlappingTiming(phone.app, schedule("Other day", "10:0", "11:0", Alarm.Day.TUESDAY)));
		Alarm stored = Database.getAll().get(0);
		// A stored schedule is not checked against its own entry, even after its stop time
		// changes.
		stored.setScheduleStopTime("12:30");
		assertFalse(Utils.isOverlappingTiming(phone.app, stored));
	}

	@Test
	public void schedulesAreStoredAndReloaded() {
		Alarm alarm = schedule("Visits", "7:5", "18:45", Alarm.Day.FRIDAY, Alarm.Day.MONDAY);
		alarm.setAlarmActive(false);
		Database.create(alarm);
		// Deactivating and initialising again makes the reload go through a new Database binding.
		Database.deactivate();
		Database.init(phone.app);
		Alarm reloaded = Database.getAll().get(0);
		assertEquals(alarm.getId(), reloaded.getId());
		assertEquals("Visits", reloaded.getAlarmName());
		assertFalse(reloaded.getAlarmActive());
		assertEquals("07:05", reloaded.getAlarmTimeString());
		assertEquals("18:45", reloaded.getScheduleStopTimeString());
		// Days come back in week order, whatever order they were added in.
		assertEquals("Mon, Fri", reloaded.getRepeatDaysString());

		reloaded.setAlarmName("Renamed");
		Database.update(reloaded);
		assertEquals("Renamed", Database.getAll().get(0).getAlarmName());
		Database.deleteEntry(reloaded);
		assertTrue(Database.getAll().isEmpty());
	}

	@Test
	public void theWeeklyScreenArmsAndCancelsADayAlarm() {
		UiSettingActivity weekly = Robolectric.buildActivity(UiSettingActivity.class).setup().get();
		// The picked time is shown as zero-padded 'HH:mm'.
		pickTime(weekly.findViewById(R.id.txt_start_time), 7, 30);
		assertEquals("07:30", ((TextView) weekly.findViewById(R.id.txt_start_time)).getText().toString());

		// Each selected day arms its own alarm at the picked time, repeating weekly; the first one
		// must be Monday at 7:30.
		weekly.findViewById(R.id.monday).performClick();
		weekly.findViewById(R.id.tuesday).performClick();
		List<ShadowAlarmManager.ScheduledAlarm> armed = phone.alarmsFor(AlarmServiceBroadcastReciever.class);
		assertEquals(2, armed.size());
		Calendar monday = Calendar.getInstance();
		monday.setTimeInMillis(armed.get(0).triggerAtTime);
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		assertEquals(7, monday.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, monday.get(Calendar.MINUTE));
		assertEquals(7 * AlarmManager.INTERVAL_DAY, armed.get(0).interval);

		// Tapping Monday again cancels its alarm; the one left has Tuesday's Calendar value as its
		// request code.
		weekly.findViewById(R.id.monday).performClick();
		armed = phone.alarmsFor(AlarmServiceBroadcastReciever.class);
		assertEquals(1, armed.size());
		assertEquals(Calendar.TUESDAY, shadowOf(armed.get(0).operation).getRequestCode());

		// The repeat box shows the day buttons, and a second tap hides them again.
		weekly.findViewById(R.id.repeateCheckBox).performClick();
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.repeate_days_layout).getVisibility());
		weekly.findViewById(R.id.repeateCheckBox).performClick();
		assertEquals(View.INVISIBLE, weekly.findViewById(R.id.repeate_days_layout).getVisibility());

		// Today at a time already passed starts next week, not at once
		UiSettingActivity midnight = Robolectric.buildActivity(UiSettingActivity.class).setup().get();
		pickTime(midnight.findViewById(R.id.txt_start_time), 0, 0);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int[] dayButtons = { R.id.sunday, R.id.monday, R.id.tuesday, R.id.Wednesday, R.id.thursday, R.id.friday, R.id.saturday };
		// dayButtons lists the buttons in DAY_OF_WEEK order from Sunday, so index today - 1 picks
		// today's button.
		midnight.findViewById(dayButtons[today - 1]).performClick();
		for (ShadowAlarmManager.ScheduledAlarm alarm : phone.alarmsFor(AlarmServiceBroadcastReciever.class)) {
			assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		}
	}
}
