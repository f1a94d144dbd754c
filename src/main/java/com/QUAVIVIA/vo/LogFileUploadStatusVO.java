/*
 * Payload naming a log file and its type; as an HTTPBaseDataVO it fits HTTPResponseVO.data.
 */
package com.QUAVIVIA.vo;

import com.QUAVIVIA.constants.Constants;

import java.io.Serializable;

public class LogFileUploadStatusVO extends HTTPBaseDataVO implements
		Serializable {

	public String fileName;
	public Constants.LOG_FILE_TYPE logFileType;
}
