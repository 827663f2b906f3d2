package com.tallatix.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.activity.OnAppLaunchActivity;
import com.tallatix.android.app.activity.WidgetListActivity;
import com.tallatix.android.app.login.WelcomePageActivity;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.model.StationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.aha.java.sdk.ServerWait;

/**
 * The app from its launcher, as a person uses it, against the stand-in radio service
 * (stubs/server): welcome page, sign in, sign up, guest entry and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void serverIsUp() throws Exception {
        ServerWait.forServer();
        // Android makes the manifest's providers when the process starts, Robolectric only when one
        // is first asked for: Picasso's must be there before the station tiles load their images.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // A device has an ANDROID_ID, the guest session's token; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main thread until from starts another screen, then opens that screen. */
    private static Activity next(Activity from) throws Exception {
        long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent == null && System.currentTimeMillis() < end && sleep());
        assertTrue("no screen started from " + from, intent != null);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    private static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /** Launcher to welcome page, its location notice accepted. */
    private static Activity welcome() throws Exception {
        Activity welcome = next(Robolectric.buildActivity(OnAppLaunchActivity.class).setup().get());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return welcome;
    }

    private static void type(Activity screen, int field, String text) {
        EditText editText = (EditText) screen.findViewById(field);
        shadowOf(screen).setCurrentFocus(editText);
        editText.setText(text);
    }

    /** The sign-in form filled in and sent; returns the form. */
    private static Activity signIn(String email, String password) throws Exception {
        Activity welcome = welcome();
        welcome.findViewById(R.id.signin_text).performClick();
        Activity login = next(welcome);
        type(login, R.id.etEmailAddress, email);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnSubmit).performClick();
        return login;
    }

    private static List<String> presetNames() {
        List<String> names = new ArrayList<String>();
        for (StationModel station : StationModelDao.Instance.getAll()) {
            names.add(station.getName());
        }
        return names;
    }

    /** Picks the navigation drawer's entry with the given title. */
    private static void drawer(Activity screen, int title) {
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (((TextView) row.findViewById(R.id.menu_title)).getText().toString().equals(screen.getString(title))) {
                drawer.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + screen.getString(title));
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void newInstallLandsOnTheWelcomePage() throws Exception {
        Activity welcome = welcome();
        assertTrue(welcome instanceof WelcomePageActivity);
        assertEquals(welcome.getString(R.string.log_in_cap), ((TextView) welcome.findViewById(R.id.signin_text)).getText().toString());
    }

    @Test
    public void signInLandsOnTheUsersPresets() throws Exception {
        Activity main = next(signIn("test.user@example.com", "a"));
        assertTrue(main instanceof MainActivity);
        idleFor(1000);
        // test.user's presets in stubs/radio-data.json, in their order; the location ones (Weather, Gas Prices) are nearby's
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        List<String> tiles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            tiles.add(firstText(grid.getAdapter().getView(i, null, grid)));
        }
        assertEquals(Arrays.asList("Morning Headlines", "Tech Today", "Classic Hits", "Jazz Lounge", "Story Time", "Sports Desk"), tiles);
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStays() throws Exception {
        Activity login = signIn("test.user@example.com", "wrong");
        idleFor(3000);
        assertEquals(login.getString(R.string.not_recognized_email_password),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anAddressWithASpaceIsRejectedBeforeSending() throws Exception {
        Activity login = signIn("test user@example.com", "a");
        assertEquals(login.getString(R.string.invalid_email_address),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertTrue(presetNames().isEmpty());
    }

    @Test
    public void signUpCreatesTheUserAndSignsIn() throws Exception {
        Activity welcome = welcome();
        welcome.findViewById(R.id.signup_text).performClick();
        Activity form = next(welcome);
        String email = "new.user." + System.nanoTime() + "@example.com";
        type(form, R.id.Reg_Email, email);
        type(form, R.id.Reg_Password, "secret");
        type(form, R.id.Reg_Confirm_Password, "secret");
        ((Spinner) form.findViewById(R.id.spinnerGender)).setSelection(0);
        ((Spinner) form.findViewById(R.id.spinnerBirthYear)).setSelection(20);
        ((CheckBox) form.findViewById(R.id.checkbox_TOS_reg)).setChecked(true);
        idleFor(200);
        form.findViewById(R.id.Reg_Create_Account_Button).performClick();
        next(form);
        assertEquals(email, ((AhaApplication) form.getApplication()).getUserName());
        assertTrue(!presetNames().isEmpty());
    }

    @Test
    public void aGuestTileOpensAGuestSessionOnItsScreen() throws Exception {
        Activity welcome = welcome();
        welcome.findViewById(R.id.discover_iv).performClick();
        Activity discover = next(welcome);
        assertTrue(discover instanceof WidgetListActivity);
        assertTrue(UserSettings.isGuestModeEnabled());
    }

    @Test
    public void logoutReturnsToTheWelcomePage() throws Exception {
        Activity discover = next(signIn("test.user@example.com", "a"));
        drawer(discover, R.string.logout);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtAction1)).performClick();
        assertTrue(next(Robolectric.buildActivity(OnAppLaunchActivity.class).setup().get()) instanceof WelcomePageActivity);
    }
}
