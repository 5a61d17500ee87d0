/*
 * Combines the output side with an input stream, for two-way transports.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;

public abstract interface StreamTransport
  extends Transport, OutputTransport
{
  public abstract InputStream openInputStream()
    throws IOException;
}
