package com.tallatix.android.app.activity.honda;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.AhaBaseToolBarActivity;
import com.tallatix.android.app.activity.FragmentHost;
import com.tallatix.android.fragment.ContentListFragment;
import com.tallatix.android.fragment.HondaSettingsFragment;

/**
 * The Honda mode's screen for a menu page: hosts the fragment named by the fragmentName extra
 * (the Honda settings, or the content list of the station given by the stationId extra).
 */
public class MiniPlayerActivity extends AhaBaseToolBarActivity {

    /** The station whose content list is shown; null for the current station. */
    public String launchStationID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHost.setContentView(this, "", false);
        launchStationID = getIntent().getStringExtra("com.tallatix.android.app.stationId");
        if (savedInstanceState == null) {
            String fragmentName = getIntent().getStringExtra("com.tallatix.android.app.fragmentName");
            Fragment fragment = ContentListFragment.class.getSimpleName().equals(fragmentName)
                    ? ContentListFragment.init() : HondaSettingsFragment.init();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, fragmentName)
                    .commit();
        }
    }
}
