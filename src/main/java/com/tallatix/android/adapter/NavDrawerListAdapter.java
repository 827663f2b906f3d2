/*
 * Shows a list the caller owns. Only the reference is held, so later changes to that list show
 * after notifyDataSetChanged. Each row reuses convertView when one is given, or else inflates
 * nav_drawer_list_item, then sets the title and start icon on menu_title.
 */
package com.tallatix.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer list. Each row's menu_title shows the item's title, which the
 * drawer's click handler matches, with the item's icon at its start.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<NavDrawerItem> mNavDrawerItems;

    public NavDrawerListAdapter(Activity activity, ArrayList<NavDrawerItem> navDrawerItems) {
        mActivity = activity;
        mNavDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return mNavDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params,
            // while ListView attaches the row itself.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.nav_drawer_list_item, parent, false);
        }
        NavDrawerItem item = mNavDrawerItems.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.menu_title);
        title.setText(item.getTitle());
        // The icon goes on the left side; 0 means no drawable for top, right and bottom.
        title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        return convertView;
    }
}
