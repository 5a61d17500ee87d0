/*
 * Sends one request to the asset service on its own thread and reports the outcome to
 * EveService.listener as event 4. It finds the service base through EveService.locateService, adds
 * the path segments assets, the encoded client id and the encoded url, then checks the task every
 * 100 ms. On success the text goes through Codec.trimResponse and then Codec.unescapeResponse
 * before it is reported. On failure the body is null. Every exit ends with EveService.resetState.
 */
package com.solsatra.eve.client;

/**
 * Asset download thread
 *
 */
final class AssetDownloadThread extends Thread {
    private String url;

    AssetDownloadThread(final String url) {
        super();
        this.url = url;
    }

    @Override
    public final void run() {
        // Failure to locate the asset service is reported as event 4 with fallbackTask's status.
        String string = Codec.normalizeUrl(EveService.locateService("asset"), true);
        if (string == null || string.equals("")) {
            if (EveService.listener != null) {
                EveService.listener.onResult(4, null, EveService.fallbackTask.statusCode, EveService.fallbackTask.errorMessage);
            }
            EveService.resetState();
            return;
        }
        final String[] array2 = { this.url };
        final RequestTask requestTask = new RequestTask();
        final String[] array = { "assets", "clientId", null, "url" };
        int n = 0;
        // The null slot takes the next value from array2, and a null url leaves its segment out.
        // Example: base B and url u give B/assets/<encoded client id>/<encoded u>.
        for (int i = 0; i < 4; ++i) {
            if (array[i] != null) {
                if ("clientId".equals(array[i])) {
                    string = string + "/" + Codec.urlEncode(EveService.getClientId());
                }
                else {
                    string = string + "/" + Codec.urlEncode(array[i]);
                }
            }
            else {
                if (array2[n] != null) {
                    string = string + "/" + Codec.urlEncode(array2[n]);
                }
                ++n;
            }
        }
        EveService.request(string, "", 0, requestTask);
        // Failure is checked before the response on each pass. The loop exits only when the task
        // has failed or a response has arrived.
        do {
            try {
                Thread.sleep(100L);
            }
            catch (final Exception ex) {}
            if (EveService.isDone(requestTask)) {
                if (EveService.listener != null) {
                    EveService.listener.onResult(4, null, requestTask.statusCode, requestTask.errorMessage);
                }
                EveService.resetState();
                return;
            }
        } while (requestTask.response == null);
        // Only the success path updates lastSyncTime.
        EveService.lastSyncTime = requestTask.serverTime;
        final String decoded = Codec.unescapeResponse(Codec.trimResponse(requestTask.response));
        if (EveService.listener != null) {
            EveService.listener.onResult(4, decoded, requestTask.statusCode, requestTask.errorMessage);
        }
        EveService.resetState();
    }
}
