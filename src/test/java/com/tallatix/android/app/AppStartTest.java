/*
 * Walks the real screens from OnAppLaunchActivity, opening each activity the previous one started
 * with next, because Robolectric records started intents without launching them. Server answers
 * arrive on other threads, so every wait runs the main looper between real 50 ms sleeps until a
 * condition holds or ServerWait.TIMEOUT_MS has passed. New users and guests get unique e-mails or
 * device ids from System.nanoTime, so state a test leaves on the server does not reach another.
 * serverPresets reads what the server stored through an SDK session update, while presetNames
 * reads the local database.
 */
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
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;

import com.tallatix.android.app.activity.GuestScreensTest;
import com.tallatix.android.app.activity.LinkedServicesActivity;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.activity.OnAppLaunchActivity;
import com.tallatix.android.app.activity.WidgetListActivity;
import com.tallatix.android.app.login.InitialExistingUserLoginActivity;
import com.tallatix.android.app.login.WelcomePageActivity;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.model.StationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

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
        // Polls every 50 ms: idle, then take the next start intent. sleep sits last in the loop
        // condition, so it runs only while no intent has come and time is left. Without an intent
        // the assertion fails naming the source screen; otherwise the activity is built by class
        // name from the intent and taken through setup, so its start-up work has begun.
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

    /**
     * Always returns true, so it can pause inside a loop condition without ending the loop.
     */
    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    /**
     * Counts real time, not the looper's clock, so delayed tasks run only once their time is
     * reached; millis of zero idles nothing.
     */
    private static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Null when no dialog has been shown or the latest one is not an appcompat AlertDialog;
     * callers that click its buttons need an alert to be showing.
     */
    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /** Launcher to welcome page, its location notice accepted. */
    private static Activity welcome() throws Exception {
        // Needs the welcome page to show its location notice as an AlertDialog; its positive
        // button accepts the notice.
        Activity welcome = next(Robolectric.buildActivity(OnAppLaunchActivity.class).setup().get());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return welcome;
    }

    private static void type(Activity screen, int field, String text) {
        EditText editText = (EditText) screen.findViewById(field);
        // Focus first, then text, as typing on a device would do.
        shadowOf(screen).setCurrentFocus(editText);
        editText.setText(text);
    }

    /** The sign-in form filled in and sent; returns the form. */
    private static Activity signIn(String email, String password) throws Exception {
        // Returns the form, not the next screen, so a caller can follow with next on success or
        // check that nothing started on failure.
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
        // Reads the local StationModelDao, so it reflects what the app stored, not what the server
        // holds.
        for (StationModel station : StationModelDao.Instance.getAll()) {
            names.add(station.getName());
        }
        return names;
    }

    /** Picks the navigation drawer's entry with the given title. */
    private static void drawer(Activity screen, int title) {
        // Rows are made through the adapter's getView instead of read from the drawn children, so
        // entries outside the visible part match too; the click passes i as both position and id.
        // Fails with an AssertionError when no title matches.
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

    /** A new guest (its own device id) from the welcome page's tile; returns the screen it opens. */
    private static Activity guest(int tile) throws Exception {
        // A new ANDROID_ID on each call gives each guest its own session on the server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "guest" + System.nanoTime());
        Activity welcome = welcome();
        welcome.findViewById(tile).performClick();
        return next(welcome);
    }

    /** The new user's form filled in and sent; returns the screen the app lands on. */
    private static Activity signUp(String email) throws Exception {
        // Returns the screen the form starts after the create button; one test names it discover
        // and opens the drawer on it.
        Activity welcome = welcome();
        welcome.findViewById(R.id.signup_text).performClick();
        Activity form = next(welcome);
        type(form, R.id.Reg_Email, email);
        type(form, R.id.Reg_Password, "secret");
        type(form, R.id.Reg_Confirm_Password, "secret");
        ((Spinner) form.findViewById(R.id.spinnerGender)).setSelection(0);
        ((Spinner) form.findViewById(R.id.spinnerBirthYear)).setSelection(20);
        ((CheckBox) form.findViewById(R.id.checkbox_TOS_reg)).setChecked(true);
        idleFor(200);
        form.findViewById(R.id.Reg_Create_Account_Button).performClick();
        return next(form);
    }

    /** Runs the main thread until the screen shows the text; returns the view that shows it. */
    private static View find(Activity screen, String text) throws Exception {
        // Checks before each 50 ms wait, and once ServerWait.TIMEOUT_MS has passed fails with the
        // text and the screen in the message.
        long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
        View view;
        while ((view = withText(screen.getWindow().getDecorView(), text)) == null) {
            assertTrue("no \"" + text + "\" on " + screen, System.currentTimeMillis() < end);
            idleFor(50);
        }
        return view;
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; the first match in child
     * order wins, and null means none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row that shows the text, once the screen shows it. */
    private static void tap(Activity screen, String text) throws Exception {
        // Climbs from the matched text view to the nearest view with a click listener, so the
        // click lands on the row or tile that owns the text; the text view itself is used when it
        // has a listener of its own.
        View view = find(screen, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A new guest's Discover, then the category, then the station: its detail screen. */
    private static Activity stationDetail(String category, String station) throws Exception {
        // Each call starts a new guest, so the detail screen is reached with no presets or history
        // from other tests.
        Activity discover = guest(R.id.discover_iv);
        tap(discover, category);
        Activity list = next(discover);
        tap(list, station);
        return next(list);
    }

    /** The presets the server holds for this session, asked for until they pass the check (or time is up). */
    private static List<String> serverPresets(Predicate<List<String>> done) throws Exception {
        // Starts from an empty list, so a check that accepts an empty list sends no request. Each
        // round asks for a session update, waits up to ServerWait.TIMEOUT_MS for its callback,
        // requires success and rebuilds the ids from StationManagerImpl's preset list. The last
        // ids are returned even when time ran out, so callers assert on the result again.
        long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
        List<String> ids = new ArrayList<String>();
        while (!done.test(ids) && System.currentTimeMillis() < end) {
            CompletableFuture<ResponseStatus> updated = new CompletableFuture<ResponseStatus>();
            SessionImpl.getInstance().requestSessionUpdate((session, status) -> updated.complete(status));
            assertTrue(updated.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS).isSuccess());
            ids.clear();
            for (Object preset : StationManagerImpl.Instance.getPresetStationList()) {
                ids.add(((StationImpl) preset).getStationManagerId());
            }
        }
        return ids;
    }

    private static void touch(View view, int action, View at) {
        // The point is the center of at in its parent's coordinates, the same as view's own when
        // at is a direct child of view; each event uses the current uptime as both down time and
        // event time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    /**
     * Depth first; returns the first TextView's text even when it is empty, and null when the tree
     * holds no TextView.
     */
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
        // The launcher sends a new install to WelcomePageActivity, whose sign-in link shows
        // log_in_cap.
        assertTrue(welcome instanceof WelcomePageActivity);
        assertEquals(welcome.getString(R.string.log_in_cap), ((TextView) welcome.findViewById(R.id.signin_text)).getText().toString());
    }

    @Test
    public void signInLandsOnTheUsersPresets() throws Exception {
        Activity main = next(signIn("test.user@example.com", "a"));
        assertTrue(main instanceof MainActivity);
        // The grid fills after the presets arrive, so one second of main-thread time runs first;
        // tiles are made through the adapter, so tiles off screen count too.
        idleFor(1000);
        // test.user's presets in stubs/radio-data.json, in their order; the location ones (Weather, Fuel) are nearby's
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
        // Three seconds of main-thread time let the failed login's answer arrive and show its
        // alert, and nothing may have started from the form.
        idleFor(3000);
        assertEquals(login.getString(R.string.not_recognized_email_password),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anUnverifiedUserIsOfferedTheVerificationEmail() throws Exception {
        Activity login = signIn("unverified.user@example.com", "b");
        long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
        // The same deadline covers both waits; the resend's answer replaces the latest dialog, so
        // the second loop waits for any dialog other than resend.
        while (latestAlert() == null && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        assertEquals(login.getString(R.string.verify_email_password),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        AlertDialog resend = latestAlert();
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the server's answer opens the e-mail-sent dialog
        while (latestAlert() == resend && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        // The message is the string resource followed directly by the address in angle brackets.
        assertEquals(login.getString(R.string.verify_email_has_been_sent) + "<unverified.user@example.com>",
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anAddressWithASpaceIsRejectedBeforeSending() throws Exception {
        // The address is checked on the click itself: the alert is read with no main-thread time
        // in between, and the local preset store is still empty.
        Activity login = signIn("test user@example.com", "a");
        assertEquals(login.getString(R.string.invalid_email_address),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertTrue(presetNames().isEmpty());
    }

    @Test
    public void theSignInFormOpensOnceItsLocationNoticeIsAccepted() throws Exception {
        // opened before the location notice was ever accepted: the form is built from the notice
        Activity login = Robolectric.buildActivity(InitialExistingUserLoginActivity.class).setup().get();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.etEmailAddress).isShown());
    }

    @Test
    public void signUpCreatesTheUserAndSignsIn() throws Exception {
        // A unique address for each run; after sign-up the application holds it as the user name
        // and the local store has presets.
        String email = "new.user." + System.nanoTime() + "@example.com";
        Activity main = signUp(email);
        assertEquals(email, ((AhaApplication) main.getApplication()).getUserName());
        assertTrue(!presetNames().isEmpty());
    }

    @Test
    public void aLinkedServiceTileOpensItsTabsAndATabsTilePlaysItsStation() throws Exception {
        // Robolectric's MediaPlayer plays any stream as one minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity discover = signUp("new.user." + System.nanoTime() + "@example.com");
        drawer(discover, R.string.favourites);
        Activity main = next(discover);
        // the presets' services row (the list's scrolling row): its plus tile, a service's sign-in
        ViewGroup services = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.horizontalBannerHList)).getChildAt(0)).getChildAt(0);
        // The last child of the services row is its plus tile, which opens the connect screen with
        // its unassociatedAccounts list.
        services.getChildAt(services.getChildCount() - 1).performClick();
        Activity connect = next(main);
        ListView accounts = connect.findViewById(R.id.unassociatedAccounts);
        // The list must hold 2 accounts first; once the first is linked it holds 1.
        GuestScreensTest.idleUntil(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 2);
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        Activity login = next(connect);
        type(login, R.id.accountsUserId, "listener@podlink.example");
        type(login, R.id.accountsPassword, "podpass");
        login.findViewById(R.id.accountsLoginSubmit).performClick();
        GuestScreensTest.idleUntil(login::isFinishing);
        // Robolectric does not deliver the finished login's result, so RESULT_OK is handed to the
        // connect screen together with the login's own intent.
        shadowOf(connect).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        GuestScreensTest.idleUntil(() -> accounts.getAdapter().getCount() == 1);

        // back on the presets the linked service's tile opens its tabs
        Activity presets = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) presets.findViewById(R.id.horizontalBannerHList)).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // A new presets screen was built from the same intent; the first tile in its services row
        // is now the linked service, which opens LinkedServicesActivity.
        Activity linked = next(presets);
        assertTrue(linked instanceof LinkedServicesActivity);
        // it loads its page 100 ms after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TabLayout tabs = linked.findViewById(R.id.tabs);
        GuestScreensTest.idleUntil(() -> tabs.getTabCount() == 2);

        // the first tab's first tile plays its station
        ListView page = linked.findViewById(R.id.listView_linkedServices);
        GuestScreensTest.idleUntil(() -> page.getAdapter() != null);
        GridView grid = null;
        // The page's rows are made one at a time through the adapter until one holds a
        // gridCategoryList, whose first tile is then clicked; if no row holds one, grid stays null
        // and the click throws, failing the test.
        for (int i = 0; grid == null && i < page.getAdapter().getCount(); i++) {
            grid = page.getAdapter().getView(i, null, page).findViewById(R.id.gridCategoryList);
        }
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        // Passes once the shared player reports playing and its station is Story Time.
        GuestScreensTest.idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING
                && "Story Time".equals(player.getStation().getStationDescription().getName()));
    }

    @Test
    public void aGuestTileOpensAGuestSessionOnItsScreen() throws Exception {
        Activity welcome = welcome();
        welcome.findViewById(R.id.discover_iv).performClick();
        Activity discover = next(welcome);
        // The discover tile opens WidgetListActivity and turns guest mode on in UserSettings.
        assertTrue(discover instanceof WidgetListActivity);
        assertTrue(UserSettings.isGuestModeEnabled());
    }

    @Test
    public void logoutReturnsToTheWelcomePage() throws Exception {
        Activity discover = next(signIn("test.user@example.com", "a"));
        drawer(discover, R.string.logout);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtAction1)).performClick();
        // Once the logout is confirmed in its dialog, a fresh launcher goes to the welcome page
        // again, so no signed-in session survived.
        assertTrue(next(Robolectric.buildActivity(OnAppLaunchActivity.class).setup().get()) instanceof WelcomePageActivity);
    }

    @Test
    public void aDiscoveredStationShowsItsDetailWithNothingPlaying() throws Exception {
        CurrentStation.Instance.setStation(null, true); // nothing plays
        Activity detail = stationDetail("Music", "Classic Hits");
        // the station's description and publisher in stubs/radio-data.json
        find(detail, "Songs everybody knows.");
        // find has already waited for the description, so the publisher and name are read without
        // another wait.
        assertEquals("Vinyl FM", ((TextView) detail.findViewById(R.id.publisherVal)).getText().toString());
        assertEquals("Classic Hits", ((TextView) detail.findViewById(R.id.stationName)).getText().toString());
    }

    @Test
    public void stationDetailAddsTheStationToThePresets() throws Exception {
        Activity detail = stationDetail("Music", "Classic Hits");
        idleFor(200);
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu has an item with that id and its
        // action ran; serverPresets then polls until the server's list holds n-1007.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.btnAddtoPreset, 0));
        assertTrue(serverPresets(ids -> ids.contains("n-1007")).contains("n-1007"));
        idleFor(200);
        // After another 200 ms of main-thread time, the add item must be gone from the menu.
        assertNull("offered again", toolbar.getMenu().findItem(R.id.btnAddtoPreset));
    }

    @Test
    public void editPresetsReordersByDragAndStoresTheOrder() throws Exception {
        Activity main = guest(R.id.image_favourites);
        main.findViewById(R.id.edit_preset_button).performClick();
        Activity edit = next(main);
        idleFor(200);
        GridView grid = (GridView) edit.findViewById(R.id.dynamic_grid);
        // the guest's regular presets in stubs/radio-data.json: Morning Headlines, Jazz Lounge, Comedy Corner
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        // The looper clock moves past the tap and long-press timeouts plus 100 ms, so the held
        // touch counts as a long press and starts the drag; the move and up then drop the first
        // tile on the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
        edit.findViewById(R.id.toolbar_nav_icon).performClick();
        // The edit screen is paused through the instrumentation after its back icon is clicked, as
        // leaving it would do.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
        // Dragging the first of three tiles onto the second swaps those two, so the former second
        // id, n-1008, must lead, followed by n-1001 and n-1016.
        assertEquals(Arrays.asList("n-1008", "n-1001", "n-1016"), serverPresets(ids -> ids.indexOf("n-1008") == 0).subList(0, 3));
    }
}
