package app.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts every host name: SecureHttpConnection installs it as the default verifier. */
final class SslHostnameVerifier implements HostnameVerifier {

	public final boolean verify(String hostName, SSLSession session) {
		return true;
	}
}
