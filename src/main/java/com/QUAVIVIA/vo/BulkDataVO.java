package com.QUAVIVIA.vo;

/**
 * Mutable holder with public fields, so the setters are not the only way in. Every offset and id
 * starts at 0 until set.
 */
public class BulkDataVO {
	public int fileTransferId;
	public int lastReceivedOffset;
	public int offset;

	/**
	 * @return the fileTransferId
	 */
	public int getFileTransferId() {
		return fileTransferId;
	}

	/**
	 * @param fileTransferId
	 *            the fileTransferId to set
	 */
	public void setFileTransferId(int fileTransferId) {
		this.fileTransferId = fileTransferId;
	}

	/**
	 * @return the lastReceivedOffset
	 */
	public int getLastReceivedOffset() {
		return lastReceivedOffset;
	}

	/**
	 * @param lastReceivedOffset
	 *            the lastReceivedOffset to set
	 */
	public void setLastReceivedOffset(int lastReceivedOffset) {
		this.lastReceivedOffset = lastReceivedOffset;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param offset
	 *            the offset to set
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
}
