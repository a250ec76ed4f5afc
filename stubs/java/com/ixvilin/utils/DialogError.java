// Stand-in for the Facebook Android SDK's DialogError: the sign-in dialog failed.
package com.ixvilin.utils;

public class DialogError extends Throwable {
}
