package com.QUAVIVIA.communication;

import com.QUAVIVIA.vo.GPSLocationVO;

/**
 * Reads NMEA 0183 sentences (GGA, RMC, GSA, GSV) into a GPSLocationVO. Positions stay in the
 * sentence's ddmm.mmmm form, with NS and EW set to 1 for north/east and 0 for south/west, as
 * the rest of the application stores them.
 */
public class NMEAParser {

	private static final double KNOTS_TO_KMPH = 1.852;

	/**
	 * @return the fields of a sentence whose checksum matches, without the talker's '$' and the
	 *         checksum, or null when the text is not a valid NMEA sentence
	 */
	private String[] getFields(String sentence) {
		if (sentence == null) {
			return null;
		}
		String nmea = sentence.trim();
		int checksumIndex = nmea.lastIndexOf('*');
		if (!nmea.startsWith("$") || checksumIndex < 0 || nmea.length() != checksumIndex + 3) {
			return null;
		}
		int checksum = 0;
		for (int index = 1; index < checksumIndex; index++) {
			checksum ^= nmea.charAt(index);
		}
		try {
			if (checksum != Integer.parseInt(nmea.substring(checksumIndex + 1), 16)) {
				return null;
			}
		} catch (NumberFormatException ex) {
			return null;
		}
		String[] fields = nmea.substring(1, checksumIndex).split(",", -1);
		return fields[0].length() == 5 ? fields : null;
	}

	private boolean isType(String[] fields, String type) {
		return fields != null && fields[0].endsWith(type);
	}

	public boolean checkIfSentenceIsGGA(String sentence) {
		return isType(getFields(sentence), "GGA");
	}

	/**
	 * Despite its name, true when the sentence is a GGA sentence that carries a position.
	 */
	public boolean checkIfSentenceIsEmpty(String sentence) {
		String[] fields = getFields(sentence);
		return isType(fields, "GGA") && fields.length > 5 && fields[2].length() > 0
				&& fields[4].length() > 0;
	}

	/**
	 * Fills the fields that the sentence carries; a sentence that is not NMEA or fails its
	 * checksum changes nothing.
	 */
	public void parseNmeaSent(String sentence, GPSLocationVO gpsLocationVO) {
		String[] fields = getFields(sentence);
		try {
			if (isType(fields, "GGA") && fields.length > 9) {
				setPosition(fields, 2, gpsLocationVO);
				if (fields[7].length() > 0) {
					gpsLocationVO.setNoOfSatellite(Integer.parseInt(fields[7]));
				}
				if (fields[8].length() > 0) {
					gpsLocationVO.setHDOP(fields[8]);
				}
				if (fields[9].length() > 0) {
					gpsLocationVO.setAltitude(Double.parseDouble(fields[9]));
				}
			} else if (isType(fields, "RMC") && fields.length > 7) {
				// Status A is a valid fix, V a warning
				if ("A".equals(fields[2])) {
					setPosition(fields, 3, gpsLocationVO);
					if (fields[7].length() > 0) {
						gpsLocationVO.setSpeed((int) Math.round(Double.parseDouble(fields[7]) * KNOTS_TO_KMPH));
					}
				}
			} else if (isType(fields, "GSA") && fields.length > 17) {
				gpsLocationVO.setPDOP(fields[15]);
				gpsLocationVO.setHDOP(fields[16]);
				gpsLocationVO.setVDOP(fields[17]);
			} else if (isType(fields, "GSV")) {
				// Up to four satellites per sentence: number, elevation, azimuth, signal strength
				for (int index = 7; index < fields.length; index += 4) {
					if (fields[index].length() > 0) {
						gpsLocationVO.satteliteStrengthCollection.add(Integer.parseInt(fields[index]));
					}
				}
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads latitude, N/S, longitude, E/W from four fields starting at the given index.
	 */
	private void setPosition(String[] fields, int index, GPSLocationVO gpsLocationVO) {
		if (fields[index].length() == 0 || fields[index + 2].length() == 0) {
			return;
		}
		gpsLocationVO.setLatitude(Double.parseDouble(fields[index]));
		gpsLocationVO.setNS("S".equals(fields[index + 1]) ? 0 : 1);
		gpsLocationVO.setLongitude(Double.parseDouble(fields[index + 2]));
		gpsLocationVO.setEW("W".equals(fields[index + 3]) ? 0 : 1);
	}
}
