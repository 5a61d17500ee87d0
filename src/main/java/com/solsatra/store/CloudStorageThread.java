/*
 * Runs one CloudStorage operation off the caller's thread. The operation is chosen by the static
 * CloudStorage.operation that execute sets before start, and its arguments come from args[1] and
 * args[2]. Each case writes its final code to CloudStorage.lastResult. After any case, including
 * an unknown code, busy is cleared and finished is set so the next execute can run.
 */
package com.solsatra.store;

import org.json.JSONObject;

import com.solsatra.eve.client.EveService;

final class CloudStorageThread extends Thread {
    private Object[] args;
    private CloudStorage storage;

    CloudStorageThread(CloudStorage s, Object[] p) {
        this.storage = s;
        this.args = p;
    }

    @Override
    public final void run() {
        switch (CloudStorage.operation) {
            case 0:
                CloudStorage.lastResult = this.storage.createUser((String) this.args[1]);
                break;
            case 1:
                CloudStorage.lastResult = this.storage.fetchData();
                break;
            // Rebuilds the profile from its public fields. The snapshot is taken before the
            // delete, then written back with a set update and re-fetched; each step runs only if
            // the previous one returned 0.
            case 2:
                if (this.storage.loggedIn) {
                    JSONObject aTmpData = this.storage.getPublicData();
                    CloudStorage.applyResponse(EveService.deleteProfile());
                    if (CloudStorage.lastResult == 0) {
                        CloudStorage.applyResponse(EveService.updateProfile(aTmpData.toString(), "set"));
                        if (CloudStorage.lastResult == 0) {
                            CloudStorage.lastResult = this.storage.fetchData();
                        }
                    }
                } else {
                    CloudStorage.lastResult = -28;
                }
                break;
            // Deletes the remote profile and re-fetches; fetchData's 404 path then creates a
            // minimal one.
            case 3:
                if (this.storage.loggedIn) {
                    CloudStorage.applyResponse(EveService.deleteProfile());
                    if (CloudStorage.lastResult == 0) {
                        CloudStorage.lastResult = this.storage.fetchData();
                    }
                } else {
                    CloudStorage.lastResult = -28;
                }
                break;
            // Filters setData against the remote and template profiles, then sends it as a set
            // update whatever mergeRemote returned.
            case 4:
                JSONObject setData = (JSONObject) this.args[1];
                String step = (String) this.args[2];
                if (this.storage.loggedIn) {
                    this.storage.mergeRemote(setData);
                    CloudStorage.applyResponse(EveService.updateProfile(setData.toString(), "set"));
                    if (CloudStorage.lastResult == 0) {
                        CloudStorage.lastResult = this.storage.fetchData();
                    }
                } else {
                    CloudStorage.lastResult = -28;
                }
                break;
            // Like case 4, but filtered by mergeLocal and sent as a merge update.
            case 5:
                setData = (JSONObject) this.args[1];
                step = (String) this.args[2];
                if (this.storage.loggedIn) {
                    this.storage.mergeLocal(setData);
                    CloudStorage.applyResponse(EveService.updateProfile(setData.toString(), "merge"));
                    if (CloudStorage.lastResult == 0) {
                        CloudStorage.lastResult = this.storage.fetchData();
                    }
                } else {
                    CloudStorage.lastResult = -28;
                }
                break;
            case 6:
                CloudStorage.lastResult = this.storage.setSingle((JSONObject) this.args[1], (String) this.args[2]);
                break;
        }
        CloudStorage.busy = false;
        CloudStorage.finished = true;
    }
}
