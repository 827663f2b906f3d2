/*
 * Stand-in for the sliding-menu library's SlidingMenu (a view that keeps a menu behind the content
 * and slides one over the other), which no registry serves: the members the app calls through
 * SlidingActivityBase and NavigationMenuFragment. It holds the menu view over the content and
 * shows or hides it, without the slide animation.
 */
package com.tallatix.android.app.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private View mMenu;
    private boolean mBehindShowing = false;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(menu);
        menu.setVisibility(mBehindShowing ? View.VISIBLE : View.GONE);
    }

    public boolean isBehindShowing() {
        return mBehindShowing;
    }

    public void showAbove() {
        mBehindShowing = false;
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
        }
    }

    public void showBehind() {
        mBehindShowing = true;
        if (mMenu != null) {
            mMenu.setVisibility(View.VISIBLE);
        }
    }

    public void toggle() {
        if (mBehindShowing) {
            showAbove();
        } else {
            showBehind();
        }
    }
}
