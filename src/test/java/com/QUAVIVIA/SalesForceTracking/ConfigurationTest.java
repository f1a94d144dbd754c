/*
 * Tests the configuration download, the log and GPS file upload, and the network receiver, using a
 * real HttpServerStub and a fresh Phone for each test. Requests are triggered the way the system
 * would trigger them: by starting GetConfigurationService, or by explicit broadcasts to
 * GetConfigurationScheduler and LogFileUploader. Results are read from the app's shared
 * preferences, the alarms armed in AlarmManager, the server's per-IMEI upload folder and the
 * recorded broadcasts. Two helpers skip HTTP entirely: parse feeds JSON straight to the parser,
 * and answer broadcasts a ready-made response. Because the phone's clock and storage are real,
 * file names are built from today's date in the default time zone.
 */
package com.QUAVIVIA.SalesForceTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.QUAVIVIA.Phone;
import com.QUAVIVIA.Utils.AutoUploadManager;
import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.communication.HTTP.HTTPResponseParser;
import com.QUAVIVIA.communication.HTTP.HTTPUtils;
import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.constants.HTTPCommunicationConstants;
import com.QUAVIVIA.vo.ConfigurationParametersVO;
import com.QUAVIVIA.vo.HTTPResponseVO;
import com.QUAVIVIA.vo.LogFileUploadStatusVO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.HttpServerStub;

/**
 * Configuration and log upload over HTTP, and the network receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	private Phone phone;
	private HttpServerStub server;
	/**
	 * Captured when JUnit creates the instance for each test, so tearDown can undo the zone change
	 * made by the noon test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// The server is up before the phone exists, so the app's first request can reach it.
		server = Phone.startHttpServer();
		phone = new Phone();
	}

	@After
	public void tearDown() {
		server.close();
		// Destroys the services the phone still lists as running, so none of them keeps working
		// after the test.
		phone.stopServices();
		TimeZone.setDefault(zone);
	}

	private SharedPreferences preferences() {
		// The same preferences object the app itself reads and writes, so values put here are the
		// ones the app sees.
		return Utils.getSharedPreference(phone.app);
	}

	private void startConfigurationService() {
		// Phone.serviceCall only posts the service's onCreate and onStartCommand; runSystem runs
		// them.
		phone.app.startService(new Intent(phone.app, GetConfigurationService.class));
		phone.runSystem();
	}

	/**
	 * Hours of the armed configuration alarms, the daily one (99) included.
	 */
	private Set<Integer> configurationAlarms() {
		// A TreeSet, so comparing with the expected sets ignores order and any duplicate alarms.
		// The request code of each alarm's PendingIntent is the configured hour, or 99 for the
		// daily alarm.
		Set<Integer> requestCodes = new TreeSet<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : phone.alarmsFor(GetConfigurationScheduler.class)) {
			requestCodes.add(shadowOf(alarm.operation).getRequestCode());
		}
		return requestCodes;
	}

	@Test
	public void configurationIsStoredAndStartsTheServices() {
		// Tracking is marked as on beforehand, and with it set the test expects LocationService to
		// be running once the configuration is stored.
		preferences().edit().putBoolean(Constants.TRACKING_STATUS_PREFERENCE_STRING, true).commit();
		startConfigurationService();
		assertTrue(phone.waitFor(() -> phone.isRunning(AutoUploadManager.class), 20));
		// Expected values of the configuration that the stub answers for the registered IMEI:
		// recording 5, uploading 15, auto upload 3, log upload enabled 1.
		assertEquals(5, preferences().getInt(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING, 0));
		assertEquals(15, preferences().getInt(Constants.GPS_UPLOADING_VALUE_PREFERENCE_STRING, 0));
		assertEquals(3, preferences().getInt(Constants.AUTO_UPLOAD_PREFERENCE_STRING, 0));
		assertEquals(1, preferences().getInt(Constants.IS_LOG_UPLOAD_ENABLED_PREFERENCE_STRING, 0));
		assertTrue(preferences().getBoolean(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING, false));
		assertEquals(new HashSet<>(Arrays.asList("8", "14")),
				preferences().getStringSet(Constants.CONFIGURATION_SCHEDULER_INTERVALS_PREFERENCE_STRING, null));
		// One alarm per configured hour, 8 and 14, plus the daily alarm, whose request code is
		// GET_CONFIGURABLE_REQUEST_INTENT_ID.
		assertEquals(new TreeSet<>(Arrays.asList(8, 14, GetConfigurationScheduler.GET_CONFIGURABLE_REQUEST_INTENT_ID)),
				configurationAlarms());
		assertTrue(phone.isRunning(LocationService.class));

		// The alarms send the request again
		preferences().edit().putInt(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING, 77).commit();
		// The recording value was overwritten with 77 just before, so seeing 5 again shows that a
		// new response was fetched and stored, not just an old value left in place.
		phone.app.sendBroadcast(new Intent(phone.app, GetConfigurationScheduler.class));
		assertTrue(phone.waitFor(() -> preferences().getInt(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING, 0) == 5, 20));
		assertTrue(phone.isRunning(AutoUploadManager.class));
	}

	@Test
	public void anUnregisteredImeiIsToldAndStartsNothing() {
		// Replaces the phone from setUp with one whose device id is not registered. The
		// constructor makes it the current phone that serviceCall uses, while the app stays the
		// same.
		phone = new Phone("111111111111111");
		startConfigurationService();
		// Waits for the key to be written at all, since reading it with a default of true then
		// tells an explicit false apart from a missing key.
		assertTrue(phone.waitFor(() -> preferences().contains(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING), 20));
		assertFalse(preferences().getBoolean(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING, true));
		assertEquals(Constants.IMEI_NOT_REGISTERED_MESSEGE, ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isRunning(AutoUploadManager.class));
		// No configuration value is stored for an unregistered IMEI.
		assertFalse(preferences().contains(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING));

		// A phone without a device id is not registered either
		preferences().edit().remove(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING).commit();
		// The flag was removed first, so the wait below needs a new write caused by this null
		// device id.
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		phone.app.sendBroadcast(new Intent(phone.app, GetConfigurationScheduler.class));
		assertTrue(phone.waitFor(() -> preferences().contains(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING), 20));
		assertFalse(preferences().getBoolean(Constants.ISIMEI_REGISTERED_PREFERENCE_STRING, true));
	}

	/**
	 * Fills a response in place from the JSON bytes. In these tests, request id 101 yields
	 * ConfigurationParametersVO data and 102 yields LogFileUploadStatusVO data. The log file type
	 * is set beforehand because the parser carries it into the upload status.
	 */
	private static HTTPResponseVO parse(int requestId, String json) throws Exception {
		HTTPResponseVO response = new HTTPResponseVO();
		response.requestID = requestId;
		response.logFileType = Constants.LOG_FILE_TYPE.GPS;
		new HTTPResponseParser().parseHTTPResponse(response, new ByteArrayInputStream(json.getBytes()));
		return response;
	}

	@Test
	public void theParserReadsEachStatus() throws Exception {
		// "soon" is not a number and the auto-upload key is absent, so both become
		// JSON_PARSING_ERROR_VALUE. The download hours "9,17" are kept as the raw string.
		ConfigurationParametersVO parameters = (ConfigurationParametersVO) parse(101,
				"{\"Status\":0,\"Data\":{\"GPS_RECORDING_INTERVAL\":\"10\",\"GPS_UPLOADING_INTERVAL\":\"soon\","
						+ "\"CONFIG_DOWNLOAD_INTERVAL\":\"9,17\"}}").data;
		assertEquals(10, parameters.GPSRecordingInterval);
		assertEquals(Constants.JSON_PARSING_ERROR_VALUE, parameters.GPSUploadingInterval);
		assertEquals(Constants.JSON_PARSING_ERROR_VALUE, parameters.autoUploadValue);
		assertEquals("9,17", parameters.configurationDownloadInterval);

		// Status 2 becomes UNREGISTERED_IMEI_NUMBER with the app's own message instead of the
		// server's, and no data is read.
		HTTPResponseVO unregistered = parse(101, "{\"Status\":2,\"Message\":\"unknown\"}");
		assertEquals(HTTPCommunicationConstants.UNREGISTERED_IMEI_NUMBER, unregistered.errorCode);
		assertEquals(HTTPCommunicationConstants.UNREGISTERED_IMEI_NUMBER_MESSAGE, unregistered.message);
		assertNull(unregistered.data);

		// Any other non-zero status, 4 here, becomes SERVER_ERROR and keeps the server's message.
		HTTPResponseVO failed = parse(101, "{\"Status\":4,\"Message\":\"No configuration file\"}");
		assertEquals(HTTPCommunicationConstants.SERVER_ERROR, failed.errorCode);
		assertEquals("No configuration file", failed.message);

		LogFileUploadStatusVO uploaded = (LogFileUploadStatusVO) parse(102,
				"{\"Status\":0,\"Data\":{\"FileName\":\"GPSData_16-12-2026.csv\"}}").data;
		assertEquals("GPSData_16-12-2026.csv", uploaded.fileName);
		assertEquals(Constants.LOG_FILE_TYPE.GPS, uploaded.logFileType);
	}

	/**
	 * Skips HTTP: it broadcasts a successful configuration response with the given recording
	 * interval and hours, with uploading and auto upload marked as parse errors. runSystem
	 * delivers the broadcast to the app's receiver.
	 */
	private void answer(int interval, String hours) {
		HTTPResponseVO response = new HTTPResponseVO();
		response.status = 200;
		response.requestID = HTTPCommunicationConstants.GET_CONFIGURABLE_PARAMETERS_REQUEST_ID;
		ConfigurationParametersVO parameters = new ConfigurationParametersVO();
		parameters.GPSRecordingInterval = interval;
		parameters.GPSUploadingInterval = Constants.JSON_PARSING_ERROR_VALUE;
		parameters.autoUploadValue = Constants.JSON_PARSING_ERROR_VALUE;
		parameters.isLogEnabled = 1;
		parameters.configurationDownloadInterval = hours;
		response.data = parameters;
		Intent intent = new Intent(Constants.ACTION_RESPONSE_DATA);
		intent.putExtra(Constants.RESPONSE_DATA, response);
		phone.app.sendBroadcast(intent);
		phone.runSystem();
	}

	@Test
	public void unchangedValuesAndConfigurationHours() {
		phone.setNetwork(-1);
		startConfigurationService();
		preferences().edit().putInt(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING, 20)
				.putInt(Constants.GPS_UPLOADING_VALUE_PREFERENCE_STRING, 25)
				.putInt(Constants.AUTO_UPLOAD_PREFERENCE_STRING, 2).commit();

		// Parse-error values leave the stored 20, 25 and 2 untouched. " 8, 14,8", with its space
		// and its duplicate 8, still arms only hours 8 and 14 beside the daily 99.
		answer(Constants.JSON_PARSING_ERROR_VALUE, "8, 14,8");
		assertEquals(20, preferences().getInt(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING, 0));
		assertEquals(25, preferences().getInt(Constants.GPS_UPLOADING_VALUE_PREFERENCE_STRING, 0));
		assertEquals(2, preferences().getInt(Constants.AUTO_UPLOAD_PREFERENCE_STRING, 0));
		assertEquals(new TreeSet<>(Arrays.asList(8, 14, 99)), configurationAlarms());

		// A valid 40 is stored, and "noon" gives no hour, so only the daily alarm remains armed.
		answer(40, "noon");
		assertEquals(40, preferences().getInt(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING, 0));
		assertEquals(new TreeSet<>(Arrays.asList(99)), configurationAlarms());
	}

	private static String day(int daysAgo, String format) {
		// Uses the default time zone, so after the noon test changes it, the names follow that
		// zone's date.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -daysAgo);
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	/**
	 * Yesterday's and the day before's rolled logs, and yesterday's and today's GPS files.
	 */
	private void writePastFiles() throws Exception {
		// Inside the storage that Phone.Storage set as external storage, so the app finds these
		// folders where it keeps its logs and GPS files.
		File logs = new File(Phone.getStorage(), "SalesForce/Logs");
		File gps = new File(Phone.getStorage(), "SalesForce/GPS");
		logs.mkdirs();
		gps.mkdirs();
		// Rolled logs for 1 and 2 days ago; GPS files for today and yesterday.
		for (int daysAgo = 1; daysAgo <= 2; daysAgo++) {
			Files.write(new File(logs, "Logs.log." + day(daysAgo, Constants.LOG_FILE_DATE_FORMAT)).toPath(),
					("log of day -" + daysAgo).getBytes());
		}
		for (int daysAgo = 0; daysAgo <= 1; daysAgo++) {
			Files.write(new File(gps, "GPSData_" + day(daysAgo, Constants.GPS_FILE_DATE_FORMAT) + ".csv").toPath(),
					("gps of day -" + daysAgo).getBytes());
		}
	}

	private Set<String> uploaded() {
		String[] names = server.getUploadFolder(Phone.IMEI).list();
		// list returns null while the server has not created this IMEI's folder yet, which counts
		// as nothing uploaded.
		return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
	}

	private void clearUploads() {
		File[] files = server.getUploadFolder(Phone.IMEI).listFiles();
		for (int index = 0; files != null && index < files.length; index++) {
			files[index].delete();
		}
	}

	/**
	 * Shifts the default zone so the local hour is 12. For example, at 03:00 UTC the zone becomes
	 * GMT+9, and at 20:00 UTC it becomes GMT-8.
	 */
	@Test
	public void theStartUploadsEachRolledLogAndPastGpsFileOnce() throws Exception {
		// A phone where it is about noon, so that the start uploads at once
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
				12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		writePastFiles();
		clearUploads();
		phone.launch();
		String yesterdayLog = "Logs.log." + day(1, Constants.LOG_FILE_DATE_FORMAT);
		String yesterdayGps = "GPSData_" + day(1, Constants.GPS_FILE_DATE_FORMAT) + ".csv";
		// Waits until both last-uploaded markers name yesterday's files, the newest past log and
		// the newest past GPS file.
		assertTrue(phone.waitFor(() -> yesterdayGps.equals(preferences().getString(Constants.LAST_GPS_FILE_UPLOADED_DATE, null))
				&& yesterdayLog.equals(preferences().getString(Constants.LAST_LOG_FILE_UPLOADED_DATE, null)), 20));
		assertTrue(uploaded().containsAll(Arrays.asList(yesterdayLog, yesterdayGps,
				"Logs.log." + day(2, Constants.LOG_FILE_DATE_FORMAT))));
		// Today's GPS file is not a past file, so it is not uploaded.
		assertFalse(uploaded().contains("GPSData_" + day(0, Constants.GPS_FILE_DATE_FORMAT) + ".csv"));
		// Checks the content as well, so the file's body arrived and not just its name.
		assertEquals("log of day -1", new String(Files.readAllBytes(new File(server.getUploadFolder(Phone.IMEI), yesterdayLog).toPath())));

		clearUploads();
		// A second run, triggered as its alarm would, finds nothing newer than the markers, so the
		// emptied folder stays empty after 3 s.
		phone.app.sendBroadcast(new Intent(phone.app, LogFileUploader.class));
		phone.runFor(3);
		assertEquals(new HashSet<>(), uploaded());
	}

	@Test
	public void logUploadStopsWhenDisabledAndOfflineMarksItNotUploaded() throws Exception {
		writePastFiles();
		clearUploads();
		// With log upload switched off (0), the uploader sends nothing even though past files are
		// waiting.
		preferences().edit().putInt(Constants.IS_LOG_UPLOAD_ENABLED_PREFERENCE_STRING, 0).commit();
		phone.app.sendBroadcast(new Intent(phone.app, LogFileUploader.class));
		phone.runFor(3);
		assertEquals(new HashSet<>(), uploaded());

		preferences().edit().putInt(Constants.IS_LOG_UPLOAD_ENABLED_PREFERENCE_STRING, 1)
				.putBoolean(Constants.IS_LOG_FILE_UPLOADED_PREFERENCE_STRING, true).commit();
		phone.setNetwork(-1);
		phone.app.sendBroadcast(new Intent(phone.app, LogFileUploader.class));
		phone.runSystem();
		assertFalse(preferences().getBoolean(Constants.IS_LOG_FILE_UPLOADED_PREFERENCE_STRING, true));
	}

	private static boolean hasFile(List<File> files, String name) {
		for (File file : files) {
			if (file.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void onlyNewerPastFilesAreDue() throws Exception {
		writePastFiles();
		HTTPUtils httpUtils = new HTTPUtils();
		String yesterdayLog = "Logs.log." + day(1, Constants.LOG_FILE_DATE_FORMAT);
		String dayBeforeLog = "Logs.log." + day(2, Constants.LOG_FILE_DATE_FORMAT);
		// With no marker (null), every rolled log is due, but the live file Logs.log is not. With
		// a marker, only logs newer than it are due.
		assertTrue(hasFile(httpUtils.getLogFilesForUpload(null), dayBeforeLog));
		assertFalse(hasFile(httpUtils.getLogFilesForUpload(null), "Logs.log"));
		assertFalse(hasFile(httpUtils.getLogFilesForUpload(dayBeforeLog), dayBeforeLog));
		assertTrue(hasFile(httpUtils.getLogFilesForUpload(dayBeforeLog), yesterdayLog));

		String yesterdayGps = "GPSData_" + day(1, Constants.GPS_FILE_DATE_FORMAT) + ".csv";
		// The same rule holds for GPS files, and today's file is never among them.
		assertTrue(hasFile(httpUtils.getGPSFilesForUpload(null), yesterdayGps));
		assertFalse(hasFile(httpUtils.getGPSFilesForUpload(null), "GPSData_" + day(0, Constants.GPS_FILE_DATE_FORMAT) + ".csv"));
		assertFalse(hasFile(httpUtils.getGPSFilesForUpload(yesterdayGps), yesterdayGps));
	}

	private Constants.NETWORK_CONNECTION_STATUS lastNetworkStatus() {
		Constants.NETWORK_CONNECTION_STATUS status = null;
		// Scans every broadcast the app has sent so far and keeps the last network status, or null
		// if none was sent.
		for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
			if (Constants.ACTION_NETWORK_CONNECTION_STATUS.equals(intent.getAction())) {
				status = (Constants.NETWORK_CONNECTION_STATUS) intent.getSerializableExtra(Constants.NETWORK_STATUS_DATA);
			}
		}
		return status;
	}

	@Test
	public void networkChangeSwitchesTheSchedulerAndSendsThePendingLogs() throws Exception {
		writePastFiles();
		clearUploads();
		ComponentName scheduler = new ComponentName(phone.app, GetConfigurationScheduler.class);
		// Going offline disables the GetConfigurationScheduler component and broadcasts
		// DISCONNECTED.
		phone.setNetwork(-1);
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.runSystem();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				phone.app.getPackageManager().getComponentEnabledSetting(scheduler));
		assertEquals(Constants.NETWORK_CONNECTION_STATUS.DISCONNECTED, lastNetworkStatus());

		// Coming back on mobile data enables the scheduler again, broadcasts MOBILE_DATA, sets the
		// uploaded flag, and sends the rolled logs waiting in storage.
		phone.setNetwork(ConnectivityManager.TYPE_MOBILE);
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.runSystem();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				phone.app.getPackageManager().getComponentEnabledSetting(scheduler));
		assertEquals(Constants.NETWORK_CONNECTION_STATUS.MOBILE_DATA, lastNetworkStatus());
		assertTrue(preferences().getBoolean(Constants.IS_LOG_FILE_UPLOADED_PREFERENCE_STRING, false));
		assertTrue(phone.waitFor(() -> uploaded().contains("Logs.log." + day(1, Constants.LOG_FILE_DATE_FORMAT)), 20));
	}
}
