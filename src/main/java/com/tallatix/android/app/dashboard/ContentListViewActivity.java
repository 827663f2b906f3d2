package com.tallatix.android.app.dashboard;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.PlayerActivity;

/**
 * The content list player of the status-bar actions: the player screen, whose footer shows the
 * like and dislike state the notification sets.
 */
public class ContentListViewActivity extends PlayerActivity {

	public void setActionsOnFooter(Drawable like, Drawable dislike) {
		((ImageButton) findViewById(R.id.imgBtnLike)).setImageDrawable(like);
		((ImageButton) findViewById(R.id.imgBtnDislike)).setImageDrawable(dislike);
	}
}
