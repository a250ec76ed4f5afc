package com.ixvilin.application.service;

interface IRosterCallback {
	void onRosterAdded(in List<String> jids);
	void onRosterDeleted(in List<String> jids);
	void onRosterUpdated(in List<String> jids);
	void onRosterPresenceChanged(String jid, int show, String status);
}
