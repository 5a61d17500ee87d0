package com.solsatra.eve.client;

/**
 * Result of a back-end request.
 */
public final class Response {
    public String body;
    public int statusCode;
    public byte[] data;
    public String etag;
}
