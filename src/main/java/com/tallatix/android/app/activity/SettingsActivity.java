/*
 * Shows the settings screen: onCreate sets the content view with the settings title and places
 * SettingsFragment in the fragment container.
 */
package com.tallatix.android.app.activity;

import android.os.Bundle;

import com.tallatix.android.app.R;
import com.tallatix.android.fragment.SettingsFragment;

/**
 * The settings screen: hosts SettingsFragment under the app's toolbar.
 */
public class SettingsActivity extends AhaBaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHost.setContentView(this, getString(R.string.settings), false);
        // This runs only on first creation. After a recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SettingsFragment.init())
                    .commit();
        }
    }
}
