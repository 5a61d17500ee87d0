/*
 * Fetches an arbitrary URL on its own thread with no service lookup, checking the task every 100
 * ms. The outcome goes to EveService.listener as event 5: a null body on failure, or on success
 * the response after Codec.trimResponse and Codec.unescapeResponse.
 */
package com.solsatra.eve.client;

final class UrlFetchThread extends Thread {
    private String url;

    UrlFetchThread(final String url) {
        super();
        this.url = url;
    }

    @Override
    public final void run() {
        final RequestTask requestTask = new RequestTask();
        EveService.request(this.url, "", 0, requestTask);
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (EveService.isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(5, null, requestTask.statusCode, requestTask.errorMessage);
                }
                EveService.resetState();
                return;
            }
        } while (requestTask.response == null);
        // Only the success path updates lastSyncTime, and both paths end with
        // EveService.resetState.
        EveService.lastSyncTime = requestTask.serverTime;
        final String decoded = Codec.unescapeResponse(Codec.trimResponse(requestTask.response));
        if (EveService.listener != null) {
            EveService.listener.onResult(5, decoded, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.resetState();
    }
}
