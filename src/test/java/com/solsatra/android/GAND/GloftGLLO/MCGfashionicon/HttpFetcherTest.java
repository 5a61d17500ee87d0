/*
 * Tests HttpFetcher against a local HTTP server started for the test. One test stores a body with
 * a PUT and then fetches it back, and the other checks that both a missing path and a stopped
 * server end as failures. The fetch helper starts the fetcher and then polls its busy flag every
 * 20 ms, because the fetcher works in the background. The result and failed fields are read only
 * after busy turns false.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGfashionicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.net.Connector;
import app.net.HttpConnection;

import com.solsatra.standin.StandInServer;

import java.io.OutputStream;

import org.junit.Test;

public class HttpFetcherTest {

    private static HttpFetcher fetch(String host, String path) throws InterruptedException {
        HttpFetcher fetcher = new HttpFetcher();
        fetcher.start(host, path);
        // There is no timeout here, so if busy never clears, the test hangs instead of failing.
        while (fetcher.busy) {
            Thread.sleep(20);
        }
        return fetcher;
    }

    @Test
    public void fetchesTheBodyText() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The body is stored at the same path that the fetch reads later, so the GET has known
            // content to return.
            HttpConnection put = (HttpConnection) Connector.open(server.baseUrl + "/svc/asset/assets/v:g:p:1/news");
            put.setRequestMethod("PUT");
            OutputStream out = put.openOutputStream();
            out.write("Spring collection is out".getBytes("UTF-8"));
            out.close();
            // Asking for the response code waits for the server's answer, so the body exists
            // before the fetch starts.
            put.getResponseCode();
            put.close();

            HttpFetcher fetcher = fetch(server.baseUrl, "/svc/asset/assets/v:g:p:1/news");
            assertFalse(fetcher.failed);
            assertEquals("Spring collection is out", fetcher.result);
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorStatusAndServerDownFail() throws Exception {
        StandInServer server = StandInServer.start();
        HttpFetcher missing = fetch(server.baseUrl, "/svc/asset/assets/v:g:p:1/none");
        assertTrue(missing.failed);
        // When the status means failure, result stays null rather than holding an error body.
        assertNull(missing.result);
        server.stop();
        // With the server stopped the connection itself fails, and that must also set failed.
        assertTrue(fetch(server.baseUrl, "/svc/asset/assets/v:g:p:1/none").failed);
    }
}
