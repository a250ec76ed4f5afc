/*
 * Represents one multi-user chat room joined over XMPP, tracking our join state, the occupant
 * list, an unread count and a bounded in-memory message list. create sends the join presence.
 * processPresence and processPresenceInitial then move the state to joined or disconnected as the
 * server answers, while actived marks the room joined directly and flushes invitations that
 * inviteMUC held back before the join. Only private rooms persist messages: addMessage schedules
 * run() to write the history file, destroy deletes it, and their display name is derived from the
 * occupants' nicknames. The messages list is the lock shared by adding, loading and saving.
 */
package com.ixvilin.application.xmpp.smack;

import android.os.RemoteException;
import android.util.Log;

import com.ixvilin.application.R;
import com.ixvilin.application.service.IChatMulti;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.service.XmppAddress;
import com.ixvilin.application.xmpp.XmppWorker;
import com.ixvilin.application.xmpp.smack.provider.MUCInitialPresenceProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCOwner;
import org.jivesoftware.smackx.packet.MUCUser;

public class ChatMUC extends IChatMulti.Stub implements Runnable {
	private static final String TAG = "ChatMUC";

	/**
	 * Join states returned by getState: INITIAL before create, CONNECTING after the join presence
	 * is queued, JOINED once a presence item or actived arrives, and DISCONECT after leave, a
	 * removal or an error presence.
	 */
	public static final int STATE_INITIAL = 0;
	public static final int STATE_DISCONECT = 1;
	public static final int STATE_CONNECTING = 3;
	public static final int STATE_JOINED = 4;

	/**
	 * Sum of msg.size() over messages, kept under 10*1024 by dropping the oldest entries.
	 */
	private int total_size = 0;
	private int newMessageCount;
	private int state = STATE_INITIAL;
	private boolean isopened;
	private boolean loadedHistory;
	private ChatService chatManager;
	private String room;
	private String roomName;
	private List<MessageParcel> messages;
	private boolean needToSave;
	private boolean needToCleanSave;
	private boolean isprivate;
	private String nickname;
	private String encryptFileHistory; // encrypted file history name
	private final List<XmppAddress> occupants;
	private HashSet<String> needinvite;
	private String subject;
	/**
	 * Nickname of the first occupant seen in a private room. It heads the derived roomName and
	 * passes to occupants.get(0) when that occupant leaves.
	 */
	private String firstNick;

	/**
	 * The room is stored as a bare address, so any resource in the argument is dropped; a private
	 * room without a name falls back to the chat_empty string resource.
	 */
	ChatMUC(ChatService chatManager, String room, String roomName,
			boolean isprivate) {
		this.chatManager = chatManager;
		this.room = StringUtils.parseBareAddress(room);
		messages = new ArrayList<MessageParcel>();
		occupants = new ArrayList<XmppAddress>();
		this.isprivate = isprivate;
		this.roomName = roomName;
		if (isprivate && (roomName == null || roomName.length() == 0))
			this.roomName = chatManager.getConnection().getContex()
					.getString(R.string.chat_empty);
	}

	public String getParticipant() {
		return room;
	}

	/**
	 * Throws IllegalArgumentException on a null or empty nick. A call in any state other than
	 * STATE_INITIAL does nothing, including after leave has set DISCONECT.
	 */
	public synchronized void create(String nick) throws XMPPException {
		if (nick == null || nick.equals("")) {
			throw new IllegalArgumentException(
					"Nickname must not be null or blank.");
		}
		// Only send the join presence from the initial state
		if (state == STATE_INITIAL) {
			try {
				// The nick is URL-encoded to form the resource of room/nick, and nickname keeps
				// this encoded form, which later presences and messages are compared against; if
				// encoding fails the raw nick is used.
				nick = URLEncoder.encode(nick, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			state = STATE_CONNECTING;
			Presence joinPresence = new Presence(Presence.Type.available);
			joinPresence.setTo(room + "/" + nick);
			MUCInitialPresence mi = new MUCInitialPresence();
			joinPresence.addExtension(mi);

			// The presence goes through the XmppWorker send queue, so it is sent asynchronously
			// after this method returns.
			XmppWorker.getInstance().addQueueSendPacket(joinPresence);

			nickname = nick;
		}
	}

	public synchronized void leave() {
		// Does nothing once disconnected; from INITIAL or CONNECTING it still sends an unavailable
		// presence addressed with the current nickname.
		if (state != STATE_DISCONECT) {
			Presence leavePresence = new Presence(Presence.Type.unavailable);
			leavePresence.setTo(room + "/" + nickname);

			// Send the leave packet directly on the connection, not through the worker queue
			chatManager.getConnection().sendPacket(leavePresence);

			// Reset participant information.
			occupants.clear();
			nickname = null;
			state = STATE_DISCONECT;
		}
	}

	public void addMessage(MessageParcel msg) {
		synchronized (messages) {
		total_size = total_size + msg.size();

		// Example: at a total of 10100, a message of size 300 gives 10400, so the oldest messages
		// are removed until the total is below 10240.
		while (total_size >= 10 * 1024 && !messages.isEmpty()) {
			MessageParcel tmp = messages.get(0);
			total_size = total_size - tmp.size();
			messages.remove(0);
			needToCleanSave = true;
		}
		messages.add(msg);
		// Only private rooms mark the list for saving and schedule run(); other rooms keep their
		// messages in memory only.
		needToSave = isprivate;
		// The sender's resource is compared with our encoded nickname, so our own echoed messages
		// do not raise the unread count.
		if (!isopened
				&& !StringUtils.parseResource(msg.getFrom()).equals(nickname))
			newMessageCount++;

		if (isprivate) {
			XmppWorker.getInstance().addRunnableQueue(10, 512, this);
		}
		}
	}

	@Override
	public int sendMessage(String text) throws RemoteException {
		// Send to the intended recipient
		if (text != null) {
			// Null, empty or whitespace-only text sends nothing, and the result is always 0.
			text = text.trim();
			if (text.length() != 0) {
				Message message = new Message(room, Message.Type.groupchat);
				message.setBody(text);
				chatManager.sendMessage(message);
			}
		}
		return 0;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getSubject() throws RemoteException {
		return subject;
	}

	@Override
	public List<XmppAddress> getMembers() throws RemoteException {
		return Collections.unmodifiableList(occupants);
	}

	@Override
	public String getRoomName() throws RemoteException {

		return roomName;
	}

	/**
	 * Unlike sendMessage(String), this does not trim the body, and it uses the parcel's id as the
	 * packet ID.
	 */
	public void sendMessage(MessageParcel message) throws XMPPException {
		Message msg = new Message(room);
		msg.setBody(message.getBody());
		msg.setType(Message.Type.groupchat);
		msg.setPacketID(message.getId());

		chatManager.sendMessage(msg);
	}

	@Override
	public boolean equals(Object other) {
		// Compares bare room addresses; room is already bare from the constructor.
		return other instanceof ChatMUC
				&& StringUtils.parseBareAddress(room).equals(
						StringUtils.parseBareAddress(((ChatMUC) other)
								.getParticipant()));
	}

	@Override
	public void setOpen(boolean open) throws RemoteException {
		isopened = open;
		Log.v(TAG, "processPacket.sendnotif: check open" + open);
		if (open)
			newMessageCount = 0;
	}

	public boolean isOpen() {
		return isopened;
	}

	@Override
	public List<MessageParcel> getMessages() throws RemoteException {
		synchronized (messages) {
			// History is read once per load cycle. A zero flag word in ret[1] leaves loadedHistory
			// false so the next call retries, and bit 2 requests a clean save.
			if (!loadedHistory) {
				File filepath = getHistoryFile();
				ArrayList<MessageParcel> tmplist = new ArrayList<MessageParcel>();
				int[] ret = Chat.loadHistory(filepath, tmplist, total_size);
				if (ret[1] != 0) {
					total_size = ret[0];
					if ((ret[1] & 2) == 2)
						needToCleanSave = true;
					total_size = Chat.keepUnsaved(messages, tmplist, total_size);
					while (total_size >= 10 * 1024) {
						total_size -= messages.remove(0).size();
						needToCleanSave = true;
					}
					loadedHistory = true;
				}
			}
			return Collections.unmodifiableList(messages);
		}
	}

	@Override
	public MessageParcel getLastMessage() throws RemoteException {
		return messages.size() > 0 ? messages.get(messages.size() - 1) : null;
	}

	@Override
	public int getNewMessageCount() throws RemoteException {
		return newMessageCount;
	}

	@Override
	public int getState() throws RemoteException {
		return state;
	}

	/**
	 * Package-level access to the same state, without the RemoteException of the interface method.
	 */
	int getState2() {
		return state;
	}

	@Override
	public boolean isPrivate() {
		return isprivate;
	}

	@Override
	public String getNick() throws RemoteException {

		return nickname;
	}

	@Override
	public String getJid() throws RemoteException {
		return room;
	}

	/**
	 * The encrypted file name is computed once from "$" plus the bare room and then cached; a null
	 * history path yields null.
	 */
	private File getHistoryFile() {
		if (encryptFileHistory == null) {
			encryptFileHistory = Chat
					.encryptName(1, "$"
							+ StringUtils.parseBareAddress(getParticipant()));
		}
		File path = chatManager.getHistoryPath();
		return path != null ? new File(path, encryptFileHistory) : null;
	}

	/**
	 * Frees memory only when nothing is waiting to be saved, and makes the next getMessages reload
	 * from the file.
	 */
	public void hibernate() {
		if (!needToSave) {
			messages.clear();
			total_size = 0;
			loadedHistory = false;
		}
	}

	private XmppAddress findOccupantByJid(String jid) {
		synchronized (occupants) {
			for (XmppAddress x : occupants) {
				if (x.getJid().equals(jid))
					return x;
			}
			return null;
		}

	}

	/**
	 * Handles a room presence that carries the MUC user extension, updating join state, occupants
	 * and, for private rooms, the derived room name.
	 */
	public void processPresence(Presence presence, MUCUser userpacket) {
		MUCUser.Item item = userpacket.getItem();
		// A removal status (kicked, banned, affiliation change, shutdown) on our own occupant ends
		// the session; others, like 110 on our own presence or 201 for a new room, are an occupant
		// presence.
		if (userpacket.getStatus() != null && userpacket.getStatus().getCode().matches("301|307|321|322|332")
				&& StringUtils.parseResource(presence.getFrom()).equals(nickname)) {
			chatManager.fireChatStatus(room,
					Presence.Type.unavailable.ordinal());
			// Listeners are told first, and then leave sends the unavailable presence and resets
			// the state to DISCONECT.
			leave();
		} else if (item != null) {
			// The first presence with an item, for any occupant, is taken as proof that the join
			// succeeded.
			if (state != STATE_JOINED) {
				state = STATE_JOINED;
				chatManager.fireChatStatus(room,
						Presence.Type.available.ordinal());
			}

			// Without a real jid (anonymous room) an occupant is known by its room jid, room/nick.
			String jid = item.getJid() != null ? item.getJid() : presence.getFrom();

			if (presence.getType() == Presence.Type.available) {
				// Our own available presence adds no occupant and does not change the room name.
				if (!chatManager.getConnection().getUser().equals(jid)) {
					String nick = item.getNick();
					if (nick == null) {
						nick = StringUtils.parseResource(presence.getFrom());
						try {
							// Resources were URL-encoded on join. A resource that is not valid URL
							// encoding throws IllegalArgumentException and is unescaped as a node
							// instead.
							nick = URLDecoder.decode(nick, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e2) {
							nick = StringUtils.unescapeNode(nick);
						}
					}
					// An occupant is added only once per jid, and listeners hear only about newly
					// added ones.
					if (findOccupantByJid(jid) == null
							&& !chatManager.getConnection().getUser()
									.equals(item.getJid())) {
						XmppAddress addr = new XmppAddress(1,
								jid, nick);
						occupants.add(addr);
						chatManager.fireMUCMemberStatus(room, nick,
								Presence.Type.available.ordinal());
					}
					if (isprivate) {
						if (firstNick == null)
							firstNick = nick;
						// Example: with firstNick "ann" and three occupants, roomName becomes
						// "ann" followed by the chat_occupants format filled with 3; with one
						// occupant it is the nick from this presence.
						if (occupants.size() == 1) {
							roomName = nick;
						} else {
							roomName = firstNick
									+ String.format(chatManager.getConnection()
											.getContex()
											.getString(R.string.chat_occupants),
											occupants.size());
						}
					}
				}
			} else if (presence.getType() == Presence.Type.unavailable) {
				// Our own unavailable presence resets the session: the state, both nicknames and
				// the occupant list.
				if (chatManager.getConnection().getUser().equals(jid)) {
					state = STATE_DISCONECT;
					chatManager.fireChatStatus(room,
							Presence.Type.unavailable.ordinal());
					nickname = null;
					firstNick = null;
					occupants.clear();
					if (isprivate) {
					}
				} else {
					// An unknown leaver changes no occupants and fires no event, but a private
					// room's name is still recomputed.
					XmppAddress addr = findOccupantByJid(jid);
					if (addr != null) {
						occupants.remove(addr);
						chatManager.fireMUCMemberStatus(room, addr.getName(),
								Presence.Type.unavailable.ordinal());
					}
					if (isprivate) {
						if (occupants.size() == 0) {
							firstNick = null;
						} else {
							// When the occupant who gave firstNick leaves, the first remaining
							// occupant takes over that role.
							if (addr != null && firstNick.equals(addr.getName()))
								firstNick = occupants.get(0).getName();
							if (occupants.size() == 1) {
								roomName = firstNick;
							} else {
								roomName = firstNick
										+ String.format(chatManager
												.getConnection().getContex()
												.getString(
														R.string.chat_occupants),
												occupants.size());
							}

						}
					}

				}
			}
		}

	}

	public void processPresenceInitial(Presence presence,
			MUCInitialPresenceProvider userpacket) {
		// Only an error presence is acted on; it ends the session like leave, but without sending
		// anything.
		if (Presence.Type.error.equals(presence.getType())) {
			chatManager.fireChatStatus(room,
					Presence.Type.unavailable.ordinal());
			occupants.clear();
			nickname = null;
			state = STATE_DISCONECT;
		}

	}

	@Override
	public void run() {
		synchronized (messages) {
			if (needToSave) {
				File filepath = getHistoryFile();
				if (Chat.saveHistory(filepath, messages, needToCleanSave)) {
					needToSave = false;
					needToCleanSave = false;
				}
			}
		}

	}

	/**
	 * Only private rooms have a history file to delete, matching addMessage, which saves only for
	 * them.
	 */
	public void destroy() {
		if (isprivate) {
			File filepath = getHistoryFile();
			if (filepath != null)
				filepath.delete();
		}
	}

	/**
	 * Submits the form as a MUC owner IQ of type set and blocks until a reply arrives or the
	 * timeout passes.
	 */
	public void sendConfigurationForm(Form form) throws XMPPException {
		MUCOwner iq = new MUCOwner();
		iq.setTo(room);
		iq.setType(IQ.Type.SET);
		iq.addExtension(form.getDataFormToSend());

		// The collector is created before sending so that a fast reply with this packet ID cannot
		// be missed. It is cancelled in finally so it is released even when waiting fails.
		PacketFilter responseFilter = new PacketIDFilter(iq.getPacketID());
		PacketCollector response = chatManager.getConnection()
				.createPacketCollector(responseFilter);

		IQ answer;
		try {
			chatManager.getConnection().sendPacket(iq);

			answer = (IQ) response.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
		} finally {
			response.cancel();
		}
		// Both a missing reply within SmackConfiguration's timeout and an error reply raise
		// XMPPException.
		if (answer == null) {
			throw new XMPPException("No response from server.");
		} else if (answer.getError() != null) {
			throw new XMPPException(answer.getError());
		}
	}

	/**
	 * Builds and submits a fixed room configuration: at most 20 users, not public, not persistent,
	 * not moderated, open to non-members, invitations allowed, real jids visible to anyone, and no
	 * logging. Failures are only printed, so callers never see an error.
	 */
	public void sendConfiguration() {
		Form submitForm = new Form(Form.TYPE_SUBMIT);
		FormField formField = new FormField("FORM_TYPE");
		formField.setType(FormField.TYPE_TEXT_SINGLE);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_maxusers");
		formField.setType(FormField.TYPE_TEXT_SINGLE);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_changesubject");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_publicroom");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_persistentroom");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_moderatedroom");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_membersonly");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_allowinvites");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_passwordprotectedroom");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_roomsecret");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_whois");
		formField.setType(FormField.TYPE_TEXT_SINGLE);
		submitForm.addField(formField);

		formField = new FormField("muc#roomconfig_enablelogging");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("x-muc#roomconfig_reservednick");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("x-muc#roomconfig_canchangenick");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		formField = new FormField("x-muc#roomconfig_registration");
		formField.setType(FormField.TYPE_BOOLEAN);
		submitForm.addField(formField);

		// Sets the default values of the form
		submitForm.setAnswer("FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig");
		submitForm.setAnswer("muc#roomconfig_maxusers", 20);
		
		submitForm.setAnswer("muc#roomconfig_changesubject", false);
		submitForm.setAnswer("muc#roomconfig_publicroom", false);
		submitForm.setAnswer("muc#roomconfig_persistentroom", false);
		submitForm.setAnswer("muc#roomconfig_moderatedroom", false);
		submitForm.setAnswer("muc#roomconfig_membersonly", false);
		submitForm.setAnswer("muc#roomconfig_allowinvites", true);
		submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
		submitForm.setAnswer("muc#roomconfig_whois", "anyone");
		submitForm.setAnswer("muc#roomconfig_enablelogging", false);
		submitForm.setAnswer("x-muc#roomconfig_reservednick", false);
		submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
		submitForm.setAnswer("x-muc#roomconfig_registration", true);

		try {
			sendConfigurationForm(submitForm);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void inviteMUC(List<String> jids) throws RemoteException {
		System.out.println("INVITE TEST");
		
		// Invitations go out only once the room is joined. Each jid gets a mediated invite,
		// wrapped in a MUCUser extension on a message to the room, sent through the worker send
		// queue.
		if (state==STATE_JOINED) {
			
			for (String jid : jids) {
				Message message =new Message(room);

				MUCUser item = new MUCUser();
				MUCUser.Invite invite = new MUCUser.Invite();
				invite.setTo(jid);
				
				item.setInvite(invite);

				message.addExtension(item);

				XmppWorker.getInstance().addQueueSendPacket(message);
				
			}

			
		}else{
			// Keep invitations until the room is joined
			if (needinvite==null) {
				// The set collapses duplicate jids across calls until actived flushes them.
				needinvite=new HashSet<String>();
			}
			needinvite.addAll(jids);
		}
	}

	/**
	 * Marks the room joined, notifying listeners only on a change, then sends any invitations that
	 * inviteMUC held back.
	 */
	public void actived() {
		System.out.println("INVITE TEST ACTIVE");
		if (STATE_JOINED!=state) {
			state=STATE_JOINED;
			chatManager.fireChatStatus(room, Presence.Type.available.ordinal());
		}
		if (needinvite!=null && needinvite.size()>0) {
			ArrayList<String> tmp=new ArrayList<String>(needinvite.size());
			tmp.addAll(needinvite);
			// needinvite is cleared before the call; because state is now JOINED, inviteMUC sends
			// these invitations rather than storing them again.
			needinvite=null;
			try {
				inviteMUC(tmp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
