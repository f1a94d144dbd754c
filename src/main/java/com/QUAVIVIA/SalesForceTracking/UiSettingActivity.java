/*
 * Lets the user pick a start time and toggle weekdays for a weekly alarm that targets
 * AlarmServiceBroadcastReciever. Switching a day on creates that day's PendingIntent, using the
 * Calendar day constant as its request code, and schedules a repeating RTC_WAKEUP alarm at the
 * current start time. Switching it off cancels that stored PendingIntent. Per-day flags and
 * PendingIntent fields hold this state between clicks. Because setAlarm reads startHour and
 * startMinute when a day is toggled, the time must be set before the days: changing the time later
 * only updates the text. The repeat checkbox shows or hides the row of day buttons.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.QUAVIVIA.Schedules.AlarmServiceBroadcastReciever;

import java.text.DecimalFormat;
import java.util.Calendar;

public class UiSettingActivity extends Activity implements View.OnClickListener{

	/**
	 * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
	 */
	private static final long REPEAT_TIME_INTERVAL =  604800000l;
	
	/**
	 * All days start unselected, and each click on a day button flips its flag.
	 */
	private boolean isSunday, isMonday, isTuesday, isWednesday,
			isThursday, isFriday, isSaturday;
	
/**
 * Keeps the PendingIntent from the last selection of each day, so the next click on that day
 * cancels the same alarm.
 */
private PendingIntent sundayIntent, mondayIntent, tuesdayIntent, wednesdayIntent, thursdayIntent, fridayIntent, saturdayIntent ;
	/**
	 * Tells the shared time-picker listener which time to update; both flags are cleared when the
	 * dialog is dismissed.
	 */
	private boolean isStartTime, isStopTime;
	private Button btnSave, btnCancel, sunday, monday, tuesday, wednesday,
			thursday, friday, saturday;
	private TextView txt_start_time,  txt_stop_time;
	private CheckBox repeateCheckBox;
	/**
	 * Defaults to a 09:00 start and a 19:00 stop; the minute fields default to 0.
	 */
	private int startHour = 9,stopHour=19, startMinute,stopMinute ;
	/**
	 * Pads to two digits, so 9 becomes "09".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("00");
	private LinearLayout daysLayout;
	private Dialog dialog;
	private Context currentContext;
	private AlarmManager alarmManager;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_list_item);
		currentContext = this;
		// Must run before registerUiElements, which attaches listeners to the views found here.
		initizeUiElements();
		registerUiElements();

	}

	private void initizeUiElements() {
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// One intent for every day; the day (request code) keeps each day's alarm apart.
		intent = new Intent(currentContext, AlarmServiceBroadcastReciever.class);
		
		monday = (Button) findViewById(R.id.monday);
		tuesday = (Button) findViewById(R.id.tuesday);
		wednesday = (Button) findViewById(R.id.Wednesday);
		thursday = (Button) findViewById(R.id.thursday);
		friday = (Button) findViewById(R.id.friday);
		saturday = (Button) findViewById(R.id.saturday);
		sunday = (Button) findViewById(R.id.sunday);
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);

		repeateCheckBox = (CheckBox) findViewById(R.id.repeateCheckBox);
		daysLayout = (LinearLayout) findViewById(R.id.repeate_days_layout);
		// Shows the default start time "09:00" right away.
		updateUi();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	private void registerUiElements() {
		monday.setOnClickListener(this);
		tuesday.setOnClickListener(this);
		wednesday.setOnClickListener(this);
		thursday.setOnClickListener(this);
		friday.setOnClickListener(this);
		saturday.setOnClickListener(this);
		sunday.setOnClickListener(this);



		repeateCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							daysLayout.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE hides the day buttons but keeps the space they occupy in
							// the layout.
							daysLayout.setVisibility(View.INVISIBLE);
						}
					}

				});

		txt_start_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must be set before showTimePickerDialog, which uses it to choose the start
				// values for the picker.
				isStartTime = true;
				dialog = showTimePickerDialog();
				// The dismiss listener clears the flags so a later picker opens without a stale
				// selection.
				dialog.setOnDismissListener(dismissListener);
				dialog.show(); 
			}
		});

	
	}

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			isStartTime = false;
			isStopTime = false;
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// When neither flag is set, no time is stored, but the label is still refreshed.
			if (isStartTime) {
				startHour = selectedHour;
				startMinute = selectedMinute;
			} else if (isStopTime) {
				stopHour = selectedHour;
				stopMinute = selectedMinute;
			}
			updateUi();
		}
	};

	private Dialog showTimePickerDialog() {

		// The final true argument selects the 24-hour view; when isStartTime is false the picker
		// opens at the stop time.
		if (isStartTime) {
			return new TimePickerDialog(currentContext, timePickerListener,
					startHour, startMinute, true);

		} else {
			return new TimePickerDialog(currentContext, timePickerListener,
					stopHour, stopMinute, true);
		}
	}

	private void updateUi() {
	
		// For example, startHour 7 and startMinute 5 display as "07:05".
		txt_start_time.setText(decimalFormat.format(startHour) + ":"
			+ decimalFormat.format(startMinute));
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		
		// Each day case follows the same pattern: if the day is selected, it restores the plain
		// background and cancels the stored alarm; otherwise it shows the selected background,
		// builds a PendingIntent keyed by the day, and schedules it. The flag is flipped
		// afterwards.
		switch (v.getId()) {

		case R.id.sunday:

			if (isSunday) {

				sunday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				alarmManager.cancel(sundayIntent);
			} else {
				sunday.setBackground(getResources().getDrawable(
						R.drawable.circular_button_selected));
				// The request code is the Calendar day constant, so each day gets its own
				// PendingIntent even though all days share the same intent.
				sundayIntent = PendingIntent.getBroadcast(currentContext, Calendar.SUNDAY,
						intent, 0);
				setAlarm(Calendar.SUNDAY, sundayIntent);
			}

			isSunday = !isSunday;
			break;

		case R.id.monday:

			if (isMonday) {
				monday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				alarmManager.cancel(mondayIntent);
			} else {
				monday.setBackground(getResources().getDrawable(
						R.drawable.circular_button_selected));
				mondayIntent = PendingIntent.getBroadcast(currentContext, Calendar.MONDAY,
						intent, 0);
				setAlarm(Calendar.MONDAY, mondayIntent);
			}

			isMonday = !isMonday;
			break;

		case R.id.tuesday:

			if (isTuesday) {
				tuesday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				alarmManager.cancel(tuesdayIntent);
			} else {
				tuesday.setBackground(getResources().getDrawable(
						R.drawable.circular_button_selected));
				tuesdayIntent = PendingIntent.getBroadcast(currentContext, Calendar.TUESDAY,
						intent, 0);
				setAlarm(Calendar.TUESDAY, tuesdayIntent);
			}

			isTuesday = !isTuesday;
			break;

		case R.id.Wednesday:

			if (isWednesday) {

				wednesday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				alarmManager.cancel(wednesdayIntent);
			} else {
				wednesday.setBackground(getResources().getDrawable(
						R.drawable.circular_button_selected));
				wednesdayIntent = PendingIntent.getBroadcast(currentContext, Calendar.WEDNESDAY,
						intent, 0);
				setAlarm(Calendar.WEDNESDAY, wednesdayIntent);
			}

			isWednesday = !isWednesday;
			break;

		case R.id.thursday:
			if (isThursday) {
				thursday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				alarmManager.cancel(thursdayIntent);
			} else {
				thursday.setBackground(getResources().getDrawable(
						R.drawable.circular_button_selected));
				thursdayIntent = PendingIntent.getBroadcast(currentContext, Calendar.THURSDAY,
						intent, 0);
				setAlarm(Calendar.THURSDAY, thursdayIntent);
			}
			isThursday = !isThursday;
			break;

		case R.id.friday:
			if (isFriday) {
				friday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				alarmManager.cancel(fridayIntent);
			} else {
				friday.setBackground(getResources().getDrawable(
						R.drawable.circular_button_selected));
				fridayIntent = PendingIntent.getBroadcast(currentContext, Calendar.FRIDAY,
						intent, 0);
				setAlarm(Calendar.FRIDAY, fridayIntent);
			}

			isFriday = !isFriday;
			break;

		case R.id.saturday:

			if (isSaturday) {
				saturday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				alarmManager.cancel(saturdayIntent);
			} else {
				saturday.setBackground(getResources().getDrawable(
						R.drawable.circular_button_selected));
				saturdayIntent = PendingIntent.getBroadcast(currentContext, Calendar.SATURDAY,
						intent, 0);
				setAlarm(Calendar.SATURDAY, saturdayIntent);
			}

			isSaturday = !isSaturday;
			break;
		default:
			break;

		}

	}
	
	private void prepareAlarms(Intent alarmIntent){
		if(isMonday){
			
		}
		if(isTuesday){
			
		}
		if(isWednesday){
			
		}
		if(isThursday){
			
		}
		if(isFriday){
			
		}
		if(isSaturday){
			
		}
		if(isSunday){
			
		}
		
	}
	
    // schedules a weekly repeating alarm at the start time on the given day
    private void setAlarm(int dayOfWeek, PendingIntent pendingIntent){
    	
    	// Moves to the given weekday within the current week at the start time. If that moment has
    	// already passed, the alarm starts on the same day of the next week.
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    	calendar.set(Calendar.HOUR_OF_DAY, startHour);
    	calendar.set(Calendar.MINUTE, startMinute);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
    	// For example, if it is now Wednesday 10:00 and Monday 09:00 is chosen, this week's Monday
    	// has passed, so the first alarm fires next Monday at 09:00.
    	if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
    		calendar.add(Calendar.WEEK_OF_YEAR, 1);
    	}
    	// RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every
    	// REPEAT_TIME_INTERVAL (one week) from that first time.
    	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), REPEAT_TIME_INTERVAL, pendingIntent);
    }

}
