package com.ixvilin.application.service;

import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;

interface IChatMulti {
	int sendMessage(String text);
	String getSubject();
	List<XmppAddress> getMembers();
	String getRoomName();
	void setOpen(boolean open);
	List<MessageParcel> getMessages();
	MessageParcel getLastMessage();
	int getNewMessageCount();
	int getState();
	boolean isPrivate();
	String getNick();
	String getJid();
	void inviteMUC(in List<String> jids);
}
