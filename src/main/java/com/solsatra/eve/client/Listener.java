package com.solsatra.eve.client;

/**
 * Receives each back-end result: the event number, the body (null on failure), the HTTP status and
 * the error message.
 */
public interface Listener {
    void onResult(int event, String body, int status, String error);
}
