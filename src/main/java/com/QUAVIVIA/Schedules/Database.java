/*
 * Keeps the schedules in one SQLite table behind a single static helper, and every public method
 * is synchronized on the class. Each Alarm becomes one row holding its name, the active flag as 1
 * or 0, start and stop as "HH:mm" text and its days as a comma-separated list of enum names.
 * getAll rebuilds Alarm objects from those rows in id order, reversing exactly what toValues
 * writes.
 */
package com.QUAVIVIA.Schedules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the schedules. init must run before any other call; deactivate closes the database
 * until the next init.
 */
public class Database extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "schedules";
	/**
	 * Raising this version makes onUpgrade run, which drops the table and with it every stored
	 * schedule.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_ALARM = "alarm";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_ACTIVE = "active";
	private static final String COLUMN_START = "startTime";
	private static final String COLUMN_STOP = "stopTime";
	/**
	 * The days' names, comma separated.
	 */
	private static final String COLUMN_DAYS = "days";

	/**
	 * Null before init and after deactivate.
	 */
	private static Database instance;
	/**
	 * The application context this helper was opened with; init compares against it to decide
	 * whether to reopen.
	 */
	private final Context context;

	private Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public static synchronized void init(Context context) {
		// Storing the application context keeps no activity alive, and repeated init calls from
		// different components usually get the same object back and so reuse the open helper.
		Context applicationContext = context.getApplicationContext();
		if (instance == null || instance.context != applicationContext) {
			// The old helper is closed before it is replaced, so two open helpers never coexist.
			deactivate();
			instance = new Database(applicationContext);
		}
	}

	public static synchronized void deactivate() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids start at 1 and are not reused, which keeps stored ids apart from the
		// id below 1 that an unsaved Alarm holds.
		db.execSQL("CREATE TABLE " + TABLE_ALARM + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME + " TEXT, " + COLUMN_ACTIVE + " INTEGER, " + COLUMN_START + " TEXT, "
				+ COLUMN_STOP + " TEXT, " + COLUMN_DAYS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
		onCreate(db);
	}

	public static synchronized long create(Alarm alarm) {
		// insert returns -1 when it fails, and that value is written into the Alarm's id as well
		// as returned.
		long id = instance.getWritableDatabase().insert(TABLE_ALARM, null, toValues(alarm));
		alarm.setId((int) id);
		return id;
	}

	public static synchronized int update(Alarm alarm) {
		// Matches the row by id and returns how many rows changed, so 0 means no stored schedule
		// has this id.
		return instance.getWritableDatabase().update(TABLE_ALARM, toValues(alarm), COLUMN_ID + " = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	public static synchronized int deleteEntry(Alarm alarm) {
		return instance.getWritableDatabase().delete(TABLE_ALARM, COLUMN_ID + " = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	public static synchronized List<Alarm> getAll() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		// Ordering by the auto-incremented id returns the schedules in the order they were
		// created.
		Cursor cursor = instance.getReadableDatabase().query(TABLE_ALARM, null, null, null, null, null,
				COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				// A new Alarm starts with all seven days and default times, so the loop below
				// clears the days first and leaves only the stored ones.
				Alarm alarm = new Alarm();
				alarm.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
				alarm.setAlarmName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
				alarm.setAlarmActive(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ACTIVE)) == 1);
				// The "HH:mm" text written by toValues is read back by Alarm's "H:M" parser, e.g.
				// "09:05" gives 9 and 5.
				alarm.setAlarmTime(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_START)));
				alarm.setScheduleStopTime(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STOP)));
				String days = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DAYS));
				for (Alarm.Day day : Alarm.Day.values()) {
					alarm.removeDay(day);
				}
				// Each part must be an exact enum name, as toValues writes it; a short form such
				// as "Mon" would make valueOf throw.
				for (String day : days.split(",")) {
					alarm.addDay(Alarm.Day.valueOf(day));
				}
				alarms.add(alarm);
			}
		} finally {
			// Closed in finally, so the cursor is released even when a row fails to parse.
			cursor.close();
		}
		return alarms;
	}

	private static ContentValues toValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, alarm.getAlarmName());
		values.put(COLUMN_ACTIVE, alarm.getAlarmActive() ? 1 : 0);
		values.put(COLUMN_START, alarm.getAlarmTimeString());
		values.put(COLUMN_STOP, alarm.getScheduleStopTimeString());
		StringBuilder days = new StringBuilder();
		for (Alarm.Day day : alarm.getDays()) {
			// Writes name() rather than toString(), e.g. Monday and Wednesday give
			// "MONDAY,WEDNESDAY", because getAll reads the names back with valueOf.
			days.append(days.length() > 0 ? "," : "").append(day.name());
		}
		values.put(COLUMN_DAYS, days.toString());
		return values;
	}
}
