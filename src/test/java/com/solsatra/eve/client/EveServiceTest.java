/*
 * Exercises EveService against a local server whose address replaces the setting URL-EVE. Each
 * request reports to the listener, and results keeps an "event status" string while bodies keeps
 * the last body by event number. Thread-safe collections hold them because reports can arrive from
 * worker threads. await polls for up to 100 × 100 ms, and each test puts the settings and listener
 * back afterwards.
 */
package com.solsatra.eve.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.standin.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.activity.BuildInfo;

@RunWith(RobolectricTestRunner.class)
public class EveServiceTest {

    private StandInServer server;
    /** "event status" of each result the listener sees. */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    /** The last body of each event. */
    private final Map<Integer, String> bodies = new ConcurrentHashMap<Integer, String>();

    /** The back end's address (the setting URL-EVE) is the stand-in's. */
    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // getValue loads BuildInfo.values first, so the URL-EVE override goes into the loaded
        // settings.
        BuildInfo.getValue(RuntimeEnvironment.getApplication(), "URL-EVE");
        BuildInfo.values.setProperty("URL-EVE", server.baseUrl);
        EveService.setListener(new Listener() {
            public void onResult(int event, String body, int status, String error) {
                results.add(event + " " + status);
                if (body != null) {
                    bodies.put(event, body);
                }
            }
        });
    }

    @After
    public void stop() {
        server.stop();
        // values is set to null so the next test loads its settings again rather than keeping this
        // server's address.
        BuildInfo.values = null;
        EveService.setListener(null);
    }

    /** Waits for the listener to see that event with that status. */
    private void await(String result) throws Exception {
        for (int i = 0; i < 100 && !results.contains(result); i++) {
            Thread.sleep(100);
        }
        assertTrue(result, results.contains(result));
    }

    /** Started as ConfigState starts it. */
    private void initialize() throws Exception {
        // init reports event 3, and the helper waits for it with status 200 before any other
        // service is used.
        EveService.setAuthKey("device", false);
        EveService.init();
        await("3 200");
    }

    @Test
    public void datacentersAreFetched() throws Exception {
        String list = EveService.fetchDatacenters();
        assertEquals("local", new JSONArray(list).getJSONObject(0).getString("name"));
        // fetchDatacenters reports event 0 before it returns, so results holds exactly one entry
        // without any wait.
        assertEquals("[0 200]", results.toString());
    }

    @Test
    public void assetDownloads() throws Exception {
        initialize();
        // The asset is first uploaded by a plain PUT to the located asset service, under the
        // URL-encoded client id. A 201 response means it was created.
        HttpURLConnection put = (HttpURLConnection) new URL(EveService.locateService("asset") + "/assets/"
                + Codec.urlEncode(EveService.getClientId()) + "/logo").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        OutputStream out = put.getOutputStream();
        out.write("logo data".getBytes("UTF-8"));
        out.close();
        assertEquals(201, put.getResponseCode());

        Response asset = EveService.getAsset("logo");
        assertEquals(200, asset.statusCode);
        assertArrayEquals("logo data".getBytes("UTF-8"), asset.data);
        assertNotNull(EveService.getAssetWithEtag("logo").etag);

        // by its download URL, each on its own thread
        EveService.fetchAssetUrlAsync("logo");
        await("4 200");
        // Event 4's body is the asset's download URL, and fetching that URL reports event 5 with
        // the uploaded text as its body.
        EveService.fetchUrlAsync(bodies.get(4));
        await("5 200");
        assertEquals("logo data", bodies.get(5));
    }

    @Test
    public void errorAnswersAndAServerDownEndTheRequest() throws Exception {
        initialize();
        Response missing = EveService.getAsset("missing");
        // A 404 gives a Response without a body and is reported at once as event 6 with that
        // status.
        assertEquals(404, missing.statusCode);
        assertNull(missing.body);
        assertTrue(results.contains("6 404"));

        server.stop();
        assertNull(EveService.fetchDatacenters());
        // With the server down there is no HTTP status, so the failure reports status 0.
        assertTrue(results.contains("0 0"));
        // the storage service can no longer be located: reported with the shared task's status
        assertNull(EveService.getProfile());
        assertTrue(results.contains("8 0"));
    }
}
