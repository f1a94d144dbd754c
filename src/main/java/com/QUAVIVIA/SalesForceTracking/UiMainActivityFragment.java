/*
 * Shows check-in and check-out buttons with icons for internet connectivity and GPS accuracy, and
 * passes button presses to the host activity. When the activity is created, the fragment reads the
 * last action and a tracking flag from default shared preferences and enables one of the two
 * buttons. It shows the current connectivity and registers a receiver for three app broadcast
 * actions. The receiver then updates the network icon, the button states and the GPS icon as
 * broadcasts arrive. The host activity must implement MainFragmentListener, and each click passes
 * the stored trackingStatus to it.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.constants.Constants.NETWORK_CONNECTION_STATUS;

import org.apache.log4j.Logger;

public class UiMainActivityFragment extends Fragment {

	/**
	 * Assigned only after Utils.configureLogger has run in the static block, so this logger uses
	 * that configuration.
	 */
	private static final Logger mLogger;
	Button checkIn;
	Button checkOut;
	private ImageView internetStatusImage;
	private ImageView gpsRangeImage;
	/**
	 * Loaded from the "trackingkey" preference (false when absent) and passed unchanged to both
	 * click callbacks.
	 */
	boolean trackingStatus;
	/**
	 * Set in onAttach; it stays null if the cast fails, because that exception is only logged.
	 */
	private MainFragmentListener fragmentListener;

	static {
		Utils.configureLogger();
		mLogger = Logger.getLogger(UiMainActivityFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		View view = getView();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());

		// The receiver listens for the three actions built by makeBroadcastIntentFilter and is
		// unregistered in onDestroy.
		getActivity().registerReceiver(broadcastReceiver,
				makeBroadcastIntentFilter());

		registerUIElements(view);
		registerOnClickListeners();
		// Defaults to "CHECK-OUT", so on first use the check-in button is the enabled one.
		String buttonClicked = loadPreferences("Action_Taken",
				"CHECK-OUT");
		trackingStatus = loadTrackingStatusPreferences();
		// After a check-in only check-out is active; in every other case only check-in is active.
		if (buttonClicked.equals("CHECK-IN")) {
			enableDisableButton(false, Color.GRAY, true, Color.BLACK);
		} else {
			enableDisableButton(true, Color.BLACK, false, Color.GRAY);
		}
		// Reads connectivity now so the icon is correct before any network broadcast arrives.
		setInitialConnectionStatus();
		getActivity().getActionBar().setTitle("Sales Force Tracking");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface raises ClassCastException, which the
			// catch below absorbs.
			fragmentListener = (MainFragmentListener) activity;
		} catch (Exception ex) {
			mLogger.error("interface not implemented by activity");
		}
	}

	/**
	 * This method registers class level UI elements to corresponding UI
	 * elements from inflated view
	 */
	public void registerUIElements(View view) {
		checkIn = (Button) view.findViewById(R.id.checkin_button);
		checkOut = (Button) view.findViewById(R.id.checkout_button);
		internetStatusImage = (ImageView) view
				.findViewById(R.id.internetStatusImage);
		gpsRangeImage = (ImageView) view.findViewById(R.id.gpsRangeImage);
	}

	/**
	 * This method registers onClick listeners to UI elements.
	 */
	public void registerOnClickListeners() {

		checkIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentListener.checkInClick(trackingStatus);
			}
		});

		checkOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentListener.checkOutClick(trackingStatus);
			}

		});

	}

	public interface MainFragmentListener {

		public void checkInClick(boolean trackingStatus);

		public void checkOutClick(boolean trackingStatus);

	}

	/**
	 * this method shows the given connectivity status
	 */
	private void setConnectionStatus(
			NETWORK_CONNECTION_STATUS networkconnectionStatus) {
		// WIFI and MOBILE are connected state
		if (networkconnectionStatus == NETWORK_CONNECTION_STATUS.MOBILE_DATA
				|| networkconnectionStatus == NETWORK_CONNECTION_STATUS.WIFI) {
			internetStatusImage.setImageDrawable(getResources().getDrawable(
					R.drawable.internet_connected));
		} else {
			// Any other status, including null, shows the disconnected icon, because both equality
			// checks fail.
			internetStatusImage.setImageDrawable(getResources().getDrawable(
					R.drawable.internet_disconnected));
		}
	}

	/**
	 * Each action is tested separately, so one intent runs exactly one of the three branches
	 * below.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			/*
			 * extract the information from the broadcast intent and update
			 * the UI accordingly
			 */
			String action;
			if (intent != null) {
				action = intent.getAction();

				if ("com.QUAVIVIA.ACTION_NETWORK_CONNECTION_STATUS"
						.equals(action)) {
					Bundle b = intent.getExtras();
					// A missing "NETWORK_STATUS_DATA" key yields null, which setConnectionStatus
					// shows as disconnected.
					NETWORK_CONNECTION_STATUS networkStatus = (NETWORK_CONNECTION_STATUS) b
							.get("NETWORK_STATUS_DATA");
					setConnectionStatus(networkStatus);
				}
				if ("com.QUAVIVIA.ACTION_BUTTON_STATUS".equals(action)) {
					// Missing flags default to false, which disables both buttons and takes the
					// else branch of enableDisableButton.
					boolean checkInflag = intent.getBooleanExtra(
							"CHECK_IN_BOOLEAN_VALUE", false);
					// Missing colour extras default to black.
					int checkInColorCode = intent.getIntExtra(
							"CHECK_IN_COLOR_CODE", Color.BLACK);
					int checkOutColorCode = intent.getIntExtra(
							"CHECK_OUT_COLOR_CODE", Color.BLACK);
					boolean checkOutFlag = intent.getBooleanExtra(
							"CHECK_OUT_BOOLEAN_VALUE", false);
					enableDisableButton(checkInflag, checkInColorCode,
							checkOutFlag, checkOutColorCode);
				}
				if ("com.QUAVIVIA.ACTION_GPS_ACCURACY".equals(action)) {
					// The default of 125 falls in the 100-and-above band, so a missing extra shows
					// the GPS-disconnected icon.
					float accuracyDistance = intent.getFloatExtra(
							"GPS_ACCURACY_DATA", 125);
					setGPSAccuracy(accuracyDistance);
				}
			}

		}
	};

	private IntentFilter makeBroadcastIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.QUAVIVIA.ACTION_NETWORK_CONNECTION_STATUS");
		intentFilter.addAction("com.QUAVIVIA.ACTION_BUTTON_STATUS");
		intentFilter.addAction("com.QUAVIVIA.ACTION_GPS_ACCURACY");
		return intentFilter;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Only checkInButton picks the backgrounds: when it is true, check-in gets the active drawable
	 * and check-out the disabled one, whatever checkOutButton is. For example, (false, GRAY, true,
	 * BLACK) greys out and disables check-in, and enables check-out in black with the active
	 * background.
	 */
	public void enableDisableButton(Boolean checkInButton, int checkInColor,
			Boolean checkOutButton, int checkOutColor) {

		checkIn.setEnabled(checkInButton);
		checkIn.setTextColor(checkInColor);
		checkOut.setTextColor(checkOutColor);
		checkOut.setEnabled(checkOutButton);

		if (checkInButton) {
			checkOut.setBackground(getResources().getDrawable(
					R.drawable.button_disabled));
			checkIn.setBackground(getResources().getDrawable(
					R.drawable.button));
		} else {
			checkIn.setBackground(getResources().getDrawable(
					R.drawable.button_disabled));
			checkOut.setBackground(getResources().getDrawable(
					R.drawable.button));
		}
	}

	private SharedPreferences sharedPreferences;

	/**
	 * Fetches the default preferences again on each call, stores them in the field, and returns
	 * data when the key is absent.
	 */
	private String loadPreferences(String key, String data) {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		return sharedPreferences.getString(key, data);
	}

	private void setGPSAccuracy(float accuracy) {

		// The bands are below 30 (full), 30 to below 60 (75%), 60 to below 100 (25%), and
		// everything else, including NaN, which fails every comparison (disconnected). For
		// example, 45.5 shows the 75% icon.
		if (accuracy < 30.00) {
			gpsRangeImage.setImageDrawable(getResources().getDrawable(
					R.drawable.gps_strength_100_percent));
		} else if (accuracy >= 30.00 && accuracy < 60.00) {
			gpsRangeImage.setImageDrawable(getResources().getDrawable(
					R.drawable.gps_strength_75_percent));
		} else if (accuracy >= 60.00 && accuracy < 100.00) {
			gpsRangeImage.setImageDrawable(getResources().getDrawable(
					R.drawable.gps_strength_25_percent));
		} else {
			gpsRangeImage.setImageDrawable(getResources().getDrawable(
					R.drawable.gps_disconnected));
		}
	}
	
	private void setInitialConnectionStatus(){
		NETWORK_CONNECTION_STATUS status = Utils.getConnectivityStatus(getActivity().getApplicationContext());
		setConnectionStatus(status);
	}
	
	private Boolean loadTrackingStatusPreferences() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		// Returns false when the key has never been saved.
		return sharedPreferences.getBoolean("trackingkey",
				false);
	}

}
