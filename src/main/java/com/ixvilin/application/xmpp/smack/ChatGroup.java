/*
 * Holds one group conversation that is relayed through a single service contact rather than a
 * multi-user room. Outgoing text goes out as a chat message whose body is "#RTG MSG <room>
 * <text>", and incoming messages arrive through addMessage. Messages are kept in memory up to
 * about 10 KB, dropping the oldest first. Each addition schedules run() on the XmppWorker queue to
 * write the list to a history file with an encrypted name. getMessages loads that file lazily,
 * hibernate frees memory when nothing is waiting to be saved, and the messages list is the lock
 * shared by adding, loading and saving.
 */
package com.ixvilin.application.xmpp.smack;

import android.os.RemoteException;

import com.ixvilin.application.service.IChatGroup;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;
import com.ixvilin.application.xmpp.XmppWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class ChatGroup extends IChatGroup.Stub implements Runnable {
	private static final String TAG = "ChatGroup";
	
	/**
	 * Sum of msg.size() over the messages list, kept below 10*1024 by evicting the oldest entries.
	 */
	private int total_size=0;
	private int newMessageCount;
	private boolean isopened;
	private boolean loadedHistory;
	private ChatService chatManager;
	private String room;
	private String roomName;
	private List<MessageParcel> messages;
	private boolean needToSave;
	private boolean needToCleanSave;
	private String encryptFileHistory; // encrypted file history name
	private final List<XmppAddress> occupants;
	private String admin;
	private String me;
	private boolean isadmin;
	private HashSet<String> needinvite;
	
	/**
	 * A group restored from history starts with loadedHistory false, so the first getMessages call
	 * reads the file; a fresh group has nothing on disk to load.
	 */
	ChatGroup(ChatService chatManager,String groupid, String roomName, String me, boolean isadmin,boolean fromhistory) {
		this.chatManager = chatManager;
		this.room=groupid;
		messages=new ArrayList<MessageParcel>();
		occupants=new ArrayList<XmppAddress>();
		this.roomName=roomName;
		this.me=me;
		this.isadmin=isadmin;
		isopened=false;
		loadedHistory=!fromhistory;
	}

	public String getParticipant() {
		return room;
	}

	public synchronized void leave() {

	}


	public void addMessage(MessageParcel msg)
	{
		synchronized (messages) {
		total_size=total_size+msg.size();
		
		// Example: a total of 10000 plus a message of size 500 gives 10500, which is at least
		// 10240, so the oldest messages are removed until the total falls below 10240.
		// needToCleanSave is then passed to the next Chat.saveHistory call.
		while(total_size>=10*1024 && !messages.isEmpty()){
			MessageParcel tmp=messages.get(0);
			total_size=total_size-tmp.size();
			messages.remove(0);
			needToCleanSave=true;
		}

		// A sender containing a colon keeps only what follows the first colon, so "x:alice"
		// becomes "alice" before it is compared with me below.
		int i=msg.getFrom().indexOf(':');
		if (i==-1) {
			msg.setFrom(msg.getFrom());
		}else{
			msg.setFrom(msg.getFrom().substring(i+1));
		}
		messages.add(msg);
		needToSave=true;
		
		// The unread count grows only while the conversation is closed and the message is not our
		// own.
		if (!isopened && !msg.getFrom().equals(me))
			newMessageCount++;
		
		XmppWorker.getInstance().addRunnableQueue(10, 512, this);	
		}
	}

	@Override
	public int sendMessage(String text) throws RemoteException {
		// Relay the group message through the service contact
		if (text!=null) {
			text=text.trim();
			if (text.length()!=0) {
				Message message = new Message("10000000@chat.example", Message.Type.chat);
				// The capacity is only an initial size hint for the buffer.
				StringBuffer sb=new StringBuffer(room.length()+11+text.length());
				sb.append("#RTG MSG ");
				sb.append(room);
				sb.append(' ');								
				sb.append(text);
				message.setBody(sb.toString());
				
				chatManager.sendMessage(message);
			}				
		}
		return 0;
	}


	void addMember(XmppAddress address){
		occupants.add(address);
	}

	@Override
	public List<XmppAddress> getMembers() throws RemoteException {
		return Collections.unmodifiableList(occupants);
	}

	@Override
	public String getRoomName() throws RemoteException {

		return roomName;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ChatGroup && room.equals(((ChatGroup)other).getParticipant());
	}

	@Override
	public void setOpen(boolean open) throws RemoteException {
		isopened=open;
		if (open)newMessageCount=0;
	}

	public boolean isOpen(){
		return isopened;
	}

	@Override
	public List<MessageParcel> getMessages() throws RemoteException {
		synchronized (messages) {	
			if (!loadedHistory) {
				File filepath=getHistoryFile();
				ArrayList<MessageParcel> tmplist=new ArrayList<MessageParcel>();
				int []ret=Chat.loadHistory(filepath, tmplist, total_size);
				// A zero flag word leaves loadedHistory false, so a later call tries the file
				// again; bit 2 of the flags forces a clean save next time.
				if (ret[1]!=0) {
					total_size=ret[0];
					if ((ret[1]&2)==2)needToCleanSave=true;
					total_size=Chat.keepUnsaved(messages, tmplist, total_size);
					while(total_size>=10*1024){
						total_size=total_size-messages.remove(0).size();
						needToCleanSave=true;
					}
					loadedHistory=true;
				}
			}
			return Collections.unmodifiableList(messages);
		}	
	}

	@Override
	public MessageParcel getLastMessage() throws RemoteException {

		return messages.size()>0? messages.get(messages.size()-1):null;
	}

	@Override
	public int getNewMessageCount() throws RemoteException {
		return newMessageCount;
	}
	
	@Override
	public String getJid() throws RemoteException {
		return room;
	}
	
	private File getHistoryFile(){
		if (encryptFileHistory==null) {
			encryptFileHistory=Chat.encryptName(1, "$" + StringUtils.parseBareAddress(getParticipant()));
		}
		File path=chatManager.getHistoryPath();
		return path != null ? new File(path, encryptFileHistory) : null;
	}
	
	/**
	 * Drops the in-memory list only when nothing is waiting to be saved, and clears loadedHistory
	 * so getMessages rereads the file.
	 */
	public void hibernate(){
		if (!needToSave) {
			messages.clear();
			total_size=0;
			loadedHistory=false;
		}
	}
	
	private XmppAddress findOccupantByJid(String jid) {
		synchronized (occupants) {
			for (XmppAddress x:occupants) {
				if (x.getJid().equals(jid))return x;
			}
			return null;	
		}
		
	}

	@Override
	public void run() {
		synchronized (messages) {
			if (needToSave) {
				File filepath=getHistoryFile();
				// The flags are cleared only when the save reports success, so a failed write is
				// tried again on the next scheduled run.
				if (Chat.saveHistory(filepath, messages, needToCleanSave)) {
					needToSave=false;
					needToCleanSave=false;
				}
			}
		}
	
	}

	public void destroy(){
		
		File filepath=getHistoryFile();
		if (filepath!=null) filepath.delete();
				
	}
	
	public void setAdmin(String jid){
		admin=jid;
	}

	@Override
	public void inviteMUC(List<String> jids) throws RemoteException {
		
	}
}
