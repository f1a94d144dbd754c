package com.QUAVIVIA.vo;

import java.io.Serializable;

/**
 * @category This class declares the value object for configuration parameters.
 */

public class ConfigurationParametersVO extends HTTPBaseDataVO implements
		Serializable {

	/**
	 * Extends HTTPBaseDataVO so it can be carried in HTTPResponseVO.data.
	 */
	public int GPSRecordingInterval;
	public int GPSUploadingInterval;
	/**
	 * This is an int flag rather than a boolean.
	 */
	public int isLogEnabled;
	public int autoUploadValue;
	public String configurationDownloadInterval;
}
