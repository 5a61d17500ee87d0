package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the update server that the app's AutoUpdate asks (setting URL-UPDATE). It runs on
 * 127.0.0.1 with an ephemeral port and answers from its own release table:
 * <pre>
 * GET /update?game=CODE&amp;v=VERSION[&amp;api=LEVEL]   status: N / url: LINK   (404 unknown game, 400 no version)
 * </pre>
 * Status: 0 the version is the latest; 1 an update is out (4 when it needs Wi-Fi); 2 the version
 * is below the minimum (5 when the update needs Wi-Fi, 3 when there is no download link).
 */
public final class UpdateServer implements HttpHandler {

    /** A game's release: its latest and minimum versions, the download link, Wi-Fi only. */
    private static final class Release {
        String latest, minimum, link;
        boolean wifiOnly;
    }

    private final HttpServer server;
    private final Map<String, Release> releases = new HashMap<String, Release>();
    /** The base address, e.g. http://127.0.0.1:40123 */
    public final String baseUrl;

    private UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", this);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static UpdateServer start() throws IOException {
        return new UpdateServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a release of the game; link may be null. */
    public synchronized void release(String game, String latest, String minimum, String link, boolean wifiOnly) {
        Release r = new Release();
        r.latest = latest;
        r.minimum = minimum;
        r.link = link;
        r.wifiOnly = wifiOnly;
        releases.put(game, r);
    }

    /** Compares dotted versions number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Release r;
        synchronized (this) {
            r = releases.get(query.get("game"));
        }
        String version = query.get("v");
        int code = 200;
        String body;
        if (r == null) {
            code = 404;
            body = "unknown game\n";
        } else if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            code = 400;
            body = "no version\n";
        } else {
            int status = 0;
            if (compare(version, r.minimum) < 0) {
                status = r.link == null ? 3 : r.wifiOnly ? 5 : 2;
            } else if (compare(version, r.latest) < 0) {
                status = r.wifiOnly ? 4 : 1;
            }
            body = "status: " + status + "\nurl: " + (status == 0 || r.link == null ? "" : r.link) + "\n";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
