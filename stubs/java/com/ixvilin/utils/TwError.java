// Stand-in for the Twitter sign-in wrapper's TwError: an error the service answered with.
package com.ixvilin.utils;

public class TwError extends Throwable {

	public TwError(String message) {
		super(message);
	}
}
