/*
 * Lets the user pick a star-rating filter for one user preference, chosen by the index given to
 * init, from a list of radio-button rows. Each resume shows a progress dialog and requests the
 * filter configuration using the session id and the trimmed station manager id. The success
 * callback dismisses the dialog, builds five labels and installs a CustomAdapter. Tapping a row
 * sends a rating update, and the update response calls loadFragment again, so the list is rebuilt
 * from the fresh configuration. Every callback moves to the UI thread and does nothing once the
 * fragment has no activity.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.IGetCoffeeHungry;
import com.tallatix.java.sdk.IUpdateCofeeHungryFilter;
import com.tallatix.java.sdk.impl.GetCoffeeHungryFilterImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;

import java.util.ArrayList;
import java.util.List;

public class CoffeeHungryRatingFragment extends Fragment {
    public final String TAG = getClass().getSimpleName();
    /**
     * The preference index init stored in the arguments, read back in onCreateView, so each
     * instance keeps its own, also when the system recreates it.
     */
    int mFilterItemIndex;
    public TextView mRatingTitle;
    ListView mRatingListView;
    ProgressDialog mProgressDialog;

    /**
     * Binds each filter label to a radio-button row; the check mark comes from the preference's
     * saved rating, not from the last tap.
     */
    class CustomAdapter extends BaseAdapter{
        Context context;
        int selectedItem = -1;
        public List<String> filterItems;
        public GetCoffeeHungryFilterImpl getCoffeeHungryFilter;
        GetCoffeeHungryFilterImpl.UserPreferenceBean userPreferenceBean;
       LayoutInflater inflter;
        final RadioButton radioButtonFuelPref = null;

        /**
         * Creating the adapter also sets the rating title from the configuration, so mRatingTitle
         * must already be bound by onCreateView.
         */
        public CustomAdapter(Context applicationContext , ArrayList<String> filterItems , GetCoffeeHungryFilterImpl
                getCoffeeHungryFilter,GetCoffeeHungryFilterImpl.UserPreferenceBean userPreferenceBean ) {
            this.context = context;
            this.filterItems = filterItems;
            this.getCoffeeHungryFilter = getCoffeeHungryFilter;
            this.userPreferenceBean=userPreferenceBean;
            inflter = (LayoutInflater.from(applicationContext));
            mRatingTitle.setText(getCoffeeHungryFilter.getRatingTopMessage());
        }

        @Override
        public int getCount() {
            return filterItems.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG," >> in getView");
            final ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so the radio-button lookup runs only
            // when the row is first inflated.
            if(convertView == null) {
                 convertView = inflter.inflate(R.layout.fuel_list_item, null);
                holder = new ViewHolder();
                holder.radioButtonFuelPref = (RadioButton) convertView.findViewById(R.id.id_rb_fuel_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checked state is written on every bind, because a recycled row would otherwise
            // keep the check from its previous position.
            if (filterItems.get(position).equals(userPreferenceBean.getRating())){
                holder.radioButtonFuelPref.setChecked(true);
            }else {
                holder.radioButtonFuelPref.setChecked(false);
            }
            holder.radioButtonFuelPref.setText(filterItems.get(position));
            holder.radioButtonFuelPref.setTag(position);
            // A new listener is attached on every bind, so the captured position always matches
            // the row's current label.
            holder.radioButtonFuelPref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = (Integer)view.getTag();
                    holder.radioButtonFuelPref.setChecked(true);
                    // Rebinding resets each check from the saved rating until the reload that
                    // follows the update brings in the new preference.
                    notifyDataSetChanged();
                    updateCoffeeHungryRatings(userPreferenceBean.getName(),filterItems.get(position),
                            getCoffeeHungryFilter.getServiceCategory());
                }
            });
            return convertView;
        }

        private void updateCoffeeHungryRatings(String name, String rating, String serviceCategory) {
            // The dialog stays up until the reload triggered by the update response delivers its
            // result, or until the update fails.
            if (! mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            // This station id comes from the station description, and only an id containing "-" is
            // trimmed; any other id, or null, is sent as null.
            String stationId =
                    CurrentStation.Instance.getStation().getStationDescription().getSmId();
            String trimmedForSmId = null;
            if (stationId != null && stationId.contains("-")) {
                trimmedForSmId = trimStationId(stationId);
            }
            String sessionId = SessionImpl.getInstance().getSessionId();
            // Only the first character of the label is sent as the rating, and spaces in the name
            // become %20: a label starting with "4" sends "4", and "Coffee Shop" becomes
            // "Coffee%20Shop".
            ProtocolTransactionManager.getInstance().updateCofeeHungryRatings(sessionId,trimmedForSmId,
                    encodeSpaceCharecter(name),String.valueOf(rating.charAt(0)),serviceCategory,  iUpdateCofeeHungryFilter);
        }
    }
    IUpdateCofeeHungryFilter iUpdateCofeeHungryFilter = new IUpdateCofeeHungryFilter() {
        @Override
        public void onResponse(String response) {
            // A response that arrives after the fragment is detached is dropped, because there is
            // no activity to post to.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Refetches the configuration so that the adapter is rebuilt around the
                    // updated preference.
                    loadFragment();
                }
            });
        }

        @Override
        public void onError(String message) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the dialog is cleared; the list stays as it was.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Log.i(TAG,"on error of updateCoffeeHungryRatings ");
                }
            });
        }
    };

    static class ViewHolder {
        private RadioButton radioButtonFuelPref;
    }
    // creates the fragment and remembers which user preference it shows
    public static CoffeeHungryRatingFragment init(int index) {
        final CoffeeHungryRatingFragment fragment = new CoffeeHungryRatingFragment();
        Bundle args = new Bundle();
        args.putInt("com.tallatix.android.app.filterItemIndex", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coffee_hungry_update_fragment, container, false);
        mFilterItemIndex = getArguments().getInt("com.tallatix.android.app.filterItemIndex");
        mRatingTitle = (TextView) view.findViewById(R.id.id_tv_rating);
        mRatingListView = (ListView) view.findViewById(R.id.id_lv_rating_list);
        mRatingTitle.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
        mRatingTitle.setTypeface(FontUtil.getOpenSansRegular(getResources().getAssets()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An earlier dialog is dismissed before the field is replaced, so no showing dialog loses
        // its last reference.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // A new dialog is created on every resume, and the fetch callbacks or onPause dismiss it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        if (! mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // Every resume fetches again, so returning to the screen reloads the configuration.
        loadFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume shows a new dialog and loads again, so none is left showing on a paused or
        // destroyed screen.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    //this method will fetch stationManagerId to perform operation
    private void loadFragment() {
        String smId =CurrentStation.Instance.getStation().getStationManagerId();
        String trimmedForSmId = null;
        // A null id, or an id without "-", is sent as null.
        if (smId != null ){
            if (smId.contains("-")) {
                trimmedForSmId = trimStationId(smId);
            } else {
                trimmedForSmId = null;
            }
        }
        String sessionId = SessionImpl.getInstance().getSessionId();
        ProtocolTransactionManager.getInstance().getConfigCofeeHungry(trimmedForSmId, sessionId,
                iGetCofeeHungry);
    }

    /**
     * Returns the text between the first and second "-": "ab-12-c" gives "12", and "ab-12" gives
     * "12".
     */
    private String trimStationId(String stationManagerId) {
        String smId = stationManagerId.split("-")[1];
        return smId;
    }

    IGetCoffeeHungry iGetCofeeHungry = new IGetCoffeeHungry() {
        @Override
        public void onSuccessResponse(String message, GetCoffeeHungryFilterImpl getCoffeeHungryFilter) {
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Log.i(TAG, "on success  of getCoffeeHungry");
                    // The list always holds these five labels in this order, from show-all to five
                    // stars, and a row's position is its index here.
                    ArrayList<String> filterItems = new ArrayList<String>();
                    filterItems.add(getCoffeeHungryFilter.getRatingFilterShowAll());
                    filterItems.add(getCoffeeHungryFilter.getRatingFilter2Stars());
                    filterItems.add(getCoffeeHungryFilter.getRatingFilter3Stars());
                    filterItems.add(getCoffeeHungryFilter.getRatingFilter4Stars());
                    filterItems.add(getCoffeeHungryFilter.getRatingFilter5Stars());
                    // mFilterItemIndex selects the preference whose rating this screen edits, so
                    // it must lie within the returned preference list.
                    GetCoffeeHungryFilterImpl.UserPreferenceBean userPreferenceBean =
                            getCoffeeHungryFilter.getUserPreference().get(mFilterItemIndex);
                    // A new adapter is created for each response, which also refreshes the rating
                    // title text.
                    CustomAdapter customAdapter = new CustomAdapter(activity,filterItems,
                            getCoffeeHungryFilter,userPreferenceBean);
                    mRatingListView.setAdapter(customAdapter);
                }
            });
        }
        @Override
        public void onErrorResponse(String message) {
            // The error path only dismisses the dialog and logs; the list and its adapter stay as
            // they were.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Log.i(TAG,"on error of getCoffeeHungry ");
                }
            });
        }
    };

    String encodeSpaceCharecter(String input) {
        // Only spaces are encoded; other characters pass through unchanged.
        return input.replace(" ", "%20");
    }
}
