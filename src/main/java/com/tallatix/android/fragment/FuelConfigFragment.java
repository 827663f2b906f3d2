/*
 * Shows the current station's fuel types as a list of radio buttons and sends the user's choice
 * back to the server. Each resume shows a progress dialog and calls loadFragmentContent, whose
 * response callback stores the config and, on the main thread, calls updateUI to cancel the dialog
 * and fill or hide the list. Clicking a row sends an update through updateGasPricesConfig; its
 * success callback reloads the config, so the dialog stays up until the next updateUI.
 * mProgressDialog is shared by every path and is created in onResume, so it must exist before any
 * callback or click runs.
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
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.IGetGasPricesConfig;
import com.tallatix.java.sdk.IUpdateGasPricesConfig;
import com.tallatix.java.sdk.impl.GasConfigImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.List;

import org.json.JSONObject;

public class FuelConfigFragment extends Fragment {
    private static final String TAG = "FuelConfigFragment";

    private static final boolean DEBUG = false;

    private static int LAYOUT_RESOURCE = R.layout.fragment_config_fuel;
    /**
     * These are static, so a value set through setStationDetails is shared by every instance of
     * the fragment.
     */
    private static String mStatonTitle;
    private static String mStationHeader;

    ProgressDialog mProgressDialog;
    ListView mFuelTypesListView;
    GasConfigImpl mGasConfig;
    TextView mFuelTitleTextView;

    /**
     * Set to true just before updatePricesListUI on a successful update, so that call leaves the
     * dialog showing while the config reloads; updatePricesListUI resets it to false.
     */
    boolean showProgressDialogAfterFuelUpdate = false;

    /**
     * Reset to false on each resume; in the code here it is only read for logging in getView.
     */
    boolean serverFuelSelectionShow;


    private String mSessionId;
    private String mStationId;

    public static FuelConfigFragment init() {
        FuelConfigFragment fuelsubConfigView = new FuelConfigFragment();
        return fuelsubConfigView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_RESOURCE, container, false);
        mFuelTypesListView = (ListView) view.findViewById(R.id.id_lv_fuel_list);
        mFuelTitleTextView = (TextView) view.findViewById(R.id.id_tv_fuel_title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " >> resume");
        serverFuelSelectionShow  = false;
        // A dialog from an earlier resume is dismissed before the field is replaced, so it is not
        // left on screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show(); // TODO, need to handle the cancellation of this request
        }
       loadFragmentContent();
    }

    private void loadFragmentContent() {
        // Requires a current station: the result of getStation() is dereferenced without a check.
        String smId = CurrentStation.Instance.getStation().getStationManagerId();
        // A station manager id without a dash gives a null station id; for example "ab-12" gives
        // "12".
        String stationId = smId != null ? (smId.contains("-") ? trimStationId(smId) : null) : null;
        String sessionId = SessionImpl.getInstance().getSessionId();
        ProtocolTransactionManager.getInstance().getGasPricesConfigForNearByConfig(sessionId, stationId, iGetgasPricesConfig);

    }

    // returns the part of the station manager id after the first '-'
    private String trimStationId(String smId) {
        // split returns every dash-separated segment and index 1 is taken, so "a-b-c" yields "b",
        // the text between the first and second dash.
        String[] stringSplitArray = smId.split("-");
        return stringSplitArray[1];
    }

    public static void setStationDetails(String name, String addr){
         mStatonTitle = name;
         mStationHeader = addr;
    }


    IGetGasPricesConfig iGetgasPricesConfig= new IGetGasPricesConfig() {

        @Override
        public void onResponse(JSONObject response, GasConfigImpl gasConfigObj) {
            ALog.i(TAG, "getGasPricesConfigResponse is ::" + response);
            // A null response returns before the UI is touched, so the dialog opened in onResume
            // is not cancelled here.
            if (response == null) return;
            mGasConfig = gasConfigObj;
            Activity activity = getActivity();
            // A null activity means the fragment is detached; UI work is skipped and otherwise
            // posted with runOnUiThread.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI(mGasConfig, 0);
                }
            });
        }

        @Override
        public void onErrorResponse(String errorResponse) {
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the last stored config with result 1; updateUI ignores the config in
                    // that case and only hides the list.
                    updateUI(mGasConfig, 1);
                }
            });
        }
    };


    IUpdateGasPricesConfig iUpdateGasPricesConfig= new IUpdateGasPricesConfig() {

        @Override
        public void onResponse(String response) {
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialogAfterFuelUpdate = true;
                    updatePricesListUI(response);
                // Reloading after a successful update makes the list reflect the server's new
                // selected flags; the dialog shown below is cancelled when that reload reaches
                // updateUI.
                loadFragmentContent(); //reload the config based on new preference

                    if(!mProgressDialog.isShowing()){
                        mProgressDialog.show(); // TODO, need to handle the cancellation of this request
                    }
                }
            });
        }

        @Override
        public void onErrorResponse(String errorResponse) {

            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the dialog is cancelled.
                    updatePricesListUI(errorResponse);
                }
            });

        }
    };

    private void updatePricesListUI(String response) {
        // The dialog is cancelled only when no successful update is pending a reload.
        if(mProgressDialog.isShowing() && !showProgressDialogAfterFuelUpdate) {
            mProgressDialog.cancel();
        }
        showProgressDialogAfterFuelUpdate = false;

    }

    // serverResult: 0 on success, 1 on failure
    public void updateUI(GasConfigImpl fuelConfig, int serverResult) {
        // The dialog is cancelled first for every result; a result other than 0 or 1 does nothing
        // more.
        if(mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        if(serverResult == 0) {
            // The list is built from getUserPreferences, and each item's isSelected flag decides
            // which radio button is checked.
            List<GasConfigImpl.UserPreferencesBean> fuelItems = fuelConfig.getUserPreferences();
            for (GasConfigImpl.UserPreferencesBean gasConfigObj : fuelItems) {
                ALog.i(TAG, ">>>>>> gasConfigObj >>>>>> " + gasConfigObj.getDisplayName());
                ALog.i(TAG, ">>>>>> gasConfigObj >>>>>> " + gasConfigObj.getOriginalName());
                ALog.i(TAG, ">>>>>> gasConfigObj >>>>>> " + gasConfigObj.getId());
                ALog.i(TAG, ">>>>>> gasConfigObj >>>>>> " + gasConfigObj.isSelected());
            }
            FuelConfigFragment.CustomAdapter customAdapter = new CustomAdapter(getActivity(), fuelItems);
            mFuelTypesListView.setAdapter(customAdapter);
            mFuelTypesListView.setVisibility(View.VISIBLE);
        } else if (serverResult == 1) {
            mFuelTypesListView.setVisibility(View.GONE);
            }
        }


    static class ViewHolder {
        private RadioButton radioButtonFuelPref;

    }

    class CustomAdapter extends BaseAdapter {
        int selectedItem = -1;
        Context context;
        LayoutInflater inflter;
        public List<GasConfigImpl.UserPreferencesBean> fuelItems;
        final RadioButton radioButtonFuelPref =  null;

        public CustomAdapter(Context applicationContext, List<GasConfigImpl.UserPreferencesBean> fuelItems) {
            this.context = context;
            this.fuelItems = fuelItems;
            inflter = (LayoutInflater.from(applicationContext));
        }

        @Override
        public int getCount() {
            return fuelItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, " >> in getView");
            Log.d(TAG, " >> serverFuelSelectionShow = " + serverFuelSelectionShow);
            final ViewHolder viewHolder;
            // Standard view-holder reuse: a new row is inflated and its RadioButton cached in the
            // tag, and a recycled row reads it back.
            if (convertView == null) {
                convertView = inflter.inflate(R.layout.fuel_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.radioButtonFuelPref =  convertView.findViewById(R.id.id_rb_fuel_item);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
                // Every field is rebound on each call, because a recycled row still carries the
                // previous row's checked state, text and listener.
                viewHolder.radioButtonFuelPref.setChecked(fuelItems.get(position).isSelected());
                viewHolder.radioButtonFuelPref.setText(fuelItems.get(position).getDisplayName());
                viewHolder.radioButtonFuelPref.setTag(position);
                 // A new listener is attached on each bind so it captures this position and this
                 // row's holder.
                 viewHolder.radioButtonFuelPref.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v)
                     {
                         selectedItem = (Integer)v.getTag();
                         viewHolder.radioButtonFuelPref.setChecked(true);
                         // notifyDataSetChanged rebinds all rows from the model's isSelected
                         // flags, so the checked state follows the server data until the reload
                         // finishes.
                         notifyDataSetChanged();
                         // The server is sent the item's original name, not the displayed name.
                         updateGasPricesConfig(fuelItems.get(position).getOriginalName());
                     }
                 });

          return convertView;
        }

        private void updateGasPricesConfig(String mOriginalName){
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show(); // TODO, need to handle the cancellation of this request
            }

            // Here the station manager id is read from the station description, but the same dash
            // rule as loadFragmentContent turns it into the station id.
            String smId = CurrentStation.Instance.getStation().getStationDescription().getSmId();
            String stationId = smId != null ? (smId.contains("-") ? trimStationId(smId) : null) : null;
            String sessionId = SessionImpl.getInstance().getSessionId();
            ProtocolTransactionManager.getInstance().updateGasPricesConfigForNearByConfig(sessionId, stationId,mOriginalName, iUpdateGasPricesConfig);
       }
    }

    private static void log(String message) {
        // DEBUG is a constant false, so this method writes nothing.
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }


}
