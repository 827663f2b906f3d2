/*
 * Shows the regional settings screen: a language spinner, a region spinner, and temperature and
 * units spinners that are built and then hidden. onCreate inflates the layout and calls initViews,
 * which fills each spinner from resource arrays or from UserSettings and attaches listeners that
 * save the new choice. A changed language or region shows a restart dialog whose only button calls
 * logout. logout sets mIsKill, and onDestroy then ends the process. UserSettings is shared static
 * state, read and written here and in the listeners.
 */
package com.tallatix.android.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.Alerts;
import com.tallatix.android.model.SupportedLocaleObject;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionalPreferencesActivity extends AhaBaseToolBarActivity
{
    private static final String TAG = "RegionalPreferencesActivity";

    private RelativeLayout mLanguageLayout, mRegionLayout, mTemperatureLayout, mUnitsLayout ;
    private Spinner mSpinnerLanguage, mSpinnerRegion, mSpinnerTemperature, mSpinnerUnits ;
    private AhaApplication mApplication;
    private Toolbar mToolbar;
    /**
     * Set only by logout. onDestroy reads it to decide whether to end the process after the
     * activities finish.
     */
    private boolean mIsKill = false ;
    /**
     * Anchor view for the network-lost snackbar in onResume. It is assigned in initViews during
     * onCreate, so it is set before onResume first runs.
     */
    LinearLayout linearLayout ;

    /**
     * true calls System.exit(0), which runs the JVM shutdown sequence. false calls killProcess on
     * the app's own pid, which kills it at once with no shutdown hooks.
     */
    public static void killApp(boolean killSafely)
    {
        if (killSafely) {
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regional_preferences);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        mApplication = (AhaApplication) getApplication();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar title and back-arrow listener are set again each
        // time the screen returns to the foreground.
        setAhaToolBar();
        if(!NetworkUtils.isNetworkAvailable())
            Alerts.showNetworkLostSnackBar(this, linearLayout);
    }

    private void setAhaToolBar() {
        String baseTitle = getString(R.string.settings);
        String subTitle = getString(R.string.regional_preferences);
        String fullTitle = baseTitle + " / " +subTitle;
        SpannableString colorFullTitle = new SpannableString(fullTitle);
        // The first span colours the whole title orange, and the next line paints a second colour
        // over the front part. Spans that overlap this way resolve in favour of the later one, so
        // only the text after the dimmed range stays orange.
        colorFullTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, colorFullTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The end is lastIndexOf(" / ")+1. If the base title has n characters and the subtitle
        // contains no " / ", that index is n and the end is n+1. The dim covers the base title
        // plus its trailing space, and the slash and subtitle stay orange.
        colorFullTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.thirtyThreePercentWhite)), 0, fullTitle.lastIndexOf(" / ")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        ImageView imageView = (ImageView) mToolbar.findViewById(R.id.toolbar_nav_icon);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_left_arrow_orange);
            // Clears the built-in title so only the custom toolbar_title TextView shows the
            // coloured text.
            mToolbar.setTitle("");
            toolbarTitle.setText(colorFullTitle);
            imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Back arrow behaves like the back button
                            onBackPressed();
                        }
                    });
        }
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        switch (id) {
            // User region changed
            case 14:
                return new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.settings_change))
                        .setCancelable(false)
                        .setMessage(getString(R.string.RestartApp))
                        .setNeutralButton(getString(R.string.exit_application), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                logout();
                            }
                        })
                        .create();
            // Overridden locale changed, restart required
            case 16:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.Reset_Required_key)
                        .setCancelable(false)
                        .setMessage(R.string.Restart_app_key)
                        .setNeutralButton(R.string.Exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                logout();
                            }
                        })
                        .create();
        }
        return null;
    }

    /**
     * Order matters: the flag is set before finishAffinity so that when this activity's onDestroy
     * runs, it sees mIsKill and ends the process after mApplication.exit().
     */
    private void logout() {
        mIsKill = true;
        ActivityCompat.finishAffinity(this);
        mApplication.exit();
    }

    private void initViews()
    {
        ALog.i(TAG, "initView called");

        //Initialize the Views
        mLanguageLayout = (RelativeLayout) findViewById(R.id.Settings_AhaRadioAccountLanguage);
        mRegionLayout = (RelativeLayout)findViewById(R.id.Settings_AhaRegion);
        mTemperatureLayout = (RelativeLayout)findViewById(R.id.Settings_Temperature);
        mUnitsLayout = (RelativeLayout)findViewById(R.id.Settings_Units);
        linearLayout = (LinearLayout) findViewById(R.id.main_layout);

        // The row is hidden unless the locale is already overridden, but the spinner and its
        // listener are still set up below.
        if(!UserSettings.isLocaleOverridden()){
            mLanguageLayout.setVisibility(View.GONE);
        }

        //Initialize the Spinner Views
        mSpinnerLanguage = (Spinner) mLanguageLayout.findViewById(R.id.Settings_AhaRadioAccountLanguageSpinner);

        List<String> languageArray = new ArrayList<String>();
        String[] languageArr = getResources().getStringArray(R.array.supportedLanguages);
        for(int i=0; i<languageArr.length; i++)
        {
            languageArray.add(languageArr[i]);
        }
        CustomSpinnerAdapter languageAdapter = new CustomSpinnerAdapter(this, R.layout.sample_custom_spinner, languageArray)   ;

        languageAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);

        mSpinnerLanguage.setAdapter(languageAdapter);
        // Selecting the saved index before adding the listener means the spinner's first selection
        // callback reports that same index, which the position check then ignores.
        mSpinnerLanguage.setSelection(UserSettings.getOverriddenLocaleIndex());

        mSpinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners report their first selection on layout, so this guard keeps the save
                // and restart dialog from firing just by opening the screen. The position indexes
                // both R.array.supportedLanguages and SupportedLocaleObject.SUPPORTED_LOCALES, so
                // the two must stay in the same order.
                if (position != UserSettings.getOverriddenLocaleIndex()) {
                    UserSettings.saveOverriddenLocale(SupportedLocaleObject.SUPPORTED_LOCALES[position].toLocale());
                    UserSettings.saveIsLocaleOverridden(true);
                    UserSettings.saveOverriddenLocaleIndex(position);
                    onCreateDialog(16).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinnerRegion = (Spinner) mRegionLayout.findViewById(R.id.Settings_AhaRegionSpinner);

        // Copies the stored region id into the static field that the region listener compares
        // against.
        UserSettings.sCurrentUserRegionId = UserSettings.getUserRegionId();

        // With no region chosen yet (-1) and at least one region available, a prompt entry keyed
        // -1 is added. indexOfKey(-1) below can then select it, and the listener ignores key -1.
        if(UserSettings.sCurrentUserRegionId == -1 && UserSettings.getUserRegionsArray().size() > 0){
            UserSettings.getUserRegionsArray().put(UserSettings.sCurrentUserRegionId, getString(R.string.selectPromptString));
        }

        // An empty region collection hides the whole region row and skips building the adapter and
        // listener.
        if(UserSettings.getUserRegionsArray().size() == 0){
            mRegionLayout.setVisibility(View.GONE);
        } else {
            mRegionLayout.setVisibility(View.VISIBLE);
            List<String> regionArray = new ArrayList<>();
            // Labels are copied in index order with valueAt, so adapter position i matches
            // keyAt(i) in the listener.
            for (int i = 0; i < UserSettings.getUserRegionsArray().size(); i++) {
                regionArray.add(UserSettings.getUserRegionsArray().valueAt(i));
            }
            CustomSpinnerAdapter regionAdapter = new CustomSpinnerAdapter(this, R.layout.sample_custom_spinner, regionArray);
            regionAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
            mSpinnerRegion.setAdapter(regionAdapter);
            mSpinnerRegion.setSelection(regionAdapter.getCount());

            mSpinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position is turned back into a region id through keyAt, using the same
                    // index order the labels were copied in.
                    int key = UserSettings.getUserRegionsArray().keyAt(position);
                    // Key -1 is the prompt entry, and the current id is the initial selection
                    // event, so neither starts a change.
                    if (key != -1 && key != UserSettings.sCurrentUserRegionId) {
                        UserSettings.sCurrentUserRegionId = UserSettings.getUserRegionsArray().keyAt(position);
                        UserSettings.saveUserRegionId(UserSettings.sCurrentUserRegionId);
                        // The new id is saved first, then the change request is started, and the
                        // settings-changed flag is raised before the restart dialog appears.
                        UserSettings.initiateChangeUserRegionRequest();
                        UserSettings.sIsUserSettingsChanged = true;
                        onCreateDialog(14).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            if (UserSettings.getUserRegionsArray().size() > 0) {
                // Points the spinner at the entry for the current region id. For a user with no
                // region, this is the -1 prompt entry added above.
                mSpinnerRegion.setSelection(UserSettings.getUserRegionsArray().indexOfKey(UserSettings.sCurrentUserRegionId));
            }
        }

        //Temperature spinner
        mSpinnerTemperature = (Spinner) mTemperatureLayout.findViewById(R.id.Settings_TemperatureSpinner);
        List<String> temperatureArray = new ArrayList<>();
        String[] temperatureArr = getResources().getStringArray(R.array.temperature_items);
        for(int i=0; i<temperatureArr.length; i++)
        {
            temperatureArray.add(temperatureArr[i]);
        }
        CustomSpinnerAdapter temperatureAdapter = new CustomSpinnerAdapter(this, R.layout.sample_custom_spinner, temperatureArray);
        temperatureAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
        mSpinnerTemperature.setAdapter(temperatureAdapter);
        mSpinnerTemperature.setSelection(temperatureAdapter.getCount());

        // The listener is empty, so a change in temperature selection is neither saved nor acted
        // on.
        mSpinnerTemperature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Units spinner
        mSpinnerUnits = (Spinner) mUnitsLayout.findViewById(R.id.Settings_UnitsSpinner);
        List<String> unitsArray = new ArrayList<String>();
        String[] unitsArr = getResources().getStringArray(R.array.units_items);
        for(int i=0; i<unitsArr.length; i++)
        {
            unitsArray.add(unitsArr[i]);
        }
        CustomSpinnerAdapter unitsAdapter = new CustomSpinnerAdapter(this, R.layout.sample_custom_spinner, unitsArray);
        unitsAdapter.setDropDownViewResource(R.layout.honda_spinner_dropdown_item);
        mSpinnerUnits.setAdapter(unitsAdapter);
        mSpinnerUnits.setSelection(unitsAdapter.getCount());

        mSpinnerUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //Hide the temperature and units settings
        mSpinnerUnits.setVisibility(View.GONE);
        mUnitsLayout.setVisibility(View.GONE);
        mSpinnerTemperature.setVisibility(View.GONE);
        mTemperatureLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps its own reference to the list passed in, so both getView and getDropDownView read
     * labels from that list by position.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String>
    {
        private List<String> objects;
        private Context context;

        public CustomSpinnerAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
            super(ctx, txtViewResourceId, objects);
            this.objects = objects;
            context = ctx;
        }

        @Override
        public String getItem(int pos) {
            return super.getItem(pos);
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        /**
         * Inflates a new custom_spinner_settings view on every call and does not reuse
         * convertView. The text comes from objects.get(position), so the position must be within
         * the list.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mySpinner = inflater.inflate(R.layout.custom_spinner_settings, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.text1);
            main_text.setText(objects.get(position));
            return mySpinner;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mySpinner = inflater.inflate(R.layout.custom_drop_down, prnt, false);
            TextView dropTextView = (TextView)mySpinner.findViewById(R.id.dropDownText);
            dropTextView.setText(objects.get(position));
            // getDimension returns pixels, and dividing by density turns that into a
            // density-independent number. For example, 21 px at density 1.5 gives 14. The int cast
            // drops any fraction, and setTextSize then treats the value as scaled pixels.
            int textSize = (int) (getResources().getDimension(R.dimen.text_size_small)
                    / getResources().getDisplayMetrics().density);
            dropTextView.setTextSize(textSize);
            return mySpinner;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // True only after logout has run. killApp(true) then calls System.exit(0) after the base
        // class has finished destroying the activity.
        if(mIsKill){
            killApp(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the reverse of the entry animation set in onCreate when the screen leaves.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
