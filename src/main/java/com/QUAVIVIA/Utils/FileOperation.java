/*
 * Appends lines of text to CSV files in a SalesForce/GPS folder on external storage. The
 * constructor creates the folder and writes a header row into today's GPS data file and NMEA log
 * file when they do not exist yet. writeFile then appends a line to a named file in that folder.
 * File names carry the date from CommandConstants.DATE_FORMATTER, so a new pair of files starts
 * when that formatted value changes.
 */
package com.QUAVIVIA.Utils;

import android.os.Environment;

import com.QUAVIVIA.communication.CommandConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class FileOperation{

private static final org.apache.log4j.Logger mLogger = org.apache.log4j.Logger.getLogger(FileOperation.class ); 

File dir = null;

	public FileOperation() {

		// mkdirs creates any missing parents as well.
		dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/SalesForce/GPS/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "GPSData_"+CommandConstants.DATE_FORMATTER.format(new Date())+".csv");
		// The header is written only for a new file, so building another FileOperation on the same
		// date does not repeat it.
		if(file.exists() == false){
			writeFile("GPSData_"+CommandConstants.DATE_FORMATTER.format(new Date())+".csv", "Mobile DateTime, Mobile DateTimeInSec, GPS DateTime, GPS DateTimeInSec, Lat, Long, accuracy, speed, Bearing,MaxSatellites,TimeToFirstFix,Satellites,NumberOfSatInFix");
		}
		
		 File nmeaLoggingFile = new File(dir, "NMEALogs_"+CommandConstants.DATE_FORMATTER.format(new Date())+".csv");
		 if(nmeaLoggingFile.exists() == false){
			 writeFile("NMEALogs_"+CommandConstants.DATE_FORMATTER.format(new Date())+".csv", "Timestamp,NMEA string");
			 
		}
	}

	public Boolean writeFile(String fname, String str){
		File file = new File(dir, fname);

		FileWriter fileWriter;
		try {
			
			// true opens in append mode, so earlier lines are kept.
			fileWriter = new FileWriter(file,true);
			try{
				fileWriter.write(str+"\r\n");
			}finally{
				
				// Closes the writer even when write throws. An IOException from either step is
				// logged and makes the method return false.
				fileWriter.close();
			}
		} catch (IOException e) {
			mLogger.error(e);
			e.printStackTrace();
			return false;
		}
		// Reached only when the line was written.
		return true;
	}
}
