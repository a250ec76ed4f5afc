// Stand-in for the Facebook Android SDK's FacebookError: an error the service answered with, and its code.
package com.ixvilin.utils;

public class FacebookError extends RuntimeException {

	private final int mErrorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
