/*
 * Builds the payload of a PEP item for the avatar metadata node: one info element whose attributes
 * come from the package-private fields, which code in this package sets after construction.
 */
package com.ixvilin.application.xmpp.avatar;

import org.jivesoftware.smackx.packet.PEPItem;

/**
 * Item for the avatar metadata node: one info element describing the published image.
 */
public class AvatarMetadataItem extends PEPItem {

	String id;
	String url;
	String type;
	int bytes;
	int height;
	int width;

	public AvatarMetadataItem(String id) {
		super(id);
		this.id = id;
	}

	@Override
	public String getNode() {
		return "urn:xmpp:avatar:metadata";
	}

	@Override
	public String getItemDetailsXML() {
		StringBuilder buf = new StringBuilder("<metadata xmlns='urn:xmpp:avatar:metadata'><info");
		buf.append(" id='").append(id).append('\'');
		// url is the only optional attribute. Values are appended without escaping, so they must
		// already be valid attribute text.
		if (url != null)
			buf.append(" url='").append(url).append('\'');
		buf.append(" type='").append(type).append('\'');
		buf.append(" bytes='").append(bytes).append('\'');
		buf.append(" height='").append(height).append('\'');
		buf.append(" width='").append(width).append('\'');
		return buf.append("/></metadata>").toString();
	}
}
