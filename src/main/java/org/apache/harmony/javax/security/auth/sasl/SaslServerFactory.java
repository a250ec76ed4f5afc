/*
 * Factory that builds a SaslServer for one named mechanism and lists the mechanism names that the
 * given properties allow.
 */
package org.apache.harmony.javax.security.auth.sasl;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

public interface SaslServerFactory {

    SaslServer createSaslServer(String mechanism, String protocol,
            String serverName, Map<String, ?> props, CallbackHandler cbh)
            throws SaslException;

    String[] getMechanismNames(Map<String, ?> props);

}
