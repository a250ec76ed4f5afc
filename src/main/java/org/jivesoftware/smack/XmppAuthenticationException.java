/*
 * XMPPException subtype that takes only a message and passes it to the superclass.
 */
package org.jivesoftware.smack;

public class XmppAuthenticationException extends XMPPException {
    public XmppAuthenticationException(String exceptionMsg)
    {
        super(exceptionMsg);
    }
}
