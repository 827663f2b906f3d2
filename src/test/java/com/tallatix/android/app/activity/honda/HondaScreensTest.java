package com.tallatix.android.app.activity.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.fragment.HondaSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

    @Test
    public void cancellingTheCustomServerKeepsTheSavedOneWithoutARestart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniPlayerActivity.class)
                .putExtra("com.tallatix.android.app.fragmentName", HondaSettingsFragment.class.getSimpleName());
        AppCompatActivity settings = Robolectric.buildActivity(MiniPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner servers = settings.findViewById(R.id.Settings_DebugProductionServerSpinner);
        int saved = AhaApplication.getTargetServerId();
        servers.setSelection(3); // the custom server entry
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        custom.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("a restart was asked for", custom, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(saved, servers.getSelectedItemPosition());
    }
}
