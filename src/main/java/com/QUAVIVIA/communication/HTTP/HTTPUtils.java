/*
 * Helpers for the upload path: reading a response body into one string, and choosing which dated
 * log and GPS files on external storage are newer than the last uploaded one. The file choosers
 * extract a date from each file name, parse it with getDateFromString and compare it with the date
 * taken the same way from the last uploaded name. Both return null when their folder is missing or
 * cannot be listed, and skip single files whose names fail to parse.
 */
package com.QUAVIVIA.communication.HTTP;

import android.os.Environment;

import com.QUAVIVIA.Utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class HTTPUtils {
	private final static Logger mLogger;
	static {
		// Logger configuration runs before the logger is fetched.
		Utils.configureLogger();
		mLogger = Logger.getLogger(HTTPUtils.class);
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so line breaks are
	 * dropped; InputStreamReader decodes with the platform default charset. Returns null for a
	 * null stream or when reading fails.
	 */
	public String getResponseString(InputStream httpResponseBody) {
		StringBuilder responseStringBuilder = null;
		String responseString = null;
		BufferedReader bufferedReader = null;
		String tempStr;
		responseStringBuilder = new StringBuilder();
		try {
			if (httpResponseBody == null) {
				mLogger.error("input stream is empty");
				return responseString;
			}
			bufferedReader = new BufferedReader(new InputStreamReader(
					httpResponseBody));
			while ((tempStr = bufferedReader.readLine()) != null) {
				responseStringBuilder.append(tempStr);
			}
			responseString = responseStringBuilder.toString();
		} catch (IOException e) {
			mLogger.error("IOException in reading input stream");
		} catch (Exception e) {
			mLogger.error("Exception in reading input stream");
		}

		return responseString;
	}

	/**
	 * Looks in the SalesForce/Logs folder under external storage for files whose name contains
	 * Logs.log and ends in a yyyy-MM-dd part, for example Logs.log.yyyy-MM-dd.
	 */
	public List<File> getLogFilesForUpload(String lastUploadFileName) {
		File path;
		List<File> fileList = new ArrayList<File>();
		try {

			boolean isLastSyncFileNull = false;
			path = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "SalesForce"
					+ "/Logs");
			if (!path.exists()) {
				fileList = null;
			} else {
				File[] listOfFiles = path.listFiles();
				if (listOfFiles == null) {
					fileList = null;
				} else {
					// Sorts oldest first by modification time, so the returned list keeps that
					// order.
					Arrays.sort(listOfFiles, new Comparator() {
						// overriding the compare method to sort the files date
						// wise
						@Override
						public int compare(Object leftObject, Object rightObject) {

							return ((File) leftObject).lastModified() > ((File) rightObject)
									.lastModified() ? 1
									: ((File) leftObject).lastModified() < ((File) rightObject)
											.lastModified() ? -1 : 0;
						}

					});

					String lastUploadFileDate = getDateStringFromLogFileName(lastUploadFileName);
					// A null or unparsable last-upload name is treated as no previous upload, and
					// then every validly named log file is taken.
					String lastUploadedDateString = isValidDate(lastUploadFileDate) ? lastUploadFileName
							: null;
					if (lastUploadedDateString == null) {
						isLastSyncFileNull = true;
					}
					for (int counter = 0; counter < listOfFiles.length; counter++) {

						try {
							File file = listOfFiles[counter];
							if (file.getName().contains("Logs.log")) {

								String dateStr = getDateStringFromLogFileName(file
										.getName());
								// Names whose trailing part does not parse as yyyy-MM-dd are
								// skipped.
								if (!isValidDate(dateStr)) {
									mLogger.error("Log file name is not in date format");
									continue;
								}
								if (isLastSyncFileNull) {
									fileList.add(file);
								} else {
									Date currentFileDate = getDateFromString(
											dateStr, "yyyy-MM-dd");
									Date lastUploadedDate = getDateFromString(
											lastUploadFileDate, "yyyy-MM-dd");
									// Only strictly later dates pass, so a file dated the same day
									// as the last upload is not taken again.
									if (currentFileDate.getTime() > lastUploadedDate
											.getTime()) {
										fileList.add(file);
									}
								}
							}
						} catch (Exception ex) {
							mLogger.error("Log file name is invalid");
							ex.printStackTrace();
							continue;
						}
					}

				}
			}
		} catch (Exception ex) {
			mLogger.error(ex);
		}

		return fileList;

	}

	/**
	 * Applies the same selection to the SalesForce/GPS folder, with names like
	 * GPSData_dd-MM-yyyy.ext; there is no sorting, so the list follows the directory listing
	 * order.
	 */
	public List<File> getGPSFilesForUpload(String lastUploadFileName) {
		File path;
		List<File> fileList = new ArrayList<File>();
		try {

			boolean isLastSyncFileNull = false;
			path = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "SalesForce/GPS");
			if (!path.exists()) {
				fileList = null;
			} else {
				File[] listOfFiles = path.listFiles();
				if (listOfFiles == null) {
					fileList = null;
				} else {

					String lastSyncFileDate = getDateStringFromGPSFileName(lastUploadFileName);
					// Here only a null name counts as no previous upload; an unparsable one still
					// goes through the date comparison.
					if (lastUploadFileName == null) {
						isLastSyncFileNull = true;
					}
					for (int counter = 0; counter < listOfFiles.length; counter++) {

						try {
							File file = listOfFiles[counter];
							if (file.getName().contains("GPSData_")) {

								String dateStr = getDateStringFromGPSFileName(file
										.getName());
								Date currentFileDate = getDateFromString(
										dateStr, "dd-MM-yyyy");
								// A file dated today is never taken, whatever the last upload was.
								if (checkForTodaysDate(currentFileDate)) {
									mLogger.info("GPS file name date is current date.");
								} else if (isLastSyncFileNull) {
									fileList.add(file);
								} else {

									// If the last name's date string is unparsable,
									// getDateFromString returns the current time, so only files
									// dated after now would pass; if that string is null, the
									// parse throws and the file is skipped by the catch below.
									Date lastUploadedDate = getDateFromString(
											lastSyncFileDate, "dd-MM-yyyy");
									if (currentFileDate.getTime() > lastUploadedDate
											.getTime()) {
										fileList.add(file);
									}
								}
							}
						} catch (Exception ex) {
							mLogger.error("Log file name is invalid");
							ex.printStackTrace();
							continue;
						}
					}

				}
			}
		} catch (Exception ex) {
			mLogger.error(ex);
		}

		return fileList;

	}

	/**
	 * On a ParseException the current date and time is returned instead; a null string is not
	 * caught here and throws to the caller.
	 */
	public Date getDateFromString(String dateString, String dateFormat) {
		Date currentDate = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
		try {
			currentDate = dateFormatter.parse(dateString);
		} catch (ParseException e) {
			mLogger.error("Error in parsing date");
			e.printStackTrace();
		}
		return currentDate;
	}

	/**
	 * Takes the part after the last dot, e.g. Logs.log.yyyy-MM-dd gives yyyy-MM-dd; a name ending
	 * in Logs.log gives log, which isValidDate rejects.
	 */
	public String getDateStringFromLogFileName(String filename) {

		String dateString = null;
		if (filename != null) {
			String[] filenameData = filename.split("\\.");
			if (filename.contains("Logs.log")) {
				dateString = filenameData[filenameData.length - 1];
			}
		}
		return dateString;
	}

	/**
	 * Takes the second underscore-separated segment up to its last dot, e.g.
	 * GPSData_dd-MM-yyyy.txt gives dd-MM-yyyy. With no underscore it returns null, and with no dot
	 * in that segment substring throws.
	 */
	public String getDateStringFromGPSFileName(String filename) {

		String dateString = null;
		if (filename != null) {
			String[] filenameData = filename.split("_");
			if (filenameData.length > 1) {
				dateString = filenameData[1].substring(0,
						filenameData[1].lastIndexOf('.'));
			}
		}
		return dateString;
	}

	/**
	 * Lenient check: any string beginning with a parsable yyyy-MM-dd prefix passes, and null is
	 * caught and reported as false.
	 */
	boolean isValidDate(String inDate) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			dateFormat.parse(inDate);
		} catch (Exception pe) {

			return false;
		}
		return true;
	}

	/**
	 * True when the date falls on the current calendar day, comparing year and day of year in the
	 * default time zone.
	 */
	boolean checkForTodaysDate(Date date) {
		Calendar mCal = Calendar.getInstance();
		boolean isToday = false;

		// It get the Current year using get method
		int year = mCal.get(Calendar.YEAR);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int chosedYear = cal.get(Calendar.YEAR);
		int choosedDay = cal.get(Calendar.DAY_OF_YEAR);

		if (year == chosedYear && mCal.get(Calendar.DAY_OF_YEAR) == choosedDay) {
			isToday = true;
		}
		return isToday;
	}

}
