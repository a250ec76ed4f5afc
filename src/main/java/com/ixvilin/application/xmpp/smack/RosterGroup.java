/*
 * Keeps a local list of the entries in one named group and changes group membership on the server.
 * addEntry and removeEntry send a roster set through sendItem, which blocks until the reply with
 * the same packet id arrives or the reply timeout passes. Only after that reply succeeds do they
 * update the entry's group and the local list. addEntryLocal and removeEntryLocal change just the
 * local list, with nothing sent to the server.
 */
package com.ixvilin.application.xmpp.smack;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * A named group of roster entries. Each entry is in one group at most, so adding or removing sends
 * the entry with just this group or with none.
 */
public class RosterGroup {

	private String name;
	private XMPPConnection connection;
	/**
	 * Every read and write synchronizes on this list's own monitor, and addEntryLocal skips an
	 * entry that is already present.
	 */
	private final List<RosterEntry> entries = new ArrayList<RosterEntry>();

	RosterGroup(String name, XMPPConnection connection) {
		this.name = name;
		this.connection = connection;
	}

	public String getName() {
		return name;
	}

	public int getEntryCount() {
		synchronized (entries) {
			return entries.size();
		}
	}

	void addEntryLocal(RosterEntry entry) {
		synchronized (entries) {
			if (!entries.contains(entry))
				entries.add(entry);
		}
	}

	void removeEntryLocal(RosterEntry entry) {
		synchronized (entries) {
			entries.remove(entry);
		}
	}

	public void addEntry(RosterEntry entry) throws XMPPException {
		// The item carries only this group's name, so the server sees this as the entry's one
		// group. sendItem throws on a missing or error reply, so setGroup and the local add run
		// only once the server has accepted the change.
		RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
		item.addGroupName(name);
		sendItem(item);
		entry.setGroup(name);
		addEntryLocal(entry);
	}

	public void removeEntry(RosterEntry entry) throws XMPPException {
		// An item with no group names puts the entry in no group. A failed send throws before the
		// local state is touched.
		sendItem(new RosterPacket.Item(entry.getUser(), entry.getName()));
		entry.setGroup(null);
		removeEntryLocal(entry);
	}

	/**
	 * Sends a roster set with the item and waits for the server's answer.
	 */
	private void sendItem(RosterPacket.Item item) throws XMPPException {
		RosterPacket packet = new RosterPacket();
		packet.setType(IQ.Type.SET);
		packet.addRosterItem(item);
		// The collector is created before the packet is sent, so a quick reply can't arrive before
		// anything is listening for it. It matches the reply by the set's own packet id.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		connection.sendPacket(packet);
		IQ answer = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// The collector is cancelled once the wait ends, whether or not a reply arrived.
		collector.cancel();
		if (answer == null) {
			throw new XMPPException("No response from server.");
		} else if (answer.getError() != null) {
			throw new XMPPException(answer.getError());
		}
	}
}
