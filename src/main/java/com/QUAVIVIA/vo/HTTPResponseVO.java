package com.QUAVIVIA.vo;

import com.QUAVIVIA.constants.Constants;

import java.io.Serializable;

public class HTTPResponseVO implements Serializable {

	public String message;
	public int status;
	public int requestID;
	public HTTPBaseDataVO data;
	/**
	 * 0 matches no case in setErrorMessage, so message stays as it is.
	 */
	public int errorCode = 0;
	public String fileName;
	public Constants.LOG_FILE_TYPE file_TYPE;
	/**
	 * This is to set the messages corresponding to the errorCodes
	 */

	public void setErrorMessage() {
		// Only codes 1001 to 1009 set a message. Any other code, including 0, leaves message
		// unchanged.
		switch (errorCode) {
		case 1001:
			message = "Invalid request";
			break;
		case 1002:
			message = "Response recieved is empty";
			break;
		case 1003:
			message = "Illegal state exception while performing request";
			break;
		case 1004:
			message = "Error while recieving response";
			break;
		case 1005:
			message = "Error while genrerating request";
			break;
		case 1006:
			message = "Invalid url / host";
			break;
		case 1007:
			message = "Client protocol exception while performing request";
			break;
		case 1008:
			message = "IO exception while performing request";
			break;
		case 1009:
			message = "Exception while performing request";
			break;

		}
	}

}
