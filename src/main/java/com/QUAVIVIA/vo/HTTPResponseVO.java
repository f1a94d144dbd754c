/*
 * Carries the result of one HTTP request: status, message, the ID of the request it answers, an
 * optional data payload and log-file details. Set errorCode before calling setErrorMessage,
 * because that method reads errorCode to choose the text for message.
 */
package com.QUAVIVIA.vo;

import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.constants.HTTPCommunicationConstants;

import java.io.Serializable;

public class HTTPResponseVO implements Serializable {

	/**
	 * setErrorMessage overwrites this only when errorCode matches one of its cases.
	 */
	public String message;
	public int status;
	public int requestID;
	/**
	 * Typed as the base class, so it can hold any subclass, such as ConfigurationParametersVO or
	 * LogFileUploadStatusVO.
	 */
	public HTTPBaseDataVO data;
	public int errorCode = 0;
	public String fileName;
	public Constants.LOG_FILE_TYPE logFileType;
	/**
	 * This is to set the messages corresponding to the errorCodes
	 */

	public void setErrorMessage() {
		// A code that matches no case leaves message as it was, so any earlier text is kept.
		switch (errorCode) {
		case HTTPCommunicationConstants.INVALID_REQUEST:
			message = "Invalid request";
			break;
		case HTTPCommunicationConstants.EMPTY_RESPONSE:
			message = "Response recieved is empty";
			break;
		case HTTPCommunicationConstants.ILLEGAL_STATE_EXCEPTION:
			message = "Illegal state exception while performing request";
			break;
		case HTTPCommunicationConstants.ERROR_GETTING_RESPONSE:
			message = "Error while recieving response";
			break;
		case HTTPCommunicationConstants.ERROR_GENERATING_REQUEST:
			message = "Error while genrerating request";
			break;
		case HTTPCommunicationConstants.ERROR_URL_NULL:
			message = "Invalid url / host";
			break;
		case HTTPCommunicationConstants.CLIENT_PROTOCOL_EXCEPTION:
			message = "Client protocol exception while performing request";
			break;
		case HTTPCommunicationConstants.IO_EXCEPTION:
			message = "IO exception while performing request";
			break;
		case HTTPCommunicationConstants.GENERAL_EXCEPTION:
			message = "Exception while performing request";
			break;

		}
	}

}
