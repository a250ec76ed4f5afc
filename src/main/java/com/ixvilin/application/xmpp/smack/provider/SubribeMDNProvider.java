/*
 * Reads a subscribe element into a SubcribeMDNExtension. The phone stays null if no phone child
 * comes before the closing x.
 */
package com.ixvilin.application.xmpp.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubribeMDNProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String phone = null;
		int eventType;
		while ((eventType = parser.next()) != XmlPullParser.END_TAG || !parser.getName().equals("x")) {
			// Only a phone start tag is read. nextText steps past its end tag, and any other
			// children are passed over.
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("phone"))
				phone = parser.nextText();
		}
		return new SubcribeMDNExtension(phone);
	}
}
