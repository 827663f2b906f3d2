/*
 * Builds the six-row navigation list for the sliding menu and sends row clicks to
 * DashboardActivity. onActivityCreated installs NavMenuItemsArrayAdapter, whose constructor fills
 * mValues and presetPosition; its getView inflates each row and highlights the one matching
 * mCurrentSelection. ViewClickListener recolors the visible rows, adjusts the preset count label,
 * calls the matching DashboardActivity handler and closes the menu. setSelection repaints the
 * highlight from outside, and updateItemContent makes the list rebuild its rows. mValues is set
 * only when the adapter is built, so setSelection and clicks rely on onActivityCreated having run
 * first.
 */
package com.tallatix.android.app.navigationwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.dashboard.DashboardActivity;
import com.tallatix.android.app.util.FontUtil;

//
// This class creates and constructs the navigation menu items shown in the sliding menu.
// The DashboardActivity handles the selection of these menu items.
//
public class NavigationMenuFragment extends ListFragment {
	
	// Menu item names that display in the navigation menu
	public static final String NAV_FEATURED		  = "Featured";
	public static final String NAV_PRESETS		  = "Presets";
	public static final String NAV_ADD_STATION 	  = "Add a Station";
	public static final String NAV_EDIT_PRESETS	  = "Edit Presets";
	public static final String NAV_USE_IN_CAR	  = "User in your car";
	public static final String NAV_SETTINGS		  = "Settings";
	
	// Define menu items to display in the navigation menu.
	static final String[] MenuItemsList = new String[] {NAV_FEATURED, NAV_PRESETS, NAV_ADD_STATION, NAV_EDIT_PRESETS, NAV_USE_IN_CAR, NAV_SETTINGS};
	
	/**
	 * One listener instance is attached to every row by getView, so a click on any row reaches the
	 * same handler.
	 */
	private ViewClickListener clickListener;

    /**
     * Static, so the value is shared by all instances and outlives a single fragment; the
     * one-argument constructor overwrites it. Rows are matched with equals, so it must equal one
     * of the NAV_ constants for any row to be highlighted.
     */
    private static String mCurrentSelection = "";
    /**
     * Assigned in the adapter constructor; null until onActivityCreated has created the adapter.
     */
    private String[] mValues;
    /**
     * Index of NAV_PRESETS in the adapter array, which is 1 for MenuItemsList; it stays 0 if no
     * entry matches.
     */
    private int presetPosition;
    
    /**
     * Row background colors for the selected and unselected menu items.
     */
    private static final int COLOR_SELECTED = 0xff0b718d;
    /**
     * Both colors are ARGB with full alpha.
     */
    private static final int COLOR_UNSELECTED = 0xff303e48;	// Grayish-blue color
    
    public NavigationMenuFragment() {
    	clickListener = new ViewClickListener(); 
    }
    
    /**
     * Stores the selection before any view exists, so the first getView calls already highlight
     * the right row.
     */
    public NavigationMenuFragment(String currSelection) {
    	mCurrentSelection = currSelection;
    	clickListener = new ViewClickListener(); 
    }
    
    /**
     * Handles a click by repainting the rows, reporting the choice to the activity and closing the
     * menu.
     */
    private class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {	
			
			// Only respond to clicks while the menu is showing
			if(!((DashboardActivity)getActivity()).getSlidingMenu().isBehindShowing()) {
				return;
			}
	    	ListView l = getListView();
	    	// If v is not among the visible rows, position stays 0 and the first item is used
	    	// below.
	    	int position = 0;
	    	// getChildAt indexes visible child views, so adapter position i is offset by the first
	    	// visible position. Rows that are not laid out come back null and are skipped.
	    	for(int i = 0; i < mValues.length; i++) {
	    		// For example, with first visible position 2, item 3 is child 1.
	    		View viewRow = l.getChildAt(i - l.getFirstVisiblePosition());
	    		if(viewRow != null) {
	    			ImageView arrowView = (ImageView) viewRow.findViewById(R.id.logo);
	    			if(viewRow == v) {
	    				position = i;
	    				// Runs before this row is recolored, so the preset label changes together
	    				// with the highlight.
	    				checkIfSelectionMakesPresetCountIsInvalid(i);
	    				viewRow.setBackgroundColor(COLOR_SELECTED);
	    				arrowView.setImageResource(R.drawable.chevron_white);
	    			}else {
	    				viewRow.setBackgroundColor(COLOR_UNSELECTED);
	    				arrowView.setImageResource(R.drawable.arrow_grey);	 
	    			}
	    		}
	    	}
	    	// Compared before mCurrentSelection is changed, so clicking the already selected row
	    	// only closes the menu.
	    	if( mCurrentSelection.equals(mValues[position]) ) {
	    		// Close menu, current selection was clicked on
	    		((DashboardActivity)getActivity()).getSlidingMenu().showAbove();
	    		return;
	    	} else if(l.getItemAtPosition(position).equals(NAV_FEATURED) ) {
	    		mCurrentSelection = NAV_FEATURED;
	    		((DashboardActivity)getActivity()).handleFeaturedNavMenuSelection(true);
	    			    		
	    	} else if(l.getItemAtPosition(position).equals(NAV_PRESETS) ) { 	
	    		mCurrentSelection = NAV_PRESETS;
	    		((DashboardActivity)getActivity()).handlePresetsNavMenuSelection(true, true);
	    		
	    	} else if(l.getItemAtPosition(position).equals(NAV_ADD_STATION) ) {
	    		mCurrentSelection = NAV_ADD_STATION;
	    		((DashboardActivity)getActivity()).handleAddStationNavMenuSelection(true);
	    			 
	    	} else if(l.getItemAtPosition(position).equals(NAV_EDIT_PRESETS) ) {
	    		mCurrentSelection = NAV_EDIT_PRESETS;
	    		((DashboardActivity)getActivity()).handleEditPresetsNavMenuSelection(true);
	    		 
		    } else if(l.getItemAtPosition(position).equals(NAV_USE_IN_CAR) ) { 
		    	mCurrentSelection = NAV_USE_IN_CAR;
		    	((DashboardActivity)getActivity()).handleCarUseNavMenuSelection(true);
		    
		    } else if(l.getItemAtPosition(position).equals(NAV_SETTINGS) ) {
		    	mCurrentSelection = NAV_SETTINGS;
		    	((DashboardActivity)getActivity()).handleSettingsNavMenuSelection(true, true);
		    	
	    	} else {
	    		// Unknown item, do nothing
	    		return;
	    	}
	    	// Always close the menu after final selection was made
	    	((DashboardActivity)getActivity()).getSlidingMenu().showAbove();
		}    	
    }
    
    // Sets the current selection so that the navigation menu item can be highlighted correctly 
    // depending upon the displayed content on the dashboard.
    public void setSelection(String selection) {
    	// Stored first so rows that getView builds later are highlighted too, not only the visible
    	// ones repainted here.
    	mCurrentSelection = selection;
    	ListView l = getListView();
    	
    	for(int i = 0; i < mValues.length; i++) {

    		// Same visible-child offset as in the click handler; rows scrolled out of view are
    		// skipped and get their colors from getView when shown again.
    		View viewRow = l.getChildAt(i - l.getFirstVisiblePosition());
    		if(viewRow == null) {
    			continue;
    		}
			ImageView arrowView = (ImageView) viewRow.findViewById(R.id.logo);

    		if(mCurrentSelection.equals(mValues[i])) {
    			// Keeps the preset count label in step when the selection is set from outside.
    			checkIfSelectionMakesPresetCountIsInvalid(i);
    			viewRow.setBackgroundColor(COLOR_SELECTED);
				arrowView.setImageResource(R.drawable.chevron_white);
			}
    		else {
    			viewRow.setBackgroundColor(COLOR_UNSELECTED);
				arrowView.setImageResource(R.drawable.arrow_grey);
    		}
    	}
    }
    
    AhaApplication mApplication;
    Context mContext;
    DashboardActivity dshAct;
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Cast to AhaApplication; this fails if the activity's application is another class.
		mApplication = (AhaApplication)getActivity().getApplication();
		
		// Creating the adapter sets mValues and presetPosition as side effects.
		setListAdapter(new NavMenuItemsArrayAdapter(getActivity(), MenuItemsList));
		
		getListView().setBackgroundColor(getResources().getColor(R.color.titleHeaderColor));
		// A zero cache color hint keeps the list from painting a solid color behind rows while
		// scrolling.
		getListView().setCacheColorHint(0);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setDrawingCacheBackgroundColor(0);
		
	}
	
	/**
	 * Adapter that builds every row from the labels in values and colors it against
	 * mCurrentSelection.
	 */
	public class NavMenuItemsArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] values;
		
		private Typeface lightTypeface;

		public NavMenuItemsArrayAdapter(Context context, String[] values) {
			super(context, R.layout.navmenulistview, values);
			this.context = context;
			this.values = values;
			// Shares the array with the outer fragment so its click and selection code can index
			// rows by position.
			mValues = this.values;
			
			// Searches by reference, which matches MenuItemsList because it holds the same
			// constant objects.
			for(int i = 0; i < mValues.length; i++) {
				if (values[i] == NAV_PRESETS){
					presetPosition = i;
					break;
				}	
			}
			
			// Loaded once per adapter and reused by every row.
			lightTypeface = FontUtil.getRobotoLight(context.getAssets());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is never used, so each row starts
			// from the layout's own margins.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.navmenulistview, parent, false);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			TextView subTextView = (TextView) rowView.findViewById(R.id.sublabel);
		   
			//Apply Roboto Light font
		    textView.setTypeface(lightTypeface);
		    subTextView.setTypeface(lightTypeface);
		    
			// Handle changing the contents of each row here
		    if(values[position].equals(NAV_FEATURED)) {

		    	textView.setText(getString(R.string.featured));
		    	subTextView.setText(getString(R.string.discover_new_content));

		    }else if(values[position].equals(NAV_PRESETS)) {
		    
		    	// The count is read from DashboardActivity when the row is built; for example,
		    	// five entries in actualStationIndexList give the presets label followed by "(5)".
		    	textView.setText(getString(R.string.presets)+" ("+ ((DashboardActivity)getActivity()).actualStationIndexList.size() +")");
		    	subTextView.setText(getString(R.string.your_favorite_stations));
		    	
		    }else if(values[position].equals(NAV_ADD_STATION)) {
		    	
		    	textView.setText(getString(R.string.add_a_station));
		    	subTextView.setText(getString(R.string.choose_from_over));
		    	RelativeLayout.LayoutParams tmpLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		    	// Indents the add-station row under presets; on a freshly inflated row a margin of
		    	// 10 becomes 40, and only once.
		    	tmpLayout.leftMargin *= 4;
		    	textView.setLayoutParams(tmpLayout);
		    	tmpLayout = (RelativeLayout.LayoutParams) subTextView.getLayoutParams();
		    	tmpLayout.leftMargin *= 4;
		    	subTextView.setLayoutParams(tmpLayout);
		    	
		    }else if(values[position].equals(NAV_EDIT_PRESETS)) {
		    	
		    	textView.setText(getString(R.string.edit_presets));
		    	subTextView.setText(getString(R.string.reorder_or_delete));
		    	RelativeLayout.LayoutParams tmpLayout = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		    	// Same fourfold indent as the add-station row.
		    	tmpLayout.leftMargin *= 4;
		    	textView.setLayoutParams(tmpLayout);
		    	tmpLayout = (RelativeLayout.LayoutParams) subTextView.getLayoutParams();
		    	tmpLayout.leftMargin *= 4;
		    	subTextView.setLayoutParams(tmpLayout);
		    	
		    }else if(values[position].equals(NAV_USE_IN_CAR)) { 

		    	textView.setText(getString(R.string.use_in_your_car));
		    	subTextView.setText(getString(R.string.learn_to_use_aha_in_car));

		    }else if(values[position].equals(NAV_SETTINGS)) {
		    	
		    	textView.setText(getString(R.string.settings));
		    	subTextView.setText(getString(R.string.manage_your_account));

		    }
		    
		    // Same highlight rule as setSelection, so rows built while scrolling match the
		    // repainted ones.
		    if(mCurrentSelection.equals(values[position])){
		    	rowView.setBackgroundColor(COLOR_SELECTED);
				imageView.setImageResource(R.drawable.chevron_white);
		    }else {
		    	rowView.setBackgroundColor(COLOR_UNSELECTED);
				imageView.setImageResource(R.drawable.arrow_grey);	 
		    }
		    
		    rowView.setOnClickListener(clickListener);
		   
		    return rowView;
		}
		
	}
	
	/**
	 * notifyDataSetChanged makes the list call getView again, which rebuilds the labels, including
	 * the preset count, and the highlight.
	 */
	public void updateItemContent(){
		if(getListAdapter() instanceof ArrayAdapter){
			((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}
	
	// Hides the preset count while adding a station or editing presets; shows it again when presets are selected.
	private void checkIfSelectionMakesPresetCountIsInvalid(int position){
		// Add-station and edit-presets drop the count from the presets label; selecting presets
		// restores it.
		if((mValues[position].equals(NAV_ADD_STATION) || mValues[position].equals(NAV_EDIT_PRESETS)) ) {
			
			ListView l = getListView();
			// Uses the stored preset index, since position here is the add or edit row; a null
			// result means the preset row is not laid out.
			View presetView = l.getChildAt(presetPosition - l.getFirstVisiblePosition());
			if(presetView == null) {
				return;
			}

			TextView textView = (TextView) presetView.findViewById(R.id.label);
			textView.setText(getString(R.string.presets));
			
		}else if(mValues[position].equals(NAV_PRESETS)) {
			
			ListView l = getListView();
			// Here position is the presets row itself, so it equals presetPosition.
			View presetView = l.getChildAt(position - l.getFirstVisiblePosition());

			TextView textView = (TextView) presetView.findViewById(R.id.label);
			textView.setText(getString(R.string.presets)+" ("+ ((DashboardActivity)getActivity()).actualStationIndexList.size() +")");
			
		}	
	}
	
}
