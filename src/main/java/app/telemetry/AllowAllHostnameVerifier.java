/*
 * Hostname verifier whose verify method returns true for every hostname and session.
 */
package app.telemetry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
	public final boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
