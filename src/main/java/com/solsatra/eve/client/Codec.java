package com.solsatra.eve.client;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Text helpers of the back-end client: URL and query building, answer clean-up, the MD5 digest of
 * ids and keys, Base64.
 */
public final class Codec {
    private static MessageDigest digest;

    /** The URL trimmed, without a trailing slash when asked; null stays null. */
    public static String normalizeUrl(String url, boolean dropSlash) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (dropSlash && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Adds name=value to a form query. */
    public static String appendParam(String query, String name, String value, boolean encode) {
        return query + (query.length() > 0 ? "&" : "") + name + "=" + (encode ? urlEncode(value) : value);
    }

    public static String trimResponse(String s) {
        return s == null ? null : s.trim();
    }

    /** A JSON string answer as plain text: without its quotes and with "\/" as "/". */
    public static String unescapeResponse(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s.replace("\\/", "/");
    }

    /** The JSON object in the text, from its first '{' to its last '}'. */
    public static String extractJson(String s) {
        int start = s.indexOf('{');
        int end = s.lastIndexOf('}');
        return start >= 0 && end > start ? s.substring(start, end + 1) : s;
    }

    public static void beginDigest() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the text's bytes in the charset given (UTF-8 when null). */
    public static void updateDigest(String s, String charset) throws UnsupportedEncodingException {
        digest.update(s.getBytes(charset == null ? "UTF-8" : charset));
    }

    /** The digest in lower-case hex (32 characters). */
    public static String finishDigest() {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
