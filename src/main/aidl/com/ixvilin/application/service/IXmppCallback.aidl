package com.ixvilin.application.service;

interface IXmppCallback {
	void onXmppConnected();
	void onXmppDisConnected(int code);
	void onXmppEvent(int evt);
	void onXmppNotification(int trxstatus, int chatstatus);
}
