/*
 * Shows the search box for a search widget and opens a results list when the user submits a query.
 * newInstance stores the widget as a parcelable under a fixed key, and onActivityCreated or
 * updateArguments reads it back through updateModel into mSearchWidget. onCreateView wires the
 * views so that typed text is pushed to the hosting WidgetListActivity, which keeps the shared
 * search text, and the clear button is shown or hidden to match. Submitting joins the widget's
 * results page URL with the encoded query and starts a new WidgetListActivity. Every listener
 * casts the host to WidgetListActivity.
 */
package com.tallatix.android.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.WidgetListActivity;
import com.tallatix.android.controller.ActivityStarter;
import com.tallatix.android.model.stationmanager.SearchWidgetParcelable;
import com.tallatix.java.sdk.stationmanager.SearchWidget;
import com.tallatix.util.ApiEndPointUtil;

/**
 * Fragment showing the search box of a SearchWidget.
 */

public class SearchFragment extends Fragment implements IUpdateArguments, IConstants {

    private static final String TAG = "SearchFragment";
    private static final boolean DEBUG = false;

    /**
     * Assigned only in updateModel, from the fragment arguments; doSearch and the clear button
     * read it.
     */
    private SearchWidget mSearchWidget;   // the model
    private EditText mSearchEditText;
    private ImageButton mClearSearchTextImageButton;
    /**
     * The hint chosen when the views are built: the activity's search text, or the default hint
     * string when that is empty. The focus listener compares against it.
     */
    private String mSearchText;

    public SearchFragment() {
    }

    /**
     * The key used here must match the one read in onActivityCreated and updateArguments.
     */
    public static SearchFragment newInstance (SearchWidget searchWidget) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        SearchWidgetParcelable parcelable = new SearchWidgetParcelable(searchWidget);
        args.putParcelable("com.tallatix.android.app.searchWidget", parcelable);
        searchFragment.setArguments(args);
        return searchFragment;
    }

    private final TextWatcher mSearchEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //noop
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only non-empty text is copied to the activity, so clearing the box leaves the
            // activity's last search text unchanged.
            if (!TextUtils.isEmpty(s)){
                ((WidgetListActivity) getActivity()).setSearchText(s.toString());
                mClearSearchTextImageButton.setVisibility(View.VISIBLE);
            } else {
                mClearSearchTextImageButton.setVisibility(View.GONE);
            }
        }


        @Override
        public void afterTextChanged(Editable editable) {
            //noop
        }
    };

    private void initializeViews(View view) {
        mSearchEditText = (EditText) view.findViewById(R.id.searchBox);
        mClearSearchTextImageButton = (ImageButton) view.findViewById(R.id.clearSearchTextButton);

        mSearchEditText.setHintTextColor(Color.LTGRAY);
        mSearchEditText.addTextChangedListener(mSearchEditTextWatcher);

        // With no saved search text the hint is the default string; with saved text "jazz" the
        // hint reads "jazz".
        mSearchText = ((WidgetListActivity)getActivity()).getSearchText();
        final String defaultSearchHint = getResources().getString(R.string.searchHint);
        if (TextUtils.isEmpty(mSearchText)) {
            mSearchText = defaultSearchHint;
        }
        mSearchEditText.setHint(mSearchText);

        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                final String currentSearchText = ((WidgetListActivity) getActivity()).getSearchText();
                // If the hint was the default and the activity now holds different text, the box
                // is emptied. Otherwise it is filled with the activity's text. Both happen on
                // gaining and on losing focus.
                if (defaultSearchHint.equals(mSearchText) && !defaultSearchHint.equals(currentSearchText)) {
                    mSearchEditText.setText("");
                }
                else {
                    mSearchEditText.setText(currentSearchText);
                }
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports IME_NULL for both key down and key up, so checking
                // ACTION_UP runs one search per press. Returning true consumes every editor
                // action.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                return true;
            }
        });

        mClearSearchTextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires the watcher's empty branch, which hides this button. The
                // hint then becomes the widget's prefill text rather than the default hint.
                mSearchEditText.setText("");
                mSearchEditText.setHint(mSearchWidget.getPrefillText());
            }
        });

    }

    private void updateModel(SearchWidget searchWidget){
        mSearchWidget = searchWidget;
        updateViews();
    }

    @Override
    public void updateArguments(Bundle args) {
        SearchWidget widget = (SearchWidget) args.getParcelable("com.tallatix.android.app.searchWidget");
        updateModel(widget);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_widget_layout,
                container, false);
        initializeViews(rootView);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance; mSearchWidget then
        // stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            SearchWidget widget = (SearchWidget) arguments.getParcelable("com.tallatix.android.app.searchWidget");
            updateModel(widget);
        }
    }

    private void updateViews() {
    }

    private static void log(String message) {
        // Output is compiled in only when DEBUG is true.
        if (DEBUG) {
            Log.d(TAG +"==>", message);
        }
    }

    private void doSearch(){
        final String queryText = mSearchEditText.getText().toString();
        final String prefillURL = mSearchWidget.getSearchResultsPageURL();
        // A missing results URL or an empty query makes submitting do nothing.
        if (!TextUtils.isEmpty(prefillURL) && !TextUtils.isEmpty(queryText)){
            // The query is percent-encoded, so "jazz radio" becomes "jazz%20radio" and reserved
            // or non-ASCII characters are escaped as UTF-8.
            final String updatedPrefillText = Uri.encode(queryText);
            final String pageURL = ApiEndPointUtil.getSearchPageUrlText(prefillURL, updatedPrefillText);
            // The activity's search text is passed on as the station name, together with an empty
            // stream URL.
            final String stationName = ((WidgetListActivity) getActivity()).getSearchText();
            final String streamURL = "";
            ActivityStarter.startWidgetListActivity(getActivity(), pageURL, stationName, streamURL);
        }
    }
}
