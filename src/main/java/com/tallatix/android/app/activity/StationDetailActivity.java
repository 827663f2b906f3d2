/*
 * Hosts StationDetailFragment, which receives all of the intent's extras as its arguments. While
 * the station is not in the preset cache, the toolbar also carries an add-station action. Choosing
 * that action asks the fragment to add the station, then rebuilds the menu so the action's
 * presence is checked again.
 */
package com.tallatix.android.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tallatix.android.app.R;
import com.tallatix.android.fragment.StationDetailFragment;
import com.tallatix.java.sdk.impl.StationManagerImpl;

/**
 * A station's detail page: hosts StationDetailFragment, which loads the detail named by the
 * stationDetailCategoryPath and stationId extras. The toolbar offers to add a station that is no
 * preset yet; the fragment adds it.
 */
public class StationDetailActivity extends AhaBaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHost.setContentView(this, "", true);
        if (savedInstanceState == null) {
            StationDetailFragment fragment = new StationDetailFragment();
            // Every extra is passed on, so the fragment reads the category path and station id
            // itself.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action appears only when the preset station cache does not hold this station id.
        if (!StationManagerImpl.Instance.getPresetStationListCache().contains(getIntent().getStringExtra("com.tallatix.android.app.stationId"))) {
            menu.add(Menu.NONE, R.id.btnAddtoPreset, Menu.NONE, R.string.add_station)
                    .setIcon(R.drawable.ic_add_circle_outline_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast below relies on onCreate having put a StationDetailFragment in the container.
        if (item.getItemId() == R.id.btnAddtoPreset) {
            ((StationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .addToPreset(getIntent().getStringExtra("com.tallatix.android.app.stationId"));
            // Makes onCreateOptionsMenu run again, so the action is dropped once the station is in
            // the preset cache.
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
