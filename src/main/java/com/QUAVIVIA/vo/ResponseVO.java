package com.QUAVIVIA.vo;

/**
 * Outcome of one exchange with the tracking server: 0 lets the session go on, any other status
 * (2 from the server) ends it.
 */
public class ResponseVO {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
