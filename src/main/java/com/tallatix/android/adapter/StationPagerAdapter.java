/*
 * Pages a ViewPager through station grid fragments, one for each title in the action_bar_items
 * string array, and supplies page titles and indicator icons. Each fragment is remembered by
 * position in fragmentList, both when getItem creates it and when instantiateItem returns it. That
 * lets getPagerItem hand out the live fragment without creating one. Titles and page count are
 * loaded once by initialize, which the constructor calls.
 */
package com.tallatix.android.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.LogUtils;
import com.tallatix.android.fragment.StationGridFragment;
import com.tallatix.android.viewpagerindicator.IconPagerAdapter;

import java.util.HashMap;

public class StationPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private static final String TAG = StationPagerAdapter.class.getSimpleName();
    public static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Icons are chosen by position modulo this length, so any page count works. All three entries
     * are the same selector.
     */
    private static final int[] PAGE_INDICATOR_ICONS = new int[]{
            R.drawable.selector_honda_icon_pager_indicator,
            R.drawable.selector_honda_icon_pager_indicator,
            R.drawable.selector_honda_icon_pager_indicator,
    };
    private String[] FILTER_TITLES = null;

    private int NUM_PAGES;

    /**
     * The cache belongs to this adapter instance and is keyed by position.
     */
    private HashMap<Integer, Fragment> fragmentList = new HashMap<Integer, Fragment>(5);

    public StationPagerAdapter(FragmentManager fm) {
        super(fm);
        initialize();
    }

    @Override
    public Fragment getItem(int position) {
        LogUtils.LOGD(TAG, "getItem");
        String title = FILTER_TITLES[position];
        Fragment fragment;
        // Reuses the cached fragment for this position if there is one. Otherwise it creates a
        // fragment with the page title and caches it.
        if (fragmentList != null && fragmentList.size() > 0 && (fragmentList.get(position)) != null) {
            fragment = fragmentList.get(position);
        } else {
            fragment = null;
        }
        if (fragment == null) {
            fragment = StationGridFragment.init(title);
            fragmentList.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return an existing fragment, for example one restored from saved state,
        // without calling getItem, so the cache is updated here to point at that instance.
        Object item = super.instantiateItem(container, position);
        fragmentList.put(position, (Fragment) item);
        return item;
    }

    public Fragment getPagerItem(int position) {
        Fragment fragment;
        if (fragmentList != null && fragmentList.size() > 0 && (fragmentList.get(position)) != null) {
            fragment = fragmentList.get(position);
        } else {
            fragment = null;
        }
        // Returns null for a position never instantiated and never creates a fragment.
        return fragment;
    }


    @Override
    public int getCount() {
        LogUtils.LOGD(TAG, "getCount");
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        LogUtils.LOGD(TAG, "getPageTitle");
        return FILTER_TITLES[position];
    }

    @Override
    public int getIconResId(int position) {
        LogUtils.LOGD(TAG, "getIconResId");
        // Example: position 4 wraps to index 1.
        return PAGE_INDICATOR_ICONS[position % PAGE_INDICATOR_ICONS.length];
    }

    public void initialize() {
        LogUtils.LOGD(TAG, "initialize");
        // AppGlobals.Instance must already hold an application context, since the constructor
        // calls this.
        FILTER_TITLES = AppGlobals.Instance.getAppContext().getResources().getStringArray(R.array.action_bar_items);
        LogUtils.LOGD(TAG, "initialize FILTER_TITLES : " + FILTER_TITLES);

        NUM_PAGES = FILTER_TITLES.length;
    }

    public int getNumberOFPages() {
        LogUtils.LOGD(TAG, "getNumberOFPages NUM_PAGES : " + NUM_PAGES);
        return NUM_PAGES;
    }
}
