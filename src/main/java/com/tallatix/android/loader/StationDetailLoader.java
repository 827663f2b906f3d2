/*
 * Loads one station detail in the background and keeps the last result. A later start then
 * delivers that result again instead of requesting it anew, and a reset drops it so the next start
 * loads fresh.
 */
package com.tallatix.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.tallatix.java.sdk.stationmanager.StationDetailWidget;
import com.tallatix.rest.RestProcessor;

/**
 * Loads the station detail named by the "stationDetailCategoryPath" and "stationId" arguments:
 * from the local store, or from the station-manager server (RestProcessor.getStationDetailSYNC).
 */
public class StationDetailLoader extends AsyncTaskLoader<StationDetailWidget> {

    private final String mCategoryPath;
    private final String mStationId;
    private StationDetailWidget mData;

    public StationDetailLoader(Context context, Bundle args) {
        super(context);
        // A missing bundle or key leaves the field null, and loadInBackground then returns null
        // without making a request.
        mCategoryPath = (args != null) ? args.getString("com.tallatix.android.app.stationDetailCategoryPath") : null;
        mStationId = (args != null) ? args.getString("com.tallatix.android.app.stationId") : null;
    }

    @Override
    public StationDetailWidget loadInBackground() {
        if (mCategoryPath == null || mStationId == null) {
            return null;
        }
        // A blocking call, made from the loader's background thread.
        return RestProcessor.Instance.getStationDetailSYNC(mCategoryPath, mStationId);
    }

    @Override
    public void deliverResult(StationDetailWidget data) {
        // Kept even while stopped, but passed on only while started.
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
        // When the loader stops, any load that is still pending is cancelled.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
    }
}
