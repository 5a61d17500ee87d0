/*
 * Runs setup off the caller's thread: fetchPandoraConfig first, then authenticate if config text
 * came back. Only when both succeed is initialized set and event 3 sent with status 200.
 */
package com.solsatra.eve.client;

/**
 * Auth thread to authenticate with EVE
 *
 */
final class AuthThread extends Thread {
    @Override
    public final void run() {
        final String fetch = EveService.fetchPandoraConfig();
        if (fetch != null && !fetch.equals("")) {
            if (EveService.authenticate()) {
                EveService.initialized = true;
                if (EveService.listener != null) {
                    EveService.listener.onResult(3, null, 200, null);
                }
            }
        }
    }
}
