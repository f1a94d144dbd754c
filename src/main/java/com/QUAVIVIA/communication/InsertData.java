/*
 * Saves up to three records to the local database on a background thread: a GPS location, an RF
 * card record and an event record, passed at indexes 0 to 2 with the Context at index 3.
 */
package com.QUAVIVIA.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.QUAVIVIA.SalesForceTracking.DatabaseHandler;
import com.QUAVIVIA.vo.EventsVO;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.RFCardVO;

import org.apache.log4j.Logger;

/**
 * This class is used for storing the data into local database.
 */
public class InsertData extends AsyncTask<Object, Object, Context>
{
	private static final Logger mLogger = Logger.getLogger(InsertData.class);
	DatabaseHandler dbManager;

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Context doInBackground(Object... params)
	{
		// Callers must pass all four arguments, the Context last; each null record among the first
		// three is skipped.
		Context context = (Context) params[3];
		dbManager = new  DatabaseHandler(context);
		if(params[0] != null){
		GPSLocationVO gVo = (GPSLocationVO) params[0];			
		dbManager.addLocation(gVo);
		}
		if(params[1] != null)
		{
			RFCardVO rfVO = (RFCardVO) params[1];
			mLogger.info("Insert into database, Type: "+rfVO.FlashType);
			dbManager.addCheckInOutTime(rfVO);
		}
		if(params[2] != null)
		{
			EventsVO eVO = (EventsVO) params[2];
			dbManager.addEventTime(eVO);
		}
		return null;
	}
}
