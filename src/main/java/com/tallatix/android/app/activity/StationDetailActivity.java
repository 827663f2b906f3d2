package com.tallatix.android.app.activity;

import android.os.Bundle;

import com.tallatix.android.app.R;
import com.tallatix.android.fragment.StationDetailFragment;

/**
 * A station's detail page: hosts StationDetailFragment, which loads the detail named by the
 * stationDetailCategoryPath and stationId extras.
 */
public class StationDetailActivity extends AhaBaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentHost.setContentView(this, "", true);
        if (savedInstanceState == null) {
            StationDetailFragment fragment = new StationDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
