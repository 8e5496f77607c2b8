/*
 * X509 trust manager that hands server certificate checks to the platform's default trust manager,
 * which it builds fresh from the system key store on every check. Client certificate checks accept
 * everything, and getAcceptedIssuers returns an empty array.
 */
package app.telemetry;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {
	public final void checkClientTrusted(X509Certificate[] cert, String s) {}

	/** Server certificates are checked against the platform's trusted CAs. */
	public final void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
		TrustManagerFactory factory;
		try {
			// Passing a null KeyStore to init loads the platform's default trusted CAs. If the
			// factory can't be created or initialised, the error is rethrown as a
			// CertificateException, so the handshake fails.
			factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(cert, s);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
