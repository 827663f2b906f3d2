/*
 * Offers save or discard for a finished recording whose path arrives in the filePath extra. Save
 * forwards that same path to ShoutProcessing and closes this screen; discard only closes it.
 */
package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tallatix.android.app.R;

public class ShoutLimitReached extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shout_limit_reached);

		// Null when the extra is absent, and forwarded unchanged.
		final String filePath = getIntent().getStringExtra("filePath");

		Button save = (Button) findViewById(R.id.shout4_save);
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ShoutLimitReached.this, ShoutProcessing.class);
				intent.putExtra("filePath", filePath);
				startActivity(intent);
				finish();

			}
		});

		Button discard = (Button) findViewById(R.id.shout4_discard);
		discard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
}
