package com.QUAVIVIA.vo;

import com.QUAVIVIA.Utils.Utils;
import com.QUAVIVIA.constants.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * One location fix plus satellite data. The public fields can be changed directly, bypassing the
 * setters.
 */
public class GPSLocationVO {
	private static final Logger mLogger;
	static {
		// Runs once at class load, before the logger is fetched, so logging is configured before
		// first use.
		Utils.configureLogger();
		mLogger = Logger.getLogger(GPSLocationVO.class);
	}
	public double Latitude;
	public double Longitude;
	public int VehicleId;
	public int Speed;
	public int Time;
	public int Distance;
	public double Altitude;
	public int NS;
	public int EW;
	public int LatDecPoint;
	public int LongDecPoint;
	public int AltDecPoint;
	public int SpeedDecPoint;
	public int NoOfSatellite;
	public int SatelliteStrength;
	/**
	 * Holds the enum ordinal, not the enum, so reordering LOCATION_SOURCE changes the meaning of
	 * stored values.
	 */
	public int locationSource = Constants.LOCATION_SOURCE.FUSED.ordinal();
	public String PDOP;
	public String HDOP;
	public String VDOP;
	public int id;
	public float accuracy = 0;
	public List<Integer> satteliteStrengthCollection;
	
	/**
	 * For NMEA parsing
	 */
	public boolean isFromNMEA = false;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * This constructor leaves satteliteStrengthCollection null. getFourthHighestSatteliteStrength
	 * then throws NullPointerException, while getHightestSatteliteStrength returns 0.
	 */
	public GPSLocationVO(int id, double Latitude, double longitude, double altitude, int speed, int time, int nS, int eW,
			int noOfSatellite, int satelliteStrength, String pDOP, String hDOP, String vDOP) {
		super();
		this.Latitude = Latitude;
		Longitude = longitude;
		Speed = speed;
		Time = time;
		Altitude = altitude;
		NS = nS;
		EW = eW;
		NoOfSatellite = noOfSatellite;
		SatelliteStrength = satelliteStrength;
		PDOP = pDOP;
		HDOP = hDOP;
		VDOP = vDOP;
		this.id = id;
	}

	/**
	 * The only constructor that creates the strength list. VehicleId, Distance and the DecPoint
	 * fields stay 0 here.
	 */
	public GPSLocationVO() {
		satteliteStrengthCollection = new ArrayList<Integer>();
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return Latitude;
	}

	/**
	 * @param latitude
	 *            the Latitude to set
	 */
	public void setLatitude(float Latitude) {
		// The float overload keeps only float precision once widened. Pass a double to use the
		// overload that keeps full precision.
		this.Latitude = Latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return Longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(float Longitude) {
		// The float overload keeps only float precision once widened. Pass a double to use the
		// overload that keeps full precision.
		this.Longitude = Longitude;
	}

	/**
	 * @return the vehicleId
	 */
	public int getVehicleId() {
		return VehicleId;
	}

	/**
	 * @param vehicleId
	 *            the vehicleId to set
	 */
	public void setVehicleId(int vehicleId) {
		this.VehicleId = vehicleId;
	}

	/**
	 * @return the speed
	 */
	public int getSpeed() {
		return Speed;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(int speed) {
		this.Speed = speed;
	}

	/**
	 * @return the time
	 */
	public int getTime() {
		return Time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(int time) {
		this.Time = time;
	}

	/**
	 * @return the distance
	 */
	public int getDistance() {
		return Distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(int distance) {
		this.Distance = distance;
	}

	/**
	 * @return the altitude
	 */
	public double getAltitude() {
		return Altitude;
	}

	/**
	 * @param altitude
	 *            the altitude to set
	 */
	public void setAltitude(double altitude) {
		this.Altitude = altitude;
	}

	/**
	 * @return the nS
	 */
	public int getNS() {
		return NS;
	}

	/**
	 * @param nS
	 *            the nS to set
	 */
	public void setNS(int nS) {
		this.NS = nS;
	}

	/**
	 * @return the eW
	 */
	public int getEW() {
		return EW;
	}

	/**
	 * @param eW
	 *            the eW to set
	 */
	public void setEW(int eW) {
		this.EW = eW;
	}

	/**
	 * @return the latDecPoint
	 */
	public int getLatDecPoint() {
		return LatDecPoint;
	}

	/**
	 * @param latDecPoint
	 *            the latDecPoint to set
	 */
	public void setLatDecPoint(int latDecPoint) {
		this.LatDecPoint = latDecPoint;
	}

	/**
	 * @return the longDecPoint
	 */
	public int getLongDecPoint() {
		return LongDecPoint;
	}

	/**
	 * @param longDecPoint
	 *            the longDecPoint to set
	 */
	public void setLongDecPoint(int longDecPoint) {
		this.LongDecPoint = longDecPoint;
	}

	/**
	 * @return the altDecPoint
	 */
	public int getAltDecPoint() {
		return AltDecPoint;
	}

	/**
	 * @param altDecPoint
	 *            the altDecPoint to set
	 */
	public void setAltDecPoint(int altDecPoint) {
		this.AltDecPoint = altDecPoint;
	}

	/**
	 * @return the speedDecPoint
	 */
	public int getSpeedDecPoint() {
		return SpeedDecPoint;
	}

	/**
	 * @param speedDecPoint
	 *            the speedDecPoint to set
	 */
	public void setSpeedDecPoint(int speedDecPoint) {
		this.SpeedDecPoint = speedDecPoint;
	}

	/**
	 * @return the noOfSatellite
	 */
	public int getNoOfSatellite() {
		return NoOfSatellite;
	}

	/**
	 * @param noOfSatellite
	 *            the noOfSatellite to set
	 */
	public void setNoOfSatellite(int noOfSatellite) {
		this.NoOfSatellite = noOfSatellite;
	}

	/**
	 * @return the satelliteStrength
	 */
	public int getSatelliteStrength() {
		return SatelliteStrength;
	}

	/**
	 * @param satelliteStrength
	 *            the satelliteStrength to set
	 */
	public void setSatelliteStrength(int satelliteStrength) {
		this.SatelliteStrength = satelliteStrength;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	/**
	 * @return the pDOP
	 */
	public String getPDOP() {
		return PDOP;
	}

	/**
	 * @param pDOP
	 *            the pDOP to set
	 */
	public void setPDOP(String pDOP) {
		PDOP = pDOP;
	}

	/**
	 * @return the hDOP
	 */
	public String getHDOP() {
		return HDOP;
	}

	/**
	 * @param hDOP
	 *            the hDOP to set
	 */
	public void setHDOP(String hDOP) {
		HDOP = hDOP;
	}

	/**
	 * @return the vDOP
	 */
	public String getVDOP() {
		return VDOP;
	}

	/**
	 * @param vDOP
	 *            the vDOP to set
	 */
	public void setVDOP(String vDOP) {
		VDOP = vDOP;
	}

	/**
	 * @return the fourth highest satellite strength, or 0 if there are fewer
	 *         than four values
	 */
	public int getFourthHighestSatteliteStrength() {
		int satteliteStrenght = 0;

		if (satteliteStrengthCollection.size() != 0) {
			// Sorting and reversing happen in place, so the caller's list stays in descending
			// order afterwards.
			Collections.sort(satteliteStrengthCollection);
			Collections.reverse(satteliteStrengthCollection);
			StringBuilder builder = new StringBuilder();
			for (Integer data : satteliteStrengthCollection) {
				builder.append(data).append(",");
			}
			mLogger.info("Sattetlite Strength::" + builder.toString());
			try {
				// Index 3 is the fourth highest value. For example, [30,45,12,40,38] becomes
				// [45,40,38,30,12] and returns 30. With fewer than four entries the exception is
				// caught and the result is 0.
				satteliteStrenght = satteliteStrengthCollection.get(3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return satteliteStrenght;
	}

	/**
	 * @return the highest satellite strength, or 0 if there is none
	 */
	public int getHightestSatteliteStrength() {
		int sattelliteStrenght = 0;
		try {
			// Reorders the shared list in place, leaving it descending. An empty or null list ends
			// in the catch and returns 0.
			Collections.sort(satteliteStrengthCollection);
			Collections.reverse(satteliteStrengthCollection);
			sattelliteStrenght = satteliteStrengthCollection.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sattelliteStrenght;
	}

	@Override
	public String toString() {
		// The output leaves out locationSource, isFromNMEA and the strength list.
		return "GPSLocationVO [Latitude=" + Latitude + ", Longitude=" + Longitude + ", VehicleId=" + VehicleId + ", Speed=" + Speed + ", Time="
				+ Time + ", Distance=" + Distance + ", Altitude=" + Altitude + ", NS=" + NS + ", EW=" + EW + ", LatDecPoint=" + LatDecPoint
				+ ", LongDecPoint=" + LongDecPoint + ", AltDecPoint=" + AltDecPoint + ", SpeedDecPoint=" + SpeedDecPoint + ", NoOfSatellite="
				+ NoOfSatellite + ", SatelliteStrength=" + SatelliteStrength + ", PDOP=" + PDOP + ", HDOP=" + HDOP + ", VDOP=" + VDOP + ", id=" + id
				+ ",accuracy=" + accuracy + "]";
	}

}
