/*
 * Builds a MessageOob from an x element by passing the text of its url and filename children to
 * the matching setters.
 */
package com.ixvilin.application.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageOobProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {
        MessageOob messageEvent = new MessageOob();

        boolean done = false;
        // Reads until an end tag named x; other children are ignored, and a repeated url or
        // filename replaces the earlier value. nextText consumes the child's end tag, so that tag
        // never reaches the end-tag check.
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("url")) {
                    messageEvent.setUrl(parser.nextText());
                }
                else if (parser.getName().equals("filename")) {
                    messageEvent.setFilename(parser.nextText());
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }

        return messageEvent;
    }

}
