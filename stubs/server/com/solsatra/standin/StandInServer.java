package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the online back end that this machine does not have: the EVE config service
 * (datacenters and service URLs), the services it locates (auth, asset, storage, user config)
 * and plain file GETs (MCGfashionicon's HttpFetcher). One HTTP or HTTPS server on 127.0.0.1 with
 * an ephemeral port, answering from its own in-memory data: tokens it issued, profiles saved
 * through it, devices registered with it and assets uploaded to it (PUT on an asset path).
 *
 * Start: {@code StandInServer s = StandInServer.start();} (or {@code startTls()}, which makes a
 * self-signed key store for 127.0.0.1, see {@link #keyStore}), point the client at
 * {@link #baseUrl}, and {@code s.stop()} at the end. Paths, below {@link #baseUrl}:
 * <pre>
 * GET  /config/CLIENT/datacenters                  [{"name":"local"}]
 * GET  /config/CLIENT[/datacenters/DC/urls]        {"pandora":..., ..., "marketing_site":...}
 * GET  /pandora/locate/SERVICE                     base URL of auth|asset|storage|config|alert (text)
 * POST /svc/auth/authorize                         client_id, username, password|device_id -> {"access_token":...}
 * POST /svc/auth/devices/mydevice                  access_token, model, carrier, country, language
 * PUT|GET|HEAD /svc/asset/assets/CLIENT/ID         upload / download (with Etag)
 * GET  /svc/asset/assets/CLIENT/ID/url             download URL of the asset (text)
 * GET|POST /svc/storage/profiles/me/myprofile      access_token [, object, operation=set|merge]
 * POST /svc/storage/profiles/me/myprofile/delete   access_token
 * GET  /svc/config/configs/users/me                access_token [, If-None-Match] -> {} with Etag
 * </pre>
 * Errors: 400 bad parameters, 401 unknown token, 404 nothing there, 405 wrong method.
 */
public final class StandInServer implements HttpHandler {
    public static final String PASSWORD = "standin";
    private static final String[] SERVICES = { "auth", "asset", "storage", "config", "alert" };

    private final HttpServer server;
    /** For example http://127.0.0.1:40123 */
    public final String baseUrl;
    /** The PKCS12 key store (password {@link #PASSWORD}) of a TLS server, null for plain HTTP. */
    public final File keyStore;
    /** "METHOD /path" of each request answered, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
    private final Map<String, byte[]> assets = new HashMap<String, byte[]>();

    private StandInServer(File keyStore) throws Exception {
        this.keyStore = keyStore;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (keyStore == null) {
            server = HttpServer.create(address, 0);
        } else {
            KeyStore store = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(keyStore);
            store.load(in, PASSWORD.toCharArray());
            in.close();
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        }
        server.createContext("/", this);
        server.start();
        baseUrl = (keyStore == null ? "http" : "https") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public static StandInServer start() throws Exception {
        return new StandInServer(null);
    }

    /** Over TLS, with a new self-signed certificate for 127.0.0.1 made by the JDK's keytool. */
    public static StandInServer startTls() throws Exception {
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "standin",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        return new StandInServer(file);
    }

    /**
     * A try by hand, after {@code mvn -q test-compile}: {@code java -cp
     * target/test-classes:target/classes:ANDROID_ALL_JAR com.solsatra.standin.StandInServer [tls]}
     * (the android-all jar of the local Maven repository, for org.json) prints the base URL and
     * serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        System.out.println((args.length > 0 && "tls".equals(args[0]) ? startTls() : start()).baseUrl);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        int status = 200;
        byte[] body;
        try {
            body = answer(exchange).getBytes("UTF-8");
        } catch (Status s) {
            status = s.code;
            body = s.body;
        } catch (JSONException e) {
            status = 400;
            body = e.toString().getBytes("UTF-8");
        }
        if (status == 304 || "HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private String answer(HttpExchange exchange) throws IOException, JSONException, Status {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i], "UTF-8");
        }
        byte[] content = readAll(exchange.getRequestBody());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if (!"PUT".equals(method)) {
            params.putAll(form(new String(content, "UTF-8")));
        }
        String route = path[0] + (path.length > 1 ? "/" + path[1] : "");
        if ("config".equals(path[0]) && path.length >= 2) {
            expect(method, "GET");
            if (path.length == 3 && "datacenters".equals(path[2])) {
                return new JSONArray().put(new JSONObject().put("name", "local")).toString();
            }
            if (path.length != 2 && !(path.length == 5 && "local".equals(path[3]) && "urls".equals(path[4]))) {
                throw new Status(404, "no such datacenter");
            }
            JSONObject urls = new JSONObject().put("pandora", baseUrl + "/pandora");
            String[] others = { "gllive-ope", "tapjoy", "offline_items", "game_portal", "crm_iap", "ads_agency", "marketing_site" };
            for (int i = 0; i < others.length; i++) {
                urls.put(others[i], baseUrl + "/" + others[i] + "/");
            }
            return urls.put("status", "ok").toString();
        }
        if ("pandora/locate".equals(route) && path.length == 3) {
            expect(method, "GET");
            for (int i = 0; i < SERVICES.length; i++) {
                if (SERVICES[i].equals(path[2])) {
                    return baseUrl + "/svc/" + path[2];
                }
            }
            throw new Status(404, "no such service");
        }
        if ("svc/auth".equals(route) && path.length == 3 && "authorize".equals(path[2])) {
            expect(method, "POST");
            String user = params.containsKey("password") ? params.get("password") : params.get("device_id");
            if (params.get("client_id") == null || params.get("username") == null || user == null) {
                throw new Status(400, "client_id, username and password or device_id needed");
            }
            String token = UUID.randomUUID().toString();
            users.put(token, params.get("client_id") + "/" + user);
            return new JSONObject().put("access_token", token).toString();
        }
        if ("svc/auth".equals(route) && path.length == 4 && "devices/mydevice".equals(path[2] + "/" + path[3])) {
            expect(method, "POST");
            JSONObject device = new JSONObject();
            String[] names = { "model", "carrier", "country", "language" };
            for (int i = 0; i < names.length; i++) {
                device.put(names[i], params.get(names[i]));
            }
            devices.put(user(params), device);
            return device.toString();
        }
        if ("svc/asset".equals(route) && path.length >= 5 && "assets".equals(path[2])) {
            String key = path[3] + "/" + path[4];
            if (path.length == 5 && "PUT".equals(method)) {
                assets.put(key, content);
                throw new Status(201, "");
            }
            if (!assets.containsKey(key)) {
                throw new Status(404, "no such asset");
            }
            if (path.length == 6 && "url".equals(path[5])) {
                return baseUrl + exchange.getRequestURI().getRawPath().replaceAll("/url$", "");
            }
            if (path.length != 5) {
                throw new Status(404, "no such path");
            }
            byte[] data = assets.get(key);
            exchange.getResponseHeaders().set("Etag", "\"" + java.util.Arrays.hashCode(data) + "\"");
            throw new Status(200, data);
        }
        if ("svc/storage".equals(route) && "profiles/me/myprofile".equals(join(path, 2, 5))) {
            String user = user(params);
            if (path.length == 6 && "delete".equals(path[5])) {
                expect(method, "POST");
                profiles.remove(user);
                return "{}";
            }
            if (path.length == 5 && "GET".equals(method)) {
                if (!profiles.containsKey(user)) {
                    throw new Status(404, "no profile");
                }
                return profiles.get(user).toString();
            }
            expect(method, "POST");
            String operation = params.get("operation");
            if (params.get("object") == null || !("set".equals(operation) || "merge".equals(operation))) {
                throw new Status(400, "object and operation=set|merge needed");
            }
            JSONObject profile = profiles.containsKey(user) ? profiles.get(user) : new JSONObject();
            merge(profile, new JSONObject(params.get("object")), "merge".equals(operation));
            profiles.put(user, profile);
            return profile.toString();
        }
        if ("svc/config".equals(route) && "configs/users/me".equals(join(path, 2, 5)) && path.length == 5) {
            expect(method, "GET");
            String config = new JSONObject().put("devices", new JSONArray().put(devices.get(user(params)))).toString();
            String etag = "\"" + config.hashCode() + "\"";
            exchange.getResponseHeaders().set("Etag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                throw new Status(304, "");
            }
            return config;
        }
        throw new Status(404, "no such path");
    }

    /** set replaces the given top-level keys; merge also merges nested objects key by key. */
    private static void merge(JSONObject target, JSONObject source, boolean deep) throws JSONException {
        for (Iterator keys = source.keys(); keys.hasNext();) {
            String key = (String) keys.next();
            Object value = source.get(key);
            if (deep && value instanceof JSONObject && target.opt(key) instanceof JSONObject) {
                merge(target.getJSONObject(key), (JSONObject) value, true);
            } else {
                target.put(key, value);
            }
        }
    }

    private String user(Map<String, String> params) throws Status {
        String user = users.get(params.get("access_token"));
        if (user == null) {
            throw new Status(401, "unknown access_token");
        }
        return user;
    }

    private static void expect(String method, String wanted) throws Status {
        if (!wanted.equals(method)) {
            throw new Status(405, wanted + " only");
        }
    }

    private static String join(String[] path, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to && i < path.length; i++) {
            text.append(i > from ? "/" : "").append(path[i]);
        }
        return text.toString();
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (text != null && text.length() > 0) {
            String[] pairs = text.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Ends a request with this status and body. */
    private static final class Status extends Exception {
        final int code;
        final byte[] body;

        Status(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        Status(int code, String message) {
            this(code, message.getBytes(StandardCharsets.UTF_8));
        }
    }
}
