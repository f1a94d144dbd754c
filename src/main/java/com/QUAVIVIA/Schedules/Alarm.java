package com.QUAVIVIA.Schedules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One tracking schedule: tracking starts at the alarm (start) time and stops at the stop time on
 * each of its days. It travels between screens and alarms as the "alarm" extra.
 */
public class Alarm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * In Calendar.DAY_OF_WEEK order, so ordinal() + 1 is the Calendar day.
	 */
	public enum Day {
		SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

		@Override
		public String toString() {
			return name().charAt(0) + name().substring(1, 3).toLowerCase(Locale.US);
		}
	}

	/**
	 * Below 1 until the schedule is stored.
	 */
	private int id;
	private String alarmName = "Schedule";
	private boolean alarmActive = true;
	private Calendar alarmTime = Calendar.getInstance();
	private Calendar scheduleStopTime = Calendar.getInstance();
	private List<Day> days = new ArrayList<Day>(Arrays.asList(Day.values()));
	/**
	 * Set on the copy that an alarm delivers: true when that firing starts tracking.
	 */
	private boolean turnOnService;

	public Alarm() {
		setAlarmTime("9:0");
		setScheduleStopTime("19:0");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public void setAlarmName(String alarmName) {
		this.alarmName = alarmName;
	}

	public boolean getAlarmActive() {
		return alarmActive;
	}

	public void setAlarmActive(boolean alarmActive) {
		this.alarmActive = alarmActive;
	}

	public Calendar getAlarmTime() {
		return alarmTime;
	}

	/**
	 * @param time "H:M", e.g. "9:5"
	 */
	public void setAlarmTime(String time) {
		setTime(alarmTime, time);
	}

	public String getAlarmTimeString() {
		return getTimeString(alarmTime);
	}

	public Calendar getScheduleStopTime() {
		return scheduleStopTime;
	}

	/**
	 * @param time "H:M", e.g. "19:30"
	 */
	public void setScheduleStopTime(String time) {
		setTime(scheduleStopTime, time);
	}

	public String getScheduleStopTimeString() {
		return getTimeString(scheduleStopTime);
	}

	public Day[] getDays() {
		return days.toArray(new Day[days.size()]);
	}

	public void addDay(Day day) {
		if (!days.contains(day)) {
			days.add(day);
		}
	}

	public void removeDay(Day day) {
		days.remove(day);
	}

	public boolean getTurnOnService() {
		return turnOnService;
	}

	public void setTurnOnService(boolean turnOnService) {
		this.turnOnService = turnOnService;
	}

	/**
	 * The days in week order, e.g. "Mon, Wed, Fri".
	 */
	public String getRepeatDaysString() {
		StringBuilder builder = new StringBuilder();
		for (Day day : Day.values()) {
			if (days.contains(day)) {
				builder.append(builder.length() > 0 ? ", " : "").append(day);
			}
		}
		return builder.toString();
	}

	/**
	 * True when the stop time is after the start time on the same day.
	 */
	public boolean isValidScheduleTime() {
		return minutesOfDay(scheduleStopTime) > minutesOfDay(alarmTime);
	}

	/**
	 * @return the first start (or stop) of this schedule after the given moment
	 */
	public Calendar getNextTime(Calendar after, boolean isStart) {
		Calendar time = isStart ? alarmTime : scheduleStopTime;
		Calendar next = (Calendar) after.clone();
		next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// Within a week every day comes once; the eighth try reaches today's day a week later.
		for (int counter = 0; counter < 8; counter++) {
			if (next.after(after) && days.contains(Day.values()[next.get(Calendar.DAY_OF_WEEK) - 1])) {
				return next;
			}
			next.add(Calendar.DATE, 1);
		}
		return null;
	}

	public String getTimeUntilNextAlarmMessage() {
		Calendar now = Calendar.getInstance();
		Calendar next = getNextTime(now, true);
		if (next == null) {
			return "Schedule has no days";
		}
		long minutes = (next.getTimeInMillis() - now.getTimeInMillis() + 59999) / 60000;
		return String.format(Locale.US, "Tracking starts in %d days %d hours %d minutes",
				minutes / (24 * 60), (minutes / 60) % 24, minutes % 60);
	}

	@Override
	public String toString() {
		return "Alarm [id=" + id + ", name=" + alarmName + ", active=" + alarmActive + ", "
				+ getAlarmTimeString() + " to " + getScheduleStopTimeString() + ", days="
				+ getRepeatDaysString() + ", turnOnService=" + turnOnService + "]";
	}

	private static void setTime(Calendar calendar, String time) {
		String[] hourMinute = time.split(":");
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0].trim()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private static String getTimeString(Calendar calendar) {
		return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	private static int minutesOfDay(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
}
