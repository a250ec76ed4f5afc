// Stand-in for smackx's PEPItem as the Android Smack port had it: its abstract members are public, so items in other packages can implement them.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;

public abstract class PEPItem implements PacketExtension {

	String id;

	public abstract String getNode();

	public abstract String getItemDetailsXML();

	public PEPItem(String id) {
		this.id = id;
	}

	public String getElementName() {
		return "item";
	}

	public String getNamespace() {
		return "http://jabber.org/protocol/pubsub";
	}

	public String toXML() {
		return "<" + getElementName() + " id=\"" + id + "\">" + getItemDetailsXML() + "</" + getElementName() + ">";
	}
}
