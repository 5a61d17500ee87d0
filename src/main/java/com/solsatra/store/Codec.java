/*
 * Turns profile bytes into stored text and back again. encrypt deflates (when asked) and then XORs
 * with the key, and bytesToString gives Base64. stringToBytes and decrypt undo these steps in
 * reverse order. encodeInt and mergeJson are small helpers of the same package.
 */
package com.solsatra.store;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the store: profile data is kept as a Base64 string of compressed bytes, XORed with
 * the key when one is given.
 */
final class Codec {

    static String bytesToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] stringToBytes(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Bad Base64 surfaces as an IOException, the same checked type as other read failures.
            throw new IOException(e.toString());
        }
    }

    static byte[] encrypt(byte[] data, String key, boolean compress) {
        if (compress) {
            Deflater deflater = new Deflater();
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Calling finish() before the loop lets deflate flush everything. The loop runs until
            // the whole compressed stream is out.
            while (!deflater.finished()) {
                out.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();
            data = out.toByteArray();
        }
        return xor(data, key);
    }

    /** Gives an empty array for data that does not inflate. */
    static byte[] decrypt(byte[] data, String key, boolean compress) {
        // The XOR comes off first, because encrypt applied it last, after compressing.
        data = xor(data, key);
        if (!compress) {
            return data;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            // The loop also stops when the input runs out before the end of the stream; what was
            // inflated so far is returned.
            while (!inflater.finished() && !inflater.needsInput()) {
                out.write(buf, 0, inflater.inflate(buf));
            }
        } catch (DataFormatException e) {
            // Bytes written before the format error are dropped, so the result is empty.
            out.reset();
        }
        inflater.end();
        return out.toByteArray();
    }

    private static byte[] xor(byte[] data, String key) {
        if (key == null || key.length() == 0) {
            // With no key the data is left as it is, and the same array is returned.
            return data;
        }
        byte[] k = key.getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data: with a 2-byte key, byte 5 uses key byte 1 (5 % 2).
            // XORing twice with the same key restores the input.
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    /** The four bytes of a value, high byte first. */
    static byte[] encodeInt(int value) {
        // For example, 258 gives {0, 0, 1, 2}.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /** Leaves target holding exactly the entries of source. */
    static void mergeJson(JSONObject target, JSONObject source) {
        // names() gives null for an empty object. The names are copied into an array first, so
        // removing them does not disturb the loop.
        JSONArray names = target.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            target.remove(names.optString(i));
        }
        Iterator keys = source.keys();
        try {
            // A JSONException ends the copy, leaving only the entries put so far.
            while (keys.hasNext()) {
                String key = (String) keys.next();
                target.put(key, source.get(key));
            }
        } catch (JSONException e) {
        }
    }
}
