/*
 * Factory that picks one of the offered mechanisms and builds a SaslClient for it, and lists the
 * mechanism names that the given properties allow.
 */
package org.apache.harmony.javax.security.auth.sasl;

import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;

public interface SaslClientFactory {

    SaslClient createSaslClient(String[] mechanisms, String authorizationId,
            String protocol, String serverName, Map<String, ?> props,
            CallbackHandler cbh) throws SaslException;

    String[] getMechanismNames(Map<String, ?> props);

}
