/*
 * Hosts the configuration screen for one kind of nearby station, chosen by the station name in the
 * launching intent. onCreate reads that name and a breadcrumb header, loads the layout, and then
 * checkStationAndSetFragment matches the name against stationType and places the matching fragment
 * in fragment_container. The Fuel and Coffee/Hungry fragments also receive the name and header
 * through static setters. setAhaToolBar then colours the header and wires back navigation, and
 * going back also hides the soft keyboard.
 */
package com.tallatix.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.AhaConstants;
import com.tallatix.android.fragment.CoffeeHungryFragment;
import com.tallatix.android.fragment.FuelConfigFragment;
import com.tallatix.android.fragment.HotelsFragment;
import com.tallatix.android.fragment.WeatherConfigFragment;

public class NearbyStationConfigActivity extends AhaBaseToolBarActivity implements AhaConstants,
        IConstants {
    /*
        Activity hosting the station config fragments.
        The respective stations use the fragments listed below
        1. Coffee, Hungry - using CoffeeHungryFragment
        2. Fuel - using FuelConfigFragment
        3. Hotels - using HotelsFragment
        4. Weather - using WeatherConfigFragment
    */
    private static final boolean DEBUG = false;
    private static final String TAG = NearByListActivity.class.getSimpleName();
    /**
     * Static, so it is shared across instances and overwritten with the station name each time a
     * fragment is placed.
     */
    private static String TAG_FRAGMENT_FUEL = "fuel";

    Fragment mFragment = null;
    public String mStatonTitle, mToolbarHeadertxt;
    private Toolbar mToolbar;
    int mStationType;
    /**
     * Indices used for matching are 0 Fuel, 1 Coffee, 2 Hungry, 3 Weather and 4 Hotels. Matching
     * is exact and case-sensitive.
     */
    String[] stationType = {"Fuel", "Coffee", "Hungry", "Weather", "Hotels"};
    public View fragmentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The station name must be present, because checkStationAndSetFragment calls equals on it.
        mStatonTitle = intent.getStringExtra("com.tallatix.android.app.station_name");
        mToolbarHeadertxt = intent.getStringExtra("com.tallatix.android.app.filtersHeader");
        // The layout is set before any fragment is placed so that fragment_container exists when
        // the transaction runs.
        setContentView(R.layout.nearby_station_config_activity);
        checkStationAndSetFragment(mStatonTitle);
        setAhaToolBar();
        fragmentView = findViewById(R.id.fragment_container);
    }

    private void checkStationAndSetFragment(String station) {
        // Pick the config fragment for the station,
        // for example Coffee, Hungry, Weather, Fuel, Hotels.
        FragmentManager fm = getSupportFragmentManager();
        // The fragment tag becomes the station name, so a Weather screen's fragment is tagged
        // "Weather".
        TAG_FRAGMENT_FUEL = station;
        if (station.equals(stationType[0])) {
            mFragment = FuelConfigFragment.init();
            FuelConfigFragment.setStationDetails(mStatonTitle, mToolbarHeadertxt);
        } else if (station.equals(stationType[3])) {
            mFragment = WeatherConfigFragment.init();
        } else if (station.equals(stationType[1]) || station.equals(stationType[2])) {
            // Coffee and Hungry mapped to one config.
            CoffeeHungryFragment.setStationDetails(mStatonTitle, mToolbarHeadertxt);
            mFragment = CoffeeHungryFragment.init();
        } else if (station.equals(stationType[4])) {
            mFragment = HotelsFragment.init();
        }
        // A name matching none of the five entries leaves mFragment null, so the container stays
        // empty.
        if (mFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // Replace removes any fragment already in the container before adding this one.
            ft.replace(R.id.fragment_container, mFragment, TAG_FRAGMENT_FUEL);
            ft.commit();
        }
    }


    private void setAhaToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            TextView title = (TextView) findViewById(R.id.toolbar_title);
            setTitleText(title);
            mToolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private void setTitleText(TextView title) {
        // With no header extra, the toolbar title view is left unchanged.
        if (mToolbarHeadertxt != null) {
            SpannableString spannableString = new SpannableString(mToolbarHeadertxt);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                    0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The grey span ends two characters after the last " \ ", covering through the
            // backslash. In "A \ B" the separator starts at 1, so characters 0 to 2 are grey and "
            // B" stays orange. With no separator, lastIndexOf gives -1 and only the first
            // character turns grey.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)),
                    0, mToolbarHeadertxt.lastIndexOf(" \\ ") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mToolbar.setTitle("");
            title.setText(spannableString);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private static void log(String logStr) {
        // DEBUG is a false constant, so calls to this method log nothing.
        if (DEBUG)
            Log.d(TAG, logStr);
    }
}
