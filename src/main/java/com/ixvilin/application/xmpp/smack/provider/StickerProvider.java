/*
 * Turns a sticker element into a StickerExtension from its url and name children. A child that is
 * absent stays null.
 */
package com.ixvilin.application.xmpp.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class StickerProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String url = null;
		String name = null;
		int eventType;
		// The loop stops at the first end tag named x. nextText moves the parser past each child's
		// own end tag, so those end tags don't end the loop.
		while ((eventType = parser.next()) != XmlPullParser.END_TAG || !parser.getName().equals("x")) {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("url"))
					url = parser.nextText();
				else if (parser.getName().equals("name"))
					name = parser.nextText();
			}
		}
		return new StickerExtension(url, name);
	}
}
