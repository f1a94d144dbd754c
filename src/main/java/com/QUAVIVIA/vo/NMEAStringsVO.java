/*
 * Wraps a list of NMEA strings; the list starts out null.
 */
package com.QUAVIVIA.vo;

import java.util.List;

public class NMEAStringsVO {

	public List<String> NMEAStrings;
}
