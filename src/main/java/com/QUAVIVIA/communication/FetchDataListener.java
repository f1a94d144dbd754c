package com.QUAVIVIA.communication;

import android.os.Handler;

import com.QUAVIVIA.vo.EventsVO;
import com.QUAVIVIA.vo.RFCardVO;

import java.util.List;

/**
 * Starts one FetchDataTimerTask per request to the tracking server. The task reports its results
 * to the given handler.
 */
public class FetchDataListener {

	private static FetchDataListener instance;

	private FetchDataListener() {
	}

	public static synchronized FetchDataListener getInstance() {
		if (instance == null) {
			instance = new FetchDataListener();
		}
		return instance;
	}

	/**
	 * Report type 13, 14 or 15 sends a handshake; 4 starts the bulk transfer of the GPS locations
	 * cached in Global.
	 */
	public void fetchHandShakeDataFromServer(Handler handler, int reportType, String deviceSerialNumber) {
		FetchDataTimerTask task = newTask(handler, reportType);
		task.setReportData(deviceSerialNumber);
		task.execute();
	}

	public void fetchEventsBulkDataFromServer(Handler handler, int reportType, List<EventsVO> events,
			String deviceSerialNumber) {
		FetchDataTimerTask task = newTask(handler, reportType);
		task.setEventBulkReportData(deviceSerialNumber, events);
		task.execute();
	}

	public void fetchRFBulkDataFromServer(Handler handler, int reportType, List<RFCardVO> rfCards,
			String deviceSerialNumber) {
		FetchDataTimerTask task = newTask(handler, reportType);
		task.setRFBulkReportData(deviceSerialNumber, rfCards);
		task.execute();
	}

	private FetchDataTimerTask newTask(Handler handler, int reportType) {
		FetchDataTimerTask task = new FetchDataTimerTask();
		task.setHandler(handler);
		task.setReportType(reportType);
		return task;
	}
}
