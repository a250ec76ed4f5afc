package com.ixvilin.application.service;

import com.ixvilin.application.service.IChatManager;
import com.ixvilin.application.service.IHttpService;
import com.ixvilin.application.service.IRoster;
import com.ixvilin.application.service.IXmppCallback;

interface IMessBinder {
	void addCallback(IXmppCallback callback);
	void removeCallback(IXmppCallback callback);
	boolean connect();
	void disconnect();
	void setStatus(int mode, String status);
	void setAvatar(String path);
	IHttpService getHttp();
	IRoster getRoster();
	boolean isAuthenticated();
	boolean isConnected();
	boolean isDisconnected();
	String getXmppService();
	IChatManager getChat();
	int[] getNotifications();
	void responseRequestContact(String jid, boolean accept);
	void setVcard(String nick, String avatar);
}
