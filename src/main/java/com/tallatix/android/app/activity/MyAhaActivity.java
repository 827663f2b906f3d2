/*
 * Keeps one page in R.id.fragment_container, tracked by mShownCategory. onCreate shows the current
 * content's category. After that, showCategory is called again from the content listener, which is
 * registered only while the screen is resumed, and from pages through onCategoryChanged. Each
 * switch first rebuilds mFragmentDataMap from the database for the current station, then replaces
 * the page. Pages reach the map and the shared ImageFetcher through the getters.
 */
package com.tallatix.android.app.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tallatix.android.app.R;
import com.tallatix.android.app.util.MyAhaFragmentsFactory;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.CustomParams;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.model.ContentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The My aha station's screen: shows the page of the category that is playing (welcome, news,
 * business, sports, weather, up next), chosen by MyAhaFragmentsFactory, and moves to another page
 * when the content or a page changes the category. The station's contents, grouped by category,
 * are the pages' data.
 */
public class MyAhaActivity extends AhaBaseToolBarActivity implements CategoryChangeListener, CurrentContent.OnContentChangedListener {

    private ImageFetcher mImageFetcher;
    /**
     * Maps a category id to that category's contents in query order. It is cleared and refilled on
     * every page switch, so a page that reads it later sees the data from the latest switch.
     */
    private final HashMap<String, ArrayList<ContentModel>> mFragmentDataMap = new HashMap<String, ArrayList<ContentModel>>();
    /**
     * Null until the first switch. equalsIgnoreCase(null) is false, so the first call shows a page
     * unless the activity is finishing.
     */
    private String mShownCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHost.setContentView(this, getString(R.string.my_aha_title), false);
        mImageFetcher = new ImageFetcher(this);
        // The application context must implement IImageCacheManager, or this cast throws.
        mImageFetcher.setImageCache(((IImageCacheManager) getApplicationContext()).getImageCache());
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);
        if (getIntent().getBooleanExtra("com.tallatix.android.app.launchWithSessionRefresh", false)) {
            // Passing false refreshes the session without resuming playback.
            mActivityDelegate.refreshSession(false);
        }
        ContentImpl content = CurrentContent.Instance.getContent();
        // With no current content the category is null, and showCategory turns that into the
        // welcome page.
        showCategory(content != null ? content.getMyAhaCategoryId() : null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active only between resume and pause, so a content change made while
        // paused shows only at the next change.
        CurrentContent.Instance.add(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CurrentContent.Instance.remove(this);
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    public HashMap<String, ArrayList<ContentModel>> getFragmentDataMap() {
        return mFragmentDataMap;
    }

    @Override
    public void onCategoryChanged(CustomParams params) {
        if (params != null) {
            showCategory(params.getCategory());
        }
    }

    @Override
    public void onContentChanged(final ContentImpl currentContent) {
        if (currentContent != null) {
            // Posted to the UI thread, where the fragment transaction in showCategory runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCategory(currentContent.getMyAhaCategoryId());
                }
            });
        }
    }

    /**
     * An empty category is the welcome page. The page shown already stays.
     */
    private void showCategory(String category) {
        String screenName = TextUtils.isEmpty(category) ? MyAhaFragmentsFactory.WELCOME_SCREEN : category;
        // The match ignores case, so "News" and "news" count as the same page. The isFinishing
        // check keeps a dying activity from committing a transaction.
        if (screenName.equalsIgnoreCase(mShownCategory) || isFinishing()) {
            return;
        }
        // The map is refilled before the new fragment is made, so the page finds its data ready.
        loadFragmentData();
        Fragment fragment = MyAhaFragmentsFactory.getFragment(screenName);
        Bundle args = new Bundle();
        // The page receives its screen name under the key "category".
        args.putString("category", screenName);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets a switch happen even after state was saved, but such a
        // change can be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, screenName)
                .commitAllowingStateLoss();
        mShownCategory = screenName;
    }

    private void loadFragmentData() {
        mFragmentDataMap.clear();
        StationImpl station = CurrentStation.Instance.getStation();
        // With no station, or no contents below, the map stays empty after the clear.
        if (station == null) {
            return;
        }
        List<ContentModel> contents = ContentModelDao.Instance.getContentListByUsrStationId(KlugeUtil.unmangleStationId(station.getStationId()), true);
        if (contents == null) {
            return;
        }
        for (ContentModel content : contents) {
            String category = content.getMyAhaCategoryId();
            // Contents without a category join no group. For example, categories news, null, news
            // give one key, news, with two items.
            if (category != null) {
                if (!mFragmentDataMap.containsKey(category)) {
                    mFragmentDataMap.put(category, new ArrayList<ContentModel>());
                }
                mFragmentDataMap.get(category).add(content);
            }
        }
    }
}
