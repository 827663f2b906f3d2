package com.tallatix.android.app.receiver;

/**
 * Told once a session request made for the app's shortcuts has an outcome.
 */
public interface IShortcutsCallbackAfterSessionCreated {
    void onSessionCreated(boolean isSessionCreated);
}
