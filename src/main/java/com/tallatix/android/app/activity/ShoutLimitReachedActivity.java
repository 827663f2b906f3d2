/*
 * Asks what to do once the shout limit is reached: Save forwards the recording path from the
 * filePath extra to ShoutProcessingActivity, Discard closes.
 */
package com.tallatix.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tallatix.android.app.R;

public class ShoutLimitReachedActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shout_limit_reached);
        final String filePath = getIntent().getStringExtra("filePath");
        Button save_btn = (Button) findViewById(R.id.shout4_save);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing after starting the next screen keeps this prompt out of the back
                // stack; the path passes through unchanged, null if the extra was absent.
                Intent intent = new Intent(ShoutLimitReachedActivity.this, ShoutProcessingActivity.class);
                intent.putExtra("filePath", filePath);
                startActivity(intent);
                finish();
            }
        });

        // Discard closes without touching the file at filePath.
        Button discard_btn = (Button) findViewById(R.id.shout4_discard);
        discard_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }
}
