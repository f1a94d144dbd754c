/*
 * Stores GPS fixes, card check-in/out records and tracking events in a local SQLite database with
 * three tables, each keyed by an autoincrement id. SQLiteOpenHelper creates the tables the first
 * time the database is opened, and drops and recreates them when the version changes. Writers copy
 * value-object fields into ContentValues. Readers walk a cursor over SELECT * and rebuild value
 * objects by column index, so those indices depend on the column order in the CREATE TABLE
 * statements. Each table can be counted and cleared in full; location rows can also be deleted in
 * batches or read back by id with a limit.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.vo.EventsVO;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.RFCardVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Set in the static block below, after Utils.configureLogger() has been called.
	 */
	private static final Logger mLogger;
	static {
		Utils.configureLogger();
		mLogger = Logger.getLogger(DatabaseHandler.class);

	}

	/**
	 * Changing this number makes onUpgrade drop and recreate all three tables, which discards
	 * every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "locationManager";
	private static final String TABLE_LOCATION = "locations";
	// For checking Rfid Card records
	private static final String TABLE_RF_FLASH = "flashtime";
	private static final String TABLE_EVENT = "eventTable";
	// LOCATION Table Columns names
	private static final String LOCATION_KEY_ID = "id";
	private static final String LOCATION_KEY_LATITUDE = "latitude";
	private static final String LOCATION_KEY_LONGITUDE = "longitude";
	private static final String LOCATION_KEY_ALTITUDE = "altitude";
	private static final String LOCATION_KEY_NS = "ns";
	private static final String LOCATION_KEY_EW = "ew";
	private static final String LOCATION_KEY_NO_OF_SATELITE = "noofsatelite";
	private static final String LOCATION_KEY_VDOP = "vdop";
	private static final String LOCATION_KEY_HDOP = "hdop";
	private static final String LOCATION_KEY_PDOP = "pdop";
	private static final String LOCATION_KEY_SPEED = "speed";
	private static final String LOCATION_KEY_TIME = "time";
	private static final String LOCATION_KEY_SATELITE_STRENGTH = "sateliteStrength";
	private static final String LOCATION_KEY_ACCURACY = "accuracy";
	private static final String LOCATION_SOURCE = "locationSource";
	// checkInTime and checkout time key names
	private static final String FLASH_KEY_ID = "id";
	/**
	 * The flash and event tables both use the column names time and type; time holds a millisecond
	 * value stored as text.
	 */
	private static final String CHECKINOUT_TIME = "time";
	private static final String CHECKINOUT_TYPE = "type";
	// Events table column names
	private static final String EVENT_KEY_ID = "id";
	private static final String EVENT_TIME = "time";
	private static final String EVENT_TYPE = "type";

	/**
	 * The database file is created or opened on the first getReadableDatabase or
	 * getWritableDatabase call, and onCreate runs only when the file is new.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the cursor indices that getAlllocations relies on: id 0,
		// latitude 1, longitude 2, altitude 3, ns 4, ew 5, sateliteStrength 6, noofsatelite 7,
		// vdop 8, hdop 9, pdop 10, time 11, speed 12, accuracy 13 and locationSource 14. Most
		// numeric values are declared TEXT, so readers parse them back from strings.
		String CREATE_GPSLOCATION_TABLE = "CREATE TABLE " + TABLE_LOCATION
				+ "(" + LOCATION_KEY_ID
				+ " INTEGER PRIMARY KEY autoincrement," + LOCATION_KEY_LATITUDE
				+ " TEXT," + LOCATION_KEY_LONGITUDE + " TEXT,"
				+ LOCATION_KEY_ALTITUDE + " TEXT," + LOCATION_KEY_NS + " TEXT,"
				+ LOCATION_KEY_EW + " TEXT," + LOCATION_KEY_SATELITE_STRENGTH
				+ " TEXT," + LOCATION_KEY_NO_OF_SATELITE + " TEXT,"
				+ LOCATION_KEY_VDOP + " TEXT," + LOCATION_KEY_HDOP + " TEXT,"
				+ LOCATION_KEY_PDOP + " TEXT," + LOCATION_KEY_TIME + " TEXT,"
				+ LOCATION_KEY_SPEED + " TEXT," + LOCATION_KEY_ACCURACY
				+ " INTEGER," + LOCATION_SOURCE + " INTEGER" + " )";
		db.execSQL(CREATE_GPSLOCATION_TABLE);
		// The flash and event tables have the same shape: id, time and type, read back by index 0,
		// 1 and 2.
		String CREATE_RFFLASH_TABLE = "CREATE TABLE " + TABLE_RF_FLASH + "("
				+ FLASH_KEY_ID + " INTEGER PRIMARY KEY autoincrement,"
				+ CHECKINOUT_TIME + " TEXT," + CHECKINOUT_TYPE + " TEXT"
				+ ")";
		db.execSQL(CREATE_RFFLASH_TABLE);
		String CREATE_EVENT_TABLE = "CREATE TABLE " + TABLE_EVENT + "("
				+ EVENT_KEY_ID + " INTEGER PRIMARY KEY autoincrement,"
				+ EVENT_TIME + " TEXT," + EVENT_TYPE + " TEXT" + ")";
		db.execSQL(CREATE_EVENT_TABLE);
	}

	/**
	 * Upgrade database
	 * 
	 * @param db
	 *            sqlite db
	 * @param oldVersion
	 *            old version
	 * @param newVersion
	 *            new version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
		// All three tables must be dropped before onCreate runs, because its CREATE TABLE
		// statements have no IF NOT EXISTS and would fail on a table that still exists.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RF_FLASH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Function to insert GPS location record to database
	 * 
	 * @param gpsLocationVO
	 *            GPSLocation VO function
	 * 
	 **/
	public void addLocation(GPSLocationVO gpsLocationVO) {
		// Any exception, including one from opening the database, is logged and not rethrown, so
		// the caller returns normally whether or not a row was stored.
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// A null value object leaves the table unchanged. The id column is never set, so
			// SQLite assigns the next autoincrement id.
			if (gpsLocationVO != null) {
				values.put(LOCATION_KEY_LATITUDE,
						gpsLocationVO.getLatitude());
				values.put(LOCATION_KEY_LONGITUDE,
						gpsLocationVO.getLongitude());
				values.put(LOCATION_KEY_ALTITUDE,
						gpsLocationVO.getAltitude());
				values.put(LOCATION_KEY_NS, gpsLocationVO.getNS());
				values.put(LOCATION_KEY_EW, gpsLocationVO.getEW());
				values.put(LOCATION_KEY_NO_OF_SATELITE,
						gpsLocationVO.getNoOfSatellite());
				values.put(LOCATION_KEY_SATELITE_STRENGTH,
						gpsLocationVO.getSatelliteStrength());
				values.put(LOCATION_KEY_HDOP, gpsLocationVO.getHDOP());
				values.put(LOCATION_KEY_PDOP, gpsLocationVO.getPDOP());
				values.put(LOCATION_KEY_SPEED, gpsLocationVO.getSpeed());
				values.put(LOCATION_KEY_VDOP, gpsLocationVO.getVDOP());
				values.put(LOCATION_KEY_TIME, gpsLocationVO.getTime());
				// The cast drops any fractional part before the value goes into the INTEGER
				// column; for example, 12.9 becomes 12.
				values.put(LOCATION_KEY_ACCURACY,
						(int) gpsLocationVO.accuracy);
				values.put(LOCATION_SOURCE, gpsLocationVO.locationSource);
				db.insert(TABLE_LOCATION, null, values);

			}
		} catch (Exception e) {
			mLogger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * @param id
	 *            gps location id
	 * @return GPSlocationVO
	 */
	GPSLocationVO getlocation(int id) {
		// There is no try block here. If no row has this id, moveToFirst leaves the cursor past
		// the end, and the first getString throws to the caller.
		SQLiteDatabase db = this.getReadableDatabase();

		// The columns in the order of the GPSLocationVO constructor's arguments
		Cursor cursor = db.query(TABLE_LOCATION, new String[] {
				LOCATION_KEY_ID, LOCATION_KEY_LATITUDE, LOCATION_KEY_LONGITUDE,
				LOCATION_KEY_ALTITUDE, LOCATION_KEY_SPEED, LOCATION_KEY_TIME,
				LOCATION_KEY_NS, LOCATION_KEY_EW, LOCATION_KEY_NO_OF_SATELITE,
				LOCATION_KEY_SATELITE_STRENGTH, LOCATION_KEY_PDOP,
				LOCATION_KEY_HDOP, LOCATION_KEY_VDOP },
				LOCATION_KEY_ID + "=?", new String[] { String.valueOf(id) },
				null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		GPSLocationVO gpsLocationVO = new GPSLocationVO(Integer.parseInt(cursor
				.getString(0)), Double.parseDouble(cursor.getString(1)),
				Double.parseDouble(cursor.getString(2)), Double
						.parseDouble(cursor.getString(3)), Integer
						.parseInt(cursor.getString(4)), Integer
						.parseInt(cursor.getString(5)), Integer
						.parseInt(cursor.getString(6)), Integer
						.parseInt(cursor.getString(7)), Integer
						.parseInt(cursor.getString(8)), Integer
						.parseInt(cursor.getString(9)), cursor.getString(10),
				cursor.getString(11), cursor.getString(12));
		cursor.close();

		// return GPSLocationVO
		return gpsLocationVO;
	}

	/**
	 * returns all gps locations
	 * 
	 * @return GPSLocationVO list
	 */
	public List<GPSLocationVO> getAlllocations() {
		// No ORDER BY is given, so rows come back in whatever order SQLite scans them.
		String selectQuery = "SELECT  * FROM " + TABLE_LOCATION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		List<GPSLocationVO> locationList = new ArrayList<GPSLocationVO>();
		// looping through all rows and adding to list
		try {

			// On an empty table the first getString throws, the catch logs it, and an empty list
			// is returned. A parse failure on any row also ends the loop at that row, keeping the
			// rows already added.
			cursor.moveToFirst();
			do {
				GPSLocationVO locationVO = new GPSLocationVO();
				locationVO.setId(Integer.parseInt(cursor.getString(0)));
				locationVO
						.setLatitude(Double.parseDouble(cursor.getString(1)));
				locationVO.setLongitude(Double.parseDouble(cursor
						.getString(2)));
				locationVO.setAltitude(Double.parseDouble(cursor
						.getString(3)));
				locationVO.setNS(Integer.parseInt(cursor.getString(4)));
				locationVO.setEW(Integer.parseInt(cursor.getString(5)));
				locationVO.setSatelliteStrength(Integer.parseInt(cursor
						.getString(6)));
				locationVO.setNoOfSatellite(Integer.parseInt(cursor
						.getString(7)));
				locationVO.setVDOP(cursor.getString(8));
				locationVO.setHDOP(cursor.getString(9));
				locationVO.setPDOP(cursor.getString(10));
				// The time column is TEXT, but getInt works because SQLite converts a numeric
				// string to its integer value.
				locationVO.setTime(cursor.getInt(11));
				locationVO.setSpeed(Integer.parseInt(cursor.getString(12)));
				locationVO.accuracy = cursor.getInt(13);
				locationVO.locationSource = cursor.getInt(14);

				// Add GPSLocationVO to list
				locationList.add(locationVO);
			} while (cursor.moveToNext());
		} catch (Exception ex) {
			mLogger.error(ex);
		} finally {
			cursor.close();
		}
		// return GPSLocationVO list
		return locationList;
	}
	public List<GPSLocationVO> getAlllocations(int limit) {
		// Rows come back in ascending id order, so limit 50 returns the 50 lowest ids. The limit
		// is spliced into the SQL as a number, and SQLite treats a negative LIMIT as no limit.
		String selectQuery = "SELECT  * FROM " + TABLE_LOCATION+" ORDER BY id LIMIT "+limit;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		List<GPSLocationVO> locationList = new ArrayList<GPSLocationVO>();
		// looping through all rows and adding to list
		try {

			// With no rows, the first pass throws inside the inner try and moveToNext then returns
			// false, so the method returns an empty list.
			cursor.moveToFirst();
			do {
				// Unlike the no-argument version, a row that fails to parse is skipped and the
				// loop carries on with the next row.
				try {
					GPSLocationVO locationVO = new GPSLocationVO();
					locationVO.setId(Integer.parseInt(cursor.getString(0)));
					locationVO
							.setLatitude(Double.parseDouble(cursor.getString(1)));
					locationVO.setLongitude(Double.parseDouble(cursor
							.getString(2)));
					locationVO.setAltitude(Double.parseDouble(cursor
							.getString(3)));
					locationVO.setNS(Integer.parseInt(cursor.getString(4)));
					locationVO.setEW(Integer.parseInt(cursor.getString(5)));
					locationVO.setSatelliteStrength(Integer.parseInt(cursor
							.getString(6)));
					locationVO.setNoOfSatellite(Integer.parseInt(cursor
							.getString(7)));
					locationVO.setVDOP(cursor.getString(8));
					locationVO.setHDOP(cursor.getString(9));
					locationVO.setPDOP(cursor.getString(10));
					locationVO.setTime(cursor.getInt(11));
					locationVO.setSpeed(Integer.parseInt(cursor.getString(12)));
					locationVO.accuracy = cursor.getInt(13);
					locationVO.locationSource = cursor.getInt(14);

					// Add GPSLocationVO to list
					locationList.add(locationVO);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			} while (cursor.moveToNext());
		} catch (Exception ex) {
			mLogger.error(ex);
		} finally {
			cursor.close();
		}
		// return GPSLocationVO list
		return locationList;
	}
	/**
	 * update gps locations
	 * 
	 * @param gpsLocationVO
	 *            GPS Location VO
	 */
	public int updatelocation(GPSLocationVO gpsLocationVO) {
		// Writes the same fields as addLocation except accuracy and locationSource, which keep
		// their stored values. Returns the number of rows whose id matched, or 0 if none did.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(LOCATION_KEY_ID, gpsLocationVO.getId());
		values.put(LOCATION_KEY_LATITUDE, gpsLocationVO.getLatitude());
		values.put(LOCATION_KEY_LONGITUDE, gpsLocationVO.getLongitude());
		values.put(LOCATION_KEY_ALTITUDE, gpsLocationVO.getAltitude());
		values.put(LOCATION_KEY_NS, gpsLocationVO.getNS());
		values.put(LOCATION_KEY_EW, gpsLocationVO.getEW());
		values.put(LOCATION_KEY_NO_OF_SATELITE,
				gpsLocationVO.getNoOfSatellite());
		values.put(LOCATION_KEY_SATELITE_STRENGTH,
				gpsLocationVO.getSatelliteStrength());
		values.put(LOCATION_KEY_HDOP, gpsLocationVO.getHDOP());
		values.put(LOCATION_KEY_PDOP, gpsLocationVO.getPDOP());
		values.put(LOCATION_KEY_SPEED, gpsLocationVO.getSpeed());
		values.put(LOCATION_KEY_VDOP, gpsLocationVO.getVDOP());
		values.put(LOCATION_KEY_TIME, gpsLocationVO.getTime());

		// updating row
		return db.update(TABLE_LOCATION, values, LOCATION_KEY_ID + " = ?",
				new String[] { String.valueOf(gpsLocationVO.getId()) });
	}

	/**
	 * delete gps locations
	 */
	public void deleteLocations() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_LOCATION, null, null);
		// Closing releases the helper's shared connection; the next get...Database call opens it
		// again.
		db.close();

	}

	/**
	 * delete gps locations by count
	 * 
	 * @param counter
	 *            gps counter
	 */
	public synchronized void deleteLocationsByCount(int counter) {
		// Gathers the ids of the first counter rows the cursor returns and deletes them in one
		// statement; for example, counter 3 over ids 5, 6, 7, 8 gives IN (5,6,7). counter must not
		// exceed the row count: reading past the end throws a cursor index exception, which this
		// SQLException handler does not catch. synchronized stops two calls on the same helper
		// from interleaving.
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.query(TABLE_LOCATION, null, null, null, null,
					null, null);
			cursor.moveToFirst();
			StringBuilder builder = new StringBuilder();
			for (int cntr = 0; cntr < counter; cntr++) {
				// Index 0 is the id column, because the query selects every column in table order.
				int rowId = cursor.getInt(0);
				builder.append(rowId);
				// A comma goes after every id except the last, so the list has no trailing comma;
				// counter 0 leaves the list empty.
				if (counter != (cntr + 1)) {
					builder.append(",");
				}

				cursor.moveToNext();
			}
			db.execSQL("Delete from " + TABLE_LOCATION + " where "
					+ LOCATION_KEY_ID + " in (" + builder.toString() + ")");
			db.close();
			cursor.close();

		} catch (SQLException e) {
			Log.e("DBERROR", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Counts by fetching every row and reading the cursor's row count; getEventCount and
	 * getRFFlashCount use the same pattern on their tables.
	 */
	public int getlocationsCount() {
		String countQuery = "SELECT  * FROM " + TABLE_LOCATION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		// return count
		return count;
	}
	public int getEventCount() {
		String countQuery = "SELECT  * FROM " + TABLE_EVENT;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		// return count
		return count;
	}
	public int getRFFlashCount() {
		String countQuery = "SELECT  * FROM " + TABLE_RF_FLASH;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		// return count
		return count;
	}

	public void addCheckInOutTime(RFCardVO rfVo) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The time's millisecond value goes into a TEXT column, and getAllFlashEvents reads it
		// back with Long.parseLong.
		values.put(CHECKINOUT_TIME, rfVo.getFlashTime().getTime());
		values.put(CHECKINOUT_TYPE, rfVo.getFlashType());
		db.insert(TABLE_RF_FLASH, null, values);

	}

	public List<RFCardVO> getAllFlashEvents() {

		List<RFCardVO> flashVOList = new ArrayList<RFCardVO>();

		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_RF_FLASH;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				RFCardVO flashVO = new RFCardVO();
				flashVO.setId(Integer.parseInt(cursor.getString(0)));
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Long.parseLong(cursor.getString(1))); // needs to be long
				flashVO.setFlashTime(c.getTime());
				flashVO.setFlashType(Integer.parseInt(cursor.getString(2)));
				flashVOList.add(flashVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return flash list
		return flashVOList;
	}

	/**
	 * delete flash records
	 */
	public void deleteFlashRecords() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_RF_FLASH, null, null);
		db.close();
	}

	public void addEventTime(EventsVO eventVo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stored the same way as addCheckInOutTime, as a millisecond value and an integer type,
		// which getAllEvents reads back.
		values.put(EVENT_TIME, eventVo.getTrackingTime().getTime());
		values.put(EVENT_TYPE, eventVo.getEventType());
		db.insert(TABLE_EVENT, null, values);

	}

	/**
	 * @return events VO  
	 * 
	 * ***/
	public List<EventsVO> getAllEvents() {

		List<EventsVO> eventVOList = new ArrayList<EventsVO>();

		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_EVENT;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				EventsVO eventVO = new EventsVO();
				eventVO.setId(Integer.parseInt(cursor.getString(0)));
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Long.parseLong(cursor.getString(1))); // needs to be long
				eventVO.setTrackingTime(c.getTime());
				eventVO.setEventType(Integer.parseInt(cursor.getString(2)));
				eventVOList.add(eventVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return event list
		return eventVOList;
	}

	/**
	 * delete event records
	 */
	public void deleteEventRecords() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_EVENT, null, null);
		db.close();
	}
	public void addLocationTime()
	{
		// No existing row is changed. Each location is read, its time is multiplied by 1000 (1500
		// becomes 1500000), and it is inserted again through addLocation as a new row with a new
		// id, so the table then holds both copies.
		List<GPSLocationVO> gpsLocationArray=getAlllocations();
		for (GPSLocationVO gpsLocationVO : gpsLocationArray) {
			gpsLocationVO.setTime(gpsLocationVO.getTime()*1000);
			addLocation(gpsLocationVO);
		}
	}
}
