/*
 * Lets the user view, search for, add, reorder and delete the weather cities set up for the
 * current station. onResume shows a progress dialog and calls loadFragmentContent. That asks
 * ProtocolTransactionManager for the station's weather config, and the reply goes through
 * iGetWeatherConfig to UpdateUI, which switches between the city list and the search box and
 * rebuilds the DragNDropAdapter. Typing two or more characters fetches server suggestions, and
 * tapping one adds that city. Adapter callbacks report reordering and the cities checked for
 * deletion. Each add, reorder or delete sends a request whose reply reloads the config. Every
 * request derives the station id from the text after the first dash of the station manager id, and
 * the dialog helpers rely on mProgressDialog, which onResume creates.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.android.adapter.DragNDropAdapter;
import com.tallatix.android.adapter.DragNDropListView;
import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.DragListener;
import com.tallatix.android.app.activity.DropListener;
import com.tallatix.android.app.activity.RemoveListener;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.IAddWeatherConfig;
import com.tallatix.java.sdk.IDeleteCityForWeatherConfig;
import com.tallatix.java.sdk.IGetWeatherConfig;
import com.tallatix.java.sdk.IReOrderCity;
import com.tallatix.java.sdk.IWeatherCitySearch;
import com.tallatix.java.sdk.impl.GasConfigImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.WeatherConfigImpl;
import com.tallatix.java.sdk.impl.WeatherSearchResultsImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for the clear-keyword icon, the add-city link and the delete button through
 * onClick, and takes JSON field constants from IJsonFieldNameConstants.
 */
public class WeatherConfigFragment extends Fragment implements
        View.OnClickListener, IJsonFieldNameConstants {


    /**
     * Gates the log helper; while false, log() writes nothing.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "WeatherConfigFragment";

    private static String mStatonTitle;
    private static String mStationHeader;
    /**
     * Layout inflated by onCreateView; it must contain every view id looked up there.
     */
    private static int LAYOUT_RESOURCE = R.layout.fragment_config_weather;
    private String mStationId;
    private String mSessionId;
    ListView mWeatherListView;
    Button mDeleteCity;
    TextView mAddCityTV;
    ProgressDialog mProgressDialog;
    ListView mSearchCityListView;
    TextView mSearchCityEditTV;
    TextView mWeatherTitleTextView;
    LinearLayout mDeleteCityLayout, mLayoutAddCityTV;
    DragNDropAdapter mDragNDropAdapter;
    GasConfigImpl mGasConfig;
    LinearLayout mLayoutSearchCityEditTV, mLayoutSearchCityListView;
    LinearLayout mLayoutSortMgsTV;
    ImageView mImgButClearKeyWord;

    /**
     * Cities to delete, in the form the adapter reports them through citiesListForDeletion; while
     * null, the delete button sends no request.
     */
    String mDeletedCities = null;

    /**
     * Replaced on each search success or error; showSuggestion calls notifyDataSetChanged on it
     * after refilling serverSuggestionList.
     */
    SearchServerSuggestionArrayAdapter mSearchServerSuggestionArrayAdapter;
    /**
     * Only onTextChanged acts; it toggles the clear icon and starts or clears the server search as
     * the keyword length changes.
     */
    private final TextWatcher mSearchEditTextWatcher = new TextWatcher() {

        @Override

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            ALog.i(TAG, "onTextChanged:::" + s);
            try {
                // showSuggestion is declared to throw Exception, hence the try; with empty text it
                // leaves the suggestion list empty.
                if (TextUtils.isEmpty(s)) {
                    showSuggestion(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String searchText = s.toString();
            // The clear icon shows as soon as there is one character, e.g. "p" shows it and ""
            // hides it.
            if (searchText.length() >= 1) {
                mImgButClearKeyWord.setVisibility(View.VISIBLE);
            } else{
                mImgButClearKeyWord.setVisibility(View.GONE);
            }
            // Only two or more characters start a request, and the keyword is sent lowercased,
            // e.g. "Pa" sends "pa". One character clears the list. When offline no request is made
            // and the current suggestions stay.
            if (searchText.length() >= 2) {
                if (NetworkUtils.isNetworkAvailable()) {
                    getServerSuggestion(s.toString().toLowerCase());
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
        public void beforeTextChanged(CharSequence s, int start, int count,

                                      int after) {
        }

        @Override

        public void afterTextChanged(Editable s) {
        }
    };

    public static WeatherConfigFragment init() {
        return new WeatherConfigFragment();
    }

    boolean serverFuelSelectionShow;
    /**
     * Backing list shared by the suggestion adapter: showSuggestion fills it with city names, or
     * the error callback puts the error text in it as the only row.
     */
    ArrayList<String> serverSuggestionList = new ArrayList<>();
    /**
     * Latest successful search results; item clicks index into its city list by row position. It
     * is set to null after a search error, so tapping the error row adds nothing.
     */
    WeatherSearchResultsImpl mWeatherSearchResultsImpl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT_RESOURCE, container, false);

        // The cast requires the layout's list to be a DragNDropListView; the listener registration
        // below depends on that type.
        mWeatherListView = (DragNDropListView) rootView.findViewById(R.id.id_lv_weather_list);
        mWeatherTitleTextView = (TextView) rootView.findViewById(R.id.id_tv_weather_title);
        mDeleteCityLayout = (LinearLayout) rootView.findViewById(R.id.id_layout_weather_delete);
        mDeleteCity = (Button) rootView.findViewById(R.id.id_weather_delete);
        mAddCityTV = (TextView) rootView.findViewById(R.id.id_add_city_tv);
        mLayoutAddCityTV = (LinearLayout) rootView.findViewById(R.id.id_layout_add_city);

        mDeleteCity.setOnClickListener(this);
        mAddCityTV.setOnClickListener(this);
        // Field declared further down, next to iReOrderCity; UpdateUI and onClick toggle its
        // visibility.
        mLayoutWeatherList = (LinearLayout)rootView.findViewById(R.id.layout_city_list);

        mSearchCityEditTV = (TextView) rootView.findViewById(R.id.id_search_city_edit_textview);
        mSearchCityEditTV.addTextChangedListener(mSearchEditTextWatcher);
        mSearchCityEditTV.setTypeface(FontUtil.getOpenSansRegular(getResources()
                .getAssets()));

        mLayoutSearchCityEditTV = (LinearLayout) rootView.findViewById(R.id.id_layout_search_city);
        mLayoutSearchCityListView = (LinearLayout)rootView.findViewById(R.id.layout_search_city_list);
        mSearchCityListView = (ListView)rootView.findViewById(R.id.id_lv_search_city_list);

        mLayoutSortMgsTV = (LinearLayout)rootView.findViewById(R.id.id_layout_sort_mgs);


        mImgButClearKeyWord = (ImageView)rootView.findViewById(R.id.id_img_but_close);
        mImgButClearKeyWord.setOnClickListener(this);


        mSearchCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String selectedStringToSearch = mSearchCityListView.getItemAtPosition(position).toString();
                ALog.i(TAG, "Clicked Suggestion is:::" + selectedStringToSearch);
                // Rows with empty text are ignored; otherwise the row position picks the city, so
                // rows must line up with getWeatherCityList.
                if(!selectedStringToSearch.isEmpty()){
                   if(mWeatherSearchResultsImpl!=null){
                       String serverSuggestedString = mWeatherSearchResultsImpl.getWeatherCityList().get(position).getName();
                       Log.i(TAG,"cityID=" + mWeatherSearchResultsImpl.getWeatherCityList().get(position).getCityCode() + " cityName ="
                               + mWeatherSearchResultsImpl.getWeatherCityList().get(position).getName());

                       // call add action
                       addWeatherConfig(mWeatherSearchResultsImpl.getWeatherCityList().get(position).getCityCode());
                   }
                }
            }
        });

        // Wires drop, remove and drag events from the list view into the handlers declared below.
        if(mWeatherListView instanceof DragNDropListView){
            ((DragNDropListView)mWeatherListView).setDropListener(mDropListener);
            ((DragNDropListView)mWeatherListView).setRemoveListener(mRemoveListener);
            ((DragNDropListView)mWeatherListView).setDragListener(mDragListener);
        }

        return rootView;
    }

    /** Posts to the UI thread; a server reply that comes after the screen has gone is dropped. */
    private void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Only a non-null success response triggers a reload, and the reload's reply cancels the
     * dialog in UpdateUI. An error cancels the dialog straight away.
     */
    IAddWeatherConfig iAddweatherConfig = new IAddWeatherConfig() {
        @Override
        public void onSuccess(String response) {
            // refresh list view
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(response!=null){
                        loadFragmentContent();
                    }
                }
            });
        }

        @Override
        public void onError(String error) {
            if(error!=null){
                Log.i(TAG, "erro in response > " + error);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                }
            });

        }
    };

    /**
     * Shows the dialog before sending the request. A station manager id without a dash is sent as
     * null, e.g. "st-42" sends "42". The locals shadow the mStationId and mSessionId fields, which
     * stay untouched.
     */
    private void addWeatherConfig(String cityCode) {
        showProgressDialog();

        String mSessionId = null;
        String mStationId = CurrentStation.Instance.getStation().getStationManagerId();
        if (mStationId != null && mStationId.contains("-")) {
            mStationId = trimStationId(mStationId);
        } else {
            mStationId = null;
        }
        mSessionId = SessionImpl.getInstance().getSessionId();
        ProtocolTransactionManager.getInstance().getAddWeatherConfig(mSessionId, mStationId, iAddweatherConfig,cityCode);
    }

    /**
     * Cancels the loading dialog, lays out the screen by city count and rebuilds the list adapter
     * from the new config. It requires mProgressDialog to have been created in onResume.
     */
    public void UpdateUI(WeatherConfigImpl weatherConfigImpl){

        if(mProgressDialog.isShowing()){
            mProgressDialog.cancel();
        }

        // With at least one city, the list and delete area show and the search box hides; with
        // none, the empty search box is shown instead.
        if(weatherConfigImpl.getUserWeatherStations().size() >= 1){
            mLayoutWeatherList.setVisibility(View.VISIBLE);
            mDeleteCityLayout.setVisibility(View.VISIBLE);

            mLayoutSearchCityEditTV.setVisibility(View.GONE);
            mLayoutSearchCityListView.setVisibility(View.GONE);
            // The add link shows for one to four cities and hides from five on, e.g. four cities
            // show it and five hide it.
            if(weatherConfigImpl.getUserWeatherStations().size() < 5 && weatherConfigImpl.getUserWeatherStations().size() > 0){
                mLayoutAddCityTV.setVisibility(View.VISIBLE);
            } else {
                mLayoutAddCityTV.setVisibility(View.GONE);
            }

        } else {
            mLayoutWeatherList.setVisibility(View.GONE);
            mLayoutAddCityTV.setVisibility(View.GONE);
            // Clearing the text fires the watcher, which empties the suggestion list.
            clearCitySearchText();
            mLayoutSearchCityEditTV.setVisibility(View.VISIBLE);
            mLayoutSearchCityListView.setVisibility(View.VISIBLE);
        }
        // The sort hint only shows when there are two or more cities to reorder.
        if(weatherConfigImpl.getUserWeatherStations().size()>1){
            mLayoutSortMgsTV.setVisibility(View.VISIBLE);
        } else {
            mLayoutSortMgsTV.setVisibility(View.GONE);
        }
        // A new adapter is built on each reload, with the reorder callback and the delete-count
        // callback the adapter uses to report back.
        mDragNDropAdapter = new DragNDropAdapter(mIReoderCitiesList,getActivity().getApplication(),new int[]{R.layout.dragitem},new int[]{R.id.id_rd_weather, R.id.id_tv_weather}, weatherConfigImpl, mIWeatherConfigUpdate);
        mWeatherListView.setAdapter(mDragNDropAdapter);

        // Resets the delete button to its plain label and disabled state until
        // updateDeleteButtonText reports a checked count.
        if(mDeleteCity.isEnabled()){
            mDeleteCity.setText(getString(R.string.text_delete));
            mDeleteCity.setEnabled(false);
        }

    }

    /**
     * Hands a config reply to UpdateUI on the UI thread; an error only cancels the dialog.
     */
    IGetWeatherConfig iGetWeatherConfig = new IGetWeatherConfig() {
        @Override
        public void onResponse(JSONObject response, final WeatherConfigImpl weatherConfigImpl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(weatherConfigImpl.getUserWeatherStations().size() > 0){
                        Log.i(TAG,"on success of getWeatherConfig ");
                    }
                    UpdateUI(weatherConfigImpl);
                }
            });
        }

        @Override
        public void onErrorResponse(String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                }
            });

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, " >> resume");

        serverFuelSelectionShow = false;
        // A new dialog is made on each resume and shown until UpdateUI, a reply or onPause cancels
        // it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }

        loadFragmentContent();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only hides the dialog; replies that arrive later still reach UpdateUI while the activity
        // is attached.
        cancelProgressDialog();
    }

    /**
     * Sends the config request without showing a dialog, so callers that want one show it first. A
     * station id without a dash is sent as null.
     */
    private void loadFragmentContent() {
        String stationId = CurrentStation.Instance.getStation().getStationManagerId();
        if (stationId != null && stationId.contains("-")) {
            stationId = trimStationId(stationId);
        } else {
            stationId = null;
        }

        String sessionId = SessionImpl.getInstance().getSessionId();
        ProtocolTransactionManager.getInstance().getWeatherConfigForNearByConfig(sessionId, stationId, iGetWeatherConfig);
    }

    /**
     * Returns the segment between the first and second dash, e.g. "st-42-x" gives "42". The caller
     * checks for a dash, but some text must follow it, since split drops trailing empty strings
     * and index 1 would then be missing.
     */
    private String trimStationId(String mNoTrimmedText) {
        String trimmedText = mNoTrimmedText.split("-")[1];
        return trimmedText;
    }

    /**
     * Sends the cities' codes as one comma-separated string in their current list order, then
     * waits for iReOrderCity to reload.
     */
    private void reorderCityList(WeatherConfigImpl mWeatherConfigImplLocal){


        showProgressDialog();
        String mStationIdForReorderCity = CurrentStation.Instance.getStation().getStationManagerId();
        if (mStationIdForReorderCity != null && mStationIdForReorderCity.contains("-")) {
            mStationIdForReorderCity = trimStationId(mStationIdForReorderCity);
        } else {
            mStationIdForReorderCity = null;
        }
        String mSessionIdForReorderCity = SessionImpl.getInstance().getSessionId();
        // " " marks "nothing added yet": the first code replaces it and later codes are appended
        // with commas, e.g. A, B, C gives "A,B,C". An empty list sends " ".
        String mCityIdList = " ";
        for(int i=0;i<mWeatherConfigImplLocal.getUserWeatherStations().size();i++){
            if(" ".equals(mCityIdList)){
                mCityIdList = mWeatherConfigImplLocal.getUserWeatherStations().get(i).getCityCode();
            } else {
                mCityIdList = mCityIdList +","+mWeatherConfigImplLocal.getUserWeatherStations().get(i).getCityCode();
            }

        }
        ProtocolTransactionManager.getInstance().reOrderCitiesWeatherConfig(mSessionIdForReorderCity,mStationIdForReorderCity,mCityIdList,iReOrderCity);

    }

    /**
     * Passed to each DragNDropAdapter, which calls reOrderList with the config whose order should
     * be saved.
     */
    IReorderCitiesList mIReoderCitiesList = new IReorderCitiesList() {
        @Override
        public void reOrderList(WeatherConfigImpl mWeatherConfigImplLocal) {
            reorderCityList(mWeatherConfigImplLocal);
        }
    };
    LinearLayout mLayoutWeatherList;
    /**
     * A success or a non-null error both cancel the dialog and reload, so the list shows the order
     * the server holds.
     */
    IReOrderCity iReOrderCity = new IReOrderCity() {
        @Override
        public void onResponse(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {


                        cancelProgressDialog();
                        loadFragmentContent();
                    }
                }
            });
        }

        @Override
        public void onError(final String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(error!=null){
                        cancelProgressDialog();
                        loadFragmentContent();

                    }
                }
            });

        }
    };
    /**
     * Forwards the move to the adapter and redraws the rows; before the first UpdateUI there is no
     * adapter and the drop is ignored.
     */
    private DropListener mDropListener = new DropListener() {
        public void onDrop(int from, int to) {
            if ( mDragNDropAdapter != null ) {
                mDragNDropAdapter.onDrop(from, to);
                mWeatherListView.invalidateViews();
            }
        }
    };


    /**
     * Same pattern as the drop handler: the adapter removes the row, then the visible rows are
     * redrawn.
     */
    private RemoveListener mRemoveListener = new RemoveListener() {
        public void onRemove(int which) {
            if ( mDragNDropAdapter != null ) {
                mDragNDropAdapter.onRemove(which);
                mWeatherListView.invalidateViews();
            }
        }
    };

    /**
     * Hides the dragged row and its checkbox while dragging and restores them on stop.
     * defaultBackgroundColor is saved in onStartDrag and read in onStopDrag, so the calls must
     * come in that order.
     */
    private DragListener mDragListener = new DragListener() {

        int backgroundColor = 0xe0103010;
        int defaultBackgroundColor;

        public void onDrag(int x, int y, ListView listView) {
        }

        public void onStartDrag(View itemView) {
            itemView.setVisibility(View.INVISIBLE);
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);
            CheckBox mWeatherCheckBox = (CheckBox) itemView.findViewById(R.id.id_rd_weather);
            if(mWeatherCheckBox!=null){
                mWeatherCheckBox.setVisibility(View.INVISIBLE);
            }
            }

        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(defaultBackgroundColor);
            CheckBox mWeatherCheckBox = (CheckBox) itemView.findViewById(R.id.id_rd_weather);
            if(mWeatherCheckBox!=null){
                mWeatherCheckBox.setVisibility(View.VISIBLE);
            }


        }

    };

    /**
     * A response containing "deleted" or "Success" shows the dialog and reloads, and UpdateUI then
     * cancels it. Any other text leaves the screen unchanged.
     */
    IDeleteCityForWeatherConfig iDeleteCityForWeatherConfig = new IDeleteCityForWeatherConfig() {
        @Override
        public void OnDeleteCityResponce(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (response.contains("deleted") || response.contains("Success")){
                        if(!mProgressDialog.isShowing()){
                            mProgressDialog.show();
                        }
                        loadFragmentContent();
                    }
                }
            });
        }
    };


    /**
     * Posts a new adapter bound to serverSuggestionList, then checks that the reply has a
     * weatherCityList array. Only then are the results stored and passed to showSuggestion, which
     * fills the rows. Without that array the exception is logged and the rows stay empty.
     */
    IWeatherCitySearch iWeatherCitySearch = new IWeatherCitySearch() {
        @Override
        public void onSuccessResponse(final String response, final WeatherSearchResultsImpl weatherSearchResultsImpl) {
            ALog.i(TAG, "Response received from server is:::"
                    + response.toString());
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearchServerSuggestionArrayAdapter = new SearchServerSuggestionArrayAdapter(getActivity(), serverSuggestionList,weatherSearchResultsImpl);
                        mSearchCityListView.setAdapter(mSearchServerSuggestionArrayAdapter);
                        mLayoutSearchCityListView.setVisibility(View.VISIBLE);
                        mLayoutSearchCityEditTV.setVisibility(View.VISIBLE);

                    }
                });


                JSONObject jsonObject = new JSONObject(response.toString());
                // throws if the response carries no city list
                jsonObject.getJSONArray("weatherCityList");
                mWeatherSearchResultsImpl = weatherSearchResultsImpl;
                showSuggestion(weatherSearchResultsImpl);
            } catch (Exception e) {
                Log.e(TAG,"Exception in Iweather search city response: "+e);
            }

        }

        @Override
        public void onErrorResponse(String response, final String error) {


            // The error text replaces the rows and is shown through an adapter with no results, so
            // it appears as a plain entry in the suggestion list.

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the stored results makes item clicks skip the add call, since the
                    // only row is the error text.
                    mWeatherSearchResultsImpl = null;
                    serverSuggestionList.clear();
                    serverSuggestionList.add(error);
                    mSearchServerSuggestionArrayAdapter = new SearchServerSuggestionArrayAdapter(getActivity(), serverSuggestionList,null);
                    mSearchCityListView.setAdapter(mSearchServerSuggestionArrayAdapter);

                }
            });

            ALog.i(TAG, "Error Response received from server is " + response + "::: Error is " + error);

        }
    };


    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolderServerSuggestion {
        TextView suggestion;
    }

    /**
     * The row count comes from values, which is serverSuggestionList, through ArrayAdapter. The
     * resource id -1 is never used because getView inflates its own row layout.
     */
    private class SearchServerSuggestionArrayAdapter extends
            ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> values;
        private final WeatherSearchResultsImpl weatherSearchResultsImpl;

        public SearchServerSuggestionArrayAdapter(Context context,
                                                  ArrayList<String> values,WeatherSearchResultsImpl mWeatherSearchResultsImpl) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
            this.weatherSearchResultsImpl = mWeatherSearchResultsImpl;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolderServerSuggestion viewHolder = null;
            if (rowView == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                rowView = inflater.inflate(
                        R.layout.search_server_suggestion, parent,
                        false);
                viewHolder = new ViewHolderServerSuggestion();
                viewHolder.suggestion = (TextView) rowView
                        .findViewById(R.id.searchServerSuggestionTextView);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderServerSuggestion) rowView
                        .getTag();
            }
            // Row text comes from the results when present, otherwise from values, e.g. the error
            // text. A failed lookup leaves s null, so a recycled row keeps its earlier text.
            String s = null;
            try{
                if(values.size()>0){
                    if(weatherSearchResultsImpl!=null) {
                        s = weatherSearchResultsImpl.getWeatherCityList().get(position).getName();
                    } else {
                        s = values.get(position);
                    }
                } else {
                    s = values.get(position);
                }
            } catch(Exception e){
                Log.e(TAG,"Exception >>> "+ e);
            }

            if (s != null) {
                String searchResultText = s;
                viewHolder.suggestion.setText(searchResultText);
                viewHolder.suggestion
                        .setTextColor(getResources().getColor(R.color.white));
                viewHolder.suggestion.setTypeface(FontUtil
                        .getOpenSansRegular(getResources().getAssets()));
            }

            return rowView;
        }

    }


    String decodeSpaceCharecter(String url) {
        // Only spaces are converted: "new%20york" gives "new york".
        return url.replace("%20", " ");
    }

    String encodeSpaceCharecter(String searchKeyword) {
        // Only spaces are converted: "new york" gives "new%20york"; other characters are sent as
        // typed.
        return searchKeyword.replace(" ", "%20");
    }

    /**
     * Synchronized on the fragment. Unlike the other requests, a station manager id without a dash
     * skips the request entirely and only logs.
     */
    private synchronized void getServerSuggestion(String searchKeyword) {

        String stationId = null;
        String t_stationId = CurrentStation.Instance.getStation()
                .getStationManagerId();
        if (t_stationId != null && t_stationId.contains("-")) {
            stationId = trimStationId(t_stationId);
        }

        String sessionId = SessionImpl.getInstance().getSessionId();
        if (stationId != null) {

            ProtocolTransactionManager.getInstance().requestSearchSuggestionActionForCity(stationId, sessionId, encodeSpaceCharecter(searchKeyword), iWeatherCitySearch);
        } else {
            Log.e(TAG,"Session is invalid");
        }
    }
    /**
     * Callbacks the DragNDropAdapter uses to report checked cities back to the delete button and
     * to mDeletedCities.
     */
    IWeatherConfigUpdate mIWeatherConfigUpdate = new IWeatherConfigUpdate() {
        @Override
        public void updateDeleteButtonText(String checkedCount) {

            // The count arrives as text and is parsed, so non-numeric text throws
            // NumberFormatException. E.g. "3" enables the button labelled with text_delete
            // followed by "(3)", and "0" restores the plain disabled label.
            if (Integer.valueOf(checkedCount) >=1) {
                mDeleteCityLayout.setVisibility(View.VISIBLE);
                mDeleteCity.setEnabled(true);
                String mCityListCount = getString(R.string.text_delete) + "(" + checkedCount + ")";
                mDeleteCity.setText(mCityListCount);

            } else {
                mDeleteCity.setText(getString(R.string.text_delete));
                mDeleteCity.setEnabled(false);
            }

        }
        @Override
        public void citiesListForDeletion(String mDeleteCities) {
            // Kept as given and later sent unchanged as the delete request's city list.
            mDeletedCities = mDeleteCities;
        }
    };
    /**
     * Implemented by mIReoderCitiesList and passed into DragNDropAdapter.
     */
    public interface IReorderCitiesList{

         void reOrderList(WeatherConfigImpl mWeatherConfigImpl);
    }
    /**
     * Implemented by mIWeatherConfigUpdate and passed into DragNDropAdapter.
     */
    public interface IWeatherConfigUpdate{

        void updateDeleteButtonText(String checkedCount);
        void citiesListForDeletion(String mDeleteCities);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_img_but_close:
                clearAddKewordText();
                break;
            case R.id.id_add_city_tv:
                // Switching to add mode clears the keyword, which also empties old suggestions,
                // and hides the list, delete and sort areas.
                clearCitySearchText();
                mLayoutAddCityTV.setVisibility(View.GONE);
                mLayoutSearchCityEditTV.setVisibility(View.VISIBLE);
                mLayoutWeatherList.setVisibility(View.GONE);
                mDeleteCityLayout.setVisibility(View.GONE);
                mLayoutSortMgsTV.setVisibility(View.GONE);
                break;
            case R.id.id_weather_delete:
                performDeleteOperationOnCities();
                break;
        }
    }

    /**
     * Setting empty text fires the watcher, which hides the clear icon and empties the
     * suggestions.
     */
    private void clearAddKewordText() {

        mSearchCityEditTV.setText("");
    }

    /**
     * Sends the stored city list for deletion without showing the dialog;
     * iDeleteCityForWeatherConfig shows it and reloads on success. Nothing is sent while
     * mDeletedCities is null.
     */
    private void performDeleteOperationOnCities() {
        String mStationIdForDeletion = CurrentStation.Instance.getStation().getStationManagerId();
        if (mStationIdForDeletion != null && mStationIdForDeletion.contains("-")) {
            mStationIdForDeletion = trimStationId(mStationIdForDeletion);
        } else {
            mStationIdForDeletion = null;
        }
        String mSessionIdForDeletion = SessionImpl.getInstance().getSessionId();
        if(mDeletedCities != null){
            ProtocolTransactionManager.getInstance().deleteCityWeatherConfigForNearByConfig(mSessionIdForDeletion,mStationIdForDeletion,mDeletedCities,iDeleteCityForWeatherConfig);
        }
    }
    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
    /**
     * Rebuilds serverSuggestionList on the UI thread from the result names, then refreshes the
     * adapter. It requires an attached activity, because getActivity is called directly.
     */
    private void showSuggestion(final WeatherSearchResultsImpl weatherSearchResults) throws Exception {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                serverSuggestionList.clear();
                // Results that arrive after the keyword drops below two characters are discarded
                // and the list stays empty, e.g. after the user clears the box.
                if (mSearchCityEditTV != null && mSearchCityEditTV.getText().length()>=2) {
                    WeatherSearchResultsImpl mWeatherSearchResultsImpl = weatherSearchResults;
                    if (mWeatherSearchResultsImpl != null) {
                        List<WeatherSearchResultsImpl.WeatherCityListBean> weatherListBeen = mWeatherSearchResultsImpl.getWeatherCityList();

                        ALog.i(TAG,"showSuggestion called:: and size = "+weatherListBeen.size());
                        for (WeatherSearchResultsImpl.WeatherCityListBean ws : weatherListBeen) {
                            String suggestion = ws.getName();

                            serverSuggestionList.add(ws.getName());
                        }
                    }
                }
                if (mSearchServerSuggestionArrayAdapter != null) {
                    mSearchServerSuggestionArrayAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    public void clearCitySearchText() {

        mSearchCityEditTV.setText("");
    }

    /**
     * Shows the dialog only if it is not already up; requires the instance created in onResume.
     */
    public void showProgressDialog(){
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses only a visible dialog, so repeated calls from several replies do nothing.
     */
    public void cancelProgressDialog(){
        if(mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
