/*
 * Edits one schedule and saves, updates or deletes it in Database. The schedule is the Alarm
 * passed in as the serializable extra "alarm", or a new Alarm when no such extra is given.
 * onCreate picks the alarm first; initizeUiElements then binds the views and fills them through
 * updateUi, and registerUiElements attaches the listeners last. Every change from the day buttons,
 * the time pickers or the name field is written straight into that alarm, and updateUi redraws the
 * screen from it. After each store or delete, a broadcast goes to AlarmServiceBroadcastReciever.
 */
package com.QUAVIVIA.Schedules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.QUAVIVIA.SalesForceTracking.R;
import com.QUAVIVIA.Utils.Utils;

import java.util.Calendar;

public class AlarmActivity extends Activity implements View.OnClickListener {

	private Button monday;
	private Button tuesday;
	private Button wednesday;
	private Button thursday;
	private Button friday;
	private Button saturday;
	private Button sunday;
	private LinearLayout daysLayout;
	/**
	 * The schedule being edited; every listener reads and writes this one object, and in this
	 * class Database is touched only by Save and by the delete confirmation.
	 */
	private Alarm alarm;
	private CheckBox repeateCheckBox;
	private TextView txt_start_time;
	private TextView txt_stop_time;
	private Context currentContext;
	private Button btnCancel;
	private Button btnSave;
	/**
	 * Per-day flags rebuilt by modifyRepeatedDays from the alarm's days; onClick reads them to
	 * choose between adding and removing a day.
	 */
	private boolean isMonday;
	private boolean isTuesday;
	private boolean isWednesday;
	private boolean isThursday;
	private boolean isFriday;
	private boolean isSaturday;
	private boolean isSunday;
	/**
	 * Set just before a time picker opens so that showTimePickerDialog and timePickerListener know
	 * whether the start or the stop time is being edited; dismissListener clears it.
	 */
	private boolean isStartTime;
	private Dialog dialog;
	private boolean isStopTime;
	private EditText scheduleName;
	/**
	 * Last values picked in the time dialog; they only feed the strings passed to the alarm, while
	 * the dialog's initial time is read from the alarm itself.
	 */
	private int startHour = 9;
	private int startMinute = 0;
	private int stopHour = 19;
	private int stopMinute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		currentContext = this;

		// Save and delete later tell a new schedule from a stored one by whether getId() is below
		// 1.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("alarm")) {
			setAlarm((Alarm) bundle.getSerializable("alarm"));
		} else {
			setAlarm(new Alarm());
		}

		// setAlarm must run first because updateUi, called from initizeUiElements, reads the
		// alarm; listeners come last so the first setText of the name does not go through the
		// TextWatcher.
		initizeUiElements();
		registerUiElements();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alarm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = false;
		// Deleting asks for confirmation first; only the Ok button touches Database.
		if (item.getItemId() == R.id.action_delete) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Delete");
			dialog.setMessage("Delete this schedule?");

			dialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Database.init(getApplicationContext());
							// Ids below 1 are treated as not yet stored (Save creates those), so
							// there is nothing to delete and no broadcast; the screen closes in
							// both cases.
							if (getAlarm().getId() >= 1) {
								Database.deleteEntry(alarm);
								callScheduleService();
							}
							finish();
						}
					});

			dialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
			// Returning true marks the delete item as consumed; any other item falls back to the
			// default handling.
			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	private void initizeUiElements() {

		monday = (Button) findViewById(R.id.monday);
		tuesday = (Button) findViewById(R.id.tuesday);
		wednesday = (Button) findViewById(R.id.Wednesday);
		thursday = (Button) findViewById(R.id.thursday);
		friday = (Button) findViewById(R.id.friday);
		saturday = (Button) findViewById(R.id.saturday);
		sunday = (Button) findViewById(R.id.sunday);

		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
		txt_stop_time = (TextView) findViewById(R.id.txt_end_time);

		scheduleName = (EditText) findViewById(R.id.scheduleName);
		repeateCheckBox = (CheckBox) findViewById(R.id.repeateCheckBox);
		daysLayout = (LinearLayout) findViewById(R.id.repeate_days_layout);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		// Fills the name, the times and the day buttons from the alarm before any listener is
		// attached.
		updateUi();
	}

	private void registerUiElements() {

		monday.setOnClickListener(this);
		tuesday.setOnClickListener(this);
		wednesday.setOnClickListener(this);
		thursday.setOnClickListener(this);
		friday.setOnClickListener(this);
		saturday.setOnClickListener(this);
		sunday.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Puts the cursor after the name text that updateUi filled in.
		scheduleName.setSelection(scheduleName.getText().length());

		repeateCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

					}
				});

		// The flag is set before the dialog is built because showTimePickerDialog picks its
		// initial time by it.
		txt_start_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isStartTime = true;
				dialog = showTimePickerDialog();
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
			}
		});

		// isStartTime is false here, since dismissListener reset it, so the dialog opens on the
		// stop time and timePickerListener takes its isStopTime branch.
		txt_stop_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isStopTime = true;
				dialog = showTimePickerDialog();
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
			}
		});

		scheduleName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including the setText done by later updateUi calls, writes the name
				// into the alarm, so Save needs no separate read of the field.
				alarm.setAlarmName(s.toString());
			}
		});
	}
	
	/**
	 * Clears both flags when a picker closes, whether or not a time was set; onTimeSet does not
	 * clear them, because it needs them to pick its branch.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			isStartTime = false;
			isStopTime = false;
		}
	};

	/**
	 * Builds the dialog but does not show it; the caller attaches dismissListener and shows it.
	 * Any state other than isStartTime opens on the stop time, and the 24-hour choice follows the
	 * device setting.
	 */
	private Dialog showTimePickerDialog() {

		TimePickerDialog timePickerDialog = null;
		if (isStartTime) {
			timePickerDialog = new TimePickerDialog(currentContext,
					timePickerListener, alarm.getAlarmTime().get(Calendar.HOUR_OF_DAY),
					alarm.getAlarmTime().get(Calendar.MINUTE),
					android.text.format.DateFormat
							.is24HourFormat(currentContext));
		} else {
			timePickerDialog = new TimePickerDialog(currentContext,
					timePickerListener, alarm.getScheduleStopTime().get(Calendar.HOUR_OF_DAY),
					alarm.getScheduleStopTime().get(Calendar.MINUTE),
					android.text.format.DateFormat
							.is24HourFormat(currentContext));
		}
		return timePickerDialog;
	}

	@SuppressLint("SimpleDateFormat")
	private void updateUi() {

		if (alarm != null) {
			scheduleName.setText(alarm.getAlarmName());

			// In 24-hour mode the alarm's own time strings are shown; otherwise Utils formats the
			// Calendar values.
			if (android.text.format.DateFormat
					.is24HourFormat(currentContext)) {
				txt_start_time.setText(alarm.getAlarmTimeString());
				txt_stop_time.setText(alarm.getScheduleStopTimeString());
			} else {
				txt_start_time.setText(Utils.getTimeStringOnDateFormat(currentContext, alarm.getAlarmTime()));
				txt_stop_time.setText(Utils.getTimeStringOnDateFormat(currentContext, alarm.getScheduleStopTime()));
			}

			// If repeat days are available set repeate as true
			if (alarm.getDays().length > 0) {
				// The check box is only enabled here, never checked; when there are no days, the
				// day buttons and flags keep whatever state they had.
				repeateCheckBox.setEnabled(true);
				modifyRepeatedDays();
			} else {
				repeateCheckBox.setEnabled(false);
			}
		}
	}

	@SuppressLint("NewApi")
	private void modifyRepeatedDays() {

		// A day's flag is false while the schedule holds the day, so that its next tap removes it.
		isMonday = isTuesday = isWednesday = isThursday = isFriday = isSaturday = isSunday = true;
		// Only buttons of days in the schedule are painted here; the unselected look is set by
		// onClick when a day is removed, so redrawing never clears a highlight.
		Alarm.Day[] days = alarm.getDays();
		for (Alarm.Day day : days) {
			switch (day) {
			case MONDAY:
				isMonday = false;
				// View.setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable; every case repeats this split.
				if (android.os.Build.VERSION.SDK_INT < 16) {
					monday.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circular_button_selected));
				} else {
					monday.setBackground(getResources().getDrawable(
							R.drawable.circular_button_selected));
				}
				break;
			case TUESDAY:
				isTuesday = false;
				if (android.os.Build.VERSION.SDK_INT < 16) {
					tuesday.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circular_button_selected));
				} else {
					tuesday.setBackground(getResources().getDrawable(
							R.drawable.circular_button_selected));
				}
				break;
			case WEDNESDAY:
				isWednesday = false;
				if (android.os.Build.VERSION.SDK_INT < 16) {
					wednesday.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circular_button_selected));
				} else {
					wednesday.setBackground(getResources().getDrawable(
							R.drawable.circular_button_selected));
				}
				break;
			case THURSDAY:
				isThursday = false;
				if (android.os.Build.VERSION.SDK_INT < 16) {
					thursday.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circular_button_selected));
				} else {
					thursday.setBackground(getResources().getDrawable(
							R.drawable.circular_button_selected));
				}
				break;
			case FRIDAY:
				isFriday = false;
				if (android.os.Build.VERSION.SDK_INT < 16) {
					friday.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circular_button_selected));
				} else {
					friday.setBackground(getResources().getDrawable(
							R.drawable.circular_button_selected));
				}
				break;
			case SATURDAY:
				isSaturday = false;
				if (android.os.Build.VERSION.SDK_INT < 16) {
					saturday.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circular_button_selected));
				} else {
					saturday.setBackground(getResources().getDrawable(
							R.drawable.circular_button_selected));
				}
				break;
			case SUNDAY:
				isSunday = false;
				if (android.os.Build.VERSION.SDK_INT < 16) {
					sunday.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circular_button_selected));
				} else {
					sunday.setBackground(getResources().getDrawable(
							R.drawable.circular_button_selected));
				}
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// Day taps change the alarm, Save stores it and Cancel just closes; every branch ends in
		// updateUi.
		switch (v.getId()) {
		case R.id.monday:
			// Example: with Monday stored, isMonday is false, so the button is drawn unselected
			// and removeDay is asked to drop Monday. If Monday is the only day, removeDay refuses;
			// updateUi's modifyRepeatedDays then still finds Monday, paints it selected again and
			// sets isMonday back to false.
			if (!isMonday) {
				monday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				removeDay(Alarm.Day.MONDAY);
			} else {
				alarm.addDay(Alarm.Day.MONDAY);
			}
			// When the alarm still has days, modifyRepeatedDays in updateUi overwrites this
			// toggle, so the alarm's day list, not the flag, decides the final state.
			isMonday = !isMonday;
			break;
		case R.id.tuesday:
			if (!isTuesday) {
				tuesday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				removeDay(Alarm.Day.TUESDAY);
			} else {
				alarm.addDay(Alarm.Day.TUESDAY);
			}
			isTuesday = !isTuesday;
			break;
		case R.id.Wednesday:
			if (!isWednesday) {
				wednesday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				removeDay(Alarm.Day.WEDNESDAY);
			} else {
				alarm.addDay(Alarm.Day.WEDNESDAY);
			}
			isWednesday = !isWednesday;
			break;
		case R.id.thursday:
			if (!isThursday) {
				thursday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				removeDay(Alarm.Day.THURSDAY);
			} else {
				alarm.addDay(Alarm.Day.THURSDAY);
			}
			isThursday = !isThursday;
			break;
		case R.id.friday:
			if (!isFriday) {
				friday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				removeDay(Alarm.Day.FRIDAY);
			} else {
				alarm.addDay(Alarm.Day.FRIDAY);
			}
			isFriday = !isFriday;
			break;
		case R.id.saturday:
			if (!isSaturday) {
				saturday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				removeDay(Alarm.Day.SATURDAY);
			} else {
				alarm.addDay(Alarm.Day.SATURDAY);
			}
			isSaturday = !isSaturday;
			break;
		case R.id.sunday:
			if (!isSunday) {
				sunday.setBackground(getResources().getDrawable(
						R.drawable.circular_button));
				removeDay(Alarm.Day.SUNDAY);
			} else {
				alarm.addDay(Alarm.Day.SUNDAY);
			}
			isSunday = !isSunday;
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSave:
			// Two checks run in order: the time pair must pass the alarm's own check, then it must
			// not overlap other schedules according to Utils. Each failure shows its own error and
			// keeps the screen open.
			if (alarm.isValidScheduleTime()) {
				if (!Utils.isOverlappingTiming(currentContext, alarm)) {
					Database.init(getApplicationContext());
					// An id below 1 marks a schedule not yet in Database, so it is created;
					// otherwise the stored row is updated.
					if (getAlarm().getId() < 1) {
						Database.create(getAlarm());
					} else {
						Database.update(getAlarm());
					}
					// The broadcast follows the write; then the toast with the time until the next
					// alarm is shown and the screen closes.
					callScheduleService();
					Utils.showCustomToast(getApplicationContext(), getLayoutInflater(), getAlarm()
							.getTimeUntilNextAlarmMessage());
					finish();
				} else {
					showErrorDialog(getResources().getString(R.string.err_schedule_overlap));
				}
			} else {
				showErrorDialog(getResources().getString(R.string.err_schedule_time));
			}
			break;
		default:
			break;
		}
		// Runs after every click, including after finish(), to redraw from the alarm.
		updateUi();
	}

	/**
	 * Shows a modal error whose single Ok only closes it; the alarm stays as edited.
	 */
	private void showErrorDialog(String errMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Error");
		dialog.setMessage(errMsg);

		dialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * Keeps at least one day. With days {MONDAY} the length is 1, so nothing is removed and a
	 * toast explains why.
	 */
	private void removeDay(Alarm.Day thisDay) {
		if (alarm.getDays().length > 1) {
			alarm.removeDay(thisDay);
		} else {
			Toast.makeText(currentContext,
					"Atleast one day should be selected.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Each pick writes an unpadded hour:minute string into the alarm; for example, 9 and 5 give
	 * "9:5". The branch comes from the flag set by the tap that opened the dialog.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			if (isStartTime) {
				startHour = selectedHour;
				startMinute = selectedMinute;
				alarm.setAlarmTime(startHour + ":" + startMinute);
			} else {
				// If neither flag is set, the picked time is dropped but the UI is still redrawn.
				if (isStopTime) {
					stopHour = selectedHour;
					stopMinute = selectedMinute;
					alarm.setScheduleStopTime(stopHour + ":" + stopMinute);
				}

			}
			updateUi();
		}
	};

	public Alarm getAlarm() {
		return alarm;
	}

	public void setAlarm(Alarm alarm) {
		this.alarm = alarm;
	}
	
	/**
	 * Sends broadcast to broadcast receiver
	 */
	protected void callScheduleService() {
		// The intent names AlarmServiceBroadcastReciever by class; it is sent after each create,
		// update or delete.
		Intent scheduleServiceIntent = new Intent(this,
				AlarmServiceBroadcastReciever.class);
		sendBroadcast(scheduleServiceIntent, null);
	}

}
