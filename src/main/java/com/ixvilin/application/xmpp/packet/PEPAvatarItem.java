/*
 * Publishes raw image bytes as a PEP item on the urn:xmpp:avatar:data node.
 */
package com.ixvilin.application.xmpp.packet;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.PEPItem;

/**
 * PEP item carrying the avatar image data as Base64.
 */
public class PEPAvatarItem extends PEPItem {
	byte[] data;
	
    public PEPAvatarItem(String id, byte[] data) {
        super(id);
        this.data=data;
    }

    @Override
    public String getNode() {
        return "urn:xmpp:avatar:data";
    }

    @Override
    public String getItemDetailsXML() {
        // Encodes the whole array anew on each call and wraps it in one data element in the node's
        // namespace.
        return "<data xmlns='urn:xmpp:avatar:data'>"+StringUtils.encodeBase64(data)+"</data>";
    }
}
