/*
 * Mutable holder for one HTTP request; requestParams starts as an empty map, so callers can add
 * entries without creating it.
 */
package com.QUAVIVIA.vo;

import com.QUAVIVIA.constants.Constants;

import java.io.File;
import java.util.HashMap;

public class HTTPRequestVO {

	public int requestType;
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	public String URL;
	public int requestID;
	public File logFile;
	public Constants.LOG_FILE_TYPE logFileType;
	public String IMEINumber;
}
