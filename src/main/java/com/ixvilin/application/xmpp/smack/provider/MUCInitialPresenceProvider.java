package com.ixvilin.application.xmpp.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Marks a presence from a room that carries the plain MUC element, as a refused join does. It is
 * both the provider and the extension it gives; the element's content is not kept.
 */
public class MUCInitialPresenceProvider implements PacketExtensionProvider, PacketExtension {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
		}
		return new MUCInitialPresenceProvider();
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return "http://jabber.org/protocol/muc";
	}

	@Override
	public String toXML() {
		return "<x xmlns=\"http://jabber.org/protocol/muc\"/>";
	}
}
