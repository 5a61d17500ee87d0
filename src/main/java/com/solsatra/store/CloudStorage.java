/*
 * Keeps one shared cloud-profile session on top of EveService. createUser builds an encrypted
 * template profile in baseData, then fetchData pulls the remote profile and stores it encrypted in
 * remoteData, creating the profile first when the service answers 404. Every service call goes
 * through applyResponse, which writes the static lastResult and responseData that the caller reads
 * right afterwards. execute hands one operation at a time to CloudStorageThread, guarded by the
 * static busy flag. getValue, setSingle and the thread's write operations refuse to run until a
 * successful createUser sets loggedIn.
 */
package com.solsatra.store;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.eve.client.EveService;
import com.solsatra.eve.client.Response;

public class CloudStorage {
    private static final int ERR_BAD_URL = -1;
    private static final int GS_ERR_NO_KEY = -29;
    private static final int GS_ERR_REMOTE_DATA_FETCH_FAILED = -30;
    private static final int GS_ERR_SETSINGLE_VALUE_NOT_MATCHING = -31;
    private static final int GS_SUCCESS = 0;
    /**
     * Set by execute and cleared by CloudStorageThread at the end of run; while it is true,
     * execute rejects new work.
     */
    static boolean busy = false;
    private static CloudStorage instance = null;
    public static boolean finished = false;
    /**
     * Error code of the latest service call or background operation: 0 for success, otherwise a
     * negative local code or an HTTP status above 200.
     */
    static int lastResult;
    public static int operation;
    private static String responseData;
    /**
     * Encrypted template profile built by createUser; its keys and value types decide which fields
     * mergeLocal and mergeRemote accept.
     */
    private String baseData;
    String key = null;
    public boolean loggedIn = false;
    /**
     * Encrypted copy of the last fetched profile, reset to an empty string by createUser and by a
     * fetch that returns no body.
     */
    public String remoteData;
    private String userId;

    /**
     * A null response gives ERR_BAD_URL and a status above 200 is stored as the code itself. Any
     * other status, including one below 200, counts as success and keeps the body; a 404, for
     * example, leaves lastResult at 404.
     */
    static void applyResponse(Response aResponse) {
        if (aResponse == null) {
            lastResult = ERR_BAD_URL;
        } else if (aResponse.statusCode > 200) {
            lastResult = aResponse.statusCode;
        } else {
            lastResult = GS_SUCCESS;
            responseData = aResponse.body;
        }
    }

    /**
     * Serializes the JSON, encrypts it with key and converts the bytes to a string; decryptInto
     * reverses these steps.
     */
    private String encode(JSONObject aData) {
        return Codec.bytesToString(Codec.encrypt(aData.toString().getBytes(), key, true));
    }

    /**
     * Returns false and does nothing while another operation runs. Otherwise it records the
     * operation code and starts a thread that reports through lastResult, read via getResult, and
     * through finished.
     */
    public boolean execute(Object[] params) {
        if (busy) {
            return false;
        }
        busy = true;
        // params[0] must be an Integer operation code handled by CloudStorageThread; the later
        // elements are that operation's arguments.
        operation = ((Integer)params[GS_SUCCESS]).intValue();
        CloudStorageThread t = new CloudStorageThread(this, params);
        t.start();
        return true;
    }

    public static CloudStorage getInstance() {
        if (instance == null) {
            instance = new CloudStorage();
        }
        return instance;
    }

    public static int getResult() {
        return lastResult;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns 0 at once when already logged in and -21 when EveService is not initialized.
     * Otherwise it builds the template profile, fetches the remote one, and marks the session
     * logged in only when the fetch returns 0.
     */
    final int createUser(String aUserId) {
        int GS_ErrorCode = GS_SUCCESS;
        if (this.loggedIn) {
            return GS_SUCCESS;
        }
        if (!EveService.isInitialized()) {
            return -21;
        }
        this.remoteData = "";
        this.userId = aUserId;
        JSONObject credential = new JSONObject();
        // The catch is empty, so a JSONException stops filling the object and the partly built
        // template is still encoded below.
        try {
            credential.put("credential", "gllive:myuser");
            credential.put("created", "2012-01-10 13:37:17Z");
            credential.put("modified", "2012-01-10 13:37:17Z");
            credential.put("last_session", "2012-01-10 13:37:17Z");
            credential.put("total_spent", 123);
            credential.put("total_spent_currency", "eur");
            credential.put("last_purchase", "2012-01-10 13:37:17Z");
            credential.put("adid", "fsdfsfd");
            credential.put("operation", "fasdfsdf");
            JSONObject[] devicesArray = new JSONObject[1];
            devicesArray[GS_SUCCESS] = new JSONObject();
            devicesArray[GS_SUCCESS].put("id", "id");
            devicesArray[GS_SUCCESS].put("model", "Samsung_GT-I9000");
            devicesArray[GS_SUCCESS].put("carrier", "WIFI Country Operation");
            JSONObject[] validStoresArray = new JSONObject[2];
            validStoresArray[GS_SUCCESS] = new JSONObject();
            validStoresArray[GS_SUCCESS].put("name", "ios");
            validStoresArray[GS_SUCCESS].put("currency", "usd");
            validStoresArray[1] = new JSONObject();
            validStoresArray[1].put("name", "creditcard");
            validStoresArray[1].put("currency", "pes");
            devicesArray[GS_SUCCESS].put("valid_stores", validStoresArray);
            devicesArray[GS_SUCCESS].put("download_code", "12312313");
            credential.put("devices", devicesArray);
            credential.put("level", 3);
            credential.put("xp", 1000);
            credential.put("total_playtime", 144);
            credential.put("country", "ca");
            credential.put("language", "fr");
            credential.put("birthdate", "unspecified");
            credential.put("gender", "unspecified");
            JSONObject inventory = new JSONObject();
            inventory.put("cash", 123);
            inventory.put("coins", 123);
            credential.put("inventory", inventory);
            JSONObject location = new JSONObject();
            location.put("lat", 0.0d);
            location.put("lon", 0.0d);
            credential.put("location", location);
        } catch (JSONException e) {
        }
        // Stored before the fetch, so baseData is kept even when fetchData fails and loggedIn
        // stays false.
        this.baseData = encode(credential);
        GS_ErrorCode = fetchData();
        if (GS_ErrorCode == 0) {
            this.loggedIn = true;
            SessionTracker.onLogin();
        }
        return GS_ErrorCode;
    }

    /**
     * Returns -24 when the string cannot be turned back into bytes; otherwise decrypts with key
     * and merges the decoded object into mergeArray.
     */
    public int decryptInto(String compressBaseData, JSONObject mergeArray) {
        byte[] tempByteBase;
        try {
            tempByteBase = Codec.stringToBytes(compressBaseData);
        } catch (IOException e) {
            return -24;
        }
        byte[] b = Codec.decrypt(tempByteBase, this.key, true);
        try {
            // If the decrypted text is not valid JSON, the error is dropped and 0 is still
            // returned, leaving mergeArray as it was.
            Codec.mergeJson(mergeArray, new JSONObject(new String(b)));
        } catch (JSONException e2) {
        }
        return 0;
    }

    /**
     * Returns 0 on success, -30 for an empty body, or the failing lastResult.
     */
    final int fetchData() {
        applyResponse(EveService.getProfile());
        int GS_ErrorCode = lastResult;
        switch (GS_ErrorCode) {
            case GS_SUCCESS /*0*/:
                break;
            // No profile yet: create one holding total_playtime 0 with a set update, then read it
            // again; a failure in either call is returned as is.
            case 404:
                JSONObject userJson = new JSONObject();
                try {
                    userJson.put("total_playtime", GS_SUCCESS);
                } catch (JSONException e2) {
                }
                applyResponse(EveService.updateProfile(userJson.toString(), "set"));
                GS_ErrorCode = lastResult;
                if (GS_ErrorCode == 0) {
                    applyResponse(EveService.getProfile());
                    GS_ErrorCode = lastResult;
                    if (GS_ErrorCode == 0) {
                        break;
                    }
                }
                return GS_ErrorCode;
            default:
                return GS_ErrorCode;
        }
        if (responseData == null || responseData.length() <= 0) {
            this.remoteData = "";
            return GS_ERR_REMOTE_DATA_FETCH_FAILED;
        }
        try {
            // A body that is not a JSON object leaves remoteData unchanged, and the method still
            // returns 0.
            this.remoteData = encode(new JSONObject(responseData));
        } catch (JSONException e3) {
        }
        String s = System.getProperty("DebugMode");
        if (s != null) {
            s.equals("true");
        }
        return 0;
    }

    /**
     * Copies the single top-level field named value from the decrypted remote profile into
     * valueData; returns -28 when not logged in and -27 when the field is absent.
     */
    public final int getValue(String value, JSONObject valueData) {
        if (!this.loggedIn) {
            return -28;
        }
        JSONObject fullData = new JSONObject();
        int result = decryptInto(this.remoteData, fullData);
        if (result != 0) {
            return result;
        }
        try {
            if (fullData.get(value) != null) {
                valueData.put(value, fullData.get(value));
                return 0;
            }
            return -27;
        } catch (JSONException e) {
            return -27;
        }
    }

    /**
     * Returns the remote profile without its top-level keys that start with an underscore, so
     * {"xp":1000,"_id":"a"} becomes {"xp":1000}. If decrypting fails, an empty object is returned.
     */
    final JSONObject getPublicData() {
        JSONObject allData = new JSONObject();
        JSONObject publicData = new JSONObject();
        if (decryptInto(this.remoteData, allData) == 0) {
            int len = allData.length();
            String str = null;
            JSONArray keys = allData.names();
            for (int i = GS_SUCCESS; i < len; i++) {
                try {
                    str = keys.getString(i);
                } catch (JSONException e) {
                }
                if (!(str == null || str.indexOf("_") == 0)) {
                    try {
                        publicData.put(str, allData.get(str));
                    } catch (JSONException e2) {
                    }
                }
            }
            allData = publicData;
        }
        return allData;
    }

    /**
     * Builds a filtered copy of mergeData and passes it with mergeData to Codec.mergeJson; returns
     * the decrypt error or 0.
     */
    final int mergeLocal(JSONObject mergeData) {
        JSONObject dataBase = new JSONObject();
        JSONObject filteredMergeData = new JSONObject();
        int GS_ErrorCode = decryptInto(this.baseData, dataBase);
        if (GS_ErrorCode != 0) {
            return GS_ErrorCode;
        }
        int len = mergeData.length();
        String str = null;
        JSONArray keys = mergeData.names();
        for (int i = GS_SUCCESS; i < len; i++) {
            try {
                str = keys.getString(i);
            } catch (JSONException e) {
            }
            try {
                if (str != null) {
                    // Underscore keys pass unchecked. Any other key must exist in the template,
                    // since get throws otherwise and the key is skipped, and the new value's class
                    // must accept the template value's class. Template xp 1000 (Integer) with a
                    // new xp "5" (String) fails that test, so xp is dropped.
                    if (str.indexOf("_") == 0) {
                        filteredMergeData.put(str, mergeData.get(str));
                    } else if (dataBase.get(str) != null && mergeData.get(str).getClass().isAssignableFrom(dataBase.get(str).getClass())) {
                        filteredMergeData.put(str, mergeData.get(str));
                    }
                }
            } catch (JSONException e2) {
            }
        }
        Codec.mergeJson(mergeData, filteredMergeData);
        return 0;
    }

    /**
     * Applies the same filter as mergeLocal, but writes the accepted keys over a decrypted copy of
     * the remote profile, which is then passed with mergeData to Codec.mergeJson.
     */
    final int mergeRemote(JSONObject mergeData) {
        JSONObject dataRemote = new JSONObject();
        JSONObject dataBase = new JSONObject();
        int GS_ErrorCode = decryptInto(this.remoteData, dataRemote);
        if (GS_ErrorCode != 0) {
            return GS_ErrorCode;
        }
        GS_ErrorCode = decryptInto(this.baseData, dataBase);
        if (GS_ErrorCode != 0) {
            return GS_ErrorCode;
        }
        int len = mergeData.length();
        String str = null;
        JSONArray keys = mergeData.names();
        for (int i = GS_SUCCESS; i < len; i++) {
            try {
                str = keys.getString(i);
            } catch (JSONException e) {
            }
            try {
                if (str != null) {
                    if (str.indexOf("_") == 0) {
                        dataRemote.put(str, mergeData.get(str));
                    } else if (dataBase.get(str) != null && mergeData.get(str).getClass().isAssignableFrom(dataBase.get(str).getClass())) {
                        dataRemote.put(str, mergeData.get(str));
                    }
                }
            } catch (JSONException e2) {
            }
        }
        Codec.mergeJson(mergeData, dataRemote);
        return 0;
    }

    /**
     * Handles only the first key of value: -28 when not logged in, -29 when value is empty. The
     * pair goes through mergeLocal, and the set update and re-fetch run only when the value's text
     * is unchanged after that; otherwise the result is -31.
     */
    final int setSingle(JSONObject value, String step) {
        if (!this.loggedIn) {
            return -28;
        } else if (value.length() <= 0) {
            return GS_ERR_NO_KEY;
        } else {
            JSONArray keys = value.names();
            String str = null;
            try {
                str = keys.getString(0);
            } catch (JSONException e) {
            }
            JSONObject tmpData = new JSONObject();
            try {
                tmpData.put(str, value.get(str));
                mergeLocal(tmpData);
                if (tmpData.get(str).toString().toString().compareTo(value.get(str).toString().toString()) == 0) {
                    applyResponse(EveService.updateProfile(tmpData.toString(), "set"));
                    int GS_ErrorCode = lastResult;
                    if (GS_ErrorCode == 0) {
                        return fetchData();
                    }
                    return GS_ErrorCode;
                }
            } catch (JSONException e2) {
            }
            return GS_ERR_SETSINGLE_VALUE_NOT_MATCHING;
        }
    }
}
