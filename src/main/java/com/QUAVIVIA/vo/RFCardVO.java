package com.QUAVIVIA.vo;

import java.util.Date;

/**
 * Holder with public fields. Id and FlashType start at 0, and RFSerialNumber and FlashTime start
 * null.
 */
public class RFCardVO {
	public int Id;
	public String RFSerialNumber;
	public Date FlashTime;
	public int FlashType;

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
	 * @return the flashTime
	 */
	public Date getFlashTime() {
		return FlashTime;
	}

	/**
	 * @param flashTime
	 *            the flashTime to set
	 */
	public void setFlashTime(Date flashTime) {
		// Stores the caller's Date reference, so later changes to that Date are visible through
		// getFlashTime.
		this.FlashTime = flashTime;
	}

	/**
	 * @return the flashType
	 */
	public int getFlashType() {
		return FlashType;
	}

	/**
	 * @param flashType
	 *            the flashType to set
	 */
	public void setFlashType(int flashType) {
		this.FlashType = flashType;
	}

	/**
	 * @return the rFSerialNumber
	 */
	public String getRFSerialNumber() {
		return RFSerialNumber;
	}

	/**
	 * @param rFSerialNumber
	 *            the rFSerialNumber to set
	 */
	public void setRFSerialNumber(String rFSerialNumber) {
		this.RFSerialNumber = rFSerialNumber;
	}

}
