package com.ixvilin.application.service;

import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;

interface IChatGroup {
	int sendMessage(String text);
	List<XmppAddress> getMembers();
	String getRoomName();
	void setOpen(boolean open);
	List<MessageParcel> getMessages();
	MessageParcel getLastMessage();
	int getNewMessageCount();
	String getJid();
	void inviteMUC(in List<String> jids);
}
