/*
 * Turns a list of alarms into rows of alarm_list_item, one row per alarm, by position. Each bound
 * row shows the name, the start-to-stop time and the repeat days. The row's switch and check box
 * both mirror the active flag, carry the row position as a tag and send clicks to the list
 * fragment, which uses that tag to find the alarm. setAlarms swaps the whole list, and the caller
 * then has to call notifyDataSetChanged.
 */
package com.QUAVIVIA.Schedules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.QUAVIVIA.SalesForceTracking.R;
import com.QUAVIVIA.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 before the first setAlarms.
	 */
	private List<Alarm> alarms = new ArrayList<Alarm>();
	private Context context;
	private SwitchEnableListener switchEnableListener;
	private ScheduleListActivity scheduleListFragment;

	public ScheduleListAdapter(Context context,
			SwitchEnableListener switchEnableListener, ScheduleListActivity scheduleListFragment) {
		
		this.context = context;
		this.switchEnableListener = switchEnableListener;
		this.scheduleListFragment = scheduleListFragment;
	}

	@Override
	public int getCount() {

		return alarms.size();
	}

	@Override
	public Object getItem(int position) {

		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they change whenever the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are rebound in full, tags included, so an old position never lingers on a
		// reused row.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alarm_list_item, null);

		Alarm alarm = (Alarm) getItem(position);

		if (alarm != null) {
			Switch activeSwitch = (Switch) convertView
					.findViewById(R.id.scheduleActiveSwitch);
			activeSwitch.setChecked(alarm.getAlarmActive());
			activeSwitch.setTag(position);
			activeSwitch.setOnClickListener(scheduleListFragment);
			
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_alarm_active);
			checkBox.setChecked(alarm.getAlarmActive());
			checkBox.setTag(position);
			checkBox.setOnClickListener(scheduleListFragment);

			TextView scheduleNameView = (TextView) convertView
					.findViewById(R.id.txt_schedule_name);
			scheduleNameView.setText(alarm.getAlarmName());

			TextView scheduleTimeView = (TextView) convertView
					.findViewById(R.id.txt_time);
			// Start and stop are each formatted by Utils and joined with " to ".
			scheduleTimeView.setText(Utils.getTimeStringOnDateFormat(context, alarm.getAlarmTime())
					+ " to "
					+ Utils.getTimeStringOnDateFormat(context, alarm.getScheduleStopTime()));

			TextView scheduleDaysView = (TextView) convertView
					.findViewById(R.id.txt_repeat_days);
			scheduleDaysView.setText(alarm.getRepeatDaysString());
		}

		return convertView;
	}

	public List<Alarm> getAlarms() {

		return alarms;
	}

	/**
	 * Replaces the list reference; nothing redraws until notifyDataSetChanged is called.
	 */
	public void setAlarms(List<Alarm> alarms) {

		this.alarms = alarms;
	}

	public interface SwitchEnableListener {
		void onSwitchChangeListner(int position, boolean isEnable);
	}
}
