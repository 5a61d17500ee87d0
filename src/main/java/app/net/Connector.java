package app.net;

import java.io.IOException;

/** Opens a connection from a URL: http, https or socket://host:port. */
public final class Connector {

	/** The type handed to the connection constructors: read and write. */
	private static final int READ_WRITE = 3;

	public static Transport open(String url) throws IOException {
		if (url.startsWith("https://")) return new SecureHttpConnection(url, READ_WRITE);
		if (url.startsWith("http://")) return new PlainHttpConnection(url, READ_WRITE);
		if (url.startsWith("socket://")) return new SocketConnection(url);
		throw new IOException("Unsupported URL: " + url);
	}
}
