/*
 * Holds the one active Policy for the process and tells registered listeners when it changes. add
 * registers a listener and calls it at once with the current policy, which is null before the
 * first setPolicy. setPolicy then calls every listener in registration order. add, remove and
 * setPolicy share the instance lock, while getPolicy reads without it.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;

public class CurrentPolicy {
    private static final String TAG = "CurrentPolicy";
    public static final CurrentPolicy Instance = new CurrentPolicy();
    private Policy mPolicy;

    private ArrayList mListeners = new ArrayList();

    public interface OnPolicyChangedListener {
        public void onPolicyChanged(Policy newPolicy);
    }

    private CurrentPolicy() {

    }

    public synchronized void add(OnPolicyChangedListener listener) {
        mListeners.add(listener);
        listener.onPolicyChanged(mPolicy);
    }

    public synchronized boolean remove(OnPolicyChangedListener listener) {
        return mListeners.remove(listener);
    }

    public Policy getPolicy() {
        return mPolicy;
    }

    public synchronized void setPolicy(Policy newPolicy, boolean isPolicyUpdateRequired) {
        ALog.v(TAG,"Policy file update has come:: Update Required::"+isPolicyUpdateRequired);
        // The check compares references, so the same object is skipped unless an update is forced.
        // An equal but distinct object always notifies.
        if (newPolicy == mPolicy && !isPolicyUpdateRequired) {
            ALog.v(TAG,"No change in policy file. So update not required");
            return;
        }
        ALog.v(TAG, "Policy changed to: " + newPolicy);
        mPolicy = newPolicy;

        for (int i = 0; i < mListeners.size(); i++) {
            OnPolicyChangedListener listener = (OnPolicyChangedListener) mListeners.get(i);
            listener.onPolicyChanged(newPolicy);
        }
    }
}
