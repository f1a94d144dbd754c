/*
 * Checked exception that logs its stack trace at error level as soon as it is created.
 */
package com.QUAVIVIA.exception;

import android.util.Log;

public class ServerConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerConnectionException(String errorMsg) {
		super(errorMsg);
		Log.e("Error", Log.getStackTraceString(this));
	}
}
