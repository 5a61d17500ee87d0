/*
 * Extends a stream transport with HTTP request setup (method and request properties) and response
 * reading (status code and message, date, header fields); both implementations here pass these
 * calls to a URLConnection.
 */
package app.net;

import java.io.IOException;
import java.net.ProtocolException;

public interface HttpConnection extends StreamTransport { 

  public abstract String getHeaderField(String paramString);
  public abstract int getHeaderFieldInt(String paramString, int paramInt);
  public abstract String getResponseMessage() throws IOException;
  public abstract long getDate();
  public abstract int getResponseCode() throws IOException;
  public abstract void setRequestMethod(String paramString) throws ProtocolException;
  public abstract void setRequestProperty(String paramString1, String paramString2);

}
