package com.ixvilin.application.xmpp.smack;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.ixvilin.application.IxviLinApp;
import com.ixvilin.application.service.HttpService;
import com.ixvilin.application.service.IChat;
import com.ixvilin.application.service.MessageParcel;
import com.ixvilin.application.xmpp.XmppWorker;
import com.ixvilin.application.xmpp.packet.MessageOob;
import com.ixvilin.application.xmpp.smack.provider.StickerExtension;
import com.ixvilin.utils.Variable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.MessageEvent;
import org.json.simple.JSONObject;

/**
 * One-to-one chat with a contact. Messages are kept in memory up to 10 KiB and saved, encrypted,
 * to a history file named after the contact.
 */
public class Chat extends IChat.Stub implements Runnable {
	private static final String TAG = "Chat";

	private ChatService chatManager;
	private String participant;
	private String threadID;
	private List<MessageParcel> messages = new ArrayList<MessageParcel>();
	private int total_size;
	private boolean isopened;
	private boolean loadedHistory;
	private boolean needToSave;
	private boolean needToCleanSave;
	private String lastReceivedId = "";
	private String encryptFileHistory;
	int newMessageCount;

	Chat(ChatService chatManager, String jid, String threadID, boolean fromhistory) {
		this.chatManager = chatManager;
		this.participant = jid;
		this.threadID = threadID;
		// A chat rebuilt from its history file reads it on the first getMessages.
		loadedHistory = !fromhistory;
	}

	public String getThreadID() {
		return threadID;
	}

	public String getParticipant() {
		return participant;
	}

	public boolean isOpen() {
		return isopened;
	}

	private Message newMessage() {
		Message message = new Message(participant, Message.Type.chat);
		message.setThread(threadID);
		return message;
	}

	/**
	 * Sends the message and keeps it as sent by us; it asks the contact for delivered, displayed
	 * and composing events.
	 */
	private void send(Message message, String id, int type, String body) {
		if (id != null && id.length() > 0)
			message.setPacketID(id);
		MessageEvent request = new MessageEvent();
		request.setDelivered(true);
		request.setDisplayed(true);
		request.setComposing(true);
		message.addExtension(request);
		chatManager.sendMessage(message);
		MessageParcel msg = new MessageParcel(message.getFrom(), type);
		msg.setId(message.getPacketID());
		msg.setBody(body);
		msg.setState(MessageParcel.STATE_SENT);
		addMessage(msg);
	}

	@Override
	public void sendMessage(String id, String text) throws RemoteException {
		Message message = newMessage();
		message.setBody(text);
		send(message, id, MessageParcel.TYPE_CHAT, text);
	}

	@Override
	public void sendSticker(String id, String url, String name) throws RemoteException {
		Message message = newMessage();
		message.setBody(name);
		message.addExtension(new StickerExtension(url, name));
		send(message, id, MessageParcel.TYPE_STIKER, url);
	}

	/**
	 * Uploads the file to the chat server on the worker thread, then sends its URL as jabber:x:oob.
	 */
	@Override
	public void sendFile(final String id, final String path, final String token) throws RemoteException {
		XmppWorker.getInstance().addRunnableQueue(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				int result = 1;
				chatManager.fireTransferFileProgress(Chat.this, 0);
				try {
					byte[] data = new byte[(int) file.length()];
					DataInputStream in = new DataInputStream(new FileInputStream(file));
					try {
						in.readFully(data);
					} finally {
						in.close();
					}
					String form = "format=json&token=" + URLEncoder.encode(token, "UTF-8") + "&name="
							+ URLEncoder.encode(file.getName(), "UTF-8") + "&data="
							+ URLEncoder.encode(Base64.encodeToString(data, Base64.NO_WRAP), "UTF-8");
					JSONObject json = HttpService.postHttp(Variable.CHAT_URL + "/rp/upload.php", form);
					Object url = json == null ? null : json.get("url");
					if (url != null) {
						chatManager.fireTransferFileProgress(Chat.this, 100);
						Message message = newMessage();
						message.setBody(url.toString());
						message.addExtension(new MessageOob(url.toString(), file.getName()));
						send(message, id, MessageParcel.TYPE_FILE_TRANSFER, url + "|" + path);
						result = 0;
					}
				} catch (IOException e) {
					Log.e(TAG, "sendFile", e);
				}
				chatManager.fireTransferFileResult(Chat.this, result);
			}
		});
	}

	@Override
	public void sendEventCompose() throws RemoteException {
		MessageEvent event = new MessageEvent();
		event.setComposing(true);
		sendEvent(event, lastReceivedId);
	}

	@Override
	public void sendEventDisplay(String id) throws RemoteException {
		MessageEvent event = new MessageEvent();
		event.setDisplayed(true);
		sendEvent(event, id);
	}

	private void sendEvent(MessageEvent event, String id) {
		event.setPacketID(id);
		Message message = newMessage();
		message.addExtension(event);
		chatManager.sendMessage(message);
	}

	public void processMessage(MessageParcel msg) {
		lastReceivedId = msg.getId();
		addMessage(msg);
		if (!isopened) {
			newMessageCount++;
			chatManager.notifyNewMessageChanged();
		}
	}

	/**
	 * Marks our message with the contact's event: 2 delivered, 4 displayed.
	 */
	public void processEventMessage(String packetId, int event) {
		synchronized (messages) {
			for (MessageParcel msg : messages) {
				if (msg.getId().equals(packetId) && msg.getState() < event) {
					msg.setState(event);
					// The file is rewritten only when it was read; otherwise it would lose its messages.
					if (loadedHistory)
						needToCleanSave = needToSave = true;
				}
			}
		}
		if (needToSave)
			XmppWorker.getInstance().addRunnableQueue(10, 512, this);
	}

	private void addMessage(MessageParcel msg) {
		synchronized (messages) {
			total_size += msg.size();
			while (total_size >= 10 * 1024 && !messages.isEmpty()) {
				total_size -= messages.remove(0).size();
				needToCleanSave = true;
			}
			messages.add(msg);
			needToSave = true;
		}
		XmppWorker.getInstance().addRunnableQueue(10, 512, this);
	}

	@Override
	public List<MessageParcel> getMessages() throws RemoteException {
		synchronized (messages) {
			if (!loadedHistory) {
				ArrayList<MessageParcel> tmplist = new ArrayList<MessageParcel>();
				int[] ret = loadHistory(getHistoryFile(), tmplist, total_size);
				if (ret[1] != 0) {
					total_size = ret[0];
					if ((ret[1] & 2) == 2)
						needToCleanSave = true;
					total_size = keepUnsaved(messages, tmplist, total_size);
					while (total_size >= 10 * 1024) {
						total_size -= messages.remove(0).size();
						needToCleanSave = true;
					}
				}
				loadedHistory = true;
			}
			return Collections.unmodifiableList(messages);
		}
	}

	@Override
	public void setOpen(boolean open) throws RemoteException {
		isopened = open;
		if (open && newMessageCount > 0) {
			newMessageCount = 0;
			chatManager.notifyNewMessageChanged();
		}
	}

	@Override
	public MessageParcel getLastMessage() throws RemoteException {
		synchronized (messages) {
			return messages.size() > 0 ? messages.get(messages.size() - 1) : null;
		}
	}

	@Override
	public int getNewMessageCount() throws RemoteException {
		return newMessageCount;
	}

	@Override
	public void run() {
		synchronized (messages) {
			if (needToSave && saveHistory(getHistoryFile(), messages, needToCleanSave)) {
				needToSave = false;
				needToCleanSave = false;
			}
		}
	}

	public void destroy() {
		File file = getHistoryFile();
		if (file != null)
			file.delete();
	}

	private File getHistoryFile() {
		if (encryptFileHistory == null)
			encryptFileHistory = encryptName(1, participant);
		File path = chatManager.getHistoryPath();
		return path != null ? new File(path, encryptFileHistory) : null;
	}

	/**
	 * The history key is made at random once for this install and kept in the app's own settings;
	 * ECB stays, as a file name must come out the same for the same jid and a saved record holds
	 * no IV.
	 */
	private static synchronized Cipher cipher(int mode) throws Exception {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IxviLinApp.self);
		String key = sp.getString("history_key", null);
		if (key == null) {
			byte[] b = new byte[16];
			new SecureRandom().nextBytes(b);
			key = Base64.encodeToString(b, Base64.NO_WRAP);
			sp.edit().putString("history_key", key).commit();
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
		return cipher;
	}

	/**
	 * Mode 1 turns a jid (or "$" and a room jid) into a history file name, mode 0 turns a file name
	 * back into the jid; a name that does not decode gives null.
	 */
	public static String encryptName(int mode, String s) {
		int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
		try {
			if (mode == 1)
				return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes("UTF-8")), flags);
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(s, flags)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Puts the loaded history into messages, followed by the messages not saved yet, and returns
	 * totalSize with theirs added.
	 */
	static int keepUnsaved(List<MessageParcel> messages, List<MessageParcel> loaded, int totalSize) {
		for (MessageParcel msg : messages)
			if (!msg.isSaved()) {
				loaded.add(msg);
				totalSize += msg.size();
			}
		messages.clear();
		messages.addAll(loaded);
		return totalSize;
	}

	/**
	 * Reads the history file into out, keeping the newest 10 KiB. Returns {total size, flags}: flag
	 * 1 when the file was read, 2 when older messages were dropped and the file needs rewriting.
	 * Without a file it returns {totalSize, 0}.
	 */
	public static int[] loadHistory(File f, ArrayList<MessageParcel> out, int totalSize) {
		int[] ret = { totalSize, 0 };
		if (f == null || !f.exists())
			return ret;
		DataInputStream in = null;
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE);
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			ret[0] = 0;
			ret[1] = 1;
			while (in.available() > 0) {
				MessageParcel msg = MessageParcel.fromStream(in, cipher);
				if (msg == null) {
					ret[1] |= 2;
					break;
				}
				msg.setSaved();
				out.add(msg);
				ret[0] += msg.size();
				while (ret[0] >= 10 * 1024) {
					ret[0] -= out.remove(0).size();
					ret[1] |= 2;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "loadHistory", e);
			ret[1] |= 2;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Appends the messages not saved yet, or rewrites the file with all of them when clean.
	 */
	public static boolean saveHistory(File f, List<MessageParcel> msgs, boolean clean) {
		if (f == null)
			return false;
		DataOutputStream out = null;
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f, !clean)));
			byte[] buffer = new byte[256];
			for (MessageParcel msg : msgs) {
				if (clean || !msg.isSaved()) {
					buffer = msg.toStream(out, cipher, buffer);
					msg.setSaved();
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "saveHistory", e);
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
