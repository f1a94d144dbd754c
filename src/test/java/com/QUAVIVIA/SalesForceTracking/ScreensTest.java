/*
 * Tests the app's start and its screens through the real activity that a fresh Phone launches
 * before each test. Screens are reached through the navigation list, and buttons are clicked
 * directly. Results are read through Robolectric shadows: the shown fragment, the next started
 * activity, toasts, broadcasts and drawable names, together with the services Phone lists as
 * running. Each test ends by destroying those services.
 */
package com.QUAVIVIA.SalesForceTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.QUAVIVIA.Phone;
import com.QUAVIVIA.Schedules.ScheduleListActivity;
import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.communication.SessionManager;
import com.QUAVIVIA.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and screens: launch, navigation, check in and out, the home indicators, Information,
 * Share IMEI, Settings and the app's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Phone phone;
	private UiMainActivity main;

	@Before
	public void launch() {
		phone = new Phone();
		main = phone.launch();
	}

	@After
	public void stop() {
		phone.stopServices();
	}

	/**
	 * Builds each row from the adapter and compares its text1 label with the title, then clicks
	 * the matching row. Idling the main looper afterwards lets the fragment change take effect. A
	 * title that is not in the list fails the test.
	 */
	private void open(String title) {
		ListView navigation = main.findViewById(R.id.navigationList);
		for (int position = 0; position < navigation.getCount(); position++) {
			TextView item = (TextView) navigation.getAdapter().getView(position, null, navigation).findViewById(android.R.id.text1);
			if (item.getText().toString().equals(title)) {
				navigation.performItemClick(null, position, position);
				shadowOf(main.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(title + " is not in the navigation list");
	}

	private Fragment shown() {
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	private static String latestMessage() {
		// Reads the text view inside the app's custom toast layout, because the message is shown
		// there.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customToastTextView)).getText().toString();
	}

	private String image(int id) {
		ImageView image = main.findViewById(id);
		// Maps the drawable's source resource id back to its entry name, for example
		// gps_disconnected.
		return main.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void launchStartsConfigurationArmsLogUploadAndOpensHome() {
		// Launch alone starts GetConfigurationService, arms a LogFileUploader alarm and opens home
		// with only check-in enabled. The phone's WiFi gives the connected image.
		assertTrue(phone.isRunning(GetConfigurationService.class));
		assertFalse(phone.alarmsFor(LogFileUploader.class).isEmpty());
		assertTrue(shown() instanceof UiMainActivityFragment);
		assertTrue(main.findViewById(R.id.checkin_button).isEnabled());
		assertFalse(main.findViewById(R.id.checkout_button).isEnabled());
		assertEquals("internet_connected", image(R.id.internetStatusImage));
	}

	@Test
	public void navigationOpensEachScreen() {
		open(Constants.SCHEDULES_MENU_STRING);
		assertTrue(shown() instanceof ScheduleListActivity);
		open(Constants.ABOUT_US_STRING);
		assertTrue(shown() instanceof InformationScreen);
		open(Constants.SHARE_IMEI_MENU_STRING);
		assertTrue(shown() instanceof UiConfigurationActivity);
		assertEquals(Phone.IMEI, ((TextView) main.findViewById(R.id.txtIMEI)).getText().toString());
		open(Constants.HOME_MENU_STRING);
		assertTrue(shown() instanceof UiMainActivityFragment);
		// Settings opens as its own activity rather than as a fragment in the container.
		open(Constants.SETTINGS_MENU_STRING);
		assertEquals(SettingsPreferencesScreen.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncConfigurationSendsTheRequestOrSaysThereIsNoNetwork() {
		open(Constants.SYNC_CONFIGURATION_SETTINGS);
		assertEquals(Constants.SEND_GET_CONFIGURATION_REQUEST_SENT, latestMessage());
		// Only broadcasts with an explicit component can match; `|=` keeps true once any of them
		// targets the scheduler.
		boolean sent = false;
		for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
			sent |= intent.getComponent() != null
					&& GetConfigurationScheduler.class.getName().equals(intent.getComponent().getClassName());
		}
		assertTrue(sent);

		// Offline, the same menu entry shows the no-connectivity message instead.
		phone.setNetwork(-1);
		open(Constants.SYNC_CONFIGURATION_SETTINGS);
		assertEquals(Constants.INTERNET_CONNECTIVITY_NOT_PRESENT_MESSAGE, latestMessage());
	}

	@Test
	public void checkInStartsTrackingAndCheckOutStopsIt() {
		DatabaseHandler database = new DatabaseHandler(phone.app);
		// Created here first, so that this thread and the app's do not both create the tables
		database.getWritableDatabase();
		// Check-in starts LocationService, stores tracking as on and the CHECK-IN action, swaps
		// the enabled buttons, and writes one check-in/out record within 10 s.
		main.findViewById(R.id.checkin_button).performClick();
		phone.runSystem();
		assertTrue(phone.isRunning(LocationService.class));
		assertTrue(Utils.loadTrackingStatusPreferences(phone.app));
		assertEquals("CHECK-IN", Utils.getSharedPreference(phone.app).getString("Action_Taken", null));
		assertFalse(main.findViewById(R.id.checkin_button).isEnabled());
		assertTrue(main.findViewById(R.id.checkout_button).isEnabled());
		assertTrue(phone.waitFor(() -> database.getRFFlashCount() == 1, 10));

		// Check-out reverses each of these. The two records and two events are stored in order,
		// check-in first.
		main.findViewById(R.id.checkout_button).performClick();
		phone.runSystem();
		assertFalse(phone.isRunning(LocationService.class));
		assertFalse(Utils.loadTrackingStatusPreferences(phone.app));
		assertTrue(main.findViewById(R.id.checkin_button).isEnabled());
		assertFalse(main.findViewById(R.id.checkout_button).isEnabled());
		assertTrue(phone.waitFor(() -> database.getRFFlashCount() == 2 && database.getEventCount() == 2, 10));
		assertEquals(UiMainActivity.CHECK_IN_FLASH_TYPE, database.getAllFlashEvents().get(0).getFlashType());
		assertEquals(UiMainActivity.CHECK_OUT_FLASH_TYPE, database.getAllFlashEvents().get(1).getFlashType());
	}

	@Test
	public void checkInIsRefusedWithMockLocationsOrAnUnregisteredImei() {
		// MODE_ALLOWED makes this app the mock location app, so check-in is refused. The mode then
		// returns to MODE_ERRORED, as the Phone constructor sets it.
		shadowOf((AppOpsManager) phone.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), phone.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		main.findViewById(R.id.checkin_button).performClick();
		assertEquals(Constants.DISABLE_MOCK_LOCATIONS_STRING, latestMessage());
		shadowOf((AppOpsManager) phone.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), phone.app.getPackageName(), AppOpsManager.MODE_ERRORED);

		Utils.getSharedPreference(phone.app).edit().putBoolean(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING, false).commit();
		main.findViewById(R.id.checkin_button).performClick();
		assertEquals(Constants.IMEI_NOT_REGISTERED_MESSEGE, latestMessage());
		// Runs anything the refused click might have posted before asserting that no tracking
		// started.
		phone.runSystem();
		assertFalse(phone.isRunning(LocationService.class));
		assertFalse(Utils.loadTrackingStatusPreferences(phone.app));
	}

	@Test
	public void homeIndicatorsFollowTheBroadcasts() {
		Intent network = new Intent(Constants.ACTION_NETWORK_CONNECTION_STATUS);
		network.putExtra(Constants.NETWORK_STATUS_DATA, Constants.NETWORK_CONNECTION_STATUS.DISCONNECTED);
		phone.app.sendBroadcast(network);
		phone.runSystem();
		assertEquals("internet_disconnected", image(R.id.internetStatusImage));

		// Pairs by index: below 30 gives 100 %, 30 up to below 60 gives 75 %, 60 up to below 100
		// gives 25 %, and 100 or more gives disconnected. For example, 29.9 shows full strength
		// while 30 already drops to 75 %.
		float[] accuracies = { 10, 29.9f, 30, 59.9f, 60, 99.9f, 100, 1000 };
		String[] images = { "gps_strength_100_percent", "gps_strength_100_percent", "gps_strength_75_percent",
				"gps_strength_75_percent", "gps_strength_25_percent", "gps_strength_25_percent", "gps_disconnected",
				"gps_disconnected" };
		for (int index = 0; index < accuracies.length; index++) {
			Intent accuracy = new Intent(Constants.ACTION_GPS_ACCURACY);
			accuracy.putExtra(Constants.GPS_ACCURACY_DATA, accuracies[index]);
			phone.app.sendBroadcast(accuracy);
			phone.runSystem();
			assertEquals("accuracy " + accuracies[index], images[index], image(R.id.gpsRangeImage));
		}
	}

	@Test
	public void informationShowsTheSupportLinkAndGotItAnimates() {
		open(Constants.ABOUT_US_STRING);
		TextView text = main.findViewById(R.id.textView1);
		// The text carries a mail link span, and pressing the button leaves an animation set on
		// it.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("mailto:support@sales-app.example", links[0].getURL());
		Button gotIt = main.findViewById(R.id.btnGotIt);
		gotIt.performClick();
		assertNotNull(gotIt.getAnimation());
	}

	@Test
	public void shareImeiMailsTheDetailsAndRefusesABadMobileNumber() {
		open(Constants.SHARE_IMEI_MENU_STRING);
		EditText mobile = main.findViewById(R.id.txtMobile);
		EditText userName = main.findViewById(R.id.txtUserName);
		userName.setText("Asha");
		// Letters, 5 digits and 14 digits are each refused with the error message, and no activity
		// starts.
		String[] refused = { "abcdefg", "12345", "12345678901234" };
		for (String number : refused) {
			mobile.setText(number);
			main.findViewById(R.id.btnSubmit).performClick();
			assertEquals(number, main.getString(R.string.valid_mobile_number_error_message), latestMessage());
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		// A 10-digit number opens a chooser wrapping an ACTION_SENDTO mail whose body lists the
		// user name, the IMEI and the mobile number.
		mobile.setText("9876543210");
		main.findViewById(R.id.btnSubmit).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("User name: Asha\nIMEI number: " + Phone.IMEI + "\nMobile number: 9876543210",
				email.getStringExtra(Intent.EXTRA_TEXT));

		// Cancel empties both fields.
		main.findViewById(R.id.btnCancel).performClick();
		assertEquals("", mobile.getText().toString());
		assertEquals("", userName.getText().toString());
	}

	@Test
	public void settingsKeepTheirValuesInDefaultPreferences() {
		// Built directly rather than through navigation, because navigation only records the
		// started intent.
		SettingsPreferencesScreen settings = Robolectric.buildActivity(SettingsPreferencesScreen.class).setup().get();
		String[] keys = { Constants.AUTO_UPLOAD_DEFAULT_PREFERENCE_STRING,
				Constants.GPS_RECORDING_DEFAULT_VALUE_PREFERENCE_STRING,
				Constants.GPS_UPLOADING_DEFAULT_VALUE_PREFERENCE_STRING, Constants.AUTO_UPLOAD_INTERVAL_PREFERENCE_STRING };
		for (String key : keys) {
			assertNotNull(key, ((PreferenceActivity) settings).findPreference(key));
		}
		android.preference.ListPreference autoUpload = (android.preference.ListPreference) settings
				.findPreference(Constants.AUTO_UPLOAD_DEFAULT_PREFERENCE_STRING);
		assertEquals("Mobile data", autoUpload.getEntries()[Constants.AUTO_UPLOAD_MOBILE_DATA]);
		// The list stores the chosen index as a string, so the WiFi choice is read back as "1".
		autoUpload.setValue(String.valueOf(Constants.AUTO_UPLOAD_WIFI));
		assertEquals("1", Utils.getSharedPreference(phone.app).getString(Constants.AUTO_UPLOAD_DEFAULT_PREFERENCE_STRING, null));
	}

	@Test
	public void theMainScreenTurnsTheMessagesOn() {
		// With messages switched off, showCustomToast shows nothing. Creating another
		// UiMainActivity switches them back on.
		SessionManager.getInstance().setShowToastMessages(false);
		int shown = ShadowToast.shownToastCount();
		Utils.showCustomToast(phone.app, main.getLayoutInflater(), "Hidden");
		assertEquals(shown, ShadowToast.shownToastCount());
		Robolectric.buildActivity(UiMainActivity.class).setup();
		Utils.showCustomToast(phone.app, main.getLayoutInflater(), "Hello");
		assertEquals("Hello", latestMessage());
	}
}
