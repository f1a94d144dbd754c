package com.QUAVIVIA.vo;

import java.util.Date;

/**
 * Holder with public fields. Id and EventType start at 0, and TrackingTime starts null.
 */
public class EventsVO {
	public int Id;
	public Date TrackingTime;
	public int EventType;



	/**
	 * @return the id
	 */
	public int getId() {
		return Id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.Id = id;
	}

	/**
	 * @return the trackingTime
	 */
	public Date getTrackingTime() {
		return TrackingTime;
	}

	/**
	 * @param trackingTime
	 *            the trackingTime to set
	 */
	public void setTrackingTime(Date trackingTime) {
		// Stores the caller's Date reference, so later changes to that Date show up here.
		this.TrackingTime = trackingTime;
	}

	/**
	 * @return the eventType
	 */
	public int getEventType() {
		return EventType;
	}

	/**
	 * @param eventType
	 *            the eventType to set
	 */
	public void setEventType(int eventType) {
		this.EventType = eventType;
	}

}
