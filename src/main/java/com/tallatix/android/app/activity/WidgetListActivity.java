/*
 * Loads a widgets page through a loader and shows each widget by stacking one fragment per widget
 * in the fragment container. onCreate sets up the toolbar, the search text and the image fetcher
 * the fragments use, then showPage starts loader 0 with the serverKey extra. onLoadFinished
 * replaces whatever fragments the container holds with ones built from the loaded page. The search
 * text is shared state, read and replaced through getSearchText and setSearchText. SearchActivity
 * overrides showPage to skip the load and show only a search box.
 */
package com.tallatix.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.fragment.CategoryFragment;
import com.tallatix.android.fragment.HeaderFragment;
import com.tallatix.android.fragment.MessageFragment;
import com.tallatix.android.fragment.SearchFragment;
import com.tallatix.android.fragment.StationFragment;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.loader.WidgetsPageListModelLoader;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;
import com.tallatix.java.sdk.stationmanager.MessageWidget;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.java.sdk.stationmanager.WidgetBase;
import com.tallatix.java.sdk.stationmanager.WidgetsPageBase;
import com.tallatix.model.CategoryList;
import com.tallatix.model.StationList;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListModel;
import com.squareup.picasso.Picasso;

/**
 * A station-manager widgets page (categories home, history, a category, search results): the page
 * named by the serverKey extra is loaded and each of its widgets is shown, one below the other, by
 * the fragment for its kind (header, search box, category grid, station list, message). The search
 * text typed in the page's search box is kept here for the pages it opens.
 */
public class WidgetListActivity extends AhaBaseToolBarActivity implements LoaderManager.LoaderCallbacks<WidgetsPageListModel>,
        IConstants, AhaConstants {

    private static final String TAG = WidgetListActivity.class.getSimpleName();
    /** What a screen that opened this one from My aha gets back, so it reloads its station list. */
    private static final int RESULT_MY_AHA_STATIONS = 113;

    /**
     * Starts as the search extra and can be replaced through setSearchText.
     */
    private String mSearchText;
    private ImageFetcher mImageFetcher;
    /**
     * Set from the LaunchFromMyAha extra; it decides whether finish reports
     * RESULT_MY_AHA_STATIONS.
     */
    private boolean mIsLaunchedFromMyAha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String header = intent.getStringExtra("com.tallatix.android.app.discoveryHeader");
        // An absent or empty discoveryHeader extra falls back to the discover string.
        if (TextUtils.isEmpty(header)) {
            header = getString(R.string.discover);
        }
        FragmentHost.setContentView(this, header, true);
        mSearchText = intent.getStringExtra("com.tallatix.android.app.search");
        mIsLaunchedFromMyAha = intent.getBooleanExtra("com.tallatix.android.app.LaunchFromMyAha", false);

        mImageFetcher = new ImageFetcher(this);
        // The application context must implement IImageCacheManager. The fetcher shares the
        // application's image cache and shows aha_tile_300 while an image loads.
        mImageFetcher.setImageCache(((IImageCacheManager) getApplicationContext()).getImageCache());
        mImageFetcher.setLoadingImage(R.drawable.aha_tile_300);

        String logoUrl = intent.getStringExtra("com.tallatix.android.app.linkedServiceImageURL");
        // The toolbar logo stays hidden unless the isLogoAvailable flag is true and the logo URL
        // is non-empty.
        if (intent.getBooleanExtra("com.tallatix.android.app.isLogoAvailable", false) && !TextUtils.isEmpty(logoUrl)) {
            ImageView logo = (ImageView) findViewById(R.id.toolbar_logo);
            logo.setVisibility(View.VISIBLE);
            Picasso.get().load(logoUrl).into(logo);
        }

        // This runs only on first creation; after a recreation the fragment manager brings back
        // the fragments it held.
        if (savedInstanceState == null) {
            showPage();
        }
    }

    /**
     * Starts the load of the page named by the serverKey extra; the widgets are added when it
     * arrives.
     */
    protected void showPage() {
        Bundle args = new Bundle();
        args.putString("com.tallatix.android.app.serverKey", getIntent().getStringExtra("com.tallatix.android.app.serverKey"));
        // initLoader reuses a loader already registered under id 0 instead of creating another;
        // onCreateLoader builds it from args.
        LoaderManager.getInstance(this).initLoader(0, args, this);
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    @Override
    public void finish() {
        // Because the result is set here rather than at one exit point, each call to finish
        // reports it.
        if (mIsLaunchedFromMyAha) {
            setResult(RESULT_MY_AHA_STATIONS);
        }
        super.finish();
    }

    @Override
    public Loader<WidgetsPageListModel> onCreateLoader(int id, Bundle args) {
        return new WidgetsPageListModelLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<WidgetsPageListModel> loader, WidgetsPageListModel data) {
        // Nothing changes on screen when the load yields no page list or the screen is closing.
        if (data == null || data.getWidgetsPageList() == null || isFinishing()) {
            ALog.w(TAG, "No widgets page for " + getIntent().getStringExtra("com.tallatix.android.app.serverKey"));
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments from an earlier delivery are removed in the same transaction, so a reload
        // replaces the widgets instead of stacking new ones beneath the old.
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            if (shown.getId() == R.id.fragment_container) {
                transaction.remove(shown);
            }
        }
        // Counts category lists across all pages of the load. For example, a page holding a
        // header, two category lists and a station list gives the two category fragments indexes 0
        // and 1.
        int categoryIndex = 0;
        for (WidgetsPageBase page : data.getWidgetsPageList()) {
            // Pages that are not widget lists, or that have no widget list, add nothing.
            if (!(page instanceof WidgetListModel) || ((WidgetListModel) page).getWidgetList() == null) {
                continue;
            }
            for (WidgetBase widget : ((WidgetListModel) page).getWidgetList()) {
                Fragment fragment = null;
                if (widget instanceof HeaderWidget) {
                    fragment = HeaderFragment.newInstance((HeaderWidget) widget);
                } else if (widget instanceof SearchWidget) {
                    fragment = SearchFragment.newInstance((SearchWidget) widget);
                } else if (widget instanceof CategoryList) {
                    fragment = CategoryFragment.newInstance((CategoryList) widget, categoryIndex++);
                } else if (widget instanceof StationList) {
                    fragment = StationFragment.newInstance((StationList) widget);
                } else if (widget instanceof MessageWidget) {
                    fragment = MessageFragment.newInstance((MessageWidget) widget);
                }
                // Widgets of any other kind are left out.
                if (fragment != null) {
                    transaction.add(R.id.fragment_container, fragment);
                }
            }
        }
        // The load may finish after the activity has saved its state, and a plain commit would
        // throw IllegalStateException there. This commit goes ahead instead, and the change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onLoaderReset(Loader<WidgetsPageListModel> loader) {
    }
}
