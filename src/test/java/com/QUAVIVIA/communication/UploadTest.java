/*
 * Each test fills the app's database or builds a message, starts the app's upload code, lets the
 * Phone's main looper run until the TrackingServerStub has decoded what arrived, and then compares
 * the stub's DeviceData for Phone.IMEI with the values stored. setUp gives every test a fresh
 * Phone, database and server. tearDown cancels the auto upload timer and stops the services before
 * closing the server, so no timer tick or running service outlives the test.
 */
package com.QUAVIVIA.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.QUAVIVIA.Phone;
import com.QUAVIVIA.SalesForceTracking.DatabaseHandler;
import com.QUAVIVIA.Utils.AutoUploadManager;
import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.vo.EventsVO;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.RFCardVO;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TrackingServerStub;

/**
 * Upload to the tracking server: the session of sendCheckOutData, the auto upload and the single
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * A base time in seconds. Events and check-in/outs turn it into milliseconds with a long
	 * multiply, since 1797490000 * 1000 overflows an int, and the server hands back the same
	 * seconds.
	 */
	private static final int TIME = 1797490000;

	private Phone phone;
	private DatabaseHandler database;
	private TrackingServerStub server;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		database = new DatabaseHandler(phone.app);
		server = Phone.startTrackingServer();
	}

	@After
	public void tearDown() throws Exception {
		AutoUploadManager.cancelTimer();
		phone.stopServices();
		server.close();
	}

	/**
	 * Only latitude and time depend on the index, so any received record can be matched to its
	 * row: index 999 gives latitude 1258.2960 + 0.0999 = 1258.3959 and time TIME + 999.
	 */
	private static GPSLocationVO location(int index) {
		GPSLocationVO location = new GPSLocationVO();
		location.setLatitude(1258.2960 + index / 10000.0);
		location.setLongitude(7735.676);
		location.setAltitude(920.5);
		location.setSpeed(18);
		location.setTime(TIME + index);
		location.setNS(1);
		location.setEW(0);
		location.setNoOfSatellite(9);
		location.setSatelliteStrength(15);
		location.setPDOP("2");
		location.setHDOP("2");
		location.setVDOP("2");
		// The session test expects pdop 8 from this accuracy, not the "2" set as PDOP above.
		location.accuracy = 8;
		return location;
	}

	/**
	 * Besides the given number of locations, this always adds two events (types 513 and 514) and
	 * two check-in/out rows of flash types 1 and 2, at TIME + 513 and TIME + 514 seconds.
	 */
	private void storeData(int locations) {
		for (int index = 0; index < locations; index++) {
			database.addLocation(location(index));
		}
		for (int type : new int[] { 513, 514 }) {
			EventsVO event = new EventsVO();
			event.setTrackingTime(new Date((TIME + type) * 1000L));
			event.setEventType(type);
			database.addEventTime(event);
			RFCardVO checkInOut = new RFCardVO();
			checkInOut.setFlashTime(new Date((TIME + type) * 1000L));
			checkInOut.setFlashType(type - 512);
			database.addCheckInOutTime(checkInOut);
		}
	}

	/**
	 * The upload deletes rows once they are sent, so all three counts at zero is the sign that the
	 * session has finished.
	 */
	private boolean tablesEmpty() {
		return database.getlocationsCount() == 0 && database.getEventCount() == 0 && database.getRFFlashCount() == 0;
	}

	/**
	 * Waits for the session's end, and for the client's own close to reach the main looper.
	 */
	private void waitForUpload() {
		assertTrue(phone.waitFor(this::tablesEmpty, 120));
		phone.runFor(2);
	}

	@Test
	public void uploadSessionSendsEveryChunkAndEmptiesTheTables() {
		// The checks at 0, 999 and 1000 cover the first record and both sides of the thousandth.
		storeData(1001);
		GPSDataManager.getInstance(phone.app, null).sendCheckOutData();
		waitForUpload();

		TrackingServerStub.DeviceData received = server.getDevice(Phone.IMEI);
		assertEquals(1001, received.locations.size());
		for (int index : new int[] { 0, 999, 1000 }) {
			TrackingServerStub.LocationRecord record = received.locations.get(index);
			assertEquals(TIME + index, record.time);
			assertEquals(1258.2960 + index / 10000.0, record.latitude, 0.00001);
			assertEquals(7735.676, record.longitude, 0.00001);
			assertEquals(920.5, record.altitude, 0.00001);
			assertEquals(1, record.ns);
			assertEquals(0, record.ew);
			assertEquals(18, record.speed);
			assertEquals(15, record.satelliteStrength);
			assertEquals(8, record.pdop);
		}
		assertEquals(2, received.events.size());
		assertEquals(513, received.events.get(0).type);
		assertEquals(TIME + 514, received.events.get(1).time);
		assertEquals(2, received.checkInOuts.size());
		// The server reads the check-in/out serial as a number, so the IMEI is compared after
		// parsing it as a long.
		assertEquals(Long.parseLong(Phone.IMEI), received.checkInOuts.get(0).serial);
		assertEquals(1, received.checkInOuts.get(0).type);
		assertEquals(TIME + 514, received.checkInOuts.get(1).time);
	}

	@Test
	public void withNoServerTheUploadEndsAndKeepsTheRows() throws Exception {
		// With the port closed, nothing can be delivered, so all six rows must still be there once
		// the six seconds have run.
		server.close();
		storeData(2);
		GPSDataManager.getInstance(phone.app, null).sendCheckOutData();
		phone.runFor(6);
		assertEquals(2, database.getlocationsCount());
		assertEquals(2, database.getEventCount());
		assertEquals(2, database.getRFFlashCount());
	}

	@Test
	public void eachRequestIsAnsweredToItsOwnHandler() {
		// Two rounds, each with its own handler: the second request goes out only after the first
		// answer, so each handler must get the 13 meant for it. The client is stopped afterwards,
		// and its close is left a second to reach the main looper.
		for (int request = 0; request < 2; request++) {
			List<Integer> answers = new ArrayList<>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					answers.add(msg.what);
				}
			};
			FetchDataListener.getInstance().fetchHandShakeDataFromServer(handler, 13, Phone.IMEI);
			assertTrue(phone.waitFor(() -> answers.contains(13), 10));
		}
		TCPCommunication.getInstance().stopClient();
		phone.runFor(1);
	}

	@Test
	public void aStringIsReadWholeFromAStreamThatDeliversAByteAtATime() throws Exception {
		// DataInputStream reads through this read method, so every read returns at most one byte,
		// and a reader that expects one read to fill its buffer would come up short.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(Phone.IMEI.getBytes())) {
			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				return super.read(buffer, offset, Math.min(length, 1));
			}
		};
		assertEquals(Phone.IMEI, IOUtil.readStringByLength(new DataInputStream(trickle), 16, true));
	}

	private void setAutoUpload(int mode, int networkType) {
		// commit writes at once, so the next tick already sees the new mode.
		Utils.getSharedPreference(phone.app).edit().putInt(Constants.AUTO_UPLOAD_PREFERENCE_STRING, mode).commit();
		phone.setNetwork(networkType);
	}

	/**
	 * One tick of the auto upload timer, a second from now.
	 */
	private void tick() {
		// The timer is cancelled after the run, so each tick in the network loop below acts on its
		// own mode and network only.
		AutoUploadManager.autoUploadData(0, 1000);
		phone.runFor(2);
		AutoUploadManager.cancelTimer();
	}

	@Test
	public void autoUploadSendsTheStoredDataOnItsTimer() {
		storeData(3);
		setAutoUpload(Constants.AUTO_UPLOAD_BOTH, ConnectivityManager.TYPE_WIFI);
		phone.app.startService(new Intent(phone.app, AutoUploadManager.class));
		// Lets the service be created and started before the timer tick.
		phone.runSystem();
		tick();
		waitForUpload();
		assertEquals(3, server.getDevice(Phone.IMEI).locations.size());
	}

	@Test
	public void autoUploadRunsOnlyOnTheChosenNetwork() {
		storeData(1);
		phone.app.startService(new Intent(phone.app, AutoUploadManager.class));
		phone.runSystem();
		// Each pair is a mode with a network it must not upload on; NEVER must not upload even on
		// Wi-Fi.
		int[][] noUpload = { { Constants.AUTO_UPLOAD_WIFI, ConnectivityManager.TYPE_MOBILE },
				{ Constants.AUTO_UPLOAD_MOBILE_DATA, ConnectivityManager.TYPE_WIFI },
				{ Constants.AUTO_UPLOAD_NEVER, ConnectivityManager.TYPE_WIFI } };
		for (int[] modeAndNetwork : noUpload) {
			setAutoUpload(modeAndNetwork[0], modeAndNetwork[1]);
			tick();
			// getDevice creates an empty entry for a device that never connected, so this holds
			// whether or not a connection was tried.
			assertEquals(0, server.getDevice(Phone.IMEI).handshakes);
		}
		// The matching pair, mobile data on a mobile network, must then upload the single stored
		// row.
		setAutoUpload(Constants.AUTO_UPLOAD_MOBILE_DATA, ConnectivityManager.TYPE_MOBILE);
		tick();
		waitForUpload();
		assertEquals(1, server.getDevice(Phone.IMEI).locations.size());
	}

	@Test
	public void singleMessagesReachTheSameServer() throws Exception {
		GPSLocationVO location = location(0);
		// A southern latitude with NS 0 checks that the sign and hemisphere survive the single
		// message.
		location.setLatitude(-3352.128);
		location.setNS(0);
		GPSRequestResponseGenerator.getInstance().generateGPSRequestPayload(TCPCommunication.getInstance(), location,
				Phone.IMEI);
		RFCardVO checkIn = new RFCardVO();
		checkIn.setRFSerialNumber(Phone.IMEI);
		checkIn.setFlashTime(new Date(TIME * 1000L));
		checkIn.setFlashType(1);
		RFIdRequestResponseGenerator.getInstance().generateRFIDRequestPayload(TCPCommunication.getInstance(), checkIn);

		TrackingServerStub.DeviceData received = server.getDevice(Phone.IMEI);
		// The record lists are filled by the server's connection threads, so the test waits until
		// both messages have arrived before reading them.
		assertTrue(phone.waitFor(() -> received.locations.size() == 1 && received.checkInOuts.size() == 1, 10));
		TCPCommunication.getInstance().stopClient();
		phone.runFor(2);
		TrackingServerStub.LocationRecord record = received.locations.get(0);
		assertEquals(TIME, record.time);
		assertEquals(-3352.128, record.latitude, 0.00001);
		assertEquals(0, record.ns);
		assertEquals(7735.676, record.longitude, 0.00001);
		assertEquals(920.5, record.altitude, 0.00001);
		assertEquals(18, record.speed);
		// Satellites are checked only here; the session test checks strength instead.
		assertEquals(9, record.satellites);
		assertEquals(TIME, received.checkInOuts.get(0).time);
		assertEquals(Long.parseLong(Phone.IMEI), received.checkInOuts.get(0).serial);
		assertEquals(1, received.checkInOuts.get(0).type);
	}
}
