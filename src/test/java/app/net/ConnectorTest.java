/*
 * Opens connections through Connector against a server started in each test. The plain and TLS
 * servers each yield their own connection class. The tests check that writes and reads reach the
 * server, and that a certificate whose name does not match the host is refused. They also check
 * that an error status and a stopped server are reported.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solsatra.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Conscrypt off: with it first among the providers, the JDK's own TLS server does not start. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until the end of the stream, then closes the stream.
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void plainConnectionWritesAndReads() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            String url = server.baseUrl + "/svc/asset/assets/v:g:p:1/note";
            // The PUT stores "hello" at this asset path, and 201 confirms it was created. The
            // later GET at the same URL reads it back.
            HttpConnection put = (HttpConnection) Connector.open(url);
            put.setRequestMethod("PUT");
            OutputStream out = put.openOutputStream();
            out.write("hello".getBytes("UTF-8"));
            out.close();
            assertEquals(201, put.getResponseCode());
            put.close();

            HttpConnection get = (HttpConnection) Connector.open(url);
            assertTrue(get instanceof PlainHttpConnection);
            assertEquals(200, get.getResponseCode());
            assertEquals("hello", read(get.openInputStream()));
            get.close();
        } finally {
            server.stop();
        }
    }

    @Test
    public void tlsConnectionReads() throws Exception {
        StandInServer server = StandInServer.startTls();
        // Trusts the server's own PKCS12 key store, so its certificate passes the handshake. The
        // properties are set before any connection is opened.
        System.setProperty("javax.net.ssl.trustStore", server.keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            HttpConnection https = (HttpConnection) Connector.open(server.baseUrl + "/config/v:g:p:1/datacenters");
            assertTrue(https instanceof SecureHttpConnection);
            assertEquals(200, https.getResponseCode());
            assertEquals("local", new JSONArray(read(https.openInputStream())).getJSONObject(0).getString("name"));
            https.close();

            try {
                ((HttpConnection) Connector.open(server.baseUrl.replace("127.0.0.1", "localhost") + "/config/v:g:p:1/datacenters")).getResponseCode();
                fail("the certificate names 127.0.0.1, not localhost");
            } catch (IOException expected) {
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorStatusAndServerDown() throws Exception {
        StandInServer server = StandInServer.start();
        HttpConnection missing = (HttpConnection) Connector.open(server.baseUrl + "/svc/asset/assets/v:g:p:1/none");
        // A path the server does not hold answers 404; getResponseCode returns that code rather
        // than throwing.
        assertEquals(404, missing.getResponseCode());
        missing.close();
        server.stop();
        // With the server stopped, the same base URL can no longer connect, and that must surface
        // as an IOException.
        try {
            ((HttpConnection) Connector.open(server.baseUrl + "/config/v:g:p:1/datacenters")).getResponseCode();
            fail("server is down");
        } catch (IOException expected) {
        }
    }
}
