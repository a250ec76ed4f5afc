/*
 * Routes incoming XMPP message packets to one-to-one chats, multi-user rooms and a text-command
 * group protocol, and exposes all three to clients through the IChatManager binder interface. The
 * constructor registers this object as a listener for Message packets, and processPacket
 * dispatches each one: first by message-event or MUC extension, then by message type. One-to-one
 * chats live in jidChats keyed by bare JID, rooms in mucChats keyed by room JID, and groups in
 * groupChats, which is filled lazily from the content provider. Group commands go out as "#RTG
 * ..." chat bodies, and replies come back as "#RTG MSG" or "$OK" lines that parseRTGroup decodes.
 * Every client notification goes through one shared RemoteCallbackList.
 */
package com.ixvilin.application.xmpp.smack;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.NewHome;
import com.ixvilin.application.provider.RostersStore;
import com.ixvilin.application.service.ChatRoom;
import com.ixvilin.application.service.IChat;
import com.ixvilin.application.service.IChatCallback;
import com.ixvilin.application.service.IChatGroup;
import com.ixvilin.application.service.IChatManager;
import com.ixvilin.application.service.IChatMulti;
import com.ixvilin.application.service.MessService;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;
import com.ixvilin.application.xmpp.XmppWorker;
import com.ixvilin.application.xmpp.smack.provider.MUCInitialPresenceProvider;
import com.ixvilin.db.MSakudb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.filter.ThreadFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.MessageEvent;
import org.jivesoftware.smackx.search.UserSearch;

/**
 * Serves both as the binder stub handed to clients and as the connection's message listener. Its
 * maps are therefore reached both from packet callbacks and from binder calls.
 */
public class ChatService extends IChatManager.Stub implements PacketListener {

    public static final String GROUP_JID = "rtgroup"; //$NON-NLS-1$
    private static final String TAG = "ChatService"; //$NON-NLS-1$
    public static final int MAXIMUM_ROOM_OCCUPANTS = 20;
    public static final boolean AUTOMATIC_ACCEPT = true;

    private MessService mService;
    /**
     * Holds the participant of the file transfer currently reporting progress. It is set by the
     * first progress callback and cleared when a result arrives.
     */
    private String mActiveFileTransfer;
    /**
     * Each broadcast must pair beginBroadcast with finishBroadcast, because RemoteCallbackList
     * rejects a new broadcast while one is still open. Some of the fire methods also lock the list
     * itself so their broadcasts cannot overlap.
     */
    private RemoteCallbackList<IChatCallback> remoteCallbackList = new RemoteCallbackList<IChatCallback>();
    private XMPPConnection connection;
    private SearchRoomRunnable searchRoomRunnable = new SearchRoomRunnable();
    /**
     * Keyed by bare JID. It is a plain HashMap, so every read and write goes through
     * synchronized(jidChats); createChat is only called from inside such a block.
     */
    private Map<String, Chat> jidChats = new HashMap<String, Chat>();
    private Map<String, ChatMUC> mucChats = Collections.synchronizedMap(new HashMap<String, ChatMUC>());
    /**
     * Cache filled by getChatGroup2, which is synchronized on this object.
     */
    private Map<String, ChatGroup> groupChats = new HashMap<String, ChatGroup>();

    public static final String HISTORY_PATH = "/Android/data/com.ixvilin.application/chat/"; //$NON-NLS-1$

    /**
     * Cached history directory. getHistoryPath creates it the first time external storage is found
     * mounted.
     */
    private File historyPath;

    /**
     * A random five-character prefix plus a counter gives thread IDs that are unique within the
     * process. For example, prefix "aB3xY" yields "aB3xY0", then "aB3xY1".
     */
    private static String prefix = StringUtils.randomString(5);
    private static long id = 0;

    /**
     * Static and synchronized, so two concurrent callers never receive the same counter value.
     */
    private static synchronized String nextID() {
	return prefix + Long.toString(id++);
    }

    /**
     * Because of the type filter, only Message packets reach processPacket.
     */
    public ChatService(MessService service, XMPPConnection xconnection) {
	this.connection = xconnection;
	mService = service;
	PacketFilter filter = new PacketTypeFilter(Message.class);
	xconnection.addPacketListener(this, filter);
    }

    /**
     * Restores chats from the files in the history directory. A file is deleted if its name is
     * shorter than 8 characters, or if Chat.encryptName(0, name) gives null or a string without
     * '@'. A name starting with '$' is rejoined as a room in lookup mode under the app contact's
     * nickname. Any other name becomes a chat marked as coming from history, with a fresh thread
     * ID.
     */
    public void initChatHistory() {
	// Init chat history
	File path = getHistoryPath();
	if (path != null) {
	    List<String> files = new ArrayList<String>();
	    File[] hist = path.listFiles();
	    // A null result from listFiles, or an empty directory, leaves nothing to restore.
	    if (hist == null || hist.length == 0) {
	    } else {
		for (File file : hist) {
		    if (file.getName().length() < 8) {
			file.delete();
		    } else {
			String jid = Chat.encryptName(0, file.getName());
			if (jid == null || jid.indexOf('@') == -1) {
			    file.delete();
			} else {
			    files.add(jid);
			    Log.v(TAG, "history:" + jid); //$NON-NLS-1$
			    if (jid.charAt(0) == '$') {
				jid = jid.substring(1);
				try {
				    joinMUC(jid, "", IxviLinApp.myContact.getName(), true); //$NON-NLS-1$
				} catch (RemoteException e) {
				    e.printStackTrace();
				}
			    } else {
				synchronized (jidChats) {
				    // A chat that is already open keeps its existing thread and is not replaced.
				    if (jidChats.get(jid) == null) {
					createChat(jid, nextID(), true);
				    }
				}
			    }
			}
		    }
		}
		Log.d(TAG, "initChatHistory:" + jidChats.size()); //$NON-NLS-1$
	    }
	}
    }

    /**
     * Callers must hold the jidChats lock. An existing entry for the same JID is overwritten.
     */
    private Chat createChat(String jid, String threadID, boolean fromhistory) {
	Chat chat = new Chat(this, jid, threadID, fromhistory);
	jidChats.put(jid, chat);
	return chat;
    }

    /**
     * Fills in the sender with the connection's user when it is unset. The packet is then queued
     * on XmppWorker rather than written to the connection here.
     */
    void sendMessage(Message message) {
	if (message.getFrom() == null) {
	    message.setFrom(connection.getUser());
	}
	XmppWorker.getInstance().addQueueSendPacket(8, 1024, message);
    }

    /**
     * Both filters must match: the packet has to carry this chat's thread ID, and its sender has
     * to contain the participant.
     */
    PacketCollector createPacketCollector(Chat chat) {
	return connection.createPacketCollector(new AndFilter(
		new org.jivesoftware.smack.filter.ThreadFilter(chat.getThreadID()),
		new FromContainsFilter(chat.getParticipant())));
    }

    public void addCallback(IChatCallback callback)
    throws RemoteException {
	remoteCallbackList.register(callback);
    }

    public void removeCallback(IChatCallback callback)
    throws RemoteException {
	remoteCallbackList.unregister(callback);
    }

    /**
     * Returns null for every address.
     */
    public List<MessageParcel> getMessages(String to) throws RemoteException {
	return null;
    }

    /**
     * Copies the keys while holding the lock, so callers can iterate the result without holding
     * jidChats.
     */
    public List<String> getOpenChat() throws RemoteException {
	synchronized (jidChats) {
	    Log.v(TAG, "getOpenChat:" + jidChats.size());
	    Set<String> lstKey = jidChats.keySet();
	    ArrayList<String> lstRet = new ArrayList<String>(lstKey.size());
	    lstRet.addAll(lstKey);
	    return lstRet;
	}
    }

    /**
     * Returns full room JIDs, since those are the keys of mucChats.
     */
    public List<String> getOpenRooms() throws RemoteException {
	Set<String> lstKey = mucChats.keySet();
	ArrayList<String> lstRet = new ArrayList<String>(lstKey.size());
	lstRet.addAll(lstKey);
	return lstRet;
    }

    /**
     * Unknown JIDs are ignored. A known chat is removed from the map before it is destroyed.
     */
    public void leaveChat(String room) throws RemoteException {
	synchronized (jidChats) {
	    Chat chat = jidChats.get(room);
	    if (chat != null) {
		jidChats.remove(room);
		chat.destroy();
	    }
	}
    }

    public IChatMulti joinMUC(String roomjid, String name, String nickname, boolean onlylookup) throws RemoteException {
	ChatMUC chatmuc = null;
	if (roomjid == null) {
	} else {
	    if (roomjid.indexOf('@') == -1) {
		roomjid = roomjid + "@conf." + this.connection.getServiceName();
	    }
	    synchronized (mucChats) {
		chatmuc = mucChats.get(roomjid);
		if (chatmuc == null) {
		    chatmuc = new ChatMUC(this, roomjid, name, onlylookup);
		    mucChats.put(roomjid, chatmuc);
		}
	    }
	    if (chatmuc.getState2() == 0) {
		try {
		    chatmuc.create(nickname);
		} catch (XMPPException e) {
		    e.printStackTrace();
		}
	    }
	}
	return chatmuc;
    }

    /**
     * Uses the same JID normalization as joinMUC. When the connection is down, the room is only
     * dropped from the map, without leave or destroy.
     */
    public void leaveMUC(String jid) throws RemoteException {
	if (jid != null) {
	    if (jid.indexOf('@') == -1) {
		jid = jid + "@conf." + this.connection.getServiceName();
	    }
	    ChatMUC chatmuc = mucChats.get(jid);
	    if (chatmuc != null) {
		if (this.connection.isConnected()) {
		    chatmuc.leave();
		    chatmuc.destroy();
		}
		mucChats.remove(jid);
	    }
	}
    }

    public String getActiveFileTransfer() throws RemoteException {
	return this.mActiveFileTransfer;
    }

    /**
     * With create false, an unknown JID gives null. A new chat gets a fresh thread ID and is
     * marked as not coming from history.
     */
    public IChat getChat(String jid, boolean create) throws RemoteException {
	synchronized (jidChats) {
	    Chat chat = jidChats.get(jid);
	    if (chat == null && create) {
		chat = createChat(jid, nextID(), false);
	    }
	    return chat;
	}
    }

    /**
     * Looks up a room without creating one, after the same bare-name normalization as joinMUC.
     */
    public IChatMulti getChatMulti(String jid) throws RemoteException {
	if (jid == null) {
	    return null;
	} else {
	    if (jid.indexOf('@') == -1) {
		jid = jid + "@conf." + this.connection.getServiceName();
	    }
	    return mucChats.get(jid);
	}
    }

    /**
     * Returns null when jid is null or the room is not in mucChats.
     */
    public List<XmppAddress> getChatMembers(String jid) throws RemoteException {
	List<XmppAddress> lstRet = null;
	if (jid != null) {
	    if (jid.indexOf('@') == -1) {
		jid = jid + "@conf." + this.connection.getServiceName();
	    }
	    ChatMUC chatmuc = mucChats.get(jid);
	    if (chatmuc != null) {
		lstRet = chatmuc.getMembers();
	    }
	}
	return lstRet;
    }

    /**
     * Synchronized on this object, so two callers cannot build the same group twice. On a cache
     * miss, the group row gives the name and bit 1 of its flags. The member rows then add each
     * JID, and a member whose flags have bit 1 set (for example 3) is also made admin.
     */
    private synchronized ChatGroup getChatGroup2(String id) {
	ChatGroup chatgroup = null;
	if (id == null) {
	} else {
	    chatgroup = groupChats.get(id);
	    if (chatgroup == null) {
		Uri uri = Uri.withAppendedPath(RostersStore.RTGroup.CONTENT_URI, id);
		Cursor cursor = mService.getContentResolver().query(uri, null, null, null, null);
		if (cursor.moveToNext()) {
		    String name = cursor.getString(cursor.getColumnIndex("name")); //$NON-NLS-1$
		    int flags = cursor.getInt(cursor.getColumnIndex("flags")); //$NON-NLS-1$
		    chatgroup = new ChatGroup(this, id, name, connection.getUser(), (flags & 1) != 0, true);
		    cursor.close();
		    uri = Uri.withAppendedPath(RostersStore.Member.CONTENT_URI, id);
		    cursor = mService.getContentResolver().query(uri, null, null, null, null);
		    while (cursor.moveToNext()) {
			String jid = cursor.getString(cursor.getColumnIndex("jid")); //$NON-NLS-1$
			flags = cursor.getInt(cursor.getColumnIndex("flags")); //$NON-NLS-1$
			XmppAddress address = new XmppAddress(jid);
			chatgroup.addMember(address);
			// lowest flag bit marks an admin
			if ((flags & 1) != 0) {
			    chatgroup.setAdmin(jid);
			}
		    }
		}
		// Closes whichever cursor is current: the member cursor when a group row was found,
		// otherwise the empty group cursor.
		cursor.close();
		// A null result is cached too. Since get then returns null for that key, a missing group
		// is queried again on the next call.
		groupChats.put(id, chatgroup);
	    }
	}
	return chatgroup;
    }

    public IChatGroup getChatGroup(String id) throws RemoteException {
	return getChatGroup2(id);
    }

    /**
     * Order of checks: a message-event notification comes first, then a MUC extension (only
     * invites are acted on), then chat versus groupchat bodies. Any other message type is only
     * logged.
     */
    public void processPacket(Packet packet) {
	Message message = (Message) packet;
	MessageEvent xmppEvent = (MessageEvent) message.getExtension("x", "jabber:x:event"); //$NON-NLS-1$//$NON-NLS-2$
	Log.v(TAG, "processPacket.1:" + xmppEvent);
	// An event that is itself a request, or no event at all, falls through to the else branch,
	// where the message is handled as ordinary content.
	if (xmppEvent != null && !xmppEvent.isMessageEventRequest()) {
	    Chat chat;
	    synchronized (jidChats) {
		chat = jidChats.get(StringUtils.parseBareAddress(packet.getFrom()));
	    }
	    if (chat != null) {
		int event = -1;
		// 4 = displayed, 2 = delivered, 8 = composing
		if (xmppEvent.isDisplayed()) {
		    event = 4;
		} else if (xmppEvent.isDelivered()) {
		    event = 2;
		} else if (xmppEvent.isComposing()) {
		    event = 8;
		} else {
		    return;
		}
		// Composing (8) is only broadcast. Displayed (4) and delivered (2) are also recorded on
		// the chat against the packet ID.
		if (event != 8) {
		    chat.processEventMessage(xmppEvent.getPacketID(), event);
		}
		fireProcessEvent(chat, xmppEvent.getPacketID(), event);
	    }
	} else {
	    MUCUser mucUser = (MUCUser) message.getExtension("x", "http://jabber.org/protocol/muc#user"); //$NON-NLS-1$//$NON-NLS-2$
	    Log.v(TAG, "processPacket.muc:" + mucUser);
	    if (mucUser != null) {
		MUCUser.Invite mucInvite = mucUser.getInvite();
		if (mucInvite != null) {
		    // The invite arrives from the room, so its bare address is used as the room JID. It is
		    // joined in lookup mode with no name.
		    String groupjid = StringUtils.parseBareAddress(message.getFrom());
		    try {
		    	joinMUC(groupjid, null, IxviLinApp.myContact.getName(), true);
		    } catch (RemoteException e) {
			e.printStackTrace();
		    }
		}
	    } else {
		Log.v(TAG, "processPacket.type:" + message.getType());
		if (Message.Type.chat.equals(message.getType())) {
		    String from = StringUtils.parseBareAddress(message.getFrom());
		    Log.v(TAG, "processPacket.from:" + from);
		    // Senders starting with GROUP_JID are group-service traffic. Their bodies are parsed
		    // as commands and never become ordinary chat messages.
		    if (from.startsWith(GROUP_JID)) {
			PacketExtension packetExtension = message.getExtension("delay", "urn:xmpp:delay"); //$NON-NLS-1$//$NON-NLS-2$
			// The time is in seconds: a delay stamp of 12,345,678 ms gives 12345. Without a delay
			// stamp, the current time is used.
			long time = 0;
			if (packetExtension instanceof DelayInformation) {
			    DelayInformation delayInform = (DelayInformation) packetExtension;
			    time = delayInform.getStamp().getTime() / 1000;
			} else {
			    time = System.currentTimeMillis() / 1000;
			}
			if (message.getBody() != null) {
			    parseRTGroup(message.getPacketID(), time, message.getBody());
			}
		    } else {
			Chat chat;
			synchronized (jidChats) {
			    chat = jidChats.get(from);
			    // An unknown sender gets a chat that uses the incoming thread ID, or a fresh one
			    // when the message has none.
			    if (chat == null) {
				String threadID = message.getThread();
				if (threadID == null) {
				    threadID = nextID();
				}
				chat = createChat(from, threadID, false);
			    }
			}
			Log.v(TAG, "processPacket.chat:" + chat);

			MessageParcel msg = new MessageParcel(message);
			// A notification is posted only while the chat is not open. The title is the roster
			// name, or else the local part of the JID ("alice@host" gives "alice"). The text
			// preview is capped at 128 characters.
			if (!chat.isOpen()) {
			    RosterService roster = connection.getRoster();
			    RosterEntry entry = null;
			    Log.v(TAG, "processPacket.getRoster:" + chat);
			    try {
				entry = roster.getRosterItem(from);
			    } catch (RemoteException e) {
				e.printStackTrace();
			    }
			    String title = null;
			    if (entry == null) {
				title = StringUtils.parseName(from);
			    } else {
				title = entry.getName();
			    }
			    Log.v(TAG, "processPacket.getRoster.2:" + title);
			    String body = null;
			    // type 5 = image, type 6 = sticker
			    if (msg.getType() == MessageParcel.TYPE_FILE_TRANSFER) {
				body = "Send Image"; //$NON-NLS-1$
			    } else if (msg.getType() == MessageParcel.TYPE_STIKER) {
				body = "Sticker"; //$NON-NLS-1$
			    } else {
				body = message.getBody();
				if (body != null && body.length() > 128) {
				    body = body.substring(0, 128);
				}
			    }
			    Log.v(TAG, "processPacket.sendnotif:"); //$NON-NLS-1$
			    Notification notification = new Notification.Builder(mService).setSmallIcon(android.R.drawable.stat_notify_chat)
				    .setTicker(title).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(body)
				    .setContentIntent(makeChatIntent(from, title)).build();
			    notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			    // Using from.hashCode() as the notification ID means a newer message from the same
			    // sender replaces the earlier notification, and deleteChatNotification can clear
			    // it.
			    mService.sendNotification(from.hashCode(), notification);
			}
			Log.v(TAG, "processPacket.newparcel:");
			Log.v(TAG, "processPacket.processmessag:");
			// The message is stored on the chat before listeners are told, so a listener that
			// reads the chat already sees it.
			chat.processMessage(msg);
			Log.v(TAG, "processPacket.fireProcess:");
			fireProcessMessage(msg);

			// A delivered event echoing the packet ID goes back to the full sender address. It is
			// sent directly on the connection, not through the XmppWorker queue, and only when the
			// incoming message has an ID.
			if (message.getPacketID() != null) {
			    MessageEvent deliver = new MessageEvent();
			    deliver.setDelivered(true);
			    deliver.setPacketID(message.getPacketID());
			    Message m = new Message(message.getFrom());
			    m.addExtension(deliver);
			    connection.sendPacket(m);
			}
		    }
		} else if (Message.Type.groupchat.equals(message.getType())) {
		    String jid = StringUtils.parseBareAddress(message.getFrom());
		    // Messages for rooms not in mucChats are dropped. A subject updates the room and is
		    // broadcast to listeners as onChatSubject.
		    ChatMUC chat = mucChats.get(jid);
		    if (chat != null) {
			if (message.getSubject() != null) {
			    // topic
			    String sub = message.getSubject();
			    chat.setSubject(sub);
			    int N = remoteCallbackList.beginBroadcast();
			    Log.v(TAG, "onChatSubject:" + N);
			    for (int n = 0; n < N; n++) {
				IChatCallback listener = remoteCallbackList.getBroadcastItem(n);
				if (listener != null) {
				    try {
					listener.onChatSubject(jid, sub);
				    } catch (RemoteException e) {
					Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
				    }
				}
			    }
			    remoteCallbackList.finishBroadcast();
			} else {
			    // message
			    String from = StringUtils.parseResource(message.getFrom());
			    // store the room message locally
			    MSakudb db = MSakudb.instance();
			    // from here is the resource part, meaning the occupant nickname. It is empty when
			    // the room itself sends the message.
			    try {
				db.open();
				// The room name with "Occupants" removed is the key for the local room-message
				// table.
				String roomname = chat.getRoomName()
						.replace("Occupants", ""); //$NON-NLS-1$
						Log.v(TAG, "processPacket.sendnotif: roomname2 :" + roomname);
						// Column 0 of the most recent row is parsed as a long and compared with
						// the new message date. With a stored 1000, a date of 900 is skipped and
						// 1100 is inserted. With no row, or an empty column 0, getdata stays false
						// and the message is inserted unconditionally below.
						Cursor c = db.getrecentmsgbydateID(roomname);
						boolean getdata = false;
						try {
						if (c.moveToNext()) {
						    MessageParcel msg = new MessageParcel(message);
						    if (!"".equals(c.getString(0))) {
							getdata = true;
							if (msg.getDate() > Long.valueOf(c.getString(0))) {
							    db.insertroommsg(roomname,
								    String.valueOf(msg.getDate()),
								    msg.getBody(), "1");
								    Log.v(TAG, "processPacket.sendnotif: db :" + c.getString(0));
								    Log.v(TAG, "processPacket.sendnotif: db2 :" + c.getString(1));
								    Log.v(TAG, "processPacket.sendnotif: db3 :" + c.getString(2));
								    Log.v(TAG, "processPacket.sendnotif: date :" + c.getString(0) + "date2 :" + msg.getDate());
								    if (xmppEvent != null) {
									Log.v(TAG, "processPacket.sendnotif: event :" + xmppEvent.getEventTypes());
								    }
								    if ((!chat.isOpen() && (chat.isPrivate())) && (chat.getState()==4))
								    {
									if ((!msg.getBody().startsWith("#") && (!msg.getBody().startsWith("#")))){
	                                     						String title = StringUtils.parseName(from);
	                                     						Log.v(TAG, "processPacket.sendnotif:" + jid); //$NON-NLS-1$
	                                     						Log.v(TAG, "processPacket.sendnotif:state:"+chat.getState()); //$NON-NLS-1$
									}
								    }
								}
							    }
							}
						
						} finally {
						    // The cursor is closed even if the comparison throws.
						    c.close();
						}
				if(!getdata){
						Log.v(TAG, "processPacket.sendnotif: lewat :" + message.getBody());
						   MessageParcel msg = new MessageParcel(message);
						   db.insertroommsg(roomname,
						    String.valueOf(msg.getDate()),
						    msg.getBody(), "1");		
				}
			    } catch (RemoteException e) {
				e.printStackTrace();
			    } finally {
				db.close();
			    }
			    Log.v(TAG, "processPacket:" + from);
			    // Occupant messages are stored on the room and broadcast. Messages from the room
			    // itself are only checked for the lock and unlock notices: a locked room triggers
			    // sendConfiguration, and an unlocked one calls actived.
			    if (from.length() > 0) {
				MessageParcel msg = new MessageParcel(message);
				chat.addMessage(msg);
				fireProcessMessage(msg);
			    } else if (message.getBody() != null) {
				if (message.getBody().startsWith("This room is locked")) { //$NON-NLS-1$
				    chat.sendConfiguration();
				} else if (message.getBody().startsWith("This room is now unlocked")) { //$NON-NLS-1$
				    chat.actived();
				}
			    }
			}
		    }
		} else {
		    // unknown
		    Log.v(TAG, "ini dia masuk error");
		}
	    }
	}
    }

    /**
     * "#RTG MSG g1 bob hi there" splits into ["#RTG","MSG","g1 bob hi there"] and then
     * ["g1","bob","hi there"], so the text keeps its spaces. "$OK" replies go by their second
     * word: QRY, MBR or CRT. Any other command is ignored.
     */
    private void parseRTGroup(String packetId, long time, String line) {
	if (line.startsWith("#RTG ")) { //$NON-NLS-1$
	    String[] params = line.split(" ", 3); //$NON-NLS-1$
	    if (params.length > 2 && params[1].equals("MSG")) { //$NON-NLS-1$
		params = params[2].split(" ", 3); //$NON-NLS-1$
		if (params.length > 2) {
		    processRTMessage(params[0], params[1], time, params[2]);
		}
	    }
	} else if (line.startsWith("$OK ")) { //$NON-NLS-1$
	    String[] params = line.split(" ", 3); //$NON-NLS-1$
	    if (params.length < 3) {
		Log.d(TAG, "parseRTGroup:lenght<4:" + params.length);
	    } else {
		Log.d(TAG, "parseRTGroup:" + params[1]);
		if (params[1].equals("QRY")) { //$NON-NLS-1$
		    processRtQuery(params[2]);
		} else if (params[1].equals("MBR")) { //$NON-NLS-1$
		    processRtMember(params[2]);
		} else if (params[1].equals("CRT")) { //$NON-NLS-1$
		    // For "$OK CRT 5" the status is 5; a non-numeric value leaves -1. The reply's packet
		    // ID is passed on so callers can match it with the one they gave rtCreate.
		    int status = -1;
		    try {
			status = Integer.parseInt(params[2]);
		    } catch (Exception e) {
		    }
		    int n = remoteCallbackList.beginBroadcast();
		    for (int i = 0; i < n; i++) {
			IChatCallback listener = remoteCallbackList.getBroadcastItem(i);
			try {
			    if (listener != null) {
				listener.onRtGroupEvent(status, packetId, (params.length > 2) ? params[2] : ""); //$NON-NLS-1$
			    }
			} catch (RemoteException e) {
			    Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
			}
		    }
		    remoteCallbackList.finishBroadcast();
		}
	    }
	}
    }

    /**
     * Expects "<groupId> <jid>,<jid>,...". For example, "g1 +alice@h, bob@h" stores alice@h with
     * flags 1 and bob@h with flags 0. Members are added only when the group row exists. A token is
     * inserted only when querying that group for jid=? with the trimmed token returns no rows.
     */
    private void processRtMember(String line) {
	String[] params = line.split(" ", 2); //$NON-NLS-1$
	if (params.length >= 2) {
	    params[0] = params[0].trim();
	    Uri uri = Uri.withAppendedPath(RostersStore.RTGroup.CONTENT_URI, params[0]);
	    Cursor cursor = mService.getContentResolver().query(uri, null, null, null, null);
	    if (cursor.getCount() == 0) {
		// group ga ada, ignore aja
		cursor.close();
	    } else {
		cursor.close();
		String[] jids = params[1].split(","); //$NON-NLS-1$
		// One ContentValues is reused, but both "jid" and "flags" are written on every insert, so
		// no value carries over from the previous member.
		ContentValues content = new ContentValues();
		for (String jidlist : jids) {
		    String jid = jidlist.trim();
		    if (jid.length() != 0) {
			uri = Uri.withAppendedPath(RostersStore.Member.CONTENT_URI, params[0]);
			cursor = mService.getContentResolver().query(uri, null, "jid=?", new String[] { jid }, null); //$NON-NLS-1$
			if (cursor.getCount() == 0) {
			    // tambah member pengguna
			    cursor.close();
			    // a leading '+' marks an admin
			    if (jid.startsWith("+")) { //$NON-NLS-1$
				content.put("flags", 1); //$NON-NLS-1$
				content.put("jid", jid.substring(1)); //$NON-NLS-1$
			    } else {
				content.put("jid", jid); //$NON-NLS-1$
				content.put("flags", 0); //$NON-NLS-1$
			    }
			    mService.getContentResolver().insert(RostersStore.Member.CONTENT_URI, content);
			} else {
			    cursor.close();
			}
		    }
		}
	    }
	}
    }

    /**
     * Expects comma-separated "id:name:owner" entries, at least three fields each. Only IDs that
     * are not yet stored are inserted. When the owner equals the own user, bit 1 of the flag is
     * set, which getChatGroup2 later reads.
     */
    private void processRtQuery(String line) {
	String[] params = line.split(","); //$NON-NLS-1$
	for (String entry : params) {
	    entry = entry.trim();
	    if (entry.length() != 0) {
		String[] areas = entry.split(":", 4); //$NON-NLS-1$
		if (areas.length >= 3) {
		    Uri uri = Uri.withAppendedPath(RostersStore.RTGroup.CONTENT_URI, areas[0]);
		    Cursor cursor = mService.getContentResolver().query(uri, null, null, null, null);
		    if (cursor.getCount() == 0) {
			// tambah grup baru
			cursor.close();
			RTGroupEntry rtEnt = new RTGroupEntry(areas[0], areas[1], areas[2]);
			if (areas[2].equals(IxviLinApp.myContact.getUser())) {
			    rtEnt.flag |= 1;
			}
			if (areas.length >= 4) {
			}
			ContentValues content = RostersStore.rtGroupContent(rtEnt);
			mService.getContentResolver().insert(RostersStore.RTGroup.CONTENT_URI, content);
			// get member
			rtGetMember(rtEnt.id);
		    } else {
			cursor.close();
		    }
		}
	    }
	}
    }

    /**
     * The sender key joins group and sender, giving "g1:bob". The message is broadcast even when
     * the group is not in the provider; it is added to the group only if the group exists.
     */
    private void processRTMessage(String group, String from, long time, String line) {
	ChatGroup chatgroup = getChatGroup2(group);
	String jid = group + ':' + from;
	MessageParcel message = new MessageParcel(jid, 3);
	message.setBody(line);
	message.setTime(time);
	fireProcessMessage(message);
	if (chatgroup != null) {
	    chatgroup.addMessage(message);
	}
    }

    /**
     * Routes room presence by bare sender address. Presence for rooms not in mucChats is ignored.
     */
    public void processPresence(Presence presence, MUCUser friendData) {
	ChatMUC chatmuc = mucChats.get(StringUtils.parseBareAddress(presence.getFrom()));
	if (chatmuc != null) {
	    chatmuc.processPresence(presence, friendData);
	}

    }
    
    /**
     * Same routing as processPresence, for the initial room presence.
     */
    public void processPresenceInitial(Presence presence, MUCInitialPresenceProvider friendData) {
		ChatMUC chatmuc = mucChats.get(StringUtils.parseBareAddress(presence.getFrom()));
		if (chatmuc != null) {
		    chatmuc.processPresenceInitial(presence, friendData);
		}
	    }

    public XMPPConnection getConnection() {
	return connection;
    }

    /**
     * Clears the active transfer before broadcasting the result under the participant's JID.
     */
    public void fireTransferFileResult(Chat chat, int result) {
	mActiveFileTransfer = null;
	synchronized (remoteCallbackList) {
	int N = remoteCallbackList.beginBroadcast();
	for (int n = 0; n < N; n++) {
	    IChatCallback listener = remoteCallbackList.getBroadcastItem(n);
	    if (listener != null) {
		try {
		    listener.transferFileResult(chat.getParticipant(), result);
		} catch (RemoteException e) {
		    Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
		}
	    }
	}
	remoteCallbackList.finishBroadcast();
	}
    }

    /**
     * The first progress callback claims the active transfer for this chat's participant. Progress
     * from other chats does not replace it until a result clears it.
     */
    public void fireTransferFileProgress(Chat chat, int percent) {
	if (mActiveFileTransfer == null) {
	    mActiveFileTransfer = chat.getParticipant();
	}
	synchronized (remoteCallbackList) {
	int N = remoteCallbackList.beginBroadcast();
	for (int n = 0; n < N; n++) {
	    IChatCallback listener = remoteCallbackList.getBroadcastItem(n);
	    if (listener != null) {
		try {
		    listener.transferFileProgress(chat, percent);
		} catch (RemoteException e) {
		    Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
		}
	    }
	}
	remoteCallbackList.finishBroadcast();
	}
    }

    /**
     * Returns null while external storage is not mounted. Otherwise it creates HISTORY_PATH under
     * the storage root on first use and reuses that File afterwards.
     */
    public File getHistoryPath() {
	File historyPath = null;
	boolean sdpresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	if (sdpresent) {
	    // SD Card is mounted
	    if (this.historyPath == null) {
		this.historyPath = new File(Environment.getExternalStorageDirectory(), HISTORY_PATH);
		this.historyPath.mkdirs();
	    }
	    historyPath = this.historyPath;
	}
	return historyPath;
    }

    /**
     * A RemoteException from one callback is logged, and the loop continues with the rest.
     */
    public void fireProcessMessage(MessageParcel message) {
	int n = remoteCallbackList.beginBroadcast();
	Log.v(TAG, "processMessage start fireProcessMessage:"+message.getBody());
	for(int i = 0; i < n; i++){
	    IChatCallback listener = remoteCallbackList.getBroadcastItem(i);
	    try{
	    Log.v(TAG, "processMessage fireProcessMessage:"+message.getBody());
	    if(listener != null){
		Log.v(TAG, "processMessage from:"+message.getFrom());
	    }
	    listener.onChatMessage(message);
	    } catch (RemoteException e){
		    Log.w(TAG, "Error while diffusing message to listener", e);
	    }
	}
	remoteCallbackList.finishBroadcast();
    }

    /**
     * Event codes are those set in processPacket: 4 displayed, 2 delivered, 8 composing.
     */
    private void fireProcessEvent(Chat chat, String packetid, int event) {
	int n = remoteCallbackList.beginBroadcast();
	for (int i = 0; i < n; i++) {
	    IChatCallback callback = remoteCallbackList.getBroadcastItem(i);
	    if (callback != null) {
		try {
		    callback.onChatEvent(chat.getParticipant(), packetid, event);
		} catch (RemoteException e) {
		    Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
		}
	    }
	}
	remoteCallbackList.finishBroadcast();
    }

    /**
     * Broadcasts a chat status under the list lock, like the other locked fire methods.
     */
    public void fireChatStatus(String jid, int status) {
	synchronized (remoteCallbackList) {
	int N = remoteCallbackList.beginBroadcast();
	for (int n = 0; n < N; n++) {
	    IChatCallback listener = remoteCallbackList.getBroadcastItem(n);
	    if (listener != null) {
		try {
		    listener.onChatStatus(jid, status);
		} catch (RemoteException e) {
		    Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
		}
	    }
	}
	remoteCallbackList.finishBroadcast();
	}
    }

    /**
     * Broadcasts a room member's status change, identified by room JID and name.
     */
    public void fireMUCMemberStatus(String jid, String name, int status) {
	synchronized (remoteCallbackList) {
	int N = remoteCallbackList.beginBroadcast();
	for (int n = 0; n < N; n++) {
	    IChatCallback listener = remoteCallbackList.getBroadcastItem(n);
	    if (listener != null) {
		try {
		    listener.onChatMemberStatus(jid, name, status);
		} catch (RemoteException e) {
		    Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
		}
	    }
	}
	remoteCallbackList.finishBroadcast();
	}
    }

    /**
     * Uses the same hashCode ID as the notification posted in processPacket, so it clears that
     * sender's notification.
     */
    public void deleteChatNotification(String jid) throws RemoteException {
	mService.deleteNotification(jid.hashCode());
    }

    private PendingIntent makeChatIntent(String jid, String title) {
	Intent chatIntent = new Intent(mService, NewHome.class);
	// NEW_TASK is required when starting an activity from a service context. SINGLE_TOP and
	// REORDER_TO_FRONT bring an existing NewHome forward instead of stacking a new one.
	chatIntent.setFlags(//
		Intent.FLAG_ACTIVITY_NEW_TASK | //
		Intent.FLAG_ACTIVITY_SINGLE_TOP | //
		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT //
	);
	StringBuffer buffer = new StringBuffer("roster://"); //$NON-NLS-1$
	buffer.append(jid);
	if (title != null && title.length() > 0) {
	    buffer.append('/');
	    try {
		buffer.append(URLEncoder.encode(title, "utf-8")); //$NON-NLS-1$
	    } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	    }
	}
	chatIntent.setData(Uri.parse(buffer.toString()));
	return PendingIntent.getActivity(mService, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns false without searching when not authenticated. Otherwise it queues the search and
     * returns true; results arrive later through onChatRoomList.
     */
    public boolean getChatRooms() {
	if (!connection.isAuthenticated()) {
	    return false;
	} else {
	    XmppWorker.getInstance().addRunnableQueue(8, 512,
		    searchRoomRunnable);
	    return true;
	}
    }

    private class SearchRoomRunnable implements Runnable {

	/**
	 * Sends a search form with a single "name" field and keeps only rows that yield a room JID. If
	 * the search throws, an empty list is still broadcast, so listeners always get an answer.
	 */
	public void run() {
	    List<ChatRoom> chatRooms = new ArrayList<ChatRoom>();
	    UserSearch us = new UserSearch();
	    Form form = new Form("form"); //$NON-NLS-1$
	    FormField field = new FormField("name"); //$NON-NLS-1$
	    form.addField(field);
	    try {
		ReportedData data = us.sendSearchForm(connection.getConnection(), form, "search.im.example");
		if (data != null) {
		    Iterator<ReportedData.Row> it = data.getRows();
		    while (it.hasNext()) {
			ChatRoom r = new ChatRoom(it.next());
			if (r.getJid() != null) {
			    chatRooms.add(r);
			}
		    }
		}
	    } catch (XMPPException e) {
		e.printStackTrace();
	    }
	    synchronized (remoteCallbackList) {
	    int N = remoteCallbackList.beginBroadcast();
	    for (int n = 0; n < N; n++) {
		IChatCallback listener = remoteCallbackList.getBroadcastItem(n);
		if (listener != null) {
		    try {
			listener.onChatRoomList(chatRooms);
		    } catch (RemoteException e) {
			Log.w(TAG, "Error while diffusing message to listener", e); //$NON-NLS-1$
		    }
		}
	    }
	    remoteCallbackList.finishBroadcast();
	    }
	}
    }

    public void notifyNewMessageChanged() {
	mService.notifyNotificationChanged();
    }

    /**
     * Sums the unread counts of all chats under the jidChats lock.
     */
    public int getIncomingMessages() {
	int c = 0;
	synchronized (jidChats) {
	    for (Chat chat : jidChats.values()) {
		c += chat.newMessageCount;
	    }
	    return c;
	}
    }

    /**
     * Sends "#RTG CRT <name>". A caller-supplied packet ID can be compared with the one
     * parseRTGroup passes on for the "$OK CRT" reply.
     */
    public void rtCreate(String name, String packetid) throws RemoteException {
	StringBuffer buffer = new StringBuffer(name.length() + 10);
	buffer.append("#RTG CRT ");
	buffer.append(name);
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody(buffer.toString());
	if (packetid != null && packetid.length() > 0) {
	    message.setPacketID(packetid);
	}
	sendMessage(message);
    }

    public void rtSetAvatar(String id, String path) throws RemoteException {
    }

    /**
     * Sends "#RTG LVE <id>" through the same queued path as every other group command.
     */
    public void rtLeave(String id) throws RemoteException {
	StringBuffer buffer = new StringBuffer(id.length() + 10);
	buffer.append("#RTG LVE ");
	buffer.append(id);
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody(buffer.toString());
	sendMessage(message);
    }

    /**
     * Sends "#RTG INV <id> <friend>". The StringBuffer sizes are only initial capacities; the
     * buffer grows as needed.
     */
    public void rtInvite(String id, String friendid) throws RemoteException {
	StringBuffer buffer = new StringBuffer(id.length() + 10 + friendid.length());
	buffer.append("#RTG INV ");
	buffer.append(id);
	buffer.append(' ');
	buffer.append(friendid);
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody(buffer.toString());
	sendMessage(message);
    }

    /**
     * Sends "#RTG RMV <id> <friend>", using the same format as rtInvite.
     */
    public void rtRemove(String id, String friendid) throws RemoteException {
	StringBuffer buffer = new StringBuffer(id.length() + 10 + friendid.length());
	buffer.append("#RTG RMV ");
	buffer.append(id);
	buffer.append(' ');
	buffer.append(friendid);
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody(buffer.toString());
	sendMessage(message);
    }

    /**
     * Sends "#RTG QRY". Its reply is handled by processRtQuery, which only adds groups not yet
     * stored.
     */
    public void rtGetList() throws RemoteException {
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody("#RTG QRY");
	sendMessage(message);
    }

    /**
     * Sends "#RTG MBR <id>". The reply is handled by processRtMember.
     */
    public void rtGetMember(String id) {
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody("#RTG MBR " + id);
	sendMessage(message);
    }

    /**
     * Sends "#RTG MSG <id> <line>". Incoming group messages use the same prefix with an extra
     * sender field.
     */
    public void rtSendMessage(String id, String line) throws RemoteException {
	StringBuffer buffer = new StringBuffer(id.length() + 10 + line.length());
	buffer.append("#RTG MSG ");
	buffer.append(id);
	buffer.append(' ');
	buffer.append(line);
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody(buffer.toString());
	sendMessage(message);
    }

    /**
     * Sends the same "#RTG QRY" command as rtGetList.
     */
    public void rtGroupReload() {
	Message message = new Message("100000001@im.example", Message.Type.chat);
	message.setBody("#RTG QRY");
	sendMessage(message);
    }

}
