package com.QUAVIVIA.communication;

import com.QUAVIVIA.constants.Constants;

import java.text.SimpleDateFormat;

/**
 * Date formats of the files written on the device.
 */
public class CommandConstants {

	/**
	 * Date part of the GPSData_ and NMEALogs_ file names. HTTPUtils parses it back with
	 * Constants.GPS_FILE_DATE_FORMAT, so the two must stay the same.
	 */
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(Constants.GPS_FILE_DATE_FORMAT);

	/**
	 * Date-time columns of the CSV lines.
	 */
	public static final SimpleDateFormat FILE_DATE_FORMATTER = new SimpleDateFormat(Constants.GPS_FILE_DATE_FORMAT + " HH:mm:ss");
}
