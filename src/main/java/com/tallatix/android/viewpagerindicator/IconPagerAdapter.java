package com.tallatix.android.viewpagerindicator;

/**
 * Per-page icon provider for the {@link IconPageIndicator}.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Page count; getIconResId is asked for an icon for each of these pages.
     */
    int getCount();
}
