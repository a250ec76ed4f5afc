/*
 * Carries a sticker's url and name on a chat message, and toXML writes them in the element shown
 * below. StickerProvider parses that same element back into this class.
 */
package com.ixvilin.application.xmpp.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A sticker in a chat message: <x xmlns="mocha:sticker"><url/><name/></x>.
 */
public class StickerExtension implements PacketExtension {

	private String url;
	private String name;

	public StickerExtension(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return "mocha:sticker";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<x xmlns=\"mocha:sticker\">");
		// A null field is left out rather than written empty. Both fields are XML-escaped, so an
		// ampersand in a url is written as &amp;.
		if (url != null)
			buf.append("<url>").append(StringUtils.escapeForXML(url)).append("</url>");
		if (name != null)
			buf.append("<name>").append(StringUtils.escapeForXML(name)).append("</name>");
		return buf.append("</x>").toString();
	}
}
