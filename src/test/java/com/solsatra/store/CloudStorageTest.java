/*
 * Checks that values saved through CloudStorage read back. EveService is first initialised as a
 * player against a local server. Operations then run on the storage's thread through run, and
 * getValue reads the saved keys into one JSONObject.
 */
package com.solsatra.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.eve.client.EveService;
import com.solsatra.eve.client.Listener;
import com.solsatra.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.activity.BuildInfo;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {

    /** Runs one operation on the storage's thread and waits for its result. */
    private static int run(CloudStorage storage, Object... params) throws Exception {
        // finished is static and cleared before execute, so the wait cannot end on an earlier
        // operation's completion. The loop then waits up to 200 × 50 ms.
        CloudStorage.finished = false;
        assertTrue(storage.execute(params));
        for (int i = 0; i < 200 && !CloudStorage.finished; i++) {
            Thread.sleep(50);
        }
        return CloudStorage.getResult();
    }

    @Test
    public void savedValuesAreReadBack() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            BuildInfo.getValue(RuntimeEnvironment.getApplication(), "URL-EVE");
            BuildInfo.values.setProperty("URL-EVE", server.baseUrl);
            final boolean[] initialized = new boolean[1];
            EveService.setListener(new Listener() {
                public void onResult(int event, String body, int status, String error) {
                    // Any event 3 ends the wait, whatever its status, and |= keeps the flag set
                    // once it has been seen.
                    initialized[0] |= event == 3;
                }
            });
            EveService.setAuthKey("player", false);
            EveService.init();
            for (int i = 0; i < 100 && !initialized[0]; i++) {
                Thread.sleep(100);
            }
            // resetInstance drops any CloudStorage kept from an earlier test before getInstance
            // builds this one.
            CloudStorage.resetInstance();
            CloudStorage storage = CloudStorage.getInstance();
            assertEquals(0, run(storage, 0, "player", null));

            assertEquals(0, run(storage, 4, new JSONObject().put("xp", 2000), null));
            assertEquals(0, run(storage, 6, new JSONObject().put("level", 5), null));
            JSONObject read = new JSONObject();
            assertEquals(0, storage.getValue("xp", read));
            assertEquals(0, storage.getValue("level", read));
            assertEquals("{\"xp\":2000,\"level\":5}", read.toString());
            // A key that was never saved makes getValue return -27 instead of 0.
            assertEquals(-27, storage.getValue("coins", read));
        } finally {
            server.stop();
            BuildInfo.values = null;
            EveService.setListener(null);
        }
    }
}
