/*
 * Turns a server reply body into fields of the request's HTTPResponseVO. A success status sets the
 * message and data: upload requests get a LogFileUploadStatusVO, and every other request gets a
 * ConfigurationParametersVO. The unregistered-IMEI status and any other status set errorCode and
 * message and leave data unset. A body that is not a JSON object makes the JSONObject constructor
 * throw JSONException to the caller.
 */
package com.QUAVIVIA.communication.HTTP;

import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.constants.HTTPCommunicationConstants;
import com.QUAVIVIA.vo.ConfigurationParametersVO;
import com.QUAVIVIA.vo.HTTPResponseVO;
import com.QUAVIVIA.vo.LogFileUploadStatusVO;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON answer {"Status": n, "Data": {...}, "Message": "..."} into the
 * HTTPResponseVO of its request.
 */
public class HTTPResponseParser {

	public void parseHTTPResponse(HTTPResponseVO httpResponseVO, InputStream httpResponseBody)
			throws JSONException {
		JSONObject response = new JSONObject(new HTTPUtils().getResponseString(httpResponseBody));
		// A missing or non-numeric Status counts as INTERNAL_SERVER_ERROR and is then handled like
		// that status.
		int status = response.optInt(HTTPCommunicationConstants.STATUS_VALUE,
				HTTPCommunicationConstants.INTERNAL_SERVER_ERROR);
		// A reply without a Message falls back to SERVER_ERROR_MESSAGE.
		String message = response.optString(HTTPCommunicationConstants.MESSAGE_VALUE,
				HTTPCommunicationConstants.SERVER_ERROR_MESSAGE);

		if (status == HTTPCommunicationConstants.SUCCESS) {
			httpResponseVO.message = message;
			JSONObject data = response.optJSONObject(HTTPCommunicationConstants.DATA_VALUE);
			// A missing Data object becomes an empty one, so every field below takes its fallback
			// rather than failing.
			if (data == null) {
				data = new JSONObject();
			}
			if (httpResponseVO.requestID == HTTPCommunicationConstants.UPLOAD_LOG_FILE_REQUEST_ID) {
				LogFileUploadStatusVO logFileUploadStatusVO = new LogFileUploadStatusVO();
				// Prefers the file name the server reports and falls back to the name the request
				// carried.
				logFileUploadStatusVO.fileName = data.optString(HTTPCommunicationConstants.LOG_FILE_NAME,
						httpResponseVO.fileName);
				logFileUploadStatusVO.logFileType = httpResponseVO.logFileType;
				httpResponseVO.data = logFileUploadStatusVO;
			} else {
				ConfigurationParametersVO configurationParametersVO = new ConfigurationParametersVO();
				configurationParametersVO.GPSUploadingInterval = getInt(data,
						HTTPCommunicationConstants.GPS_UPLOADING_INTERVAL_VALUE);
				configurationParametersVO.GPSRecordingInterval = getInt(data,
						HTTPCommunicationConstants.GPS_RECORDING_INTERVAL_VALUE);
				configurationParametersVO.autoUploadValue = getInt(data,
						HTTPCommunicationConstants.GPS_AUTO_UPLOAD_STATUS_VALUE);
				configurationParametersVO.isLogEnabled = getInt(data,
						HTTPCommunicationConstants.IS_LOG_FILE_ENABLED);
				// Kept as text, and null when the key is absent.
				configurationParametersVO.configurationDownloadInterval = data.optString(
						HTTPCommunicationConstants.CONFIG_DOWNLOAD_INTERVAL_VALUE, null);
				httpResponseVO.data = configurationParametersVO;
			}
		} else if (status == HTTPCommunicationConstants.UNREGISTERED_IMEI) {
			httpResponseVO.errorCode = HTTPCommunicationConstants.UNREGISTERED_IMEI_NUMBER;
			// The message is a fixed text, so any Message the server sent is not shown here.
			httpResponseVO.message = HTTPCommunicationConstants.UNREGISTERED_IMEI_NUMBER_MESSAGE;
		} else {
			httpResponseVO.errorCode = HTTPCommunicationConstants.SERVER_ERROR;
			httpResponseVO.message = message;
		}
	}

	/**
	 * A missing or unreadable number gives Constants.JSON_PARSING_ERROR_VALUE, which keeps the
	 * stored value.
	 */
	private int getInt(JSONObject data, String key) {
		try {
			// getInt also turns numeric text into a number, so "30" gives 30, while "abc" or a
			// missing key lands in the catch below.
			return data.getInt(key);
		} catch (JSONException ex) {
			return Constants.JSON_PARSING_ERROR_VALUE;
		}
	}
}
