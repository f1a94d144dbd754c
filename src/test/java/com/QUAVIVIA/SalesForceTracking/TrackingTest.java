/*
 * Exercises the tracking side on Robolectric: LocationService with its database rows, the day's
 * CSV file and the accuracy broadcast; the NMEA parser on single sentences; and
 * LocationDataManager.processGPSLocationData, which picks one fix from the timestamped samples in
 * the shared gpsData map. That map belongs to a singleton, so setUp empties it before each test,
 * and each test fills it with keys in seconds taken from now(). Each test gets a new Phone, and
 * stop() asks it to stop its services afterwards.
 */
package com.QUAVIVIA.SalesForceTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.QUAVIVIA.Phone;
import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.communication.CommandConstants;
import com.QUAVIVIA.communication.NMEAParser;
import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.NMEAStringsVO;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tracking: LocationService storing the best fix of each recording interval, the NMEA parser and
 * the choice between NMEA and fused fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	private Phone phone;
	/**
	 * Shared singleton, so its contents outlive a test unless cleared, which is why setUp clears
	 * gpsData.
	 */
	private final LocationDataManager locationData = LocationDataManager.getInstance();

	@Before
	public void setUp() {
		phone = new Phone();
		locationData.gpsData.clear();
	}

	@After
	public void stop() {
		phone.stopServices();
	}

	/**
	 * Whole seconds, because gpsData keys and the time of a chosen fix are compared in seconds, as
	 * the window tests show with now() - 170.
	 */
	private static long now() {
		return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
	}

	/**
	 * A sentence with its checksum.
	 */
	private static String nmea(String body) {
		// NMEA checksum: XOR of every character between '$' and '*', written as two upper-case hex
		// digits, so sentences built here pass the parser's check.
		int checksum = 0;
		for (char character : body.toCharArray()) {
			checksum ^= character;
		}
		return String.format("$%s*%02X", body, checksum);
	}

	/**
	 * Fixed sentences with their checksums already attached; the invalid-sentence test changes the
	 * GGA one's '*47' to '*48' to break it.
	 */
	private static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	private static final String GSA = "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39";
	private static final String GSV = "$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75";

	@Test
	public void trackingStoresTheBestFixOfEachIntervalOnce() throws Exception {
		Utils.getSharedPreference(phone.app).edit().putInt(Constants.GPS_RECORDING_VALUE_PREFERENCE_STRING, 1).commit();
		File csv = new File(Phone.getStorage(), "SalesForce/GPS/GPSData_" + CommandConstants.DATE_FORMATTER.format(new Date()) + ".csv");
		// Baseline for the day's CSV file; when the file is not there yet the count starts at 1,
		// and the later check compares the lines added during this run against it.
		long linesBefore = csv.exists() ? Files.readAllLines(csv.toPath()).size() : 1;
		DatabaseHandler database = new DatabaseHandler(phone.app);
		// Created here first, so that this thread and the app's do not both create the tables
		database.getWritableDatabase();

		long started = now();
		phone.app.startService(new Intent(phone.app, LocationService.class));
		phone.runSystem();
		// Starting tracking writes exactly one event, and the fused GPSReadingService must not be
		// running yet.
		assertTrue(phone.waitFor(() -> database.getEventCount() == 1, 10));
		assertFalse(phone.isRunning(GPSReadingService.class));
		// 1750 s old now and 1811 s old after the 61 s advance below, so the sample crosses 30
		// minutes only during the advance, and its removal shows that the cleanup ran then.
		long old = now() - 29 * 60 - 10;
		locationData.gpsData.put(old, new Location(LocationManager.GPS_PROVIDER));

		// No NMEA batch within 61 s: the fused service takes over, and the cleanup drops old data.
		phone.advanceClock(61);
		assertTrue(phone.isRunning(GPSReadingService.class));
		assertFalse(locationData.gpsData.containsKey(old));

		// Ten fixes half a second apart, each 0.0005 degrees further south, so latitude runs from
		// -33.8688 to -33.8733.
		for (int half = 0; half < 10; half++) {
			phone.deliverFix(-33.8688 - half * 0.0005, 151.2093, 40);
			phone.runFor(0.5);
		}
		// One row for each second processed since the start, each second processed once
		List<GPSLocationVO> rows = database.getAlllocations();
		assertTrue(rows.size() >= 3);
		assertTrue(rows.size() + " rows in " + (now() - started) + " s", rows.size() <= now() - started);
		for (GPSLocationVO row : rows) {
			assertEquals(0, row.getNS());
			assertEquals(1, row.getEW());
			// Rows hold degrees and minutes: 151.2093 becomes 151*100 + 0.2093*60 = 15112.558;
			// 33.8688 to 33.8733 gives 3352.128 to 3352.398, kept negative with NS 0, hence
			// -3352.25 with a 0.15 tolerance.
			assertEquals(-3352.25, row.getLatitude(), 0.15);
			assertEquals(15112.558, row.getLongitude(), 0.001);
			assertEquals(40, (int) row.accuracy);
		}
		GPSLocationVO first = database.getlocation(rows.get(0).getId());
		assertEquals(rows.get(0).getLatitude(), first.getLatitude(), 0);
		assertEquals(rows.get(0).getTime(), first.getTime());
		// Every stored row must also have reached the day's CSV file.
		assertTrue(Files.readAllLines(csv.toPath()).size() - linesBefore >= rows.size());
		Intent accuracy = null;
		// Keeps the last accuracy broadcast, which must report the 40 m accuracy of the delivered
		// fixes.
		for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
			accuracy = Constants.ACTION_GPS_ACCURACY.equals(intent.getAction()) ? intent : accuracy;
		}
		assertEquals(40f, accuracy.getFloatExtra(Constants.GPS_ACCURACY_DATA, 0), 0);

		phone.app.stopService(new Intent(phone.app, LocationService.class));
		phone.runSystem();
		assertTrue(phone.waitFor(() -> database.getEventCount() == 2, 10));
		// The second event, written after the stop, must carry type 514.
		assertEquals(514, database.getAllEvents().get(1).getEventType());
		// The fallback stops with tracking and leaves no location request behind
		assertFalse(phone.isRunning(GPSReadingService.class));
		assertTrue(shadowOf(phone.getLocationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void nmeaSentencesFillTheLocation() {
		GPSLocationVO location = new GPSLocationVO();
		NMEAParser parser = new NMEAParser();
		for (String sentence : Arrays.asList(GGA, GSA, GSV,
				"$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A")) {
			// The sentences fill one location in turn: GGA gives position, altitude and satellite
			// count, GSA the three dilution values as text, GSV the signal strengths, RMC the
			// speed.
			parser.parseNmeaSent(sentence, location);
		}
		assertEquals(4807.038, location.getLatitude(), 0);
		assertEquals(1131.0, location.getLongitude(), 0);
		assertEquals(1, location.getNS());
		assertEquals(1, location.getEW());
		assertEquals(545.4, location.getAltitude(), 0);
		assertEquals(8, location.getNoOfSatellite());
		// 41 matches 22.4 knots in km/h (about 41.5) with the fraction dropped.
		assertEquals(41, location.getSpeed());
		assertEquals("2.5", location.getPDOP());
		assertEquals("1.3", location.getHDOP());
		assertEquals("2.1", location.getVDOP());
		// The fourth field of each satellite block in the GSV sentence, in order.
		assertEquals(Arrays.asList(46, 41, 39, 45), location.satteliteStrengthCollection);

		GPSLocationVO southWest = new GPSLocationVO();
		// A GNGGA sentence is parsed like GPGGA; south and west come out as 0 in NS and EW, while
		// latitude and longitude stay positive.
		parser.parseNmeaSent(nmea("GNGGA,101010,3351.000,S,07030.500,W,1,05,1.1,12.0,M,,M,,"), southWest);
		assertEquals(3351.0, southWest.getLatitude(), 0);
		assertEquals(0, southWest.getNS());
		assertEquals(7030.5, southWest.getLongitude(), 0);
		assertEquals(0, southWest.getEW());
	}

	@Test
	public void invalidSentencesChangeNothing() {
		GPSLocationVO location = new GPSLocationVO();
		NMEAParser parser = new NMEAParser();
		// A wrong checksum and a sentence without '$' and checksum are both ignored, so the
		// location keeps its defaults.
		parser.parseNmeaSent(GGA.replace("*47", "*48"), location);
		parser.parseNmeaSent("GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,", location);
		assertEquals(0, location.getLatitude(), 0);
		assertNull(location.getHDOP());

		assertTrue(parser.checkIfSentenceIsGGA(GGA));
		assertFalse(parser.checkIfSentenceIsGGA(GSA));
		// checkIfSentenceIsEmpty is true for a valid sentence with a position, and false for one
		// with blank position fields and quality 0 or with a bad checksum.
		assertTrue(parser.checkIfSentenceIsEmpty(GGA));
		assertFalse(parser.checkIfSentenceIsEmpty(nmea("GPGGA,123519,,,,,0,00,,,M,,M,,")));
		assertFalse(parser.checkIfSentenceIsEmpty(GGA.replace("*47", "*48")));
	}

	private static Location fusedFix(float accuracy) {
		Location location = new Location("fused");
		location.setLatitude(12.5);
		location.setLongitude(77.25);
		location.setAccuracy(accuracy);
		return location;
	}

	private static NMEAStringsVO batch(String... sentences) {
		NMEAStringsVO batch = new NMEAStringsVO();
		batch.NMEAStrings = Arrays.asList(sentences);
		return batch;
	}

	private static NMEAStringsVO nmeaBatch(String gsa) {
		return batch(GGA, gsa, GSV);
	}

	/**
	 * The same GSA as above but with PDOP 60.0, above the limit the chooser applies.
	 */
	private static final String GSA_ABOVE_LIMIT = nmea("GPGSA,A,3,04,05,,09,12,,,24,,,,,60.0,1.3,2.1");

	@Test
	public void usableNmeaIsPreferredToFusedFixes() {
		long now = now();
		// An NMEA batch 5 s old and a fused fix 2 s old: the older NMEA batch wins while its
		// dilution is within limits.
		locationData.gpsData.put(now - 5, nmeaBatch(GSA));
		locationData.gpsData.put(now - 2, fusedFix(20));
		GPSLocationVO chosen = locationData.processGPSLocationData(now, true);
		assertTrue(chosen.isFromNMEA);
		assertEquals(4807.038, chosen.getLatitude(), 0);
		// The chosen fix takes strength 39, the lowest of the GSV values 46, 41, 39 and 45, and
		// accuracy 46.
		assertEquals(39, chosen.getSatelliteStrength());
		assertEquals(46, chosen.accuracy, 0);

		// NMEA whose dilution is above 50 loses to a fused fix
		locationData.gpsData.put(now - 5, nmeaBatch(GSA_ABOVE_LIMIT));
		chosen = locationData.processGPSLocationData(now, true);
		assertFalse(chosen.isFromNMEA);
		// The fused fix's 12.5 degrees becomes 12*100 + 0.5*60 = 1230.0, and its 20 m accuracy is
		// kept.
		assertEquals(1230.0, chosen.getLatitude(), 0);
		assertEquals(20, chosen.accuracy, 0);
	}

	@Test
	public void onlyTheLastThreeMinutesCount() {
		long now = now();
		// 181 s is outside the three-minute window and 170 s is inside it; the chosen fix's time
		// is its gpsData key.
		locationData.gpsData.put(now - 181, fusedFix(5));
		assertNull(locationData.processGPSLocationData(now, true));
		locationData.gpsData.put(now - 170, fusedFix(5));
		assertEquals(now - 170, locationData.processGPSLocationData(now, true).getTime());

		// A 0,0 sample at the window's oldest second leaves what was found before it
		locationData.gpsData.clear();
		locationData.gpsData.put(now - 100, nmeaBatch(GSA_ABOVE_LIMIT));
		locationData.gpsData.put(now - 179, batch(nmea("GPGGA,123519,0000.000,N,00000.000,E,1,08,0.9,545.4,M,46.9,M,,"), GSA, GSV));
		assertEquals(now - 100, locationData.processGPSLocationData(now, true).getTime());
	}

	@Test
	public void theNmeaFixWithinTheLimitsIsChosenOverEarlierOnes() {
		long now = now();
		// Newer batches first: one without GSA (no DOP), one above the limits
		locationData.gpsData.put(now - 1, batch(GGA, GSV));
		locationData.gpsData.put(now - 2, nmeaBatch(GSA_ABOVE_LIMIT));
		locationData.gpsData.put(now - 5, nmeaBatch(GSA));
		// The scan passes newer batches that have no DOP or exceed the limit, and with either
		// value of the second argument it makes the same choice here.
		assertEquals(now - 5, locationData.processGPSLocationData(now, true).getTime());
		assertEquals(now - 5, locationData.processGPSLocationData(now, false).getTime());
	}

	@Test
	public void theLocationServicesLeaveNoGpsRequestBehind() {
		// Tables are created on this thread before any service uses them, as in the tracking test.
		new DatabaseHandler(phone.app).getWritableDatabase();
		for (Class<? extends Service> service : Arrays.asList(LocationService.class, GPSReadingService.class,
				NMEAGPSReadingService.class)) {
			// Started twice, as a second check in or configuration answer does
			phone.app.startService(new Intent(phone.app, service));
			phone.app.startService(new Intent(phone.app, service));
			phone.runSystem();
			// While running, each service holds a GPS request; after a double start and one stop,
			// none may remain.
			assertFalse(shadowOf(phone.getLocationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
			phone.app.stopService(new Intent(phone.app, service));
			phone.runSystem();
			assertTrue(service.getName(),
					shadowOf(phone.getLocationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		}
	}

	@Test
	public void theNmeaReadingServiceRetriesAMissingOrWeakFix() {
		phone.app.startService(new Intent(phone.app, NMEAGPSReadingService.class));
		// Its timer's first tick, at once; the next comes after 10 s
		phone.runFor(0.5);
		NMEAGPSReadingService service = phone.getService(NMEAGPSReadingService.class);
		// An empty fix and no fix are both handled as a failed reading: each run moves keepGPSWarm
		// from 70000 to 80000 and retry to 10000, and after the two runs the counter stands at 2.
		for (GPSLocationVO fix : Arrays.asList(new GPSLocationVO(), null)) {
			service.gpsLocationVO = fix;
			service.keepGPSWarm = service.retry = 70000;
			service.new TimeDisplayTimerTask().run();
			phone.runSystem();
			assertEquals(80000, service.keepGPSWarm);
			assertEquals(10000, service.retry);
		}
		assertEquals(2, service.retryCounter);
	}
}
