/*
 * Server side of a SASL exchange: evaluateResponse answers each client response until isComplete,
 * after which the authorization ID is available and wrap and unwrap handle data.
 */
package org.apache.harmony.javax.security.auth.sasl;

import javax.security.sasl.SaslException;

public interface SaslServer {

    void dispose() throws SaslException;

    byte[] evaluateResponse(byte[] response) throws SaslException;

    String getAuthorizationID();

    String getMechanismName();

    Object getNegotiatedProperty(String propName);

    boolean isComplete();

    byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException;

    byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException;
}
