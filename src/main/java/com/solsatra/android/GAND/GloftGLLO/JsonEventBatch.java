/*
 * Holds a JSON object with a "ggid" game id and an "events" array, built from an id or parsed from
 * a string. addEvent appends each message's json to the array, and the getters return 0 when a
 * field is missing or malformed.
 */
package com.solsatra.android.GAND.GloftGLLO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEventBatch {
    public JSONObject json;

    public JsonEventBatch(int gameId) {
        this.json = new JSONObject();
        try {
            json.put("ggid", gameId);
        } catch (JSONException ex) {
            Logger.logException(ex);
        }
    }

    public JsonEventBatch(String jsonStr) {
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException ex) {
            // Unparseable input leaves an empty object, so getGgid and getEventCount then return
            // 0.
            Logger.logException(ex);
            json = new JSONObject();
        }
    }

    final boolean addEvent(JsonMessage ev) {
        if (ev != null) {
            try {
                if (!json.has("events")) {
                    JSONArray msg = new JSONArray();
                    json.put("events", msg);
                }

                // Creating the empty array first makes accumulate append to it, so "events" is an
                // array even with one event and getJSONArray works.
                json.accumulate("events", ev.json);
                return true;
            } catch (JSONException ex) {
            }
        }
        return false;
    }

    public final int getGgid() {
        try {
            if (json.has("ggid")) {
                return json.getInt("ggid");
            }
        } catch (JSONException ex) {
        }
        return 0;
    }

    public final int getEventCount() {
        try {
            final JSONArray array = this.json.getJSONArray("events");
            return array.length();
        } catch (JSONException ex) {
            return 0;
        }
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }

}
