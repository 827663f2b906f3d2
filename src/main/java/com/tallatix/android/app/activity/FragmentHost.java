/*
 * Builds the whole view tree in code: a vertical column with the inflated toolbar above a
 * container that takes the remaining height. The container is either a FrameLayout or a ScrollView
 * holding a vertical LinearLayout. For a task root, the column becomes the main child of a
 * DrawerLayout with a ListView drawer at the start, and initializeNavigationDrawer runs only after
 * setContentView. Last, the toolbar becomes the support action bar, and its own title view and nav
 * icon are filled in and wired.
 */
package com.tallatix.android.app.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tallatix.android.app.R;

/**
 * The content view of the screens that only host fragments: the app's toolbar with the screen's
 * title, above the fragments' container R.id.fragment_container. In a scrolling host the container
 * is a vertical list, so the fragments added to it stand one below the other. A top-level screen
 * (one that starts its task) also gets the navigation drawer, opened from the toolbar's menu icon;
 * any other screen gets a back arrow there.
 */
public final class FragmentHost {

    private FragmentHost() {
    }

    public static void setContentView(final AhaBaseActionBarActivity activity, CharSequence title, boolean scrolling) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.background_dark);
        Toolbar toolbar = (Toolbar) activity.getLayoutInflater().inflate(R.layout.toolbar, content, false);
        content.addView(toolbar);

        ViewGroup container;
        // Height 0 with weight 1 makes the container take whatever height the toolbar leaves.
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        if (scrolling) {
            ScrollView scrollView = new ScrollView(activity);
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            // The list's height wraps the fragments, so it can grow taller than the ScrollView,
            // which then scrolls it.
            scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.addView(scrollView, fill);
            container = list;
        } else {
            container = new FrameLayout(activity);
            content.addView(container, fill);
        }
        // The id goes on whichever container was made, so transactions on fragment_container work
        // in both layouts.
        container.setId(R.id.fragment_container);

        // isTaskRoot is read once here, and the click listener below reuses that same value.
        final boolean withDrawer = activity.isTaskRoot();
        if (withDrawer) {
            DrawerLayout drawerLayout = new DrawerLayout(activity);
            drawerLayout.setId(R.id.drawer_layout);
            drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ListView drawerList = new ListView(activity);
            drawerList.setId(R.id.left_drawer);
            drawerList.setBackgroundResource(R.color.row_dark);
            drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(
                    Math.round(240 * activity.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
            drawerParams.gravity = Gravity.START;
            drawerLayout.addView(drawerList, drawerParams);
            activity.setContentView(drawerLayout);
            // This runs after setContentView, so the drawer views are already in the activity's
            // hierarchy.
            activity.initializeNavigationDrawer();
        } else {
            activity.setContentView(content);
        }

        activity.setSupportActionBar(toolbar);
        // The built-in title is emptied, so only toolbar_title shows the screen's title.
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        ImageView navIcon = (ImageView) toolbar.findViewById(R.id.toolbar_nav_icon);
        navIcon.setImageResource(withDrawer ? R.drawable.ic_menu_orange_24dp : R.drawable.ic_left_arrow_orange);
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (withDrawer) {
                    activity.mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    activity.onBackPressed();
                }
            }
        });
    }
}
