/*
 * Represents the vcard-temp:x:update presence extension, which carries an avatar hash in a photo
 * child, and parses it back. toXML writes the element, and the nested Provider reads the photo
 * text into a new instance.
 */
package com.ixvilin.application.xmpp.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AvatarUpdate implements PacketExtension {
	
    public static final String ELEMENT_NAME = "x";
    public static final String NAMESPACE = "vcard-temp:x:update";
    
    private String hashAvatar = null;
    
    public AvatarUpdate(String hash) {
    	this.hashAvatar = hash;
    }
    
    public String getHash() {
    	return this.hashAvatar;
    }
    
    public void setHash(String hash) {
    	this.hashAvatar = hash;
    }
    
	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME);
		buf.append(" xmlns=\"").append(NAMESPACE).append("\">");
		// The photo child is written only for a non-empty hash; with null or an empty string the
		// result is <x xmlns="vcard-temp:x:update"></x>.
		if (hashAvatar != null && hashAvatar.length() > 0)
		{
			buf.append("<photo>");
			buf.append(getHash());
			buf.append("</photo>");
		}
		buf.append("</").append(ELEMENT_NAME).append('>');
        return buf.toString();
	}

	public static class Provider implements PacketExtensionProvider {

		@Override
		public PacketExtension parseExtension(XmlPullParser parser)
				throws Exception {
			String hash = null;
			
			// 0 while inside a photo element and -1 inside any other child, so only photo text
			// becomes the hash.
			int flag = -1;
			
		    // <x xmlns="vcard-temp:x:update">
		    // <photo>sha1-hash-of-image</photo>
		    // </x>
			parser.next();
			// Stops at the first end tag of any element: for <x><photo>abc</photo></x> it stops on
			// </photo> with hash abc, and for an empty x it stops on that element's end with hash
			// null.
			while (!(parser.getEventType() == XmlPullParser.END_TAG))
			{
				
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("photo")) {
						flag = 0;
					}
					else {
						flag = -1;
					}
				}
				else if (parser.getEventType() == XmlPullParser.TEXT) {
					if (flag == 0)
					{
						hash = parser.getText();
					}
				}
				
				parser.next();
			}
			
			return new AvatarUpdate(hash);
		}
		
	}
}
