package com.ixvilin.application.xmpp.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts packets whose ID starts with a fixed prefix, so one collector can catch a whole family
 * of related replies.
 */
public class PacketPrefixIDFilter implements PacketFilter {

	private String prefix;

    /**
     * Creates a filter accepting packets whose ID starts with the given prefix.
     *
     * @param prefix packet ID prefix to filter on.
     */
    public PacketPrefixIDFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
	public boolean accept(Packet packet) {
        String id = packet.getPacketID();
        // Packets without an ID are never accepted.
        return id == null ? false : id.startsWith(prefix);
    }
}
