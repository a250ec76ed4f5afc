/*
 * Describes a PEP item on the urn:xmpp:avatar:data node that carries only an id, with an empty
 * item body.
 */
package com.ixvilin.application.xmpp.avatar;

import org.jivesoftware.smackx.packet.PEPItem;

public class AvatarDataItem extends PEPItem {

	public AvatarDataItem(String id) {
		super(id);
	}

	@Override
	public String getNode() {
		return "urn:xmpp:avatar:data";
	}

	@Override
	public String getItemDetailsXML() {
		return "";
	}

}
