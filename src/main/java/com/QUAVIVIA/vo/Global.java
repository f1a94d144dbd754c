package com.QUAVIVIA.vo;

import java.util.List;

/**
 * Process-wide shared state, reached through getInstance. The fields are public and
 * unsynchronized, so concurrent writers need their own coordination.
 */
public class Global {
	private static Global instance;
	public int no_of_packets_to_sent = 0;
	/**
	 * Declared short, unlike the other ids, so values outside the short range cannot be stored.
	 */
	public short fileTransferID;
	public int handShakeUniqueId;
	public int gpsUniqueId;
	public int rfUniqueId;
	public int bulkRFInitiateUniqueId;
	public int bulkGPSInitiateUniqueId;
	public int bulkGPSDataUniqueId;
	public int bulkRFDataUniqueId;
	public int bulkEventsDataUniqueId;
	/**
	 * Boxed Booleans: the setters accept null, so unboxing a field can throw NullPointerException.
	 */
	public Boolean isFileTransferCompleted = Boolean.FALSE;
	public Boolean mobileDataEnabled = Boolean.FALSE;
	public Boolean trackingStatus = Boolean.FALSE;
	/**
	 * Each list and array stays null until a setter or direct assignment provides one.
	 */
	public List<GPSLocationVO> gpslocations;
	public String rfSerialNumber;
	public List<RFCardVO> rfCards;
	public List<EventsVO> events;
	public byte[] data;
	public List<byte[]> responseArray;

	private Global() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Global getInstance() {
		if (instance == null) {
			instance = new Global();
		}
		return instance;
	}

	/**
	 * @return the responseArray
	 */
	public List<byte[]> getResponseArray() {
		// Returns the stored list itself, so changes made by the caller affect the shared state.
		return responseArray;
	}

	/**
	 * @param responseArray
	 *            the responseArray to set
	 */
	public void setResponseArray(List<byte[]> responseArray) {
		this.responseArray = responseArray;
	}

	public Boolean getIsFileTransferCompleted() {
		return isFileTransferCompleted;
	}

	public void setIsFileTransferCompleted(Boolean isFileTransferCompleted) {
		this.isFileTransferCompleted = isFileTransferCompleted;
	}

	/**
	 * @return the handShakeUniqueId
	 */
	public int getHandShakeUniqueId() {
		return handShakeUniqueId;
	}

	/**
	 * @param handShakeUniqueId
	 *            the handShakeUniqueId to set
	 */
	public void setHandShakeUniqueId(int handShakeUniqueId) {
		this.handShakeUniqueId = handShakeUniqueId;
	}

	/**
	 * @return the gpsUniqueId
	 */
	public int getGpsUniqueId() {
		return gpsUniqueId;
	}

	/**
	 * @param gpsUniqueId
	 *            the gpsUniqueId to set
	 */
	public void setGpsUniqueId(int gpsUniqueId) {
		this.gpsUniqueId = gpsUniqueId;
	}

	/**
	 * @return the rfUniqueId
	 */
	public int getRfUniqueId() {
		return rfUniqueId;
	}

	/**
	 * @param rfUniqueId
	 *            the rfUniqueId to set
	 */
	public void setRfUniqueId(int rfUniqueId) {
		this.rfUniqueId = rfUniqueId;
	}

	/**
	 * @return the bulkGPSInitiateUniqueId
	 */
	public int getBulkGPSInitiateUniqueId() {
		return bulkGPSInitiateUniqueId;
	}

	/**
	 * @param bulkGPSInitiateUniqueId
	 *            the bulkGPSInitiateUniqueId to set
	 */
	public void setBulkGPSInitiateUniqueId(int bulkGPSInitiateUniqueId) {
		this.bulkGPSInitiateUniqueId = bulkGPSInitiateUniqueId;
	}

	/**
	 * @return the bulkRFInitiateUniqueId
	 */
	public int getBulkRFInitiateUniqueId() {
		return bulkRFInitiateUniqueId;
	}

	/**
	 * @param bulkRFInitiateUniqueId
	 *            the bulkRFInitiateUniqueId to set
	 */
	public void setBulkRFInitiateUniqueId(int bulkRFInitiateUniqueId) {
		this.bulkRFInitiateUniqueId = bulkRFInitiateUniqueId;
	}

	/**
	 * @return the events
	 */
	public List<EventsVO> getEvents() {
		return events;
	}

	/**
	 * @param events
	 *            the events to set
	 */
	public void setEvents(List<EventsVO> events) {
		this.events = events;
	}

	public int getBulkEventsDataUniqueId() {
		return bulkEventsDataUniqueId;
	}

	public void setBulkEventsDataUniqueId(int bulkEventsDataUniqueId) {
		this.bulkEventsDataUniqueId = bulkEventsDataUniqueId;
	}

	/**
	 * @return the gpslocations
	 */
	public List<GPSLocationVO> getGpslocations() {
		return gpslocations;
	}

	/**
	 * @param gpslocations
	 *            the gpslocations to set
	 */
	public void setGpslocations(List<GPSLocationVO> gpslocations) {
		this.gpslocations = gpslocations;
	}

	/**
	 * @return the rfSerialNumber
	 */
	public String getRfSerialNumber() {
		return rfSerialNumber;
	}

	/**
	 * @param rfSerialNumber
	 *            the rfSerialNumber to set
	 */
	public void setRfSerialNumber(String rfSerialNumber) {
		this.rfSerialNumber = rfSerialNumber;
	}

	/**
	 * @return the rfCards
	 */
	public List<RFCardVO> getRfCards() {
		return rfCards;
	}

	/**
	 * @param rfCards
	 *            the rfCards to set
	 */
	public void setRfCards(List<RFCardVO> rfCards) {
		this.rfCards = rfCards;
	}

	public int getBulkGPSDataUniqueId() {
		return bulkGPSDataUniqueId;
	}

	public void setBulkGPSDataUniqueId(int bulkGPSDataUniqueId) {
		this.bulkGPSDataUniqueId = bulkGPSDataUniqueId;
	}

	public int getBulkRFDataUniqueId() {
		return bulkRFDataUniqueId;
	}

	public void setBulkRFDataUniqueId(int bulkRFDataUniqueId) {
		this.bulkRFDataUniqueId = bulkRFDataUniqueId;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
