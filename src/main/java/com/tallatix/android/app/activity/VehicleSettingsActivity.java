/*
 * Vehicle settings screen with a download network choice and extra toggle sections, each shown
 * only when UserSettings records that its head unit has connected. initViews, called from onCreate
 * after the layout is set, binds the views, restores the spinner position from UserSettings and
 * restores each visible section's toggle state. Changes flow back through two listeners. The
 * spinner's onItemSelected saves the chosen index and, for the Wi-Fi and mobile choices, notifies
 * AhaSWMProxy. onCheckedChanged saves each toggle's flag and updates its ON/OFF label, and for the
 * multiple-download toggle it also notifies AhaSWMProxy. onResume rebuilds the toolbar and shows a
 * snackbar when no network is available.
 */
package com.tallatix.android.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.bp.genericHandler.AhaSWMProxy;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

/**
 * Vehicle settings screen with head unit specific options
 */
public class VehicleSettingsActivity extends AhaBaseToolBarActivity implements CompoundButton.OnCheckedChangeListener {
    //Spinner indexes
    private static final int ANY_DATA_SELECTED = 0;
    /**
     * These values, with ANY_DATA_SELECTED (0), are both the spinner positions in the order
     * spinnerOptions lists them and the values stored as the network selection flag, so the two
     * orders must stay aligned.
     */
    private static final int WIFI_SELECTED = 1;
    private static final int MOBILE_DATA_SELECTED = 2;

    // TAG for logging.
    public static final String TAG = "VehicleSettingsActivity";

    //Download flag values
    public static final int DEFAULT_SELECTION = 0;
    /**
     * These are the stored values for the traffic and multiple-download flags. initViews treats
     * DEFAULT_SELECTION (0) for the multiple-download flag as ON, the same as DOWNLOAD_ENABLED.
     */
    public static final int DOWNLOAD_ENABLED = 1;
    public static final int DOWNLOAD_DISABLED = 2;

    /**
     * This is the root layout that onResume anchors the network-lost snackbar to.
     */
    LinearLayout linearLayout;
    TextView mPorscheHeaderTextView;
    RelativeLayout mPorscheSettingsLayout;
    RelativeLayout mSubaruSettingsLayout;
    RelativeLayout mTrafficRelativeLayout;
    RelativeLayout mGoogleRelativeLayout;
    RelativeLayout mWeatherRelativeLayout;
    TextView mTrafficDataText;
    TextView mMultipleDownloadSessionOnOffText;
    RelativeLayout mMultipleDownloadLayout;
    RelativeLayout mNetworkSelectionLayout;
    private CompoundButton mTrafficServiceToggle;
    private CompoundButton mMultipleDownloadToggle;
    private Spinner mDownloadOptionSpinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews so that its findViewById calls resolve.
        setContentView(R.layout.activity_vehicle_settings);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        initViews();
    }

    private void setAhaToolbar() {

        // The toolbar is looked up and its title rebuilt on every resume, not just once in
        // onCreate.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = mToolbar.findViewById(R.id.toolbar_title);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            // Back clicks are handled by this custom nav icon view, not by the Toolbar's own
            // navigation icon.
            ImageView mNavigationIcon = mToolbar.findViewById(R.id.toolbar_nav_icon);
            mNavigationIcon.setVisibility(View.VISIBLE);
            mNavigationIcon.setImageResource(R.drawable.ic_left_arrow_orange);

            String toolBarExtra = getString(R.string.settings) + " / " + getString(R.string.vehicle_setting);
            Spannable tex_Extra = new SpannableString(toolBarExtra);
            // The first span colours the whole title orange. The second span, set afterwards over
            // the start, gives that part the dimmer colour up to and including the space before
            // the slash. For example with "Settings / Vehicle", lastIndexOf(" / ") is 8, so the
            // range 0 to 9 covers "Settings " and only "/ Vehicle" stays orange.
            tex_Extra.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, tex_Extra.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tex_Extra.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, toolBarExtra.lastIndexOf(" / ") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The built-in title is blanked so that only toolbar_title shows the spanned text.
            mToolbar.setTitle("");
            tv.setText(tex_Extra);
            mNavigationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


    }

    /**
     * Initialize views
     */
    private void initViews() {
        ALog.i(TAG, "initView called");
        mPorscheHeaderTextView = findViewById(R.id.Settings_PorscheText);
        mTrafficDataText = findViewById(R.id.onOffTrafficDataText);
        mMultipleDownloadSessionOnOffText = findViewById(R.id.multipleSessionOnOffText);
        mTrafficRelativeLayout = findViewById(R.id.Settings_PorscheTrafficServiceLayout);
        mGoogleRelativeLayout = findViewById(R.id.Settings_PorscheGooglePointSearchLayout);
        mWeatherRelativeLayout = findViewById(R.id.Settings_PorscheWeatherServiceLayout);
        mTrafficServiceToggle = findViewById(R.id.Settings_PorscheTrafficServiceCachingCheckBox);
        mMultipleDownloadLayout = findViewById(R.id.Settings_MultipleDownloadSessionLayout);
        mMultipleDownloadToggle = findViewById(R.id.Settings_MultipleDownloadSessionCheckBox);
        mNetworkSelectionLayout = findViewById(R.id.Settings_DownloadOptionLayout);
        mPorscheSettingsLayout = findViewById(R.id.porsche_settings_layout);
        mSubaruSettingsLayout = findViewById(R.id.subaru_settings_layout);
        mDownloadOptionSpinner = findViewById(R.id.DownloadOptionSpinner);
        linearLayout = findViewById(R.id.main_layout);

        // The listeners are attached before the restore below. If restoring changes a toggle's
        // state, onCheckedChanged runs, writes the flag back and, for the multiple-download
        // toggle, also notifies AhaSWMProxy.
        mMultipleDownloadToggle.setOnCheckedChangeListener(this);
        mTrafficServiceToggle.setOnCheckedChangeListener(this);

        String[] spinnerOptions = {getResources().getString(R.string.text_any_data_selection),
                getResources().getString(R.string.text_wifi_selection),
                getResources().getString(R.string.text_mobile_data_selection)};

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(VehicleSettingsActivity.this
                , R.layout.sample_custom_spinner, spinnerOptions);
        adapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
        mDownloadOptionSpinner.setAdapter(adapter);
        // The stored flag is used directly as the spinner position, so it has to be 0, 1 or 2.
        mDownloadOptionSpinner.setSelection(UserSettings.getNetworkSelectionFlag());

        mDownloadOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Any data saves the flag without notifying AhaSWMProxy, while the other two
                // positions both save the flag and pass the chosen index to AhaSWMProxy.
                if (position == ANY_DATA_SELECTED) {
                    ALog.i(TAG, "ANY DATA SELECTION");
                    UserSettings.saveNetworkSelectionFlag(ANY_DATA_SELECTED);
                } else if (position == WIFI_SELECTED) {
                    ALog.i(TAG, "WIFI_SELECTED SELECTION");
                    AhaSWMProxy.getInstance().mobileNetworkChange(WIFI_SELECTED);
                    UserSettings.saveNetworkSelectionFlag(WIFI_SELECTED);
                } else if (position == MOBILE_DATA_SELECTED) {
                    ALog.i(TAG, "MOBILE_DATA_SELECTION");
                    UserSettings.saveNetworkSelectionFlag(MOBILE_DATA_SELECTED);
                    AhaSWMProxy.getInstance().mobileNetworkChange(MOBILE_DATA_SELECTED);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This section becomes visible only when the flag equals 1. The traffic toggle is restored
        // as checked only for DOWNLOAD_ENABLED, and any other stored value shows OFF.
        if (UserSettings.isPorscheConnected() == 1) {
            ALog.i(TAG, "Porsche HU is Connected at least one time.");
            mPorscheSettingsLayout.setVisibility(View.VISIBLE);
            if (UserSettings.isTrafficSupportFlagEnabled() == DOWNLOAD_ENABLED) {
                mTrafficServiceToggle.setChecked(true);
                mTrafficDataText.setText(getString(R.string.on).toUpperCase());
            } else {
                mTrafficServiceToggle.setChecked(false);
                mTrafficDataText.setText(getString(R.string.off).toUpperCase());
            }
        }

        // For this section, 0 and 1 both show ON and 2 shows OFF. Any other value leaves the
        // toggle and label as the layout set them.
        if (UserSettings.isSubaruHUConnected()) {
            ALog.i(TAG, "Subaru HU is Connected at least one time. ");
            mSubaruSettingsLayout.setVisibility(View.VISIBLE);
            if (UserSettings.getMultipleDownloadSessionFlag() == DEFAULT_SELECTION) {
                mMultipleDownloadToggle.setChecked(true);
                mMultipleDownloadSessionOnOffText.setText(getString(R.string.on).toUpperCase());
            } else if (UserSettings.getMultipleDownloadSessionFlag() == DOWNLOAD_ENABLED) {
                mMultipleDownloadToggle.setChecked(true);
                mMultipleDownloadSessionOnOffText.setText(getString(R.string.on).toUpperCase());
            } else if (UserSettings.getMultipleDownloadSessionFlag() == DOWNLOAD_DISABLED) {
                mMultipleDownloadToggle.setChecked(false);
                mMultipleDownloadSessionOnOffText.setText(getString(R.string.off).toUpperCase());

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolbar();
        // The network check runs on each resume, so coming back to the screen without a connection
        // shows the snackbar again.
        if (!NetworkUtils.isNetworkAvailable()) {
            Alerts.showNetworkLostSnackBar(VehicleSettingsActivity.this, linearLayout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is the reverse of the entry animation set in onCreate, used as the screen leaves.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) item goes through onBackPressed, the same as the nav icon.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Both toggles share this listener, and the button's identity decides which flag is saved.
        // The traffic toggle only stores 1 or 2 and updates its label.
        if (compoundButton.equals(mTrafficServiceToggle)) {
            if (isChecked) {
                UserSettings.saveIsTrafficSupportFlagEnabled(DOWNLOAD_ENABLED);
                mTrafficDataText.setText(getString(R.string.on).toUpperCase());
            } else {
                UserSettings.saveIsTrafficSupportFlagEnabled(DOWNLOAD_DISABLED);
                mTrafficDataText.setText(getString(R.string.off).toUpperCase());
            }
        } else if (compoundButton.equals(mMultipleDownloadToggle)) {
            // The multiple-download toggle notifies AhaSWMProxy first and then stores 1 or 2, so
            // this path never writes DEFAULT_SELECTION.
            if (isChecked) {
                AhaSWMProxy.getInstance().multipleDownloadSessionValueChanged(true);
                UserSettings.saveMultipleDownloadSessionFlag(DOWNLOAD_ENABLED);
                mMultipleDownloadSessionOnOffText.setText(getString(R.string.on).toUpperCase());
            } else {
                AhaSWMProxy.getInstance().multipleDownloadSessionValueChanged(false);
                UserSettings.saveMultipleDownloadSessionFlag(DOWNLOAD_DISABLED);
                mMultipleDownloadSessionOnOffText.setText(getString(R.string.off).toUpperCase());
            }
        }
    }


    /**
     * An inner class: it uses the activity's getResources and the LAYOUT_INFLATER_SERVICE
     * constant.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {

        //Creating field for item of list
        private String[] objects;
        private Context context;


        /**
         * The same array is given to ArrayAdapter and kept in objects, so super.getItem(position)
         * and objects[position] return the same string.
         */
        public CustomSpinnerAdapter(Context context, int textViewResourceId,
                                    String[] objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            this.context = context;
        }

        @Override
        public String getItem(int position) {
            //Returning field which is at position = position
            return super.getItem(position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        // It gets a View that displays the data at the specified position
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // Inflates a new view showing the option text at the specified position
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // The view is inflated with the parent for layout params but attach set to false,
            // because the spinner adds the returned view itself.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            // Inflate a new view
            View view = inflater.inflate(R.layout.custom_spinner_settings, parent, false);

            TextView label = view.findViewById(R.id.text1);
            label.setText(objects[position]);

            return view;

        }

        // It gets a View that displays in the drop down popup the data at the specified position
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflate a new view
            View view = inflater.inflate(R.layout.custom_drop_down, parent, false);

            TextView listText = view.findViewById(R.id.dropDownText);
            listText.setText(objects[position]);
            // getDimension returns pixels, and dividing by density gives a dp count that
            // setTextSize(float) treats as sp. The int cast drops any fraction, so for example 21
            // px at density 1.5 gives 14.
            listText.setTextSize((int)(getResources().getDimension(R.dimen.text_size_small) / getResources().getDisplayMetrics().density));

            return view;
        }
    }
}
