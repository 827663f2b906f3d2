/*
 * Interface for activities that host a SlidingMenu: set the behind view, get the menu, and toggle
 * or show either the above or the behind view.
 */
package com.tallatix.android.app.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.tallatix.android.app.slidingmenu.lib.SlidingMenu;

/**
 * SlidingActivity helper interface to keep cleaner code.
 */
public interface SlidingActivityBase {

    public void setBehindContentView(View view, ViewGroup.LayoutParams lp);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showAbove();

    public void showBehind();
}
