/*
 * Parses avatar metadata from a PEP event: it reads the attributes of the info element inside
 * metadata and returns them as an AvatarMetadataItem wrapped in a PEPEvent.
 */
package com.ixvilin.application.xmpp.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.packet.PEPEvent;
import org.xmlpull.v1.XmlPullParser;

public class AvatarProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String id = null;
		String url = null;
		int bytes = 0;
		int height = 0;
		int width = 0;
		String type = "";
		
		boolean done = false;
		
		// Pulls events until the closing metadata tag; if several info elements appear, the last
		// one's attributes win.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("info")) {
					id = parser.getAttributeValue("", "id");
					url = parser.getAttributeValue("", "url");
					// An info without a type attribute sets type to null, so the empty default
					// survives only when no info element is seen.
					type= parser.getAttributeValue("", "type");
					
					// Absent size attributes leave 0; a value that is not a decimal integer makes
					// parseInt throw, and the exception leaves parseExtension.
					String bytesVal = parser.getAttributeValue("", "bytes");
					if (bytesVal != null) {
						bytes =  Integer.parseInt(bytesVal);
					}

					String heightVal = parser.getAttributeValue("", "height");
					if (heightVal != null) {
						height =  Integer.parseInt(heightVal);
					}
					
					String widthVal = parser.getAttributeValue("", "width");
					if (widthVal != null) {
						width =  Integer.parseInt(widthVal);
					}
				}
				else if (parser.getName().equals("info")) {
					id = parser.getAttributeValue("", "id");
				}
			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("metadata")) { 
					done = true;
				}
			}
		}
		
		AvatarMetadataItem meta = new AvatarMetadataItem(id);
		meta.bytes = bytes;
		meta.height = height;
		meta.type = type;
		meta.url = url;
		meta.width = width;
				
		return new PEPEvent(meta);
	}

}
