package com.ixvilin.application.xmpp.smack;

/**
 * A group of the group bot, as its query reply lists it: id, name and admin. Bit 1 of flag marks
 * us as the admin.
 */
public class RTGroupEntry {

	public String id;
	public int flag;
	private String name;

	/**
	 * The admin's jid only decides flag, which the caller sets.
	 */
	public RTGroupEntry(String id, String name, String admin) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isAdmin() {
		return (flag & 1) != 0;
	}

	/**
	 * The group list carries no avatar.
	 */
	public String getAvatar() {
		return "";
	}
}
