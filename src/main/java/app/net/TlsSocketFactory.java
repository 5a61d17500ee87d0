/*
 * Hands socket creation to a default TLS socket factory and limits every SSL socket it returns to
 * TLSv1.2. Cipher suite lists pass through unchanged.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
	private SSLSocketFactory fFactory;
	
  public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext context = SSLContext.getInstance("TLS");
    // Null arguments select the platform's default key managers, trust managers and random source.
    context.init(null, null, null);
    fFactory = context.getSocketFactory();
  }
  
  /**
   * Null or non-SSL sockets pass through as they are. An SSL socket gets TLSv1.2 as its only
   * enabled protocol, so a peer without it fails the handshake. setEnabledProtocols throws
   * IllegalArgumentException if the provider does not support it.
   */
  private static Socket enableTls12(Socket socket) {
    if (socket != null && (socket instanceof SSLSocket)) {
      ((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.2" });
    }
    return socket;
  }
    
  public final Socket createSocket(String host, int port)
      throws IOException {
	  return enableTls12(fFactory.createSocket(host, port));
  }
  
  
  public final Socket createSocket(String host, int port,
      InetAddress clientHost, int clientPort) throws IOException {
	  return enableTls12(fFactory.createSocket(host, port, clientHost, clientPort));
  }

  public final Socket createSocket(InetAddress host, int port)
      throws IOException {
	  return enableTls12(fFactory.createSocket(host, port));
  }

  public final Socket createSocket(InetAddress host, int port,
      InetAddress localHost, int localPort) throws IOException {
	  return enableTls12(fFactory.createSocket(host, port, localHost, localPort));
  }

  public final Socket createSocket(Socket s, String host, int port,
      boolean autoClose) throws IOException {
    // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
    // socket also closes s.
    return enableTls12(fFactory.createSocket(s, host, port, autoClose));
  }

  public final String[] getDefaultCipherSuites() {
    return fFactory.getDefaultCipherSuites();
  }

  public final String[] getSupportedCipherSuites() {
    return fFactory.getSupportedCipherSuites();
  }
}
