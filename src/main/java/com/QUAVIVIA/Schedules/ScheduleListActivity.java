/*
 * Lists all stored schedules and lets the user add one, open one, or switch one on and off. As a
 * Fragment, it binds its views in onActivityCreated, sends a broadcast to
 * AlarmServiceBroadcastReciever, and installs a ScheduleListAdapter that routes each row's switch
 * and check box clicks back to onClick. onResume reloads the list from Database, so edits made in
 * AlarmActivity appear on return. onPause deactivates Database, which is why every load calls
 * Database.init again. Each toggle updates the alarm, stores it, broadcasts and reloads the list.
 */
package com.QUAVIVIA.Schedules;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.QUAVIVIA.SalesForceTracking.R;
import com.QUAVIVIA.Utils.Utils;

import java.util.List;

public class ScheduleListActivity extends Fragment implements View.OnClickListener {

	private ListView scheduleList;
	private ScheduleListAdapter scheduleListAdapter;
	private TextView emptyTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this the fragment's onCreateOptionsMenu is not called and the add item does not
		// appear.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.activity_schedule, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Set view elements
		scheduleList = (ListView) getView().findViewById(R.id.schedulesList);
		emptyTextView = (TextView) getView().findViewById(R.id.emptySchedules);

		// A broadcast goes out each time the list is created, before any alarm is loaded.
		callScheduleService();
		scheduleListAdapter = new ScheduleListAdapter(getActivity()
				.getApplicationContext(), switchEnableListener, this);
		scheduleList.setAdapter(scheduleListAdapter);
		getActivity().getActionBar().setTitle("Schedules");

		// The listeners need scheduleList bound and the adapter set, so this runs after both.
		registerUiElements();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.schedule_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = false;

		// No extra is passed, so AlarmActivity starts on a new Alarm.
		if (item.getItemId() == R.id.action_add_schedule) {
			Intent newAlarmIntent = new Intent(getActivity()
					.getApplicationContext(), AlarmActivity.class);
			startActivity(newAlarmIntent);

			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	@Override
	public void onPause() {

		super.onPause();
		// Paired with the Database.init in updateAlarmList, which onResume calls.
		Database.deactivate();
	}

	@Override
	public void onResume() {

		super.onResume();
		updateAlarmList();
	}

	/**
	 * Reloads every alarm and swaps the adapter's list; the redraw and the empty message are
	 * posted to the UI thread. With zero alarms the list is empty and emptySchedules is shown.
	 */
	public void updateAlarmList() {

		Database.init(getActivity().getApplicationContext());
		final List<Alarm> alarms = Database.getAll();
		scheduleListAdapter.setAlarms(alarms);

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				scheduleListAdapter.notifyDataSetChanged();

				if (alarms.size() > 0)
					emptyTextView.setVisibility(View.INVISIBLE);
				else {
					emptyTextView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void registerUiElements() {

		scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// The row's alarm travels as the serializable extra "alarm", so AlarmActivity
				// edits that stored schedule rather than a new one.
				Alarm alarm = (Alarm) scheduleListAdapter.getItem(position);
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), AlarmActivity.class);
				intent.putExtra("alarm", alarm);
				startActivity(intent);

			}
		});
	}

	/**
	 * Marks the alarm at a list position active or inactive, stores it and broadcasts; the
	 * time-until-next-alarm toast shows only when enabling.
	 */
	private ScheduleListAdapter.SwitchEnableListener switchEnableListener = new ScheduleListAdapter.SwitchEnableListener() {

		@Override
		public void onSwitchChangeListner(int position, boolean isEnable) {
			Alarm alarm = (Alarm) scheduleListAdapter.getItem(position);
			alarm.setAlarmActive(isEnable);
			Database.update(alarm);
			callScheduleService();
			if (isEnable) {
				Utils.showCustomToast(getActivity().getApplicationContext(),
						getActivity().getLayoutInflater(),
						alarm.getTimeUntilNextAlarmMessage());
			}
		}
	};

	/**
	 * Sends broadcast to broadcast receiver
	 */
	protected void callScheduleService() {
		Intent scheduleServiceIntent = new Intent(getActivity()
				.getApplicationContext(), AlarmServiceBroadcastReciever.class);
		getActivity().sendBroadcast(scheduleServiceIntent, null);
	}
	
	@Override
	public void onClick(View v) {
		
		// This method is specifically used to update database on Alarm state change.
		if (v.getId() == R.id.scheduleActiveSwitch) {
			Switch activeSwitch = (Switch)v;
			Alarm alarm = (Alarm) scheduleListAdapter.getItem((Integer)activeSwitch.getTag());
			alarm.setAlarmActive(activeSwitch.isChecked());
			Database.update(alarm);
			callScheduleService();
			if (activeSwitch.isChecked()) {
				Utils.showCustomToast(getActivity().getApplicationContext(),
						getActivity().getLayoutInflater(),
						alarm.getTimeUntilNextAlarmMessage());
			}
		}
		// The same steps apply to the row's check box; a view matches at most one of the two ids.
		if (v.getId() == R.id.checkBox_alarm_active) {
			CheckBox checkBox = (CheckBox)v;
			Alarm alarm = (Alarm) scheduleListAdapter.getItem((Integer)checkBox.getTag());
			alarm.setAlarmActive(checkBox.isChecked());
			Database.update(alarm);
			callScheduleService();
			if (checkBox.isChecked()) {
				Utils.showCustomToast(getActivity().getApplicationContext(),
						getActivity().getLayoutInflater(),
						alarm.getTimeUntilNextAlarmMessage());
			}
		}
		// Both the switch and the check box of the row show the stored state.
		updateAlarmList();
	}
}
