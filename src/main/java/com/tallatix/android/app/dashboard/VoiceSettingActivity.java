/*
 * Shows the voice-command help text and a checkbox bound to the voice recognition setting in
 * UserSettings. The box starts from the stored value, and each click saves its new state.
 */
package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.R;

public class VoiceSettingActivity extends Activity implements View.OnClickListener {
	
	private AhaApplication mApplication;
	private CheckBox mSettingsVRCheckBox;
	private TextView mTextVR;

	private void initViews() {
		setContentView(R.layout.voice_commands_view);

		mTextVR = (TextView) findViewById(R.id.Settings_AboutVRText);

		mSettingsVRCheckBox = (CheckBox) findViewById(R.id.Settings_VRCheckBox);

		// The help pieces are joined with newlines, and each newline becomes <br> before
		// Html.fromHtml, which would otherwise collapse them into spaces.
		mTextVR.setText(Html.fromHtml((getString(R.string.voice_help_summary) + "<b>Bolded text</b>"
				+ "\n\n" + getString(R.string.voice_help_title1) + "\n"
				+ getString(R.string.voice_help_body1) + "\n\n"
				+ getString(R.string.voice_help_title2) + "\n"
				+ getString(R.string.voice_help_body2) + "\n\n"
				+ getString(R.string.voice_help_title3) + "\n"
				+ getString(R.string.voice_help_body3)).replace("\n", "<br>")));

		mSettingsVRCheckBox.setChecked(UserSettings
				.isVREnabled());

		mSettingsVRCheckBox.setOnClickListener(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (AhaApplication) getApplication();
		initViews();
	}

	@Override
	public void onClick(View currentView) {
		// A CheckBox toggles before its click listener runs, so isChecked() already holds the
		// state to save.
		if (currentView.equals(mSettingsVRCheckBox)) {
			if (mSettingsVRCheckBox.isChecked()) {
				UserSettings.saveIsVREnabled(true);
				System.out
						.println("saveVoiceRecognitionPreferences is true");
			} else {
				UserSettings.saveIsVREnabled(false);
				System.out
						.println("saveVoiceRecognitionPreferences is false");

			}
		}
	}

}
