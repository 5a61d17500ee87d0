/*
 * Static client for a remote service that keeps configuration, client identity and session
 * credentials in static fields. Each operation builds a URL, starts a RequestTask and blocks the
 * caller, checking the task every 100 ms. Setup runs in order: fetchPandoraConfig stores
 * pandoraUrl for the chosen datacenter, and locateService needs it to find the per-service base
 * URL that most operations start from. authenticate then stores accessToken, which the profile,
 * config and device calls send. Apart from locateService, each call that sends a request reports
 * to the single static listener under a fixed event code and then calls resetState.
 */
package com.solsatra.eve.client;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.PrefsStore;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * EVE API Service (static class)
 *
 */
public final class EveService {

    private static String marketingSite;
    /**
     * Holds the digest written by setAuthKey. authenticate returns false while it is null.
     */
    private static String authKey;
    /**
     * Written only by authenticate and cleared by setAppKey, setUsername and setAppName. The
     * profile, config and registerDevice calls send it as access_token.
     */
    private static String accessToken;
    private static String clientPrefix;
    private static String clientVendor;
    private static String clientGame;
    private static String clientPlatform;
    private static String clientBuild;
    private static String clientSuffix;
    /**
     * Cached result of getClientId. Each client-part setter sets it back to null so the next
     * getClientId call rebuilds it.
     */
    private static String clientId;
    private static String datacenter;
    private static String region;
    /**
     * Set by a successful fetchPandoraConfig. locateService returns null while it is null or
     * empty, and fetchAssetUrlAsync starts nothing while it is null.
     */
    private static String pandoraUrl;
    private static String serviceStatus;
    private static String appKey;
    private static String username;
    private static String appName;

    /**
     * Set to true only by AuthThread after authenticate succeeds. In this class it is set false
     * only in the static initializer.
     */
    static boolean initialized;
    /**
     * The request methods report its status and message to the listener when a service URL cannot
     * be located, and resetState clears it after every call.
     */
    static RequestTask fallbackTask;
    /**
     * Starts as the current Unix time in seconds and is replaced by the server time of each
     * request that gets a response.
     */
    static long lastSyncTime;
    /**
     * Single receiver of onResult(event, body, status, message), checked for null before each
     * call. Event codes used: 0 datacenters, 1 config, 2 authenticate, 3 setup done, 4 async
     * asset, 5 async URL, 6 getAsset, 7 getAssetWithEtag, 8 getProfile, 9 updateProfile, 10
     * deleteProfile, 11 registerDevice, 14 getConfig.
     */
    static Listener listener;

    static {
        EveService.listener = null;
        EveService.fallbackTask = new RequestTask();
        EveService.initialized = false;
        EveService.lastSyncTime = System.currentTimeMillis() / 1000L;
    }

    /**
     * Locates the auth service, then sends to <auth>/devices/mydevice with access_token, model,
     * carrier, country and language as parameters. Blocks until the task fails or answers and
     * reports event 11 either way. Returns a Response holding body and status, or null when the
     * auth service cannot be found.
     */
    public static Response registerDevice(final String language, final String carrier, final String country, final String model, final String firmware, final String resolution, final String downloadcode) {
        // locateService returns null on failure, and callers treat a null or empty normalized URL
        // as not found.
        final String serviceUrl = Codec.normalizeUrl(locateService("auth"), true);
        if (serviceUrl == null || serviceUrl.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(11, null, EveService.fallbackTask.statusCode, EveService.fallbackTask.errorMessage);
            }
            resetState();
            return null;
        }
        final RequestTask requestTask = new RequestTask();
        String s = serviceUrl;
        final String[] array = { "devices", "mydevice" };
        final String[] array2 = { "access_token", "model", "carrier", "country", "language", "download_code", "resolution", "firmware" };
        String string = "";
        // download_code, resolution and firmware are not sent
        final String[] array3 = { EveService.accessToken, model, carrier, country, language, null, null, null };
        // No entry here is "clientId", so each segment is simply URL-encoded. Example: base B
        // gives B/devices/mydevice.
        for (int i = 0; i < 2; ++i) {
            if ("clientId".equals(array[i])) {
                s = s + "/" + Codec.urlEncode(getClientId());
            }
            else {
                s = s + "/" + Codec.urlEncode(array[i]);
            }
        }
        int n = 0;
        // array2 has no "clientId", so n always equals j and each name pairs with the value at the
        // same index. Pairs whose value is null are skipped.
        for (int j = 0; j < 8; ++j) {
            if ("clientId".equals(array2[j])) {
                string = Codec.appendParam(string, "client_id", getClientId(), true);
            }
            else {
                if (array3[n] != null) {
                    string = Codec.appendParam(string, array2[j], array3[n], true);
                }
                ++n;
            }
        }
        requestTask.send(s, "" + string, 1);
        // Checks every 100 ms. The loop ends only when the task is marked failed or a response
        // arrives, and failure is tested first on each pass.
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(11, null, requestTask.statusCode, requestTask.errorMessage);
                }
                final Response response = new Response();
                copyResult(response, requestTask);
                resetState();
                return response;
            }
        } while (requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(11, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.lastSyncTime = requestTask.serverTime;
        final Response response = new Response();
        copyResult(response, requestTask);
        resetState();
        return response;
    }

    public static void setListener(final Listener listener) {
        EveService.listener = listener;
    }

    /**
     * Copies only body and status. Callers set data or etag themselves where they need them.
     */
    private static void copyResult(final Response response, final RequestTask requestTask) {
        response.body = requestTask.response;
        response.statusCode = requestTask.statusCode;
    }

    public static void request(final String s, final String s2, final int n, final RequestTask requestTask) {
        requestTask.send(s, s2, n);
    }

    /**
     * Whether the request has stopped with an error.
     */
    static boolean isDone(final RequestTask requestTask) {
        // Only the failed flag counts, so a task that has answered is not done by this test.
        // Callers check the response separately.
        return requestTask != null && requestTask.failed;
    }

    public static boolean isInitialized() {
        return EveService.initialized;
    }

    /**
     * Config URL to fetch the data centers
     */
    private static String buildConfigUrl(final String s) {
        // The back end's address is the setting URL-EVE.
        final String base = AppHelper.getAppProperty("URL-EVE");
        // Removes at most one trailing slash, and the client id is appended without
        // Codec.urlEncode. Example: base B/ with datacenter d gives
        // B/config/<clientId>/datacenters/d/urls, and a null datacenter gives B/config/<clientId>.
        String string = base.endsWith("/") ? ("" + base.substring(0, base.length() - 1)) : base;
        final StringBuilder append = new StringBuilder().append(string).append("/config/").append(getClientId());
        if (s != null) {
            string = "/datacenters/" + s + "/urls";
        }
        else {
            string = "";
        }
        return append.append(string).toString();
    }

    public static void setAppKey(final String appKey) {
        EveService.appKey = appKey;
        // Changing any credential part drops the token, so authenticate must run again before
        // token-based calls send a valid one.
        EveService.accessToken = null;
    }


    public static void setUsername(final String username) {
        EveService.username = username;
        EveService.accessToken = null;
    }


    public static void setAppName(final String appName) {
        EveService.appName = appName;
        EveService.accessToken = null;
    }


    public static void setClientPrefix(final String clientPrefix) {
        EveService.clientPrefix = clientPrefix;
        // Clearing the cache makes the next getClientId rebuild the id from the current parts.
        EveService.clientId = null;
    }


    public static void setClientVendor(final String clientVendor) {
        EveService.clientVendor = clientVendor;
        EveService.clientId = null;
    }

    public static void setClientGame(final String clientGame) {
        EveService.clientGame = clientGame;
        EveService.clientId = null;
    }

    public static void setClientPlatform(final String clientPlatform) {
        EveService.clientPlatform = clientPlatform;
        EveService.clientId = null;
    }

    public static void setClientBuild(final String clientBuild) {
        EveService.clientBuild = clientBuild;
        EveService.clientId = null;
    }

    public static void setClientSuffix(final String clientSuffix) {
        EveService.clientSuffix = clientSuffix;
        EveService.clientId = null;
    }

    public static void setDatacenter(final String datacenter) {
        // Read by fetchPandoraConfig when it builds the config URL. With null, the datacenter part
        // is left out.
        EveService.datacenter = datacenter;
    }

    public static void setRegion(final String region) {
        EveService.region = region;
    }

    /**
     * Fetch asset in a different thread
     */
    public static void fetchAssetUrlAsync(final String url) {
        // pandoraUrl is set only by a successful fetchPandoraConfig, so before that this does
        // nothing and no event 4 is reported.
        if (EveService.pandoraUrl != null) {
            new AssetDownloadThread(url).start();
        }
    }

    public static void fetchUrlAsync(final String url) {
        // A null or empty URL starts no thread and reports nothing.
        if (url != null && !url.equals("")) {
            new UrlFetchThread(url).start();
        }
    }

    /**
     * Gets asset with Etag
     */
    public static Response getAssetWithEtag(final String assetId) {
        final Response response = new Response();
        final String serviceUrl = Codec.normalizeUrl(locateService("asset"), true);
        if (serviceUrl == null || serviceUrl.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(7, null, EveService.fallbackTask.statusCode, EveService.fallbackTask.errorMessage);
            }
            resetState();
            return null;
        }
        final RequestTask requestTask = new RequestTask();
        // Registers Etag with captureHeader and sets readBody to false. On success the header is
        // read from responseHeaders into response.etag, while the failure path leaves etag unset.
        requestTask.captureHeader("Etag");
        requestTask.readBody = false;
        String s = serviceUrl;
        final String[] array = { "assets", "clientId", assetId };
        for (int i = 0; i < 3; ++i) {
            if ("clientId".equals(array[i])) {
                s = s + "/" + Codec.urlEncode(getClientId());
            }
            else {
                s = s + "/" + Codec.urlEncode(array[i]);
            }
        }
        requestTask.send(s, "", 3);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(7, null, requestTask.statusCode, requestTask.errorMessage);
                }
                copyResult(response, requestTask);
                resetState();
                return response;
            }
        } while (requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(7, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.lastSyncTime = requestTask.serverTime;
        copyResult(response, requestTask);
        response.etag = (String)requestTask.responseHeaders.get("Etag");
        resetState();
        return response;
    }

    /**
     * Get asset
     */
    public static Response getAsset(final String assetId) {
        final Response response = new Response();
        final String serviceUrl = Codec.normalizeUrl(locateService("asset"), true);
        if (serviceUrl == null || serviceUrl.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(6, null, EveService.fallbackTask.statusCode, EveService.fallbackTask.errorMessage);
            }
            resetState();
            return null;
        }
        final RequestTask requestTask = new RequestTask();
        // Because the task is in binary mode, the loop below waits for both data and response. The
        // bytes are copied into response.data on both the failure and success paths.
        requestTask.binary = true;
        String s = serviceUrl;
        final String[] array = { "assets", "clientId", assetId };
        final String[] array2 = { assetId };
        for (int i = 0; i < 3; ++i) {
            if ("clientId".equals(array[i])) {
                s = s + "/" + Codec.urlEncode(getClientId());
            }
            else {
                s = s + "/" + Codec.urlEncode(array[i]);
            }
        }
        requestTask.send(s, "", 0);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(6, null, requestTask.statusCode, requestTask.errorMessage);
                }
                copyResult(response, requestTask);
                response.data = requestTask.data;
                resetState();
                return response;
            }
        } while (requestTask.data == null || requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(6, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.lastSyncTime = requestTask.serverTime;
        copyResult(response, requestTask);
        response.data = requestTask.data;
        resetState();
        return response;
    }

    /**
     * Retrieves pandora service path
     */
    public static String locateService(final String s) {
        // Builds pandoraUrl + "/locate/" + name, and for "alert" the query also carries the
        // encoded client id and getCredentials(). Returns the response after Codec.trimResponse
        // and Codec.unescapeResponse, or null when pandoraUrl is unset or the task fails. It
        // reports no event and does not call resetState.
        final RequestTask requestTask = new RequestTask();
        final String pandora = EveService.pandoraUrl;
        if (pandora == null || pandora.length() == 0) {
            return null;
        }
        String s2 = pandora + "/locate/" + s;
        if ("alert".equals(s)) {
            s2 = s2 + "?client_id=" + Codec.urlEncode(getClientId()) + "&credential=" + Codec.urlEncode(getCredentials());
        }
        requestTask.send(s2, "", 0);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                return null;
            }
        } while (requestTask.response == null);
        EveService.lastSyncTime = requestTask.serverTime;
        return Codec.unescapeResponse(Codec.trimResponse(requestTask.response));
    }

    /**
     * Transforms cred to alpha key
     */
    public static String toAlphaKey(final String s) {
        String string = "";
        // Maps each of the first 16 characters to a letter from a to y through code % 25 + 97.
        // Longer input is cut and shorter input gives a shorter key, while null throws. Example:
        // "0A" gives 48 % 25 = 23, which is 'x', and 65 % 25 = 15, which is 'p', so the result is
        // "xp".
        for (int i = 0; i < 16; ++i) {
            if (i < s.length()) {
                string = string + (char)(s.charAt(i) % '\u0019' + '\u0061');
            }
        }
        return string;
    }

    /**
     * Set the auth key (stored as its digest)
     */
    public static void setAuthKey(String s, final boolean b) {
        // Runs the Codec digest steps in the order begin, update, finish and stores the result. If
        // UnsupportedEncodingException is thrown first, s still holds the raw key, and that raw
        // key is stored.
        try {
            Codec.beginDigest();
            Codec.updateDigest(s, null);
            s = Codec.finishDigest();
        } catch (final UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        EveService.authKey = s;
    }

    /**
     * Creates device id
     *
     * @return device_id
     */
    public static String createDeviceId(final boolean b, final boolean b2) {
        String s = "";
        final int idVersion = AppHelper.getIdVersion();
        final String packageName = AppHelper.getPackageName();
        // Requires a package name of at least 21 characters. The remainder after the first 21
        // becomes both the prefs key stem and part of the seed.
        final String substring = packageName.substring(21, packageName.length());
        final String key = substring + "_fed_anon_name";
        String deviceId;
        // Version 2 returns the id saved in PrefsStore when it is non-empty, so the id stays
        // stable across calls. Otherwise it seeds from the anonymous id.
        if (idVersion == 2) {
            // The context is taken from AppHelper only when PrefsStore has none yet, before the
            // first read.
            if (PrefsStore.getContext() == null) {
                PrefsStore.setContext(AppHelper.getContext());
            }
            deviceId = PrefsStore.getValue(key);
            if (deviceId != null && !deviceId.equals("")) {
                return deviceId;
            }
            s = AppHelper.getAnonymousId();
        }
        else {
            if ("".equals("")) {
                // Other versions try each source in turn and move on only while the result is
                // empty: primary id, then serial, then secondary id, then fallback id.
                s = AppHelper.getPrimaryId();
            }
            if (s.equals("")) {
                s = AppHelper.getSerial();
            }
            if (s.equals("")) {
                s = AppHelper.getSecondaryId();
            }
            if (s.equals("")) {
                s = AppHelper.getFallbackId();
            }
        }
        final String seed = s + substring;
        Codec.beginDigest();
        try {
            Codec.updateDigest(seed, null);
            // Takes the first 16 characters of the digest of the id plus the package tail. Version
            // 2 wraps it as android_v2_<tail>_<epoch seconds>_<16 chars> and other versions as
            // android_<16 chars>. Codec.encode then turns those bytes into the returned id.
            String substring2 = Codec.finishDigest().substring(0, 16);
            if (idVersion == 2) {
                substring2 = "android_v2_" + substring + '_' + System.currentTimeMillis() / 1000L + '_' + substring2;
            }
            else {
                substring2 = "android_" + substring2;
            }
            deviceId = Codec.encode(substring2.getBytes());
            // Only version 2 saves the id. Because it embeds the current time, storing it is what
            // keeps later calls returning the same value.
            if (idVersion == 2) {
                PrefsStore.putValue(key, deviceId);
            }
        }
        catch (final UnsupportedEncodingException ex) {
            // In this case the id is null and nothing is saved.
            deviceId = null;
        }
        return deviceId;
    }

    /**
     * Gets the client id
     */
    public static String getClientId() {
        // Built lazily as vendor:game:platform:build, with null parts appearing as the text
        // "null". The prefix goes in front when non-null, so an empty prefix leaves a leading
        // colon, and the suffix is added only when non-empty. Example: prefix x, vendor v, game g,
        // platform p, build 1 and suffix s give x:v:g:p:1:s.
        if (EveService.clientId == null) {
            EveService.clientId = EveService.clientVendor + ":" + EveService.clientGame + ":" + EveService.clientPlatform + ":" + EveService.clientBuild;
            if (EveService.clientPrefix != null) {
                EveService.clientId = EveService.clientPrefix + ":" + EveService.clientId;
            }
            if (EveService.clientSuffix != null && !"".equals(EveService.clientSuffix)) {
                EveService.clientId = EveService.clientId + ":" + EveService.clientSuffix;
            }
        }
        return EveService.clientId;
    }

    public static String getDatacenter() {
        return EveService.datacenter;
    }

    public static String getRegion() {
        return EveService.region;
    }

    public static String getServiceStatus() {
        return EveService.serviceStatus;
    }

    static void resetState() {
        // Clears only the shared fallbackTask, not the per-call task. Callers invoke it as the
        // last step after reporting to the listener.
        if (EveService.fallbackTask != null) {
            EveService.fallbackTask.statusCode = 0;
            EveService.fallbackTask.error = null;
            EveService.fallbackTask.errorMessage = null;
            EveService.fallbackTask.failed = false;
            EveService.fallbackTask.serverTime = 0L;
            EveService.fallbackTask.reset();
        }
    }

    /**
     * Fetch datacenter
     */
    public static String fetchDatacenters() {
        String s = null;
        final RequestTask requestTask = new RequestTask();
        // Sends to the datacenter-free config URL plus /datacenters. Returns the raw response, or
        // null if the task fails, and reports event 0 either way.
        requestTask.send(buildConfigUrl(null) + "/datacenters", "", 0);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(0, null, requestTask.statusCode, requestTask.errorMessage);
                }
                resetState();
                return s;
            }
        } while (requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(0, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        s = requestTask.response;
        EveService.lastSyncTime = requestTask.serverTime;
        resetState();
        return s;
    }

    /**
     * Fetches pandora config
     */
    static String fetchPandoraConfig() {
        String decoded = null;
        final RequestTask requestTask = new RequestTask();
        // Reads the config for the current datacenter. The failure path reports event 1 with a
        // null body and returns null.
        requestTask.send(buildConfigUrl(EveService.datacenter), "", 0);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(1, null, requestTask.statusCode, requestTask.errorMessage);
                }
                resetState();
                return decoded;
            }
        } while (requestTask.response == null);
        // The decoded text is kept for the return value and parsed below, and lastSyncTime is
        // updated even if that parsing fails.
        decoded = Codec.unescapeResponse(Codec.trimResponse(requestTask.response));
        EveService.lastSyncTime = requestTask.serverTime;
        try {
            // getString throws on a missing key, so every key is required, in this order. The
            // fields are set only after every key has been read. The discarded lookups only check
            // that the keys are present.
            final JSONObject jsonObject = new JSONObject(Codec.extractJson(decoded));
            final String pandora = jsonObject.getString("pandora");
            new StringBuilder().append(jsonObject.getString("gllive-ope")).append("social_player.php");
            jsonObject.getString("tapjoy");
            jsonObject.getString("offline_items");
            jsonObject.getString("game_portal");
            final String status = jsonObject.getString("status");
            jsonObject.getString("crm_iap");
            jsonObject.getString("ads_agency");
            final String marketing = jsonObject.getString("marketing_site");
            EveService.pandoraUrl = pandora;
            EveService.serviceStatus = status;
            EveService.marketingSite = marketing;
            // AppHelper receives the marketing site only after every key has been found.
            AppHelper.setMarketingSite(EveService.marketingSite);
        }
        catch (final Exception ex2) {
            ex2.printStackTrace();
            decoded = null;
        }
        // Sends the raw response as event 1 even if parsing failed. The decoded text is returned
        // only when parsing succeeded, and AuthThread treats non-empty text as success.
        if (EveService.listener != null) {
            EveService.listener.onResult(1, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        resetState();
        return decoded;
    }

    /**
     * Authenticates and stores the access token.
     */
    public static boolean authenticate() {
        if (EveService.authKey == null) {
            // Without setAuthKey nothing is sent and no event is reported.
            return false;
        }
        final String serviceUrl = Codec.normalizeUrl(locateService("auth"), true);
        if (serviceUrl == null || serviceUrl.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(2, null, EveService.fallbackTask.statusCode, EveService.fallbackTask.errorMessage);
            }
            resetState();
            return false;
        }
        final RequestTask requestTask = new RequestTask();
        String s = serviceUrl;
        final String[] array = { "authorize" };
        final String[] array2 = { "clientId", "username", "password", "scope", "device_id", "access_token_only" };
        String string = "";
        final String[] array3 = { getCredentials(), EveService.username, "storage auth config asset transaction message", EveService.authKey, null, null, null, null, null };
        // Runs once and gives the path <auth>/authorize.
        for (int i = 0; i <= 0; ++i) {
            if ("clientId".equals(array[0])) {
                s = s + "/" + Codec.urlEncode(getClientId());
            }
            else {
                s = s + "/" + Codec.urlEncode(array[0]);
            }
        }
        int n = 0;
        // "clientId" becomes client_id from getClientId without using a value, so values pair one
        // slot later. username gets getCredentials(), password gets the username, scope gets the
        // scope list and device_id gets authKey. access_token_only is left out because its value
        // is null.
        for (int j = 0; j < 6; ++j) {
            if ("clientId".equals(array2[j])) {
                string = Codec.appendParam(string, "client_id", getClientId(), true);
            }
            else {
                if (array3[n] != null) {
                    string = Codec.appendParam(string, array2[j], array3[n], true);
                }
                ++n;
            }
        }
        requestTask.send(s, "" + string, 1);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(2, null, requestTask.statusCode, requestTask.errorMessage);
                }
                resetState();
                return false;
            }
        } while (requestTask.response == null);
        EveService.lastSyncTime = requestTask.serverTime;
        final String decoded = Codec.unescapeResponse(Codec.trimResponse(requestTask.response));
        boolean parsed = true;
        try {
            // If parsing fails, accessToken keeps its earlier value (null after any credential
            // setter), and the method returns false.
            EveService.accessToken = new JSONObject(Codec.extractJson(decoded)).getString("access_token");
        }
        catch (final Exception ex2) {
            ex2.printStackTrace();
            parsed = false;
        }
        if (EveService.listener != null) {
            EveService.listener.onResult(2, decoded, requestTask.statusCode, requestTask.errorMessage);
        }
        resetState();
        return parsed;
    }

    public static void init() {
        // Replaces fallbackTask and starts AuthThread, which runs fetchPandoraConfig and then
        // authenticate in the background. The datacenter, client parts, credentials and auth key
        // are read by those steps, so set them before calling this.
        EveService.fallbackTask = new RequestTask();
        new AuthThread().start();
    }

    public static String getCredentials() {
        // Returns appName:appKey, with unset parts shown as "null". Example: app a with key k
        // gives a:k.
        return EveService.appName + ":" + EveService.appKey;
    }

    public static String getAppKey() {
        return EveService.appKey;
    }

    public static String getAccessToken() {
        return EveService.accessToken;
    }

    public static long getLastSyncTime() {
        return EveService.lastSyncTime;
    }

    public static Response getProfile() {
        final String serviceUrl = Codec.normalizeUrl(locateService("storage"), true);
        if (serviceUrl == null || serviceUrl.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(8, null, EveService.fallbackTask.statusCode, EveService.fallbackTask.errorMessage);
            }
            resetState();
            return null;
        }
        final RequestTask requestTask = new RequestTask();
        String s = serviceUrl;
        // The path is <storage>/profiles/me/myprofile, and the only parameter is access_token,
        // left out when no token is stored. Event 8 is reported on every exit after the service is
        // found.
        final String[] array = { "profiles", "me", "myprofile" };
        final String[] array2 = { "access_token" };
        String string = "";
        final String[] array3 = { EveService.accessToken };
        for (int i = 0; i < 3; ++i) {
            if ("clientId".equals(array[i])) {
                s = s + "/" + Codec.urlEncode(getClientId());
            }
            else {
                s = s + "/" + Codec.urlEncode(array[i]);
            }
        }
        int n2 = 0;
        for (int j = 0; j <= 0; ++j) {
            if ("clientId".equals(array2[j])) {
                string = Codec.appendParam(string, "client_id", getClientId(), true);
                continue;
            }
            if (array3[n2] != null) {
                string = Codec.appendParam(string, array2[j], array3[n2], true);
            }
            ++n2;
        }
        requestTask.send(s, "" + string, 0);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(8, null, requestTask.statusCode, requestTask.errorMessage);
                }
                final Response response = new Response();
                copyResult(response, requestTask);
                resetState();
                return response;
            }
        } while (requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(8, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.lastSyncTime = requestTask.serverTime;
        final Response response2 = new Response();
        copyResult(response2, requestTask);
        resetState();
        return response2;
    }

    /**
     * Deletes the profile
     *
     * @return the response, or null if the storage service could not be located
     */
    public static Response deleteProfile() {
        Response response = null;
        final RequestTask requestTask = new RequestTask();
        final String storageUrl = Codec.normalizeUrl(locateService("storage"), true);
        if (storageUrl == null || storageUrl.equals("")) {
            if (EveService.listener != null) {
                // This locate failure reports the status and message of the new, unsent task, not
                // those of fallbackTask.
                EveService.listener.onResult(10, null, requestTask.statusCode, requestTask.errorMessage);
            }
            resetState();
            return response;
        }
        // The body is access_token=<token>, with the token inserted without encoding. Event 10
        // reports both outcomes.
        requestTask.send(storageUrl + "/profiles/me/myprofile/delete", "access_token=" + EveService.accessToken, 1);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(10, null, requestTask.statusCode, requestTask.errorMessage);
                }
                response = new Response();
                copyResult(response, requestTask);
                resetState();
                return response;
            }
        } while (requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(10, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.lastSyncTime = requestTask.serverTime;
        response = new Response();
        copyResult(response, requestTask);
        resetState();
        return response;
    }

    /**
     * Updates the profile
     *
     * @param object
     * @param operation
     * @return the response, or null if the storage service could not be located
     */
    public static Response updateProfile(final String object, final String operation) {
        final RequestTask requestTask = new RequestTask();
        final String storageUrl = Codec.normalizeUrl(locateService("storage"), true);
        if (storageUrl == null || storageUrl.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(9, null, requestTask.statusCode, requestTask.errorMessage);
            }
            resetState();
            return null;
        }
        final String string = storageUrl + "/profiles/me/myprofile";
        // The body is built by plain concatenation without encoding: object is added only when
        // non-null, and operation is always added. Example: token T, object o and operation set
        // give access_token=T&object=o&operation=set.
        final String string2 = "access_token=" + EveService.accessToken;
        String string3;
        if (object != null) {
            string3 = string2 + "&object=" + object;
        }
        else {
            string3 = string2;
        }
        requestTask.send(string, string3 + "&operation=" + operation, 1);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(9, null, requestTask.statusCode, requestTask.errorMessage);
                }
                final Response response = new Response();
                copyResult(response, requestTask);
                resetState();
                return response;
            }
        } while (requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(9, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.lastSyncTime = requestTask.serverTime;
        final Response response = new Response();
        copyResult(response, requestTask);
        resetState();
        return response;
    }

    /**
     * Get configs for user
     *
     * @param now
     * @param etag
     */
    public static Response getConfig(final String now, final String etag) {
        final Response response = new Response();
        final String configUrl = Codec.normalizeUrl(locateService("config"), true);
        if (configUrl == null || configUrl.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(14, null, EveService.fallbackTask.statusCode, EveService.fallbackTask.errorMessage);
            }
            resetState();
            return null;
        }
        final RequestTask requestTask = new RequestTask();
        String s3 = configUrl;
        String string = "";
        // The path is <config>/configs/users/me, with access_token and now as parameters, each
        // omitted when null.
        final String[] array = { "configs", "users", "me" };
        final String[] array2 = { "access_token", "now" };
        final String[] array3 = { EveService.accessToken, now };
        for (int i = 0; i < 3; ++i) {
            if ("clientId".equals(array[i])) {
                s3 = s3 + "/" + Codec.urlEncode(getClientId());
            }
            else {
                s3 = s3 + "/" + Codec.urlEncode(array[i]);
            }
        }
        int n = 0;
        for (int j2 = 0; j2 < 2; ++j2) {
            if ("clientId".equals(array2[j2])) {
                string = Codec.appendParam(string, "client_id", getClientId(), true);
            }
            else {
                if (array3[n] != null) {
                    string = Codec.appendParam(string, array2[j2], array3[n], true);
                }
                ++n;
            }
        }
        final String params = "" + string;
        // An etag, when given, is sent as If-None-Match. The header map is created only if the
        // task has none yet.
        if (etag != null && !etag.isEmpty()) {
            if (requestTask.requestHeaders == null) {
                requestTask.requestHeaders = new HashMap<String, String>();
            }
            requestTask.requestHeaders.put("If-None-Match", etag);
        }
        requestTask.captureHeader("Etag");
        requestTask.send(s3, params, 0);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(14, null, requestTask.statusCode, requestTask.errorMessage);
                }
                copyResult(response, requestTask);
                resetState();
                return response;
            }
        } while (requestTask.response == null);
        if (EveService.listener != null) {
            EveService.listener.onResult(14, requestTask.response, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.lastSyncTime = requestTask.serverTime;
        copyResult(response, requestTask);
        // Only success copies the captured Etag into response.etag. The failure path returns
        // without it.
        response.etag = (String)requestTask.responseHeaders.get("Etag");
        resetState();
        return response;
    }
}
