package com.ixvilin.application.service;

import com.ixvilin.application.service.ChatRoom;
import com.ixvilin.application.service.IChat;
import com.ixvilin.application.service.MessageParcel;

interface IChatCallback {
	void onChatMessage(in MessageParcel msg);
	void onChatSubject(String room, String subject);
	void onChatStatus(String room, int status);
	void onChatEvent(String jid, String packetId, int event);
	void onChatMemberStatus(String room, String nick, int status);
	void transferFileProgress(IChat chat, int progress);
	void transferFileResult(String room, int error_code);
	void onChatRoomList(in List<ChatRoom> list);
	void onRtGroupEvent(int status, String packetId, String text);
}
