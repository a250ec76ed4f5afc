/*
 * Declares ChatStore as an interface with no members at all.
 */
package com.ixvilin.application.xmpp.smack;

public interface ChatStore {
}
