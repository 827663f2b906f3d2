/*
 * Lets the user keep a per-station list of coffee or restaurant filter terms on a server. onResume
 * shows a progress dialog and calls loadFragmentContent. The iGetCofeeHungry callback then fills
 * in the label, hint, toggle and saved-filter list on the UI thread. Typing two or more characters
 * requests suggestions, which iHungryFilterSearch and showSuggestion place in
 * serverSuggestionList. Tapping a suggestion or the add button posts a filter, and adding,
 * deleting or flipping the toggle ends in another loadFragmentContent. Each request reads the
 * station from CurrentStation and the session from SessionImpl, and searches and additions also
 * send the static mServiceCategory that setStationDetails sets.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.IAddFilterForCoffeeHungry;
import com.tallatix.java.sdk.IDeleteCoffeeHungryFilter;
import com.tallatix.java.sdk.IGetCoffeeHungry;
import com.tallatix.java.sdk.IGetFilterActions;
import com.tallatix.java.sdk.IHungryFilterSearch;
import com.tallatix.java.sdk.impl.GetCoffeeHungryFilterImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers itself as the add button's click listener in onCreateView, and onClick dispatches on
 * the clicked view's id.
 */
public class CoffeeHungryFragment extends Fragment implements View.OnClickListener, IJsonFieldNameConstants {
    /**
     * Inflated once per view creation in onCreateView; the ids looked up there must exist in this
     * layout.
     */
    private static int LAYOUT_RESOURCE = R.layout.fragment_config_coffee;
    CompoundButton mTogglefilterResultsScreen;
    LinearLayout mLayoutFilterSearch;
    LinearLayout mLayoutFilterSearchResult;
    LinearLayout mLayoutFilterSearchResultList;
    TextView mFilterView;
    ImageButton mAddFilterItemImageButton;
    TextView mSearchTermLabel;
    ListView mListviewFilterSearch;
    ListView mListviewAddFilter;
    /**
     * Backing list shared by SearchServerSuggestionArrayAdapter, showSuggestion and the suggestion
     * click handler. showSuggestion clears and refills it in place, so the adapter sees new rows
     * after notifyDataSetChanged, and a list position indexes it directly.
     */
    ArrayList<String> serverSuggestionList = new ArrayList<>();
    SearchServerSuggestionArrayAdapter mSearchServerSuggestionArrayAdapter;
    /**
     * Created in onCreateView; shown by onResume, showProgressDialog and a successful delete;
     * dismissed by onPause, both load callbacks and cancelProgressDialog.
     */
    ProgressDialog mProgressDialog;
    AddFilterArrayAdapter mAddFilterArrayAdapter;

    private static final String TAG = FuelConfigFragment.class.getSimpleName();
    /**
     * Sent as the service category when setStationDetails receives a title equal to "coffee",
     * ignoring case.
     */
    public static final String COFFEE_SERVICE_CATEGORY = "coffee";
    /**
     * Sent as the service category for every other station title.
     */
    public static final String HUNGRY_SERVICE_CATEGORY = "restaurants";
    /**
     * Static fields, so values set through setStationDetails are shared by every instance of this
     * fragment and outlive any one of them.
     */
    private static String mStationHeader;
    private static String mStatonTitle;
    public static String mServiceCategory;
    private String mStationId;
    private String mSessionId;
    private static final boolean DEBUG = false;

    /**
     * Takes no arguments, so the new screen relies on setStationDetails having been called
     * beforehand.
     */
    public static CoffeeHungryFragment init() {
        CoffeeHungryFragment fragment = new CoffeeHungryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LAYOUT_RESOURCE, container, false);
        mTogglefilterResultsScreen = (CompoundButton) view.findViewById(R.id.id_toggle_filter_results);
        mFilterView = (TextView) view.findViewById(R.id.id_tv_filter_search);
        mSearchTermLabel = (TextView) view.findViewById(R.id.id_tv_searchTermLable);
        mLayoutFilterSearchResult = (LinearLayout) view.findViewById(R.id.id_layout_filter_results);
        mLayoutFilterSearch = (LinearLayout) view.findViewById(R.id.id_filter_search);
        mAddFilterItemImageButton = (ImageButton) view.findViewById(R.id.id_image_button_filter_add);
        mListviewFilterSearch = (ListView) view.findViewById(R.id.id_listview_search_results);
        mListviewAddFilter = (ListView) view.findViewById(R.id.id_listview_add_filter_list);
        mLayoutFilterSearchResultList = (LinearLayout) view.findViewById(R.id.id_layout_filter_search_list);

        // The watcher also fires for programmatic edits, so the setText("") in clearCitySearchText
        // clears the suggestion rows as well.
        mFilterView.addTextChangedListener(mSearchEditTextWatcher);
        mFilterView.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
        mSearchTermLabel.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
        mAddFilterItemImageButton.setOnClickListener(this);
        // Made before the toggle's listener can run: the first-run setChecked below uses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.loading));
        // CompoundButton calls this listener for any state change, including setChecked calls. The
        // first-run default below and the state applied in iGetCofeeHungry therefore also reach
        // showLayout and post the state to the server.
        mTogglefilterResultsScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showLayout(isChecked);
            }
        });

        mListviewFilterSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter only to log it and test for emptiness; the value actually
                // sent comes from serverSuggestionList, still in its raw form from the server.
                String clickedSuggestion = mListviewFilterSearch.getItemAtPosition(position).toString();
                ALog.i(TAG, "Clicked Suggestion is:::" + clickedSuggestion);

                if (!clickedSuggestion.isEmpty()) {
                    // Safe to index by position because the adapter bound to this list view is
                    // backed by serverSuggestionList.
                    String serverValue = serverSuggestionList.get(position);
                    callToAddFilter(serverValue);
                }


            }
        });

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences lSharedPreferences = getActivity().getSharedPreferences("PREFERENCE", 0);

        /**
         * Setting default value of filter results toggle button to on the 1st use of this functionality.
         */
        if (Boolean.valueOf(lSharedPreferences.getBoolean("isFirstRun", true))) {
            // On first use with the toggle off, setChecked(true) runs the listener. That calls
            // showLayout(true), which posts the enabled state and reveals both layouts.
            if (!mTogglefilterResultsScreen.isChecked()) {
                mTogglefilterResultsScreen.setChecked(true);
                mLayoutFilterSearchResult.setVisibility(View.VISIBLE);
                mLayoutFilterSearch.setVisibility(View.VISIBLE);
            }
        }
        // Written false on every view creation, so the first-run default applies at most once per
        // stored preferences. commit writes synchronously before the view is returned.
        lSharedPreferences.edit().putBoolean("isFirstRun", false).commit();

        return view;
    }

    private final TextWatcher mSearchEditTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence serverRequestString, int start, int before, int count) {
            ALog.i(TAG, "onTextChanged:::" + serverRequestString);
            try {
                // Clears the suggestion rows once the field is emptied; the length check below
                // does the same for any text under two characters.
                if (TextUtils.isEmpty(serverRequestString)) {
                    showSuggestion(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String text = serverRequestString.toString();
            int textlength = text.length();

            // One or more characters show the add-circle icon; an empty field shows the add-more
            // icon.
            if (textlength >= 1) {
                mAddFilterItemImageButton.setImageResource(R.drawable.ic_add_circle_outline_white_24dp);
            } else {
                mAddFilterItemImageButton.setImageResource(R.drawable.ic_add_more_24dp);
            }
            // Two characters is the search threshold, and the text is lowercased first, so typing
            // "La" requests "la". With one character the list is cleared instead, and offline no
            // request is made.
            if (textlength >= 2) {
                if (NetworkUtils.isNetworkAvailable()) {
                    getServerSuggestion(serverRequestString.toString().toLowerCase());
                }
            } else {
                try {
                    showSuggestion(null);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };
    /**
     * Posts the new toggle state to the server before changing visibility. The search and result
     * layouts are shown or hidden together.
     */
    private void showLayout(boolean isChecked) {
        getCoffeeHungryFilterActions(isChecked);
        if (isChecked) {
            mLayoutFilterSearchResult.setVisibility(View.VISIBLE);
            mLayoutFilterSearch.setVisibility(View.VISIBLE);
        } else {
            mLayoutFilterSearchResult.setVisibility(View.GONE);
            mLayoutFilterSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " >> resume");
        // The dialog is the one onCreateView made for this view.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        loadFragmentContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume shows the dialog again and reloads, so none is left showing on a paused or
        // destroyed screen.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sends isChecked as the string "true" or "false" along with the session and station.
     * iGetFilterActions reloads the content on success or dismisses the dialog shown here on
     * error.
     */
    private void getCoffeeHungryFilterActions(boolean isChecked) {

        showProgressDialog();
        CurrentStation currentStation = CurrentStation.Instance;
        // Normalises the manager id to the second hyphen-separated segment, so "X-123" becomes
        // "123". An id without a hyphen becomes null, and a null id stays null.
        String station = currentStation.getStation().getStationManagerId();
        if (station != null) {
            if(station.contains("-"))
                station = trimStationId(station);
            else
                station = null;
        }

        SessionImpl mSessionImpl = SessionImpl.getInstance();
        String sessionId = mSessionImpl.getSessionId();


        // Clearing the field also fires the text watcher, which empties the suggestion list.
        clearCitySearchText();

        ProtocolTransactionManager mProtocolTransactionManager = ProtocolTransactionManager.getInstance();
        mProtocolTransactionManager.getCoffeeHungryFilterActions(sessionId, station, String.valueOf(isChecked),"",
                iGetFilterActions);

    }
    /**
     * Reapplies the toggle's current state through showLayout, which posts that state to the
     * server again and sets layout visibility.
     */
    private void checkFilterToggle() {
        if (mTogglefilterResultsScreen.isChecked()) {
            showLayout(true);
        } else {
            showLayout(false);
        }

    }
    /**
     * Fetches the saved filter configuration for the station; note that station comes before
     * sessionId here. It does not show the dialog itself, and iGetCofeeHungry dismisses any dialog
     * left showing.
     */
    private void loadFragmentContent() {
        CurrentStation currentStation = CurrentStation.Instance;
        String station = currentStation.getStation().getStationManagerId();
        if (station != null) {
            if(station.contains("-"))
                station = trimStationId(station);
            else
                station = null;
        }
        SessionImpl mSessionImpl = SessionImpl.getInstance();
        String sessionId = mSessionImpl.getSessionId();
        clearCitySearchText();

        ProtocolTransactionManager mProtocolTransactionManager = ProtocolTransactionManager.getInstance();
        // The response is handled by iGetCofeeHungry, which rebuilds the saved-filter list and
        // syncs the toggle.
        mProtocolTransactionManager.getConfigCofeeHungry(station, sessionId, iGetCofeeHungry);
    }

    /**
     * Returns the segment after the first hyphen and before any second one, so "A-42-7" gives
     * "42". Callers check for a hyphen first. split drops trailing empty strings, so an id such as
     * "A-", ending in its only hyphen, yields one element and indexing it throws.
     */
    private String trimStationId(String station) {
        String newString[] = station.split("-");
        return newString[1];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_image_button_filter_add:
                // Takes whatever is in the search field and passes it to callToAddFilter, which
                // encodes its spaces.
                String textSearchField = mFilterView.getText().toString();
                callToAddFilter(textSearchField);
                break;

        }
    }
    /**
     * API to call when add Fiter button is clicked. & invkes the callback
     * iAddFilterForCoffeeHungry
     *
     * @param textSearchField
     */
    private void callToAddFilter(String textSearchField) {
        // Hides the suggestion list before sending, so tapping a suggestion also closes the list.
        mLayoutFilterSearchResultList.setVisibility(View.GONE);
        CurrentStation currentStation = CurrentStation.Instance;
        String station = currentStation.getStation().getStationManagerId();
        if (station != null) {
            if(station.contains("-"))
                station = trimStationId(station);
            else
                station = null;
        }
        SessionImpl mSessionImpl = SessionImpl.getInstance();
        String sessionId = mSessionImpl.getSessionId();

        // The add request is sent only when a station segment could be derived; otherwise it is
        // logged and nothing is sent.
        if (station != null) {
            ProtocolTransactionManager mProtocolTransactionManager = ProtocolTransactionManager.getInstance();
            // Spaces in the term are encoded as %20, and the response goes to
            // iAddFilterForCoffeeHungry, which reloads the list.
            mProtocolTransactionManager.addCofeeHungryFilterConfig(sessionId, station,
                    encodeSpaceCharecter(textSearchField), mServiceCategory, "0", iAddFilterForCoffeeHungry);
        } else {
            Log.e(TAG, "Session is invalid");
        }
    }

    /**
     * Runs on the UI thread because the text watcher and network callbacks both call it. The list
     * is always cleared, and it is refilled only when the field still holds two or more characters
     * and result is non-null, so a null argument just empties it. For field "la" and result
     * ["latte","lasagna"] the list ends with two rows; an element whose getString fails is
     * skipped.
     */
    private void showSuggestion(final JSONArray result) throws Exception {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                serverSuggestionList.clear();
                if (mFilterView != null) {

                    if (mFilterView.getText().length() >= 2) {
                        if (result != null) {
                            for (int i = 0; i < result.length(); i++) {
                                try {
                                    serverSuggestionList.add(result.getString(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            ALog.i(TAG, "showSuggestion called:: and size = " + result.length());
                        }
                    }

                }
                // The adapter exists only after the first suggestion response has reached
                // displayFilterResult.
                if (mSearchServerSuggestionArrayAdapter != null)
                    mSearchServerSuggestionArrayAdapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * To get server suggestion to display in listview for given searach filter item, invokes the callback
     * iHungryFilterSearch
     *
     * @param searchString
     */
    private synchronized void getServerSuggestion(String searchString) {

        CurrentStation currentStation = CurrentStation.Instance;
        String station = currentStation.getStation().getStationManagerId();
        if (station != null) {
            if(station.contains("-"))
                station = trimStationId(station);
            else
                station = null;
        }
        SessionImpl mSessionImpl = SessionImpl.getInstance();
        String sessionId = mSessionImpl.getSessionId();

        // As with adding, no request is sent when the station segment could not be derived.
        if (station != null) {
            ProtocolTransactionManager mProtocolTransactionManager = ProtocolTransactionManager.getInstance();
            mProtocolTransactionManager.requestSearchSuggestionActionForCoffeeHungry(station, sessionId,
                    encodeSpaceCharecter(searchString), mServiceCategory, iHungryFilterSearch);
        } else {
            Log.e(TAG, "Session is invalid");
        }
    }

    /**
     * Opens the rating screen for the filter item at the given index.
     * @param icoffeeHungryFilterActionsData
     * @param index
     */
    private void showRatingFragment(GetCoffeeHungryFilterImpl icoffeeHungryFilterActionsData, int index) {
        // Only the row index is passed to the rating screen. Replacing fragment_container and
        // adding to the back stack lets Back return here, where onResume reloads the list.
        Fragment newFragment = CoffeeHungryRatingFragment.init(index);
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * title must be non-null, since equalsIgnoreCase is called on it. "Coffee" or "COFFEE" selects
     * the coffee category; any other title selects restaurants.
     */
    public static void setStationDetails(String title, String header) {
        mStatonTitle = title;
        mStationHeader = header;
        if (mStatonTitle.equalsIgnoreCase("coffee")) {

            mServiceCategory = COFFEE_SERVICE_CATEGORY;

        } else {

            mServiceCategory = HUNGRY_SERVICE_CATEGORY;

        }
    }
    ////// callbacks...handlers
    IHungryFilterSearch iHungryFilterSearch = new IHungryFilterSearch() {

        @Override
        public void onSuccessResponse(final JSONArray searchResults) {
            ALog.i(TAG, "Response received from server is:::" + searchResults.toString());
            try {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (searchResults != null) {
                            try {

                                if (searchResults == null) {
                                    displayFilterResult(null);
                                } else {
                                    displayFilterResult(searchResults);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "exception > " + ex);
                            }
                        }
                    }
                });

            } catch (Exception ex) {
                Log.e(TAG, "Exception in IHungryFilterSearch response: " + ex);
            }
        }

        @Override
        public void onErrorResponse(String status, String error) {
            ALog.i(TAG, "Error Response received from server is " + status + "::: Error is " + error);

        }
    };

    /**
     * Displays the result
     *
     * @param searchResults
     * @throws Exception
     */
    private void displayFilterResult(JSONArray searchResults) throws Exception {
        // Each non-null response binds a new adapter over the same serverSuggestionList and then
        // refills it through showSuggestion. A null argument hides the suggestion area.
        if (searchResults != null) {

                mLayoutFilterSearchResultList.setVisibility(View.VISIBLE);
                mSearchServerSuggestionArrayAdapter = new SearchServerSuggestionArrayAdapter(getActivity(), serverSuggestionList);
                mListviewFilterSearch.setAdapter(mSearchServerSuggestionArrayAdapter);
                showSuggestion(searchResults);

        } else {
            mLayoutFilterSearchResultList.setVisibility(View.GONE);

        }

    }

    /**
     * Call back for adding filter item.
     */
    IAddFilterForCoffeeHungry iAddFilterForCoffeeHungry = new IAddFilterForCoffeeHungry() {

        @Override
        public void onResponse(String status) {
            ALog.i(TAG, "Response received from server is::: status" + status);
            if (getActivity() == null) return;
            loadFragmentContent();

        }

        @Override
        public void onError(String error) {
            Log.i(TAG, "Error Response received from server is " + error + "::: Error is " + error);

        }
    };

    /**
     * callback method for getting already configured filter results. Upon successfully getting a
     * respond, it will call a method to create listview with data
     */
    IGetCoffeeHungry iGetCofeeHungry = new IGetCoffeeHungry() {

        @Override
        public void onSuccessResponse(String status, final GetCoffeeHungryFilterImpl icoffeeHungryFilterActionsData) {

                Activity activity = getActivity();
                // The response can arrive after the fragment has left its activity, in which case
                // nothing is updated.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.i(TAG, "on success  of getCoffeeHungry");
                        mListviewAddFilter.setVisibility(View.VISIBLE);
                        if (icoffeeHungryFilterActionsData != null) {
                            String searchTermPlaceHoldertext = icoffeeHungryFilterActionsData.getSearchTermPlaceHolder();
                            String searchTermLable = icoffeeHungryFilterActionsData.getSearchTermLabel();
                            boolean toggleSwitchState = icoffeeHungryFilterActionsData.isFilterResults();
                            if (searchTermLable != null) {
                                mSearchTermLabel.setText(searchTermLable);
                            }
                            if (searchTermPlaceHoldertext != null) {
                                mFilterView.setHint(searchTermPlaceHoldertext);
                            }

                            // If the server state differs from the toggle, setChecked runs the
                            // toggle listener, which posts that state back and triggers another
                            // load. If they match, the listener does not run.
                            if (toggleSwitchState) {
                                mTogglefilterResultsScreen.setChecked(true);
                                mLayoutFilterSearchResult.setVisibility(View.VISIBLE);
                                mLayoutFilterSearch.setVisibility(View.VISIBLE);
                            } else {
                                mTogglefilterResultsScreen.setChecked(false);
                                mLayoutFilterSearchResult.setVisibility(View.GONE);
                                mLayoutFilterSearch.setVisibility(View.GONE);
                            }
                        }

                        // A new adapter is built only when the user preference list exists.
                        // Otherwise the previous adapter, if any, is kept and just refreshed.
                        if (icoffeeHungryFilterActionsData != null && icoffeeHungryFilterActionsData.getUserPreference() != null) {
                            mAddFilterArrayAdapter = new AddFilterArrayAdapter(activity, icoffeeHungryFilterActionsData);
                            mListviewAddFilter.setAdapter(mAddFilterArrayAdapter);
                        }
                        if (mAddFilterArrayAdapter != null)
                            mAddFilterArrayAdapter.notifyDataSetChanged();
                    }
                });

        }

        @Override
        public void onErrorResponse(String error) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Log.i(TAG, "on error of getCoffeeHungry ");
                }
            });
        }
    };
    /**
     * callback for deleting a filter item
     */
    IDeleteCoffeeHungryFilter iDeleteCoffeeHungryFilter = new IDeleteCoffeeHungryFilter() {

        @Override
        public void onResponse(String status) {
            Log.i(TAG, "on success  of getCoffeeHungry");
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    loadFragmentContent();
                }
            });
        }

        @Override
        public void onError(String error) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Log.i(TAG, "on success  of getCoffeeHungry");
                }
            });
        }
    };
    /**
     * callbacks for updating the filter results toggle state
     */
    IGetFilterActions iGetFilterActions = new IGetFilterActions() {

        @Override
        public void onResponse(String status) {
            Log.i(TAG, " filterAction response success status = " + status);
            if (getActivity() == null) return;
            loadFragmentContent();
        }

        @Override
        public void onError(String error) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                }
            });
            Log.i(TAG, " filterAction response error status = " + error);
        }
    };
    //////call back ends

    /**
     * this class reflects the layout for a single item of the search suggestion list.
     */
    static class ViewHolderServerSuggestion {
        TextView suggestion;

    }

    /**
     * The same holder pattern for saved-filter rows, which carry a name, a delete control and a
     * rating.
     */
    static class ViewHolderServerSuggestion2 {
        TextView suggestion, deleteBut, ratings;

    }
    /**
     * Adapter class to create list items with existing Data.
     *
     * this method creats the list items with suggestion text, rating and delete button.
     * this also invokes the clickListeners on rating item clicked and delete item clicked
     */
    private class AddFilterArrayAdapter extends ArrayAdapter<GetCoffeeHungryFilterImpl> {

        private final Context context;
        private final GetCoffeeHungryFilterImpl coffeeHungryFilter;

        public AddFilterArrayAdapter(Context context, GetCoffeeHungryFilterImpl coffeeHungryFilter) {
            super(context, -1);
            this.context = context;
            this.coffeeHungryFilter = coffeeHungryFilter;
        }

        @Override
        public int getCount() {
            // Row count equals the size of the user preference list; iGetCofeeHungry builds this
            // adapter only when that list is non-null.
            return coffeeHungryFilter.getUserPreference().size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolderServerSuggestion2 holder;
            // Inflates and caches a holder only when no recycled row is supplied.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.coffee_hungry_filter_item, parent, false);
                holder = new ViewHolderServerSuggestion2();
                holder.suggestion = (TextView) convertView.findViewById(R.id.id_tv_filter_item);
                holder.deleteBut = (TextView) convertView.findViewById(R.id.id_bt_filter_item_del);
                holder.ratings = (TextView) convertView.findViewById(R.id.id_tv_rating);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderServerSuggestion2) convertView.getTag();
            }


            String suggestion = null;
            String rating = null;
            // Any exception during the lookup is logged and leaves name and rating null, so the
            // row keeps its previous text.
            try {
                if (coffeeHungryFilter.getUserPreference().size() > 0) {

                    if (coffeeHungryFilter != null) {
                        suggestion = coffeeHungryFilter
                                .getUserPreference().get(position).getName();
                        rating = coffeeHungryFilter
                                .getUserPreference().get(position).getRating();

                    }
                }
            } catch (Exception e) {
                Log.e(TAG,"Exception >>> "+e);
            }

            if (suggestion != null) {
                holder.suggestion.setText(suggestion);
                holder.suggestion.setTextColor(getResources().getColor(R.color.white));
                holder.suggestion.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));

            }

            // The rating is visible only when non-null and non-empty; otherwise it is hidden.
            if (rating != null && !rating.equals("")) {
                holder.ratings.setVisibility(View.VISIBLE);
                holder.suggestion.setTextColor(getResources().getColor(R.color.white));
                holder.suggestion.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
                holder.ratings.setText(rating);
            } else {
                holder.ratings.setVisibility(View.GONE);
            }

            // Listeners are reattached on every getView because a recycled row can now represent a
            // different position.
            holder.ratings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRatingFragment(coffeeHungryFilter, position);
                }
            });

            // Copies for the delete listener, which sends this row's name and rating as they were
            // when the row was bound.
            final String finalSuggestion = suggestion;
            final String finalRating = rating;
            holder.deleteBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performDeleteOperation(finalSuggestion, finalRating);
                }
            });

            return convertView;
        }


    }

    /**
     * delete selected filter item.
     * this method invokes the SDK's API to delete filter items
     * @param suggestion
     * @param rating
     */
    private void performDeleteOperation(String suggestion, String rating) {
        // Normalises the station as the other requests do, encodes spaces in the name and in a
        // non-null rating, and sends the delete. iDeleteCoffeeHungryFilter then reloads the list.
        CurrentStation currentStation = CurrentStation.Instance;
        String station = currentStation.getStation().getStationManagerId();

        if (station != null) {
            if(station.contains("-"))
                station = trimStationId(station);
            else
                station = null;
        }


        SessionImpl mSessionImpl = SessionImpl.getInstance();
        String sessionId = mSessionImpl.getSessionId();
        clearCitySearchText();
        // A null rating is passed through unchanged rather than encoded.
        rating = rating != null ? encodeSpaceCharecter(rating) : null;


        ProtocolTransactionManager mProtocolTransactionManager = ProtocolTransactionManager.getInstance();
        mProtocolTransactionManager.deleteCofeeHungryFilter(sessionId, station, encodeSpaceCharecter(suggestion),
                rating, iDeleteCoffeeHungryFilter);
    }

    /**
     * Posted to the UI thread because callers include network callbacks. getActivity must be
     * non-null here. The cleared field fires the text watcher, which empties the suggestion list.
     */
    public void clearCitySearchText() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mFilterView.setText("");
            }
        });
    }

    /**
     * This adapater class is used to create list item with list of suggestions.
     *
     * This adapter is respoonsible to display the list of suggested filter from server
     */
    private class SearchServerSuggestionArrayAdapter extends ArrayAdapter<String> {
        /**
         * Backed by the list it is given, which is serverSuggestionList, so ArrayAdapter's count
         * follows that list's size.
         */
        private final Context context;

        private final ArrayList<String> values;

        public SearchServerSuggestionArrayAdapter(Context context, ArrayList<String> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolderServerSuggestion holder;
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.coffee_hungry_search_results, parent, false);
                holder = new ViewHolderServerSuggestion();
                holder.suggestion = (TextView) convertView.findViewById(R.id.id_tv_filter_result);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderServerSuggestion) convertView.getTag();
            }


            String suggestion = null;
            try {
                if (values.size() > 0) {
                    suggestion = values.get(position);
                }
            } catch (Exception e) {
                Log.e(TAG,"Exception >>> "+e);
            }

            if (suggestion != null) {
                // Decoded only for display; the click handler sends the raw value from
                // serverSuggestionList.
                String decodedSuggestion = decodeSpaceCharecter(suggestion);
                holder.suggestion.setText(decodedSuggestion);
                holder.suggestion.setTextColor(getResources().getColor(R.color.white));
                holder.suggestion.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
            }

            return convertView;
        }
    }

    /**
     * Both "%20" and "%2F" become a space, so "Cafe%2FBar" displays as "Cafe Bar".
     */
    String decodeSpaceCharecter(String encodedString) {
        return encodedString.replace("%20", " ").replace("%2F", " ");

    }

    /**
     * Only spaces are encoded, so "green tea" becomes "green%20tea" and all other characters are
     * sent unchanged.
     */
    String encodeSpaceCharecter(String decodedString) {
        return decodedString.replace(" ", "%20");
    }

    /**
     * Shows the dialog only if it is not already visible, so repeated calls never stack dialogs.
     */
    public void showProgressDialog() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
    /**
     * Dismisses only a visible dialog, so it can be called whether or not a request showed one.
     */
    public void cancelProgressDialog() {

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Writes through ALog only when DEBUG is true, and DEBUG is set to false.
     */
    private static void log(String msg) {
        if (DEBUG)
            ALog.i(TAG, msg);
    }
}
