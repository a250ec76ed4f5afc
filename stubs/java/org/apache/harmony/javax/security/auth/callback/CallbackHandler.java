// Stand-in for Apache Harmony's CallbackHandler (the Android Smack port's javax.security.auth.callback.CallbackHandler).
package org.apache.harmony.javax.security.auth.callback;

public interface CallbackHandler {
}
