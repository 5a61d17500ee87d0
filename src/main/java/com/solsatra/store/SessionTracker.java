package com.solsatra.store;

/** Marks the start of a session once CloudStorage has logged in. */
final class SessionTracker {
    static long sessionStart;

    static void onLogin() {
        sessionStart = System.currentTimeMillis();
    }
}
