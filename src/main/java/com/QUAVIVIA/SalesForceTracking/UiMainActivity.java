/*
 * Shows a navigation list whose entries either swap a fragment into the container or open another
 * screen, and answers the home fragment's check-in and check-out callbacks. A click is routed by
 * the item's title, so every title in navigationItems needs a matching branch in
 * onNavigationItemClick. Check-in is refused while mock locations are on or the device is marked
 * unregistered; otherwise it turns tracking on and stores a check-in record. Check-out always
 * turns tracking off, stores a check-out record and asks GPSDataManager to send the check-out
 * data. Records are written in the background by InsertData.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.QUAVIVIA.Schedules.ScheduleListActivity;
import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.communication.GPSDataManager;
import com.QUAVIVIA.communication.InsertData;
import com.QUAVIVIA.communication.SessionManager;
import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.vo.NavigationItemVO;
import com.QUAVIVIA.vo.RFCardVO;

import java.util.Date;

/**
 * Hosts the screens behind a navigation list, and checks in and out for the home screen.
 */
public class UiMainActivity extends Activity implements UiMainActivityFragment.MainFragmentListener {

	/**
	 * Flash types of the check-in/out records.
	 */
	public static final int CHECK_IN_FLASH_TYPE = 1;
	public static final int CHECK_OUT_FLASH_TYPE = 2;

	/**
	 * The array order is the row order on screen, and the click listener indexes this same array
	 * by position, so adapter and listener must keep sharing it.
	 */
	private final NavigationItemVO[] navigationItems = {
			new NavigationItemVO(Constants.HOME_MENU_STRING, Constants.HOME_SUB_MENU_STRING, 0),
			new NavigationItemVO(Constants.SCHEDULES_MENU_STRING, Constants.SCHEDULES_SUB_MENU_STRING, 0),
			new NavigationItemVO(Constants.SETTINGS_MENU_STRING, Constants.SETTINGS_SUB_MENU_STRING, 0),
			new NavigationItemVO(Constants.ABOUT_US_STRING, Constants.ABOUT_US_SUB_STRING, 0),
			new NavigationItemVO(Constants.SHARE_IMEI_MENU_STRING, Constants.SHARE_IMEI_SUB_MENU_STRING, 0),
			new NavigationItemVO(Constants.SYNC_CONFIGURATION_SETTINGS,
					Constants.SYNC_CONFIGURATION_SETTINGS_SUB_MENU, 0) };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SessionManager.getInstance().setShowToastMessages(true);

		ListView navigationList = (ListView) findViewById(R.id.navigationList);
		// ArrayAdapter would put only toString() into text1; the override writes the title into
		// text1 and the subtitle into text2 of the two-line row.
		navigationList.setAdapter(new ArrayAdapter<NavigationItemVO>(this,
				android.R.layout.simple_list_item_2, android.R.id.text1, navigationItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
				((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).subTitle);
				return view;
			}
		});
		navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes navigationItems directly, and dispatch then goes by the
				// item's title rather than its position.
				onNavigationItemClick(navigationItems[position].title);
			}
		});
		// After recreation the FragmentManager restores the fragment that was shown, so adding a
		// home fragment here would replace what the user had open.
		if (savedInstanceState == null) {
			showFragment(new UiMainActivityFragment());
		}
	}

	private void onNavigationItemClick(String title) {
		// Titles are compared with equals against the same constants used to build the list; a
		// title that matches no branch does nothing.
		if (Constants.HOME_MENU_STRING.equals(title)) {
			showFragment(new UiMainActivityFragment());
		} else if (Constants.SCHEDULES_MENU_STRING.equals(title)) {
			showFragment(new ScheduleListActivity());
		} else if (Constants.SETTINGS_MENU_STRING.equals(title)) {
			// Settings opens as its own activity rather than in the container, so the current
			// fragment stays in place beneath it.
			startActivity(new Intent(this, SettingsPreferencesScreen.class));
		} else if (Constants.ABOUT_US_STRING.equals(title)) {
			showFragment(new InformationScreen());
		} else if (Constants.SHARE_IMEI_MENU_STRING.equals(title)) {
			Bundle arguments = new Bundle();
			// The fragment reads the device IMEI from its arguments under the key "IMEINumber".
			arguments.putString("IMEINumber", Utils.getIMEINumberFromDevice(this));
			Fragment fragment = new UiConfigurationActivity();
			fragment.setArguments(arguments);
			showFragment(fragment);
		} else if (Constants.SYNC_CONFIGURATION_SETTINGS.equals(title)) {
			// Only the DISCONNECTED status blocks the request; any other connectivity status sends
			// the broadcast and reports that it went out.
			if (Utils.getConnectivityStatus(this) == Constants.NETWORK_CONNECTION_STATUS.DISCONNECTED) {
				showMessage(Constants.INTERNET_CONNECTIVITY_NOT_PRESENT_MESSAGE);
			} else {
				sendBroadcast(new Intent(this, GetConfigurationScheduler.class));
				showMessage(Constants.SEND_GET_CONFIGURATION_REQUEST_SENT);
			}
		}
	}

	private void showFragment(Fragment fragment) {
		// Replace removes whatever fragment is in the container, and the transaction is not added
		// to the back stack, so Back does not return to the previous fragment.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	private void showMessage(String message) {
		Utils.showCustomToast(getApplicationContext(), getLayoutInflater(), message);
	}

	@Override
	public void checkInClick(boolean trackingStatus) {
		if (Utils.checkIfMockLocationIsEnabled(this)) {
			showMessage(Constants.DISABLE_MOCK_LOCATIONS_STRING);
		} else if (!Utils.getSharedPreference(this).getBoolean(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING, true)) {
			showMessage(Constants.IMEI_NOT_REGISTERED_MESSEGE);
		} else {
			// Tracking is switched on before the record is queued; the record's flash type 1 marks
			// it as a check-in.
			Utils.setTrackingStatus(this, true);
			storeCheckInOutTime(CHECK_IN_FLASH_TYPE);
		}
	}

	@Override
	public void checkOutClick(boolean trackingStatus) {
		// Unlike check-in, check-out applies no mock-location or registration check.
		Utils.setTrackingStatus(this, false);
		storeCheckInOutTime(CHECK_OUT_FLASH_TYPE);
		GPSDataManager.getInstance(this, null).sendCheckOutData();
	}

	private void storeCheckInOutTime(int flashType) {
		RFCardVO rfCardVO = new RFCardVO();
		// The device IMEI is stored as the record's serial number, and the flash time is the
		// moment of the click.
		rfCardVO.setRFSerialNumber(Utils.getIMEINumberFromDevice(this));
		rfCardVO.setFlashTime(new Date());
		rfCardVO.setFlashType(flashType);
		// The arguments are positional: no location, this record, no event, then the context that
		// InsertData needs to open the database.
		new InsertData().execute(null, rfCardVO, null, this);
	}
}
