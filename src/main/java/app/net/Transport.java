/*
 * A connection that Connector.open returns; close releases it.
 */
package app.net;

import java.io.IOException;

public abstract interface Transport
{
  public abstract void close()
    throws IOException;
}
