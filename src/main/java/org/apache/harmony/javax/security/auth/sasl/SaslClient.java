/*
 * Client side of a SASL exchange: evaluateChallenge turns each server challenge into a response
 * until isComplete, after which wrap and unwrap handle data, and dispose releases state.
 */
package org.apache.harmony.javax.security.auth.sasl;

import javax.security.sasl.SaslException;

public interface SaslClient {

    public void dispose() throws SaslException;

    public byte[] evaluateChallenge(byte[] challenge) throws SaslException;

    public String getMechanismName();

    public Object getNegotiatedProperty(String propName);

    public boolean hasInitialResponse();

    public boolean isComplete();

    public byte[] unwrap(byte[] incoming, int offset, int len)
            throws SaslException;

    public byte[] wrap(byte[] outgoing, int offset, int len)
            throws SaslException;
}
