/*
 * Holds one chat message (sender, body, id, time in seconds, file size and name, packed state and
 * type bytes) and converts it between an XMPP Message, an Android Parcel and an encrypted byte
 * stream. The Message constructor classifies a packet as chat, room, error, file transfer or
 * sticker; writeToParcel and the Parcel constructor copy the fields in one fixed order. toStream
 * encrypts "from|body" with the given Cipher between plain fields, and fromStream reads that
 * layout back with a matching decrypting Cipher. For file transfers the body holds "url|localurl".
 */
package com.ixvilin.application.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvilin.application.xmpp.packet.MessageOob;
import com.ixvilin.application.xmpp.smack.provider.StickerExtension;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;

public class MessageParcel implements Parcelable {
	/**
	 * Values 0 to 8 fit the low four bits of the state byte; STATE_SAVED is kept instead as bit
	 * 0x10 of the type byte, see setSaved.
	 */
	public static final int STATE_SEND = 0;
	public static final int STATE_SENT = 1;
	public static final int STATE_DELIVER = 2;
	public static final int STATE_DISPLAY = 4;
	public static final int STATE_COMPOSING = 8;
	public static final int STATE_SAVED = 16;

	public static final int TYPE_CHAT = 1;
	public static final int TYPE_MUC = 2;
	public static final int TYPE_RTGROUP = 3;
	public static final int TYPE_ERROR = 4;
	public static final int TYPE_FILE_TRANSFER = 5;
	public static final int TYPE_STIKER = 6;
	public static final int TYPE_MUC_MEMBER_EVENT = 7;

	/**
	 * File-transfer states sit in the high four bits of state, so they combine with a send state:
	 * state 0x21 reads as getState 1 (STATE_SENT) and getFtState 0x20 (FT_DOWNLOADED).
	 */
	public static final int FT_DOWNLOADING = 0x10;
	public static final int FT_DOWNLOADED = 0x20;
	public static final int FT_FAILED = 0x30;

	private String id;
	private String from; // jid or nickname
	private String body; // body or "url|localurl"
	private long time;
	private int fileSize;
	private String filename;
	private byte state;
	private byte type;

	public MessageParcel(String from) {
		this(from, 0);
	}

	public MessageParcel(String from, int type) {
		this.type = (byte) type;
		this.state = STATE_SEND;
		// Time is stored in seconds, not milliseconds; a null sender becomes "" so later string
		// work needs no null check.
		this.time = System.currentTimeMillis() / 1000;
		this.id = "";
		if (from != null)
			this.from = from;
		else
			this.from = "";
		this.body = "";
	}

	public MessageParcel(Parcel parcel) {
		// Fields are read in exactly the order writeToParcel writes them.
		this.type = parcel.readByte();
		this.state = parcel.readByte();
		this.time = parcel.readLong();
		this.id = parcel.readString();
		this.from = parcel.readString();
		this.body = parcel.readString();
		this.fileSize = parcel.readInt();
		this.filename = parcel.readString();

	}

	public MessageParcel(Message msg) {
		if (msg.getType().equals(Message.Type.groupchat))
			this.type = TYPE_MUC;
		else if (msg.getType().equals(Message.Type.error))
			this.type = TYPE_ERROR;
		else
			this.type = TYPE_CHAT;
		this.state = STATE_SEND;

		this.id = msg.getPacketID();
		if (this.id == null)
			this.id = "";

		// Only a room message keeps its resource part; for the others "a@b/phone" becomes "a@b".
		if (this.type == TYPE_MUC)
			this.from = msg.getFrom();
		else
			this.from = StringUtils.parseBareAddress(msg.getFrom());

		if (msg.getBody() != null) {
			// Bodies over 1024 characters are cut to their first 1024 and then trimmed, so the
			// stored body can be shorter.
			if (msg.getBody().length() > 1024) {
				this.body = msg.getBody().substring(0, 1024).trim();
			} else {
				this.body = msg.getBody().trim();
			}
		} else
			this.body = "";

		PacketExtension p = msg.getExtension("delay", "urn:xmpp:delay");
		if (p instanceof DelayInformation) {
			// The delay stamp is turned into seconds to match the other time values.
			this.time = ((DelayInformation) p).getStamp().getTime() / 1000;
			System.out.println("GETDELAY " + this.time);
		} else {
			this.time = (System.currentTimeMillis() / 1000);
			System.out.println("NOTGETDELAY " + this.time);
		}
		if (msg.getType().equals(Message.Type.groupchat)) {
			for (Iterator<PacketExtension> iter = msg.getExtensions()
					.iterator(); iter.hasNext();) {
				PacketExtension extension = iter.next();
				
				System.out.println("1YEEEEEE  NOTGETDELAY " + this.time);
				// In a room message, an extension in the urn:xmpp:delay namespace sets time to 0,
				// replacing the stamp taken above, while jabber:x:delay leaves time unchanged.
				if (extension.getNamespace().equals(
						"jabber:x:delay")) {
					
					System.out.println("2YEEEEEE  NOTGETDELAY " + this.time);
				} else if (extension.getNamespace().equals(
						"urn:xmpp:delay")) {
					System.out.println("3YEEEEEE  NOTGETDELAY " + this.time);
					this.time = 0;
				}
			}

		}

		MessageOob oob = (MessageOob) msg.getExtension("x", "jabber:x:oob");
		if (oob != null) {

			String surl = oob.getUrl();
			int size = oob.getFileSize();
			// A file transfer is recognised only when the oob URL is non-empty and parses as a
			// java.net.URL; otherwise type and body stay as set above.
			if (surl != null && surl.length() > 0) {
				URL url = null;
				try {
					url = new URL(surl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if (url != null) {
					this.type = TYPE_FILE_TRANSFER;
					this.body = surl;
					this.fileSize = size;
				}
			}
		}

		StickerExtension sticker = (StickerExtension) msg.getExtension("x",
				"mocha:sticker");
		// Checked after the oob block, so a sticker wins over a file transfer: type becomes
		// TYPE_STIKER and body the sticker URL.
		if (sticker != null) {

			String surl = sticker.getUrl();
			this.type = TYPE_STIKER;
			this.body = surl;
		}
	}

	/**
	 * Used by fromStream, which sets each field itself.
	 */
	private MessageParcel() {

	}

	/**
	 * Serialisation of message
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout the Parcel constructor reads back; a new field must go in at
		// the same position in both.
		dest.writeByte(type);
		dest.writeByte(state);
		dest.writeLong(time);
		dest.writeString(id);
		dest.writeString(from);
		dest.writeString(body);
		dest.writeInt(fileSize);
		dest.writeString(filename);
	}

	public static final Parcelable.Creator<MessageParcel> CREATOR = new Creator<MessageParcel>() {

		@Override
		public MessageParcel createFromParcel(Parcel source) {
			return new MessageParcel(source);
		}

		@Override
		public MessageParcel[] newArray(int size) {
			return new MessageParcel[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Getter/setter
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = (id != null) ? id.trim() : "";
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = (from != null) ? from : "";
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = (body != null) ? body.trim() : "";
	}

	public int getType() {
		// The high four bits of type carry the saved flag, so they are masked off here and kept by
		// setType.
		return type & 0x0F;
	}

	public void setType(int type) {
		this.type = (byte) ((this.type & 0xF0) | (type & 0x0F));
	}

	public int getState() {
		return state & 0x0F;
	}

	public long getTime() {
		return time;
	}

	public long getDate() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setState(int state) {
		this.state = (byte) ((this.state & 0xF0) | (state & 0x0F));
	}

	public boolean isSaved() {
		// Tests the saved bit in the type byte, not in state.
		return (type & STATE_SAVED) == STATE_SAVED;
	}

	public void setSaved() {
		// Keeps the low-nibble type and sets bit 0x10: type 1 becomes 0x11 and getType still
		// returns 1.
		type = (byte) ((type & 0x0F) | STATE_SAVED);
	}

	public int getFtState() {
		return state & 0xF0;
	}

	public void setFtState(int state) {
		// Only the high nibble is replaced, so the send state survives.
		this.state = (byte) ((this.state & 0x0F) | (state & 0xF0));
	}

	// Url/local url to file transmission
	public void setUrl(String url) {
		if (url == null)
			url = "";
		// Replaces the text before the first '|' and keeps the local part: "old|/sd/f" with url
		// "new" becomes "new|/sd/f"; with no '|' the whole body is replaced.
		int i = body.indexOf('|');
		if (i == -1)
			body = url;
		else
			body = url + body.substring(i);
	}

	public void setLocalUrl(String url) {
		if (url == null)
			url = "";
		int i = body.indexOf('|');
		if (i == -1)
			body += '|' + url;
		else
			body = body.substring(0, i + 1) + url;
	}

	public String getUrl() {
		int i = body.indexOf('|');
		return (i == -1) ? body : body.substring(0, i);
	}

	public String getLocalUrl() {
		int i = body.indexOf('|');
		// An empty string, not null, when the body has no local part.
		return (i == -1) ? "" : body.substring(i + 1);
	}

	public int size() {
		// Adds the character counts of id, from and body to a fixed 12: id "", from "a@b" and body
		// "hi" give 17.
		int size = 12;
		size += (id == null) ? 0 : id.length();
		size += (from == null) ? 0 : from.length();
		size += (body == null) ? 0 : body.length();
		return size;
	}

	public static MessageParcel fromStream(DataInputStream dis, Cipher cipher)
			throws IOException, IllegalBlockSizeException, BadPaddingException {

		MessageParcel msg = new MessageParcel();
		// Read order mirrors toStream: time, state, type, id, encrypted length and bytes, then
		// fileSize; filename is not part of this layout and stays null.
		msg.time = dis.readLong();
		msg.state = dis.readByte();
		msg.type = dis.readByte();
		msg.id = dis.readUTF();
		int len = dis.readUnsignedShort();
		// Returns null when fewer bytes than the length arrive, or when the plaintext has no '|'.
		byte[] b = new byte[len];
		if (dis.read(b) < len)
			return null;
		String str = new String(cipher.doFinal(b));
		// Splits at the first '|', so a '|' inside the body survives while the sender must contain
		// none.
		len = str.indexOf('|');
		if (len == -1)
			return null;
		msg.body = str.substring(len + 1);
		msg.from = str.substring(0, len);
		msg.fileSize = dis.readInt();
		return msg;

	}

	public byte[] toStream(DataOutputStream out, Cipher cipher, byte[] input)
			throws IllegalBlockSizeException, BadPaddingException, IOException {
		
		// A room message keeps its nickname, as the constructor does; other types drop the resource.
		String from = type == TYPE_MUC ? this.from : StringUtils.parseBareAddress(this.from);

		// Here and in fromStream the platform default charset converts between text and bytes, so
		// both ends must share it.
		byte[] b = from.getBytes();
		byte[] bodyBytes = body.getBytes();
		// buffer is sized in encoded bytes, not characters
		if (input.length < (b.length + bodyBytes.length + 1))
			input = new byte[b.length + bodyBytes.length + 1];

		// With from "a@b" and body "hi", 6 bytes are used: sender at 0 to 2, '|' at 3, body at 4
		// and 5; only those 6 are encrypted even if input is longer.
		System.arraycopy(b, 0, input, 0, b.length);
		int i = b.length;
		input[i++] = '|';

		b = bodyBytes;
		System.arraycopy(b, 0, input, i, b.length);
		i += b.length;

		b = cipher.doFinal(input, 0, i);
		out.writeLong(time);
		out.writeByte(state);
		out.writeByte(type);
		out.writeUTF(id);
		// The length is written as a short and read back with readUnsignedShort, so the ciphertext
		// must stay within 65535 bytes.
		out.writeShort(b.length);
		out.write(b);
		out.writeInt(fileSize);
		System.out.println("processMessage PARCEL TOSREAM" + type);
		// Returns the buffer, possibly a new larger one, so the caller can pass it back next time
		// instead of allocating again.
		return input;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

}
