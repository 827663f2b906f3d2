package com.tallatix.android.app.filmstrip;

import com.tallatix.android.app.dashboard.ContentListViewActivity;

/**
 * The filmstrip player of the voice commands and status-bar actions: the content list player, which
 * a voice command closes to hand its station to the dashboard.
 */
public class FilmstripViewActivity extends ContentListViewActivity {

    public void EndActivity() {
        finish();
    }
}
