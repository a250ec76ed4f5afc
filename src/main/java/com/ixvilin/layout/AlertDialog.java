/*
 * Declares an empty public class with no members or behavior.
 */
package com.ixvilin.layout;

public class AlertDialog {
}
