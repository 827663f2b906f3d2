package com.tallatix.android.app.activity;

import android.widget.TextView;

import com.tallatix.android.app.R;
import com.tallatix.android.fragment.SearchFragment;
import com.tallatix.java.sdk.stationmanager.impl.SearchWidgetImpl;

/**
 * The search form of a linked service: a widgets page holding only the search box, whose results
 * page is the searchurl extra. A search opens the results in a WidgetListActivity.
 */
public class SearchActivity extends WidgetListActivity {

    @Override
    protected void showPage() {
        String header = getIntent().getStringExtra("com.tallatix.android.app.linkedServiceHeader");
        if (header != null && header.length() > 0) {
            ((TextView) findViewById(R.id.toolbar_title)).setText(header);
        }
        SearchWidgetImpl searchWidget = new SearchWidgetImpl();
        searchWidget.setSearchResultsPageURL(getIntent().getStringExtra("com.tallatix.android.app.searchurl"));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, SearchFragment.newInstance(searchWidget))
                .commit();
    }
}
