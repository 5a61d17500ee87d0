/*
 * Hands every certificate check straight to the platform's default X509 trust manager. The
 * constructor looks that manager up once.
 */
package app.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** The platform's certificate checks (its default trust store), which SecureHttpConnection installs. */
final class SslTrustManager implements X509TrustManager {
	private final X509TrustManager platform;

	SslTrustManager() throws IOException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			// Only the first manager the factory returns is used.
			platform = (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			// SSLException is an IOException, so lookup failures fit the constructor's throws
			// clause.
			throw new SSLException(e);
		}
	}

	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
