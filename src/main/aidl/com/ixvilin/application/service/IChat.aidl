package com.ixvilin.application.service;

import com.ixvilin.application.service.MessageParcel;

interface IChat {
	void sendMessage(String id, String text);
	void sendEventCompose();
	void sendEventDisplay(String id);
	void sendSticker(String id, String url, String name);
	void sendFile(String s, String path, String token);
	List<MessageParcel> getMessages();
	void setOpen(boolean open);
	MessageParcel getLastMessage();
	int getNewMessageCount();
}
