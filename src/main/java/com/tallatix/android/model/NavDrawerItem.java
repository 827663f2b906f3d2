package com.tallatix.android.model;

/**
 * One navigation drawer row: its title and its icon resource (0 for none).
 */
public class NavDrawerItem {

    private final String mTitle;
    private final int mIcon;

    public NavDrawerItem(String title, int icon) {
        mTitle = title;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }
}
