package com.ixvilin.application.service;

import com.ixvilin.application.service.IChat;
import com.ixvilin.application.service.IChatCallback;
import com.ixvilin.application.service.IChatGroup;
import com.ixvilin.application.service.IChatMulti;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;

interface IChatManager {
	void addCallback(IChatCallback callback);
	void removeCallback(IChatCallback callback);
	List<MessageParcel> getMessages(String to);
	List<String> getOpenChat();
	List<String> getOpenRooms();
	void leaveChat(String jid);
	IChatMulti joinMUC(String roomjid, String name, String nickname, boolean isPrivate);
	void leaveMUC(String jid);
	String getActiveFileTransfer();
	IChat getChat(String jid, boolean create);
	IChatMulti getChatMulti(String jid);
	List<XmppAddress> getChatMembers(String jid);
	IChatGroup getChatGroup(String id);
	void deleteChatNotification(String jid);
	void rtCreate(String name, String packetid);
	void rtSetAvatar(String id, String path);
	void rtLeave(String id);
	void rtInvite(String id, String friendid);
	void rtRemove(String id, String friendid);
	void rtGetList();
	void rtSendMessage(String id, String line);
}
