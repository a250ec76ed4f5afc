/*
 * Carries one phone number on a subscribe presence and writes it as XML. SubribeMDNProvider reads
 * the same element back.
 */
package com.ixvilin.application.xmpp.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The phone number (MDN) that rides on a subscribe presence: <x xmlns="mocha:subcribe"><phone/></x>.
 */
public class SubcribeMDNExtension implements PacketExtension {

	private String phone;

	public SubcribeMDNExtension(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public String getElementName() {
		return "x";
	}

	@Override
	public String getNamespace() {
		return "mocha:subcribe";
	}

	@Override
	public String toXML() {
		// Unlike the sticker, the phone element is written every time, with its text XML-escaped.
		return "<x xmlns=\"mocha:subcribe\"><phone>" + StringUtils.escapeForXML(phone) + "</phone></x>";
	}
}
