/*
 * Runs one HTTP request on a thread of its own and leaves the outcome in public fields for other
 * threads to poll. A caller sets requestHeaders, binary and the headers to capture, then calls
 * send. run builds the URL, writes any POST body, then reads the status, the captured headers and
 * the body. It ends by setting either failed or response. reset clears that outcome before a task
 * is sent again.
 */
package com.solsatra.eve.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request, sent on its own thread. It always ends either failed or with a response (and,
 * in binary mode, the data): callers wait for one of the two.
 */
public final class RequestTask implements Runnable {
    /**
     * These are volatile because the request thread writes them and waiting threads read them. On
     * success response is written last, so a thread that sees it also sees the fields set before
     * it.
     */
    public volatile String response;
    public volatile byte[] data;
    public volatile boolean failed;
    public int statusCode;
    public String errorMessage;
    public Exception error;
    /** Seconds since the epoch, from the answer's Date header. */
    public long serverTime;
    public boolean binary;
    public boolean readBody = true;
    public HashMap<String, String> requestHeaders;
    public Map<String, String> responseHeaders;
    /**
     * Only the keys matter here: each name maps to null until run copies the answer's value into
     * responseHeaders.
     */
    private HashMap<String, String> captured = new HashMap<String, String>();
    private String url;
    private String params;
    private int method;

    /** Keeps the answer's header of that name in responseHeaders. */
    public void captureHeader(String name) {
        captured.put(name, null);
    }

    /**
     * Clears only the outcome that callers wait on. readBody, once turned off by method 3, stays
     * off.
     */
    public void reset() {
        failed = false;
        response = null;
        data = null;
        responseHeaders = null;
    }

    /**
     * method 0 is GET (params as the query), 1 is a form POST, 3 is GET keeping only the headers.
     */
    public void send(String url, String params, int method) {
        this.url = url;
        this.params = params;
        this.method = method;
        if (method == 3) {
            readBody = false;
        }
        new Thread(this).start();
    }

    public void run() {
        try {
            String target = url;
            if (method != 1 && params != null && params.length() > 0) {
                target = target + (target.indexOf('?') < 0 ? "?" : "&") + params;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            // Connecting and reading may each take 15 s. A timeout lands in the catch and marks
            // the task failed.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (requestHeaders != null) {
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == 1) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write((params == null ? "" : params).getBytes("UTF-8"));
                out.close();
            }
            statusCode = connection.getResponseCode();
            long date = connection.getDate();
            // getDate gives milliseconds, and 0 when the answer has no Date header; the device
            // clock is used then. Either way the value is cut to whole seconds, so 90500 ms
            // becomes 90.
            serverTime = (date > 0 ? date : System.currentTimeMillis()) / 1000L;
            // Any 4xx or 5xx status fails the task before headers or body are read, so response
            // stays null.
            if (statusCode >= 400) {
                errorMessage = connection.getResponseMessage();
                connection.disconnect();
                failed = true;
                return;
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            for (String name : captured.keySet()) {
                headers.put(name, connection.getHeaderField(name));
            }
            responseHeaders = headers;
            // Stays empty when the body is not read, so a headers-only request still ends with
            // response "".
            byte[] body = new byte[0];
            if (readBody) {
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    body = bytes.toByteArray();
                } finally {
                    in.close();
                    connection.disconnect();
                }
            }
            connection.disconnect();
            if (binary) {
                // Set before response, so a caller waiting on response finds the bytes ready.
                data = body;
            }
            response = new String(body, "UTF-8");
        } catch (Exception e) {
            error = e;
            errorMessage = e.toString();
            failed = true;
        }
    }
}
