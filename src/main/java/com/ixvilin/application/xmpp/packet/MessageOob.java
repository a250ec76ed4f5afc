/*
 * A packet extension in the jabber:x:oob namespace carrying a URL and a file name; Chat.sendFile
 * attaches one holding the uploaded file's URL and its name.
 */
package com.ixvilin.application.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A file sent out of band: <x xmlns="jabber:x:oob"><url/><filename/></x>.
 */
public class MessageOob implements PacketExtension {

	private String url;
	private String filename;

	/**
	 * Both fields stay null until they are set, which gives an empty x element.
	 */
	public MessageOob() {
	}

	public MessageOob(String url, String filename) {
		this.url = url;
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * The element carries no size.
	 */
	public int getFileSize() {
		return 0;
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return "jabber:x:oob";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<x xmlns=\"jabber:x:oob\">");
		// A null field is left out. Both values are escaped, so a name containing & or < does not
		// break the stanza.
		if (url != null)
			buf.append("<url>").append(StringUtils.escapeForXML(url)).append("</url>");
		if (filename != null)
			buf.append("<filename>").append(StringUtils.escapeForXML(filename)).append("</filename>");
		return buf.append("</x>").toString();
	}
}
