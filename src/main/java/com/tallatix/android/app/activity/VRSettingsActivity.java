/*
 * Settings screen for voice commands, with a help text, a checkbox that turns the feature on or
 * off and a field for the launch time. initViews, run from onCreate, fills these from
 * UserSettings. The checkbox writes its state back at once through onCheckedChanged, but the
 * launch time is saved only in onBackPressed and only while the feature is enabled. The toolbar is
 * set up in onResume, and its back arrow and the home menu item both call onBackPressed, so they
 * save the same way the back key does.
 */
package com.tallatix.android.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.FontUtil;

public class VRSettingsActivity extends AhaBaseToolBarActivity implements CompoundButton.OnCheckedChangeListener {

    private Typeface mLightTypeface;
    private TextView mAboutVRTextView;
    private CheckBox mEnableVRCheckBox;
    private EditText mVRLaunchTimeEditText;
    Toolbar mToolbar;


    private void initViews() {
        // The content view must be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.activity_vr_settings);
        mLightTypeface = FontUtil.getRobotoLight(getResources().getAssets());
        mAboutVRTextView = findViewById(R.id.settings_vr_AboutTV);
        mEnableVRCheckBox = findViewById(R.id.settings_vr_EnableCheckBox);
        // The help text is a summary followed by three title and body pairs, with a blank line
        // between each block.
        mAboutVRTextView.setText(getString(R.string.voice_help_summary)
                + "\n\n" + getString(R.string.voice_help_title1) + "\n" +
                getString(R.string.voice_help_body1) + "\n\n" +
                getString(R.string.voice_help_title2) + "\n" +
                getString(R.string.voice_help_body2) + "\n\n" +
                getString(R.string.voice_help_title3) + "\n" +
                getString(R.string.voice_help_body3));
        mAboutVRTextView.setTypeface(mLightTypeface);

        TextView tv = findViewById(R.id.settings_vr_EnableCheckBoxTV);
        tv.setTypeface(mLightTypeface);
        tv = findViewById(R.id.settings_vr_launchTimeTV);
        tv.setTypeface(mLightTypeface);

        mVRLaunchTimeEditText = findViewById(R.id.settings_vr_launchTimeET);
        // The stored launch time is shown as plain integer text, and it is read back and parsed
        // only in onBackPressed.
        int vrLaunchTime = UserSettings.getVRLaunchTime();
        mVRLaunchTimeEditText.setText(String.valueOf(vrLaunchTime));

        // The listener is attached before the setChecked call below. If restoring changes the box's state,
        // onCheckedChanged runs and re-saves the same value.
        mEnableVRCheckBox.setOnCheckedChangeListener(this);
        // The field's enabled state follows the stored flag, so the launch time can be edited only
        // while the feature is on.
        boolean vrEnabled = UserSettings.isVREnabled();
        if (vrEnabled) {
            mVRLaunchTimeEditText.setEnabled(true);
        } else {
            mVRLaunchTimeEditText.setEnabled(false);
        }
        mEnableVRCheckBox.setChecked(vrEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the slide-in animation for entering, and onPause sets the reverse pair for
        // leaving.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        initViews();
    }

    private void setAhaToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        TextView tv = mToolbar.findViewById(R.id.toolbar_title);

        // The back arrow goes through onBackPressed, so the launch time is saved just as it is
        // with the back key.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // The built-in title is cleared so that only the toolbar_title TextView shows the
            // screen name.
            mToolbar.setTitle("");
            tv.setText(R.string.voice_commands);
            mToolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAhaToolbar();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the checkbox's state is saved here, but the edit field's enabled state follows
        // isChecked for any button that reports to this listener.
        if (compoundButton.equals(mEnableVRCheckBox)) {
            /* Save user opt in details */
            UserSettings.saveIsVREnabled(isChecked);
        }
        if (isChecked) {
            mVRLaunchTimeEditText.setEnabled(true);
        } else {
            mVRLaunchTimeEditText.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag read here has already been updated by onCheckedChanged, so unchecking the box
        // means the typed time is not saved. For example "15" is saved as 15, while "" or "abc"
        // throws and is ignored.
        if (UserSettings.isVREnabled()) {
            try {
                UserSettings.saveVRLaunchTime(Integer.parseInt(String.valueOf(mVRLaunchTimeEditText.getText())));
            } catch (NumberFormatException e) {
                // Empty or invalid input keeps the previously saved launch time
            }
        }
        // Saving has to come before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) item is handled like back, so it also saves the launch time.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
