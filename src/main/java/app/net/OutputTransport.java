/*
 * Lets a transport supply an output stream for writing outgoing data.
 */
package app.net;

import java.io.IOException;
import java.io.OutputStream;

public abstract interface OutputTransport
  extends Transport
{
  public abstract OutputStream openOutputStream()
    throws IOException;
}
