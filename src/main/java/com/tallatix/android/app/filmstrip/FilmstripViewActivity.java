package com.tallatix.android.app.filmstrip;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.PlayerActivity;

/**
 * The filmstrip player of the voice commands and status-bar actions: the player screen, which a
 * voice command closes to hand its station to the dashboard, and whose footer shows the like and
 * dislike state the notification sets.
 */
public class FilmstripViewActivity extends PlayerActivity {

    public void EndActivity() {
        finish();
    }

    public void setActionsOnFooter(Drawable like, Drawable dislike) {
        ((ImageButton) findViewById(R.id.imgBtnLike)).setImageDrawable(like);
        ((ImageButton) findViewById(R.id.imgBtnDislike)).setImageDrawable(dislike);
    }
}
