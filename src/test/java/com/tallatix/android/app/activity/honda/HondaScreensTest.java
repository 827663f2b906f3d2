package com.tallatix.android.app.activity.honda;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatix.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Honda head unit's screens of the app, started as their callers start them.
 */
@RunWith(RobolectricTestRunner.class)
public class HondaScreensTest {

    @Test
    public void theConnectionGuideOpensWithItsTitle() {
        AppCompatActivity guide = Robolectric.buildActivity(ConnectionGuideActivity.class).setup().get();
        assertEquals(guide.getString(R.string.text_actionbar_title_connection_guide), guide.getSupportActionBar().getTitle().toString());
    }
}
