/*
 * Connects a socket to a loopback ServerSocket, hands that connection to FixedMath with failed
 * cleared, and runs ConnectionCloseTask once; afterwards busy must be set and the connection
 * closed, so opening its input stream throws IOException.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGfashionicon;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.net.Connector;
import app.net.StreamTransport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class ConnectionCloseTaskTest {

    @Test
    public void timeoutClosesThePurchaseConnection() throws Exception {
        // Port 0 takes a free port, and the backlog of 1 queues the connection without an accept
        // call.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            StreamTransport connection = (StreamTransport) Connector.open("socket://127.0.0.1:" + listener.getLocalPort());
            FixedMath.connection = connection;
            FixedMath.failed = false;
            new ConnectionCloseTask().run();
            assertTrue(FixedMath.busy);
            try {
                connection.openInputStream();
                fail("connection still open");
            } catch (IOException expected) {
            }
        } finally {
            listener.close();
        }
    }
}
