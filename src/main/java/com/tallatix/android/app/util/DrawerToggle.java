/*
 * Drawer toggle that sets the menu icon on the window's platform up-button view each time the
 * navigation drawer finishes opening or closing. It finds that view through the system id name up.
 * Any exception during the lookup, such as a missing view or one that is not an ImageView, is
 * caught and logged rather than thrown.
 */
package com.tallatix.android.app.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tallatix.android.app.R;

public class DrawerToggle extends ActionBarDrawerToggle {

	public static String TAG = "DrawerToggle";
	CharSequence title = "Menu";	
	public Activity activityRef;
	
	
	public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity,drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
		// Kept so the drawer callbacks can search this activity's window for the up view.
		activityRef = activity;
	}
	
	@Override
	public void onDrawerClosed(View drawerView) {
	    // on dismissing the navigation drawer, change
	    // the actionbar icon to hamburger. 
		try {
		        // getIdentifier returns 0 when no such id exists, so the lookup may find no view;
		        // the exception that follows is caught below.
		        int resId = Resources.getSystem().getIdentifier("up", "id", "android");

		        ImageView backArrowToDrawer = (ImageView)activityRef.getWindow().findViewById(resId);
		        backArrowToDrawer.setImageResource(R.drawable.ic_menu_orange_24dp);				
			} 
			catch (Exception e) {
			    Log.e(TAG, "Failed to obtain action bar title reference");
			}
	}
	
	@Override
	public void onDrawerStateChanged(int newState) {
		super.onDrawerStateChanged(newState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private Runnable runnable;
	public void runWhenIdle(Runnable runnable){
	    this.runnable = runnable;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Sets the same icon as onDrawerClosed, so the up view shows the menu icon in both drawer
		// states.
		try {
	        int resId = Resources.getSystem().getIdentifier("up", "id", "android");

	        ImageView backArrowToDrawer = (ImageView)activityRef.getWindow().findViewById(resId);
	        backArrowToDrawer.setImageResource(R.drawable.ic_menu_orange_24dp);				
		} 
		catch (Exception e) {
		    Log.e(TAG, "Failed to obtain action bar title reference");
		}		
	}
	
	
}
