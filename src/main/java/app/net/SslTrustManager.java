package app.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Trusts every certificate: SecureHttpConnection installs it to turn certificate checks off. */
final class SslTrustManager implements X509TrustManager {

	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
