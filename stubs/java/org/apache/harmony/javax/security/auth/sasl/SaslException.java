// Stand-in for Apache Harmony's SaslException (the Android Smack port's javax.security.sasl.SaslException).
package org.apache.harmony.javax.security.auth.sasl;

import java.io.IOException;

public class SaslException extends IOException {
}
