package app.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Checks host names with the platform verifier: SecureHttpConnection installs it as the default verifier. */
final class SslHostnameVerifier implements HostnameVerifier {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public final boolean verify(String hostName, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostName, session);
	}
}
