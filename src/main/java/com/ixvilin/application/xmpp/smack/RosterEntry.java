package com.ixvilin.application.xmpp.smack;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixvilin.utils.Variable;

import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

public class RosterEntry implements Parcelable {
	/**
	 * Status codes live in the low 8 bits of flags.
	 */
	public static final int STATUS_UNAVAILABLE = 0;
	public static final int STATUS_AVAILABLE = 1;
	public static final int STATUS_SUBCRIBE = 3;
	public static final int STATUS_SUBCRIBED = 4;
	public static final int STATUS_UNSUBCRIBE = 5;
	public static final int STATUS_LOCAL = 9;
	public static final int STATUS_REMOVED = 10;
	/**
	 * Sits just above the status byte, so status changes leave it untouched.
	 */
	public static final int FLAG_HAS_VCARD = 256;

	public static final Parcelable.Creator<RosterEntry> CREATOR = new Parcelable.Creator<RosterEntry>() {
		public RosterEntry createFromParcel(Parcel source) {
			return new RosterEntry(source);
		}

		public RosterEntry[] newArray(int size) {
			return new RosterEntry[size];
		}
	};

	/**
	 * The jid; equals() compares entries by this value alone.
	 */
	private String user;
	private String name;
	private String group;
	private int flags;
	private String avatar;
	private String phone;
	private String statusMessage;

	public String getAvatarId() {
		return avatar == null?"":avatar;
	}

	public String getAvatarUrl() {
		// Empty gives "", a value starting with "/" becomes CHAT_URL + value + "_s.jpg", full http
		// or https URLs pass through, and e.g. abc becomes CHAT_URL + "/rp/abc_s.jpg".
		return TextUtils.isEmpty(avatar)?"":avatar.startsWith("/")?Variable.CHAT_URL+avatar+"_s.jpg":(avatar.startsWith("http://")||avatar.startsWith("https://"))?avatar:Variable.CHAT_URL+"/rp/"+avatar+"_s.jpg";
	}
	
	public String getAvatarUrlMedium() {
		// Same rules as getAvatarUrl with the _m suffix.
		return TextUtils.isEmpty(avatar)?"":avatar.startsWith("/")?Variable.CHAT_URL+avatar+"_m.jpg":(avatar.startsWith("http://")||avatar.startsWith("https://"))?avatar:Variable.CHAT_URL+"/rp/"+avatar+"_m.jpg";
	}
	
	public String getAvatarUrlBig() {
		// Same rules as getAvatarUrl with the _l suffix.
		return TextUtils.isEmpty(avatar)?"":avatar.startsWith("/")?Variable.CHAT_URL+avatar+"_l.jpg":(avatar.startsWith("http://")||avatar.startsWith("https://"))?avatar:Variable.CHAT_URL+"/rp/"+avatar+"_l.jpg";
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public RosterEntry(String user, String name, int status) {
		this.user = user;
		// A null or blank name falls back to the local part of the jid via Smack's parseName.
		this.name = name == null ? "" : name.trim();
		if (this.name.length() == 0) this.name = StringUtils.parseName(user);
		// Masking keeps only the status byte, so a new entry never starts with the has-vcard bit.
		this.flags = status & 0xff;
		this.avatar = "";
	}

	public RosterEntry(Parcel source) {
		// Reads in the exact order writeToParcel writes; phone is not in the parcel and comes back
		// null.
		this.flags = source.readInt();
		this.user = source.readString();
		this.name = source.readString();
		this.group = source.readString();
		this.avatar = source.readString();
		this.statusMessage = source.readString();
		if (this.name == null || (this.name = this.name.trim()).length() == 0)
			this.name = StringUtils.parseName(this.user);
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.flags);
		dest.writeString(this.user);
		dest.writeString(this.name);
		dest.writeString(this.group);
		dest.writeString(this.avatar);
		dest.writeString(this.statusMessage);
	}

	public int describeContents() {
		return 0;
	}

	public String getUser() {
		return this.user;
	}

	public String getName() {
		// Blank names are shown as a fixed placeholder.
		return TextUtils.isEmpty(this.name) ? "Mocha User" : this.name;
	}

	public boolean setName(String next) {
		// Returns false only when the new non-null name equals the current one; null clears the
		// name to "".
		if ((next != null) && (next.equals(this.name))) return false;
		this.name = (next == null ? "" : next.trim());
		return true;
	}

	public void setStatus(int status, String message) {
		// Replaces only the low byte: flags 0x10A with status 1 becomes 0x101, keeping the
		// has-vcard bit.
		this.flags = (this.flags & 0xFFFFFF00 | status & 0xFF);
		this.statusMessage = message;
	}

	public String getGroup() {
		return this.group;
	}

	public int getStatus() {
		return this.flags & 0xFF;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (this.name != null) buf.append(this.name).append(": ");
		buf.append(this.user);
		if (this.group != null) {
			buf.append(" [");
			buf.append(this.group);
			buf.append("]");
		}
		return buf.toString();
	}

	public boolean equals(Object object) {
		if (this == object) return true;
		if (object != null) {
			// A RosterEntry also compares equal to a String holding its jid.
			if ((object instanceof RosterEntry)) return this.user.equals(((RosterEntry) object).getUser());
			if ((object instanceof String)) return this.user.equals(object);
		}
		return false;
	}

	public RosterPacket.Item toRosterItem() {
		RosterPacket.Item item = new RosterPacket.Item(getUser(), getName());
		item.addGroupName(getGroup());
		return item;
	}

	public void setMessage(String message) {
		this.statusMessage = message;
	}

	public String getMessage() {
		return this.statusMessage;
	}

	public void setGroup(String next) {
		this.group = (next == null ? null : next.trim());
	}

	public static RosterEntry fromUri(Uri uri) {
		if (!uri.getScheme().equals("roster")) return null;
		String user = uri.getAuthority();
		String gName = uri.getLastPathSegment();
		String name = uri.getLastPathSegment();
		RosterEntry entry = new RosterEntry(user, name, STATUS_UNAVAILABLE);
		if ((entry.name == null) || (entry.name.length() == 0)) entry.name = StringUtils.parseName(user);
		return entry;
	}

	public Uri toUri() {
		String uri = "roster://" + this.user + "/" + this.name;
		return Uri.parse(uri);
	}

	public ContentValues getContentValues() {
		ContentValues val = new ContentValues();
		val.put("jid", this.user);
		val.put("name", this.name);
		val.put("avatar", this.avatar);
		val.put("groups", this.group);
		val.put("flags", this.flags);
		// Stamped with the current time on every call.
		val.put("last_modified", System.currentTimeMillis());
		return val;
	}

	public static RosterEntry fromCursor(Cursor c) {
		String jid = c.getString(c.getColumnIndexOrThrow("jid"));
		String name = c.getString(c.getColumnIndexOrThrow("name"));
		// STATUS_LOCAL is a placeholder; the flags column read below replaces it, restoring the
		// stored status and has-vcard bit.
		RosterEntry entry = new RosterEntry(jid, name, STATUS_LOCAL);
		String msg = c.getString(c.getColumnIndexOrThrow("status"));
		if (msg == null) msg = "";
		entry.statusMessage = msg;
		String avatar = c.getString(c.getColumnIndexOrThrow("avatar"));
		entry.setAvatar(avatar);
		String group = c.getString(c.getColumnIndexOrThrow("groups"));
		entry.setGroup(group);
		entry.flags = c.getInt(c.getColumnIndexOrThrow("flags"));
		return entry;
	}

	public void setStatus(int i) {
		this.flags = (this.flags & 0xFFFFFF00 | i & 0xFF);
	}

	public void setHasVcard(boolean has) {
		// Sets or clears bit 256 only, leaving the status byte unchanged.
		if (has)
			this.flags |= FLAG_HAS_VCARD;
		else
			this.flags &= ~FLAG_HAS_VCARD;
	}

	public static Uri makeUri(String contact) {
		// Builds a roster URI with no name segment.
		String uri = "roster://" + contact;
		return Uri.parse(uri);
	}

	public boolean hasVCard() {
		return (this.flags & FLAG_HAS_VCARD) == FLAG_HAS_VCARD;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
