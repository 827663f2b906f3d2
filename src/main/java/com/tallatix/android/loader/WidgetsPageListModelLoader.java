/*
 * Fetches one widgets page off the main thread through RestProcessor.getWidgetsPageSYNC and keeps
 * the last result, so a restarted loader hands it back without another request; onReset drops it
 * so the next start fetches again.
 */
package com.tallatix.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.tallatix.model.WidgetsPageListModel;
import com.tallatix.rest.RestProcessor;

/**
 * Loads the widgets page named by the "serverKey" argument: from the local store, or from the
 * station-manager server when the store has none (RestProcessor.getWidgetsPageSYNC).
 */
public class WidgetsPageListModelLoader extends AsyncTaskLoader<WidgetsPageListModel> {

    private final String mServerKey;
    private WidgetsPageListModel mData;

    public WidgetsPageListModelLoader(Context context, Bundle args) {
        super(context);
        // Without args the key stays null, and every load then returns null without asking the
        // server.
        mServerKey = (args != null) ? args.getString("com.tallatix.android.app.serverKey") : null;
    }

    @Override
    public WidgetsPageListModel loadInBackground() {
        if (mServerKey == null) {
            return null;
        }
        return RestProcessor.Instance.getWidgetsPageSYNC(mServerKey);
    }

    @Override
    public void deliverResult(WidgetsPageListModel data) {
        // Cached even while stopped, so the next onStartLoading can deliver it.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Cleared after cancelling, so a later start calls forceLoad.
        mData = null;
    }
}
