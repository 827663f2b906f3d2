/*
 * Turns a status reply into the client's version field, plus a success or failure token on the
 * response queue that unblocks getVersionString.
 */
package com.ralvivia.hondaappstorelib;

public final class UpdateStatusReceiver {

    private HondaAppStoreClient client;

    UpdateStatusReceiver(HondaAppStoreClient client) {
        this.client = client;
    }

    public final void handleStatus(int status, String version) {
        Object response = client.successLock;
        String notNullVersion = (version != null) ? version : "";

        // Status 1 stores the version and 2 stores an empty string meaning no update; 0 and -1
        // post the failure lock. Any other status posts success and leaves the version unchanged.
        switch (status) {
            case -1:
            case 0:
                response = client.failureLock;
                break;
            case 1:
                client.version = notNullVersion;
                break;
            case 2:
                client.version = "";
                break;
        }

        try {
            client.responseQueue.add(response);
        } catch (IllegalStateException e1) {
            // Can happen when an item is unable to be added during a put operation. Not expected.
            e1.printStackTrace();
        }
    }
}
