/*
 * Robolectric tests that drive the app's screens against the server the tests talk to, each test
 * as a guest created fresh in newGuest with its own device id; stopPlayer stops the shared player
 * after each test. Helpers turn the SDK's callback requests into CompletableFutures bounded by
 * ServerWait.TIMEOUT_MS, and idleUntil alternates between running the main looper and real sleeps
 * until a condition holds, so both server replies and posted UI work get processed. The player,
 * the session and the DAO singletons outlive each test, so many tests end by waiting for a pending
 * answer; otherwise that answer would be handled during a later test. Screens are built with
 * Robolectric.buildActivity from the intents that earlier clicks recorded, because Robolectric
 * records started activities but does not start them.
 */
package com.tallatix.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.content.SyncResult;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tallatix.android.adapter.ContentListCursorAdapter;
import com.tallatix.android.adapter.MyAhaDragItemRecyclerViewAdapter;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.lbs.LBSFullPlayerViewActivity;
import com.tallatix.android.app.lbs.LBSListViewActivity;
import com.tallatix.android.app.util.LoadingAnimationDialog;
import com.tallatix.android.bp.cmdexecuter.ThreadPool;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.database.AhaSQLiteOpenHelper;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.database.DownloadContentModelDao;
import com.tallatix.android.database.StationModelDao;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.app.IAhaApplication;
import com.tallatix.android.content.AhaContentProvider;
import com.tallatix.android.content.WidgetListModelCpHelper;
import com.tallatix.android.content.WidgetsPageListModelCpHelper;
import com.tallatix.android.database.WidgetListManager;
import com.tallatix.android.database.WidgetListModelDao;
import com.tallatix.android.database.WidgetsPageModelDao;
import com.tallatix.android.fragment.ContentListFragmentPort;
import com.tallatix.android.fragment.ContentListNearbyFragmentPort;
import com.tallatix.android.fragment.CoffeeHungryFragment;
import com.tallatix.android.fragment.CoffeeHungryRatingFragment;
import com.tallatix.android.fragment.StationDetailFragment;
import com.tallatix.android.fragment.StationFragment;
import com.tallatix.android.fragment.MyAhaWelcomeFragment;
import com.tallatix.android.model.ConfigListItemDataHolder;
import com.tallatix.android.app.login.InitialExistingUserLoginActivity;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.service.downloads.DownloadsManager;
import com.tallatix.android.service.downloads.DownloadsManagerService;
import com.tallatix.android.sync.AhaSyncAdapter;
import com.tallatix.android.util.LoadStationAsyncTask;
import com.tallatix.java.sdk.IAddFilterForCoffeeHungry;
import com.tallatix.java.sdk.IDeleteCoffeeHungryFilter;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.IGetCoffeeHungry;
import com.tallatix.java.sdk.IGetWeatherConfig;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.JSONTranslateReader;
import com.tallatix.java.sdk.impl.GetCoffeeHungryFilterImpl;
import com.tallatix.java.sdk.impl.MyAhaConfigInfoImpl;
import com.tallatix.java.sdk.impl.MyAhaConfigUpNextInfoImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationDescriptionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.model.ContentModel;
import com.tallatix.model.DownloadContentModel;
import com.tallatix.java.sdk.impl.WeatherConfigImpl;
import com.tallatix.java.sdk.stationmanager.StationListWidget;
import com.tallatix.model.StationList;
import com.tallatix.model.StationModel;
import com.tallatix.model.WidgetListModel;
import com.tallatix.model.WidgetsPageListModel;
import com.tallatix.protocol.Api;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import test.aha.java.sdk.ServerWait;

/**
 * Screens reached with a session, each test as a new guest of the stand-in radio service
 * (stubs/server), so no state from other runs counts.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestScreensTest {

    /**
     * Polls the condition, and between polls runs every task due on the main looper and sleeps 50
     * ms of real time so work on other threads can post its results. The deadline is taken once at
     * entry, so the whole wait, not each poll, is bounded by ServerWait.TIMEOUT_MS. The condition
     * is checked before the first idle, so one that already holds returns at once without running
     * the looper.
     */
    public static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
        while (!done.getAsBoolean()) {
            // The assertion is inside the loop, so a condition that never holds fails the test
            // with "timed out" at the first check past the deadline instead of spinning forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs only tasks already due and does not move Robolectric's clock; tests that
            // need time to pass use idleFor instead.
            shadowOf(Looper.getMainLooper()).idle();
            // A real pause, since replies arrive from background threads that Robolectric's looper
            // does not run.
            Thread.sleep(50);
        }
    }

    /**
     * A session update, waited for until it is answered: a station started while its content
     * update is still being taken in would lose its item, as the player counts as stopped then.
     */
    private static void updateSession() throws Exception {
        // The callback's status, whatever it holds, completes the future; only the fact that an
        // answer came is waited for, not whether it reports success.
        CompletableFuture<Object> updated = new CompletableFuture<>();
        SessionImpl.getInstance().requestSessionUpdate((session, status) -> updated.complete(status));
        // No answer within the timeout throws TimeoutException and fails the calling test.
        updated.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** The coffee station (n-1027, an LBS one in stubs/radio-data.json) becomes one of the guest's stations. */
    private static void addCoffeeStation() throws Exception {
        CompletableFuture<Boolean> added = new CompletableFuture<>();
        // A null status counts as success, as does one whose isSuccess() is true; anything else
        // completes with false and fails the assertTrue below.
        StationManagerImpl.Instance.addStation("n-1027", (manager, status) -> added.complete(status == null || status.isSuccess()));
        assertTrue(added.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS));
        // The added station reaches the local database only after a session update, so the wait
        // below would otherwise run until the timeout.
        updateSession();
        // preset("Coffee") and the other Coffee lookups depend on this row being in
        // StationModelDao.
        idleUntil(() -> StationModelDao.Instance.getAll().stream().anyMatch(station -> "Coffee".equals(station.getName())));
    }

    /** The nearby station's configuration, opened as NearByListActivity.showConfigScreen does for the current station. */
    private static Activity nearbyConfig(String smId) throws Exception {
        CompletableFuture<StationImpl> found = new CompletableFuture<>();
        // The query string is built from the nearby category path and the station id, e.g.
        // "categoryPath=nearby&stationId=n-1027".
        StationManagerImpl.Instance.getStationDetails("categoryPath=nearby&stationId=" + smId, new IStationInfoRequestListener() {
            public Object onResponse(StationImpl station, String contentId) {
                // onResponse's Object result is just the boolean that complete() returns; the
                // station itself is handed over through the future.
                return found.complete(station);
            }

            public void onErrorResponse(String categoryPath, String stationId) {
                // Completing exceptionally makes the get below throw an ExecutionException that
                // wraps this AssertionError, so a missing station fails the test at once instead
                // of waiting out the timeout.
                found.completeExceptionally(new AssertionError("no station " + stationId));
            }
        });
        StationImpl station = found.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // The configuration screen works on the player's station, so the station is set before the
        // activity is built.
        NewStationPlayerImpl.getInstance().setStation(station, false);
        String title = station.getStationDescription().getTitleName();
        Application app = RuntimeEnvironment.getApplication();
        // The header is the my_filters string, a space, one backslash (written "\\" in Java), a
        // space and the title; for a station titled Coffee it ends in " \ Coffee".
        Intent intent = new Intent(app, NearbyStationConfigActivity.class)
                .putExtra("com.tallatix.android.app.filtersHeader", app.getString(R.string.my_filters) + " \\ " + title)
                .putExtra("com.tallatix.android.app.station_name", title);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // views are laid out and clickable when it returns.
        return Robolectric.buildActivity(NearbyStationConfigActivity.class, intent).setup().get();
    }

    /** The guest's weather cities as the server holds them. */
    private static List<String> weatherCities() throws Exception {
        CompletableFuture<List<String>> cities = new CompletableFuture<>();
        // "1025" is the weather station's id without its "n-" prefix; the request is made with the
        // current guest session's id.
        ProtocolTransactionManager.getInstance().getWeatherConfigForNearByConfig(SessionImpl.getInstance().getSessionId(), "1025", new IGetWeatherConfig() {
            public void onResponse(JSONObject json, WeatherConfigImpl config) {
                List<String> names = new ArrayList<>();
                // Names are collected in the order the server returns them, so tests can compare
                // the list's order as well as its contents.
                for (WeatherConfigImpl.UserWeatherStationsBean city : config.getUserWeatherStations()) {
                    names.add(city.getName());
                }
                cities.complete(names);
            }

            public void onErrorResponse(String error) {
                // The error text becomes the message of the AssertionError that get() rethrows,
                // wrapped in an ExecutionException.
                cities.completeExceptionally(new AssertionError(error));
            }
        });
        return cities.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** Drags a row of a laid-out list onto another with the finger, as DragNDropListView takes it. */
    private static void drag(ListView list, int from, int to) {
        // Every event is at half the list's width; only the vertical position moves from row to
        // row.
        int x = list.getWidth() / 2;
        // getChildAt counts laid-out child views, so from and to are positions among the rows on
        // screen, which match adapter positions only while the list is not scrolled.
        View a = list.getChildAt(from);
        View b = list.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and target the vertical centre of a row: down on
        // the source row, then a move and an up on the target row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, b.getTop() + b.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, b.getTop() + b.getHeight() / 2f, 0));
    }

    /** GETs a page as the web view screen would, or POSTs a form to it. */
    private static String fetch(String url, String form) throws Exception {
        // Each call opens a new connection; the status check below makes the request if it has not
        // been made yet.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With a form, setDoOutput(true) turns the request into a POST; with null it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The form is sent as UTF-8 bytes exactly as given, so callers must pass it
                // already encoded, e.g. "email=" followed by the address.
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, with the URL as the assertion's message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The whole body is read and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Before
    public void newGuest() throws Exception {
        // Robolectric's MediaPlayer plays any stream as one minute long; Robolectric forgets this
        // after each test, while the app's one player lives on from test to test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Blocks on ServerWait before the first request so the guest session below is not started
        // against a server that is not ready.
        ServerWait.forServer();
        // The device id differs on every run (it ends in System.nanoTime()), so the guest made
        // below is a new one and not one from an earlier test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "guest" + System.nanoTime());
        // The token type is stored as guest before the session is created, so the app treats this
        // user as a guest.
        UserSettings.saveTokenType("guest");
        // as the launcher screen stores it
        UserSettings.saveOverriddenLocale(Locale.US);
        // Clearing the singleton keeps the wait below from being satisfied at once by the previous
        // test's session.
        SessionImpl.setInstance(null);
        // Reset for the same reason: the flag from the previous test would otherwise end the wait
        // before this guest's auto-resume has run.
        Api.Instance.isAutoResumeSuccess = false;
        // Starts the guest session asynchronously with both arguments null; the idleUntil below is
        // what waits for it.
        Api.Instance.guestUserCreateSessionAsync(null, null);
        // done when the session's auto-resume has set the player's station
        idleUntil(() -> SessionImpl.getInstance() != null && !StationModelDao.Instance.getAll().isEmpty() && Api.Instance.isAutoResumeSuccess);
    }

    /**
     * The player outlives the test: stopped, it plays nothing into the next one, whose clock
     * Robolectric has set back (the player would take that for a jump and load its item anew).
     */
    @After
    public void stopPlayer() {
        // A null listener: nothing waits for the stop here, and the next test's newGuest sets up a
        // new session.
        NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
    }

    /** The my-config item at row as the server has it now. */
    private static MyAhaConfigInfoImpl storedConfig(int row) throws Exception {
        // The list is raw because the callback hands back getConfigListDetails() untyped; rows are
        // cast on the way out.
        CompletableFuture<List> stored = new CompletableFuture<>();
        // Each call asks the server again, so the result reflects changes made since the screen
        // loaded.
        StationManagerImpl.Instance.myAhaConfigDetailsList((details, status) -> stored.complete(details.getConfigListDetails()));
        // row is a position in the server's list; with the four rows the tests wait for, 2 is the
        // weather row and 3 is up next, and an index past the end throws
        // IndexOutOfBoundsException.
        return (MyAhaConfigInfoImpl) stored.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS).get(row);
    }

    /** Changes are sent in the background: asks the server until it has them. */
    private static void untilStored(Callable<Boolean> stored) throws Exception {
        // Each attempt is itself a server round trip in the callers, so the bound of 100 is on the
        // number of requests, not on time, and there is no pause between them.
        boolean done = false;
        for (int i = 0; i < 100 && !done; i++) {
            // Stops at the first attempt that returns true; an exception from the callable escapes
            // at once and fails the test.
            done = stored.call();
        }
        assertTrue(done);
    }

    @Test
    public void configureMyAhaStoresASwitchedOffItem() throws Exception {
        // setup() both creates and shows the screen, which then loads its rows from the server in
        // the background.
        ConfigureMyAhaActivity screen = Robolectric.buildActivity(ConfigureMyAhaActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_aha_config_recycler_view);
        // Four rows: welcome, the tiles row, weather and up next, as the later tests read them.
        idleUntil(() -> list.getChildCount() == 4);
        // Confirms the row to be switched is the weather one before anything is changed, so the
        // server check below is about the right item.
        assertEquals("Weather", ((TextView) list.getChildAt(2).findViewById(R.id.menuItemTitleTextView)).getText().toString());

        ((CompoundButton) list.getChildAt(2).findViewById(R.id.toggleSwitch)).performClick();
        // Polls the server, not the screen, until row 2 is stored as disabled.
        untilStored(() -> !storedConfig(2).isEnabled());
        assertEquals(114, shadowOf(screen).getResultCode());
    }

    @Test
    public void myConfigRowsOpenTheTilesAndUpNextScreensWhichStoreTheirChoices() throws Exception {
        // Robolectric makes Picasso's provider only when first asked for; the tiles load their images with it
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        ConfigureMyAhaActivity screen = Robolectric.buildActivity(ConfigureMyAhaActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_aha_config_recycler_view);
        idleUntil(() -> list.getChildCount() == 4);
        // welcome first, up next last, read as "title: choice"
        assertEquals("Up Next:", ((TextView) list.getChildAt(3).findViewById(R.id.menuItemTitleTextView)).getText().toString());
        assertEquals("Music", ((TextView) list.getChildAt(3).findViewById(R.id.menuItemTimeTextView)).getText().toString());

        // the first item's tiles: one removed
        list.getChildAt(1).findViewById(R.id.configLayout).performClick();
        // The row's click only records an intent; building the tiles screen from it is what opens
        // the screen here.
        Activity tiles = Robolectric.buildActivity(MyAhaConfigEditTilesActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        GridView grid = tiles.findViewById(R.id.dynamic_grid);
        // The grid's adapter is set once the tiles have loaded; two tiles are expected for this
        // guest.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The tile view is built through the adapter for position 0 rather than taken from the
        // grid, whose children may not be laid out; the delete listener is on the view the adapter
        // returns.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.station_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1's config URL is read from the server each attempt, then used to list that row's
        // stations; the deletion is stored once the list has one station left.
        untilStored(() -> {
            CompletableFuture<List> stations = new CompletableFuture<>();
            StationManagerImpl.Instance.myAhaConfigStationsList(storedConfig(1).getConfigUrl(), (details, status) -> stations.complete(details.getConfigStationListDetails()));
            return stations.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS).size() == 1;
        });

        // up next: another choice
        list.getChildAt(3).findViewById(R.id.configLayout).performClick();
        // The up-next row opens its screen the same way; the intent is taken from the
        // configuration screen's recorded starts.
        Activity upNext = Robolectric.buildActivity(MyAhaConfigUpNextActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RadioButton first = upNext.findViewById(R.id.firstRadioButton);
        // The radio buttons get their labels once the choices have come from the server; until
        // then the first button is not "News".
        idleUntil(() -> "News".equals(first.getText().toString()));
        // Clicking the first choice sends it to the server, which then names the row "Up Next: "
        // plus the choice.
        first.performClick();
        untilStored(() -> "Up Next: News".equals(storedConfig(3).getName()));
        // the screen takes the server's answer (else it does so in a later test)
        idleUntil(() -> shadowOf(upNext).getResultCode() == 115);
    }

    @Test
    public void anUpNextRowWithNothingChosenOpensItsScreen() throws Exception {
        ConfigureMyAhaActivity screen = Robolectric.buildActivity(ConfigureMyAhaActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_aha_config_recycler_view);
        idleUntil(() -> list.getChildCount() == 4);
        // the server names an up-next item with nothing chosen by its plain name, without ": choice"
        ConfigListItemDataHolder welcome = new ConfigListItemDataHolder();
        welcome.setTitle("Welcome");
        ConfigListItemDataHolder upNext = new ConfigListItemDataHolder();
        upNext.setTitle("Up Next");
        // The config URL comes from the server's up-next item, so the screen opened below is for a
        // real configuration.
        upNext.setConfigUrl(storedConfig(3).getConfigUrl());
        // Replacing the adapter throws away the rows loaded from the server; the list then shows
        // just these two.
        list.setAdapter(new MyAhaDragItemRecyclerViewAdapter(screen, new ArrayList<>(Arrays.asList(welcome, upNext))));
        idleUntil(() -> list.getChildCount() == 2);
        // With no ": choice" in the title, the row's second text view shows the whole title.
        assertEquals("Up Next", ((TextView) list.getChildAt(1).findViewById(R.id.menuItemTimeTextView)).getText().toString());

        // Click listener is on the configLayout view of the row, not on the row itself.
        list.getChildAt(1).findViewById(R.id.configLayout).performClick();
        // The title passed to the opened screen is the plain title, taken whole since there is no
        // part after a colon.
        assertEquals("Up Next", shadowOf(screen).getNextStartedActivity().getStringExtra("com.tallatix.android.app.myAhaConfigureTitle"));
    }

    @Test
    public void theSyncAdapterBringsAWaitingWidgetListToRest() throws Exception {
        // The same server key is used for the page row, the widget list row and the sync's
        // category path, so the sync finds the rows it brings to rest.
        String key = "CategoriesPage?categoryPath=news";
        Application app = RuntimeEnvironment.getApplication();
        // the page's rows as RestProcessor leaves them when its request got no answer
        WidgetsPageListModel page = new WidgetsPageListModel();
        page.setServerKey(key);
        // Both rows start in the "getting" state; the test checks that the sync moves both to
        // "atRest".
        page.setRestStatus("getting");
        // Rows go in through the content resolver, as the app's own code stores them.
        app.getContentResolver().insert(WidgetsPageListModelCpHelper.CONTENT_URI, WidgetsPageModelDao.Instance.asContentValues(page));
        WidgetListModel row = new WidgetListModel();
        row.setServerKey(key);
        row.setRestStatus("getting");
        app.getContentResolver().insert(WidgetListModelCpHelper.CONTENT_URI, WidgetListModelDao.Instance.asContentValues(row));
        Bundle extras = new Bundle();
        // The extras tell the sync adapter which model class to sync and under which key.
        extras.putString("com.tallatix.android.app.syncClassName", WidgetListModel.class.getName());
        extras.putString("com.tallatix.android.app.categoryPath", key);
        // The adapter is given the application both as IAhaApplication and as Context;
        // onPerformSync is called directly with a made-up account, a null provider client and a
        // new SyncResult, so no system sync scheduling is involved.
        new AhaSyncAdapter((IAhaApplication) app, app, true).onPerformSync(new Account("guest", "com.tallatix.android.app"), extras,
                AhaContentProvider.AUTHORITY, null, new SyncResult());
        // the page's row comes to rest last, once its widget list and widgets are stored (the list's
        // own row is at rest before its widgets are)
        idleUntil(() -> "atRest".equals(WidgetsPageModelDao.Instance.getByKey(key).getRestStatus()));
        // By the time the page row is at rest the list row must be too, since the page comes to
        // rest last.
        assertEquals("atRest", WidgetListModelDao.Instance.getByKey(key).getRestStatus());
        // the news page: its header and its stations
        assertEquals(2, WidgetListManager.getByKey(key).getWidgetList().size());
    }

    @Test
    public void theMyStationOpensMyAhaOnThePagesItPlays() throws Exception {
        // Robolectric makes Picasso's provider only when first asked for; the up-next page loads its images with it
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // The my-station's server id comes from the session's settings; the matching local row is
        // looked up by that id.
        String myStation = SessionImpl.getInstance().getSettings().getMyAhaSMId();
        // get() throws NoSuchElementException if the guest has no station with that id, which
        // fails the test at once.
        StationModel station = StationModelDao.Instance.getAll().stream().filter(s -> myStation.equals(s.getSmId())).findFirst().get();
        // A bare activity is enough to host the task, whose result is an intent to the station's
        // screen that the host records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // LoadStationAsyncTask runs off the main thread; its result is posted back, which
        // idleUntil's looper runs pick up.
        new LoadStationAsyncTask(host, station.getId()).execute();
        // peekNextStartedActivity leaves the intent in place so the next line can take it with
        // getNextStartedActivity.
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        MyAhaActivity screen = Robolectric.buildActivity(MyAhaActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // the station plays the config's pages in order, each item to its end (Robolectric's clock moved
        // on only while one plays, not while one loads): the welcome, the headlines, the weather, up next
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        // The welcome fragment is checked only once playback has started, since before that the
        // station's first item may not be set.
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("welcome") instanceof MyAhaWelcomeFragment);
        for (String page : List.of("news", "weather", "upnext")) {
            // Each page is waited for in turn. The clock is moved 5 seconds per poll only while an
            // item plays, so each 60-second item reaches its end and the next page's fragment is
            // added under its tag.
            idleUntil(() -> {
                if (player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    // Moving the clock while an item is still loading would count as playback time
                    // the player never had, so time passes only in the playing state.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                }
                return screen.getSupportFragmentManager().findFragmentByTag(page) != null;
            });
        }
    }

    @Test
    public void aWelcomeItemWithoutADateShowsItsTitle() throws Exception {
        // Built with no intent: the test only needs the screen's welcome fragment and its views.
        MyAhaActivity screen = Robolectric.buildActivity(MyAhaActivity.class).setup().get();
        ContentImpl welcome = new ContentImpl();
        // Category "welcome" and a title, with no date set, is the case under test.
        welcome.setMyAhaCategoryId("welcome");
        welcome.setTitle("Good morning");
        ((MyAhaWelcomeFragment) screen.getSupportFragmentManager().findFragmentByTag("welcome")).onContentChanged(welcome);
        // The fragment may post its view update, so the looper is run before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Good morning", ((TextView) screen.findViewById(R.id.textViewContentTitle)).getText().toString());
    }

    /** Taps the station as a preset tile does, waits until it plays, and returns the screen it opens. */
    private static Intent play(StationModel station) throws Exception {
        // Same host-activity approach as for the my-station: the task's result is an intent
        // recorded on the host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoadStationAsyncTask(host, station.getId()).execute();
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        // Playing alone is not enough, since a station left playing by an earlier step would also
        // be playing; the player's station must also carry the tapped station's name.
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING && player.getStation() != null
                && station.getName().equals(player.getStation().getStationDescription().getName()));
        // Taking the intent consumes it from the host's record; callers build the screen from it
        // or check its target class.
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * The player screen. Robolectric makes Picasso's provider only when first asked for, and binds
     * no service by itself: the screen binds the downloads service.
     */
    private static Activity playerScreen(Intent opened) {
        Application app = RuntimeEnvironment.getApplication();
        // Acquiring and closing a client makes Robolectric create the Picasso provider, which the
        // screen's images load through.
        app.getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // A created DownloadsManagerService's binder is registered for that component, so the
        // screen's bindService gets it; without this Robolectric binds nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadsManagerService.class),
                Robolectric.buildService(DownloadsManagerService.class).create().get().onBind(null));
        // Built from the intent play() returned, so the screen opens as the task asked it to.
        return Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
    }

    private static StationModel preset(String name) {
        // Returns the first station whose name equals the argument exactly, in the order
        // StationModelDao returns them.
        for (StationModel station : StationModelDao.Instance.getAll()) {
            if (station.getName().equals(name)) {
                return station;
            }
        }
        // No station of that name fails the test with its name.
        throw new AssertionError("no station " + name);
    }

    @Test
    public void aTappedPresetPlaysAndOpensThePlayer() throws Exception {
        // The guest's first stored station, whichever it is; only its screen class is checked, not
        // its name.
        Intent opened = play(StationModelDao.Instance.getAll().get(0));
        // A station tap should open the full player screen.
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());

        // the player screen's play button pauses
        Activity screen = playerScreen(opened);
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        // While the station plays, the play button pauses it.
        screen.findViewById(R.id.playbackBtn).performClick();
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);
    }

    @Test
    public void playWithoutANetworkSaysSo() throws Exception {
        // The station is first paused, so the next click is a request to play.
        Activity screen = playerScreen(play(StationModelDao.Instance.getAll().get(0)));
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        screen.findViewById(R.id.playbackBtn).performClick();
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);
        Application app = RuntimeEnvironment.getApplication();
        // No active network: the play request below has to fail.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With playback paused and no network, the play button shows a toast instead of playing.
        screen.findViewById(R.id.playbackBtn).performClick();
        assertEquals(app.getString(R.string.internetLost), ShadowToast.getTextOfLatestToast());
    }

    private static byte[] audio(ContentImpl item) {
        // Opens the item's content URL and reads all of its bytes into memory.
        try (InputStream in = item.getContentURL().openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            // Wrapped unchecked so audio() can be called inside the stream lambda below, which
            // cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theShoutButtonRecordsAndTheServerStoresTheShout() throws Exception {
        // the station that takes shouts in stubs/radio-data.json, made a preset of this guest
        CompletableFuture<Object> added = new CompletableFuture<>();
        // Adds the shout station to this guest's presets, waiting only for an answer, not for
        // success.
        StationManagerImpl.Instance.addStationToPresets(List.of("n-1018"), (manager, status) -> added.complete(status));
        added.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // The new preset reaches the local database through a session update; the wait below then
        // finds it by server id.
        updateSession();
        idleUntil(() -> StationModelDao.Instance.getBySmId("n-1018") != null);
        // a device with a microphone, its use allowed, and storage for the recording
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shout station is played and its player screen built, since the shout button is on
        // the player.
        Activity player = playerScreen(play(StationModelDao.Instance.getBySmId("n-1018")));

        player.findViewById(R.id.playerShoutButton).performClick();
        // The shout button records an intent to the countdown screen instead of recording itself.
        Intent opened = shadowOf(player).getNextStartedActivity();
        assertEquals(ShoutCountdownActivity.class.getName(), opened.getComponent().getClassName());
        ShoutCountdownActivity shout = Robolectric.buildActivity(ShoutCountdownActivity.class, opened).setup().get();
        // Five seconds of Robolectric's clock lets the countdown pass, after which the screen has
        // started its recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The screen's recorder field is read directly and its shadow tells the recorder's state
        // and output path.
        ShadowMediaRecorder mic = shadowOf(shout.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        // The bytes differ on every run, since they contain System.nanoTime(), so the match below
        // cannot hit a shout from an earlier test.
        byte[] voice = ("shout " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        // Robolectric's recorder writes nothing, so the test writes the bytes to the output path;
        // saving uploads this file.
        Files.write(Paths.get(mic.getOutputPath()), voice);
        // Saving ends the recording and sends the file to the server.
        shout.findViewById(R.id.shout2_save).performClick();

        // the shout is a new item of the station, with the recording as its audio
        idleUntil(() -> StationManagerImpl.Instance.getBySmId("n-1018").getContentList().stream()
                .anyMatch(item -> Arrays.equals(voice, audio((ContentImpl) item))));
    }

    @Test
    public void aShoutCancelledDuringTheCountdownRecordsNothing() throws Exception {
        // Same device set-up as the shout test, so the countdown would go on to record if not
        // cancelled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The record time extra is 15; the countdown page is what is cancelled, before recording
        // starts.
        ShoutCountdownActivity shout = Robolectric.buildActivity(ShoutCountdownActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShoutCountdownActivity.class).putExtra("SHOUT_RECORD_TIME", 15)).setup().get();

        // cancelled on the countdown page: the microphone stays off once the countdown would have ended
        shout.findViewById(R.id.shout_first_page_cancel).performClick();
        // Time enough for the countdown to have ended had it not been cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shout.isFinishing());
        // The recorder was never created, so the microphone was never used.
        assertNull(shout.recorder);
    }

    private static boolean downloaded(String contentId) {
        // A null row means the item was never downloaded or its row was removed.
        DownloadContentModel row = DownloadContentModelDao.Instance.getByContentId(contentId);
        // Only the completed status counts; rows still downloading return false.
        return row != null && row.getDownloadContentStatus() == DownloadsManager.DOWNLOAD_CONTENT_COMPLETED;
    }

    @Test
    public void twoDownloadsArePlayedByTheHeadUnitListedAndDeleted() throws Exception {
        // host facts: free space on the data partition (4 GB) and Wi-Fi
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network, so downloads are allowed to run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Comedy Corner's items may be kept (stubs/radio-data.json): the player downloads both
        Activity screen = playerScreen(play(preset("Comedy Corner")));
        List<String> items = new ArrayList<>();
        // Two passes: the first item as it plays, then the next one reached with the next button.
        for (int item = 0; item < 2; item++) {
            if (item > 0) {
                // For the second pass the next button skips ahead; the wait then requires a
                // content id not already in items.
                screen.findViewById(R.id.nextBtn).performClick();
                idleUntil(() -> CurrentContent.Instance.getContent() != null && !items.contains(CurrentContent.Instance.getContent().getContentId()));
            }
            // The id is read after the wait, so it is the item now playing.
            String id = CurrentContent.Instance.getContent().getContentId();
            items.add(id);
            // shown, not selected: the button stands for this item, not yet downloaded
            idleUntil(() -> screen.findViewById(R.id.downloadButton).isShown() && !screen.findViewById(R.id.downloadButton).isSelected());
            // The click starts this item's download; the wait below polls its row until completed.
            screen.findViewById(R.id.downloadButton).performClick();
            idleUntil(() -> downloaded(id));
        }

        // the head unit opens the downloads (GenericRadioCommand, section 102): the newest plays
        shadowOf(app).declareActionUnbindable("org.android.service.htsService");
        // Creates and starts the service so BPService.getInstance() returns it.
        Robolectric.setupService(BPService.class);
        new ThreadPool(1);
        // The service's replies go to an in-memory stream, which the test does not read.
        BPService.getInstance().setOutputStream(new ByteArrayOutputStream());
        // The message body is 30 ASCII bytes, so the buffer below is 34 bytes.
        byte[] json = "{\"data\":{\"source\":\"download\"}}".getBytes(StandardCharsets.US_ASCII);
        // The payload is little-endian: a short for section 102, a short for the JSON's length
        // (30), then the JSON bytes, wrapped by Utility.packageRequest with the code 29.
        BPService.getInstance().loadMsg(Utility.packageRequest(29, ByteBuffer.allocate(4 + json.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 102).putShort((short) json.length).put(json).array()));
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        // The current station becomes the downloads station, and it must be playing before the
        // current item is checked.
        idleUntil(() -> CurrentStation.Instance.getStation().isDownloadsStation() && player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        // items.get(1) is the second download, the newer of the two.
        assertEquals(items.get(1), CurrentContent.Instance.getContent().getContentId());
        // the head unit leaves
        AppGlobals.Instance.setAhaAppServiceRunning(false);

        // the downloads screen lists both, deletes the one not playing, then all
        Activity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView rows = downloads.findViewById(R.id.downloads_recycler_view);
        // The screen loads its rows in the background; the looper is run once before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // The count text is the formatted string for 2, so the check follows the string resource.
        assertEquals(app.getString(R.string.text_downloads_file_count, 2),
                ((TextView) downloads.findViewById(R.id.downloadCountTextView)).getText().toString());
        // The row at position 1 is the one not playing; its button here deletes it.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.downloadButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.text_downloads_file_count, 1),
                ((TextView) downloads.findViewById(R.id.downloadCountTextView)).getText().toString());
        // Delete all asks for confirmation too.
        downloads.findViewById(R.id.deleteAllIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the item the head unit plays stays listed, marked deleted, until it has played
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.downloads_text_deleted_after_playback),
                ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadsNoNetworkMessage)).getText().toString());
    }

    @Test
    public void aStoppedDownloadOfAnEarlierItemLeavesTheButtonOnThePlayingOne() throws Exception {
        // Same space and Wi-Fi set-up as the two-download test, so downloads may run.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayerActivity screen = (PlayerActivity) playerScreen(play(preset("Comedy Corner")));
        // The first item is kept as an object, since the listener call below takes the content,
        // not its id.
        ContentImpl first = CurrentContent.Instance.getContent();
        screen.findViewById(R.id.nextBtn).performClick();
        // playingId() is null between items, so the wait requires an id that exists and differs
        // from the first.
        idleUntil(() -> playingId() != null && !first.getContentId().equals(playingId()));
        String second = playingId();
        // The button must be shown and not selected, i.e. standing for the second item, before the
        // stop arrives.
        idleUntil(() -> screen.findViewById(R.id.downloadButton).isShown() && !screen.findViewById(R.id.downloadButton).isSelected());

        // the first item's download is stopped elsewhere: the player's listener, registered while it played, hears of it
        screen.mDownloadProgressUpdater.downloadStopped(first);
        shadowOf(Looper.getMainLooper()).idle();
        // The click must act on the playing second item; had the stop reset the button to the
        // first item, the row below would exist.
        screen.findViewById(R.id.downloadButton).performClick();
        // No download row for the first item: the click did not start its download.
        assertNull(DownloadContentModelDao.Instance.getByContentId(first.getContentId()));
        // The second item's download runs to completion.
        idleUntil(() -> downloaded(second));
    }

    /**
     * The service deletes the playing item: it plays on as ghost content, its row marked deleted.
     * The first of the station's other rows gets the _id the ghost row carries; they are returned.
     */
    private static List<ContentModel> playingTurnedGhostBesideRow155() throws Exception {
        // Read before the delete, since the current content is what the instruction below removes.
        String playing = CurrentContent.Instance.getContent().getContentId();
        String station = CurrentStation.Instance.getStation().getStationId();
        // A content update whose only instruction deletes the playing id, applied to the current
        // station as the service's update would be.
        JSONTranslateReader.receivedContentUpdate(new JSONObject("{\"instructions\":[{\"delete\":[\"" + playing + "\"]}]}"),
                CurrentStation.Instance.getStation());
        // The local row of the playing item is marked deleted rather than removed.
        ContentModelDao.Instance.markAsDeletedContentsByContentId(station, playing);
        // The station's other rows, read after the marking, as the list screen will see them.
        List<ContentModel> others = ContentModelDao.Instance.getContentListByUsrStationId(station, false);
        // The first other row's _id is set to 155, the id the callers pass when tapping the ghost
        // row, so a tap resolved by _id alone would find this other row instead of the ghost.
        AhaSQLiteOpenHelper.Instance.getDb().execSQL("update ContentModel set _id = 155 where _id = ?", new Object[]{others.get(0).getId()});
        return others;
    }

    @Test
    public void aTapOnTheGhostRowResumesTheGhostContent() throws Exception {
        // The player screen is built only after the item has become ghost content, so the list
        // shows the ghost row from the start.
        Intent opened = play(preset("Comedy Corner"));
        ContentImpl playing = CurrentContent.Instance.getContent();
        playingTurnedGhostBesideRow155();
        PlayerActivity screen = (PlayerActivity) playerScreen(opened);
        // Pausing first means the tap below has to resume playback.
        screen.findViewById(R.id.playbackBtn).performClick();
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);

        // the list shows the other item, then the ghost row; the ghost row is tapped
        ListView list = ((ContentListFragmentPort) screen.getSupportFragmentManager().findFragmentByTag("VALUE_LIST_VIEW")).mListView;
        // Two rows: the station's other item and then the ghost row.
        idleUntil(() -> list.getCount() == 2);
        // Position 1 is the ghost row and 155 the id passed with the tap; no view is given.
        list.performItemClick(null, 1, 155);
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        // Playback resumes on the ghost item, not on the other row that shares id 155.
        assertEquals(playing.getContentId(), playingId());
    }

    /** This phone has an app for the intent's action and scheme (a dialer, a map). */
    private static void handlerFor(String action, String scheme) {
        // The package and class names come from the scheme, e.g. "tel" gives example.tel and
        // example.tel.Main.
        ComponentName app = new ComponentName("example." + scheme, "example." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // Activities started with an implicit intent must declare CATEGORY_DEFAULT to be resolved.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity must exist before a filter can be added for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void aPlaceCallsNavigatesAndShowsItsAddress() throws Exception {
        // The coffee station is added first, so preset("Coffee") below finds it.
        addCoffeeStation();
        Application app = RuntimeEnvironment.getApplication();
        // Calling directly needs CALL_PHONE; without it the call button would not start the
        // dialer.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        handlerFor(Intent.ACTION_CALL, "tel");
        handlerFor(Intent.ACTION_VIEW, "google.navigation");

        // a nearby station opens its list, whose items open the player
        assertEquals(NearByListActivity.class.getName(), play(preset("Coffee")).getComponent().getClassName());
        // The player is then opened with a plain intent, as the list's items open it.
        Activity screen = playerScreen(new Intent(app, PlayerActivity.class));
        // The call button appears once the current place's details are on screen.
        idleUntil(() -> screen.findViewById(R.id.callButton).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.callButton).performClick();
        // The call intent carries the place's phone number as a tel: URI.
        assertEquals("tel:408-555-0112", shadowOf(app).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.discoverModeButton).performClick();
        // The navigation intent carries the place's coordinates after "q=".
        assertEquals("google.navigation:q=37.3352,-121.8921", shadowOf(app).getNextStartedActivity().getDataString());

        // The local row of the current content, needed for its _id.
        ContentModel item = ContentModelDao.Instance.getByContentId(CurrentContent.Instance.getContent().getContentId());
        // The extra is the row's _id, not the server's content id.
        Activity info = Robolectric.buildActivity(ContentInfoActivity.class, new Intent(screen, ContentInfoActivity.class)
                .putExtra("com.tallatix.android.app.contentId", item.getId())).setup().get();
        assertEquals("12 Market Street, San Jose, CA", ((TextView) info.findViewById(R.id.LBSPOIMoreInfoAddress1)).getText().toString());
        assertEquals("408-555-0112", ((TextView) info.findViewById(R.id.LBSPOIMoreInfoPhoneNumber)).getText().toString());
    }

    private static String playingId() {
        return CurrentContent.Instance.getContent() == null ? null : CurrentContent.Instance.getContent().getContentId();
    }

    /**
     * Jazz Lounge is played and skipped until its hourly limit is used up.
     */
    @Test
    public void skipsOverTheHourlyLimitShowTheSkipLimitDialog() throws Exception {
        // Jazz Lounge allows two skips an hour (stubs/radio-data.json)
        Activity screen = playerScreen(play(preset("Jazz Lounge")));
        Application app = RuntimeEnvironment.getApplication();
        for (int skip = 0; skip < 2; skip++) {
            // Each skip starts from a known playing item, and the wait below needs a different
            // one.
            idleUntil(() -> playingId() != null);
            String playing = playingId();
            screen.findViewById(R.id.nextBtn).performClick();
            idleUntil(() -> playingId() != null && !playing.equals(playingId()));
        }
        // the server withholds NEXT_TRACK once it has counted both skips; the player knows it when
        // the station's content update has come: then a tap on the item opens the dialog
        idleUntil(() -> {
            String playing = playingId();
            // The station object is requested by the current station's id to read the action cache
            // for it.
            return playing != null && CurrentContent.getActionFromCache(playing, StationManagerImpl.Instance.requestStation(
                    new StationDescriptionImpl(CurrentStation.Instance.getStation().getStationId())), ContentAction.FORWARD) == ActionAvailability.NA;
        });
        // With skipping withheld, the next button opens the dialog screen instead of skipping.
        screen.findViewById(R.id.nextBtn).performClick();
        assertEquals(SlacherDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The dialog screen is built with no intent; its alert is what is checked.
        Robolectric.buildActivity(SlacherDialogActivity.class).setup();
        assertEquals(app.getString(R.string.limited_skips_per_hour),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theSkipLimitDialogShowsAgainWhenItsScreenIsRecreated() throws Exception {
        // A station plays so the dialog screen has a current station and item.
        play(preset("Jazz Lounge"));
        idleUntil(() -> playingId() != null);
        ActivityController<SlacherDialogActivity> screen = Robolectric.buildActivity(SlacherDialogActivity.class).setup();
        // The dialog shown on first creation, kept to compare with the one after recreate().
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        // as on a rotation
        screen.recreate();
        // recreate() destroys and rebuilds the screen; a new dialog object must be showing, not
        // the old one.
        Dialog after = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(after != before && after.isShowing());
        // The screen is taken down so its dialog does not carry into a later test.
        screen.pause().stop().destroy();
    }

    @Test
    public void theFuelStationOpensItsFuelChoice() throws Exception {
        // n-1026 is the fuel station; its configuration screen loads its fuel choices from the
        // server.
        Activity screen = nearbyConfig("n-1026");
        idleUntil(() -> {
            // The list is looked up on each poll, since its view may be added only once the
            // configuration has loaded.
            ListView fuels = screen.findViewById(R.id.id_lv_fuel_list);
            // Four fuel choices is what the server offers for this station.
            return fuels != null && fuels.getAdapter() != null && fuels.getAdapter().getCount() == 4;
        });
    }

    @Test
    public void weatherCitiesAreFoundAddedReorderedAndRemoved() throws Exception {
        // n-1025 is the weather station; the guest starts with one city.
        Activity screen = nearbyConfig("n-1025");
        ListView cities = screen.findViewById(R.id.id_lv_weather_list);
        idleUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 1);
        // Opens the city search; the search field and result list appear after this click.
        screen.findViewById(R.id.id_add_city_tv).performClick();
        ((TextView) screen.findViewById(R.id.id_search_city_edit_textview)).setText("pa");
        ListView found = screen.findViewById(R.id.id_lv_search_city_list);
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The item click gets the result view built by the adapter, at position 0 with id 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Adding the chosen city shows two rows.
        idleUntil(() -> cities.getChildCount() == 2);
        // The server holds the new city after the first one.
        assertEquals(Arrays.asList("San Jose", "Paris"), weatherCities());

        // Moves the second row onto the first, so Paris comes first.
        drag(cities, 1, 0);
        idleUntil(() -> cities.getChildCount() == 2 && ((TextView) cities.getChildAt(0).findViewById(R.id.id_tv_weather)).getText().toString().equals("Paris"));
        // The new order is stored on the server, not only on screen.
        assertEquals(Arrays.asList("Paris", "San Jose"), weatherCities());

        ((CompoundButton) cities.getChildAt(0).findViewById(R.id.id_rd_weather)).performClick();
        screen.findViewById(R.id.id_weather_delete).performClick();
        // One row is left, and the server keeps only the other city.
        idleUntil(() -> cities.getChildCount() == 1);
        assertEquals(Arrays.asList("San Jose"), weatherCities());
    }

    @Test
    public void aHotelKeywordWithASpaceIsStored() throws Exception {
        // n-1029 is the hotel station; its screen takes a search keyword.
        Activity screen = nearbyConfig("n-1029");
        ((TextView) screen.findViewById(R.id.id_tv_key_word_search)).setText("Grand Plaza");
        screen.findViewById(R.id.but_submit).performClick();
        TextView stored = screen.findViewById(R.id.id_tv_keyword_text);
        // The stored keyword is shown once the server has answered, with the space kept.
        idleUntil(() -> stored.getText().toString().equals("Grand Plaza"));
    }

    @Test
    public void aNearbyPlaceRowShowsItsRatingAndItsReviewCountApart() throws Exception {
        // Robolectric makes Picasso's provider only when first asked for; the row loads its images with it
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // the coffee station, an LBS one (stubs/radio-data.json), is the current station
        Activity screen = nearbyConfig("n-1027");
        // The adapter shows ratings for an LBS station, so the current station's class is set to
        // LBS.
        CurrentStation.Instance.getStation().setStationClass(StationClass.LBS);
        // A cursor with the columns the adapter reads; no database is involved.
        MatrixCursor places = new MatrixCursor(new String[] {"_id", "IsLastPlayedContent", "ImageURL", "ContentProviderLogoURL",
                "ContentProviderImageURL", "Title", "Description1", "StreetAddress", "ContentRating", "ContentReviewCount",
                "RelevanceInfo", "Time"});
        // One place with rating "4.5" and review count "12", with images and times left null.
        places.addRow(new Object[] {1, 0, null, null, null, "Daily Grind", "Coffee", "12 Market Street", "4.5", "12", null, null});
        // The adapter is built on the screen with flags 0 and asked directly for row 0's view.
        ContentListCursorAdapter adapter = new ContentListCursorAdapter(screen, places, 0);
        View row = adapter.getView(0, null, new FrameLayout(screen));
        // The row's tag is its ViewHolder, whose text views are read directly.
        ContentListCursorAdapter.ViewHolder holder = (ContentListCursorAdapter.ViewHolder) row.getTag();
        // Rating and review count each get their own view, both in parentheses: "(4.5)" and
        // "(12)".
        assertEquals("(4.5)", holder.mContentRatingTextView.getText().toString());
        assertEquals("(12)", holder.mContentReviewsTextView.getText().toString());
        // the screen has its configuration (else it takes it in a later test)
        ListView filters = screen.findViewById(R.id.id_listview_add_filter_list);
        idleUntil(() -> filters.getAdapter() != null);
    }

    @Test
    public void coffeeOpensAndRatesAPlace() throws Exception {
        String sessionId = SessionImpl.getInstance().getSessionId();
        // The place name is URL-encoded: %20 stands for the space.
        addCoffeePlace(sessionId, "Daily%20Grind");

        Activity screen = nearbyConfig("n-1027");
        ListView places = screen.findViewById(R.id.id_listview_add_filter_list);
        // The configuration shows one place, the one added above.
        idleUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        // The rating button is on the row built by the adapter; clicking it opens the rating list.
        places.getAdapter().getView(0, null, places).findViewById(R.id.id_tv_rating).performClick();
        // The rating list is looked up again each poll, since it appears only after the click's
        // fragment has loaded.
        idleUntil(() -> screen.findViewById(R.id.id_lv_rating_list) != null
                && ((ListView) screen.findViewById(R.id.id_lv_rating_list)).getAdapter() != null);
        ListView ratings = screen.findViewById(R.id.id_lv_rating_list);
        ListAdapter shown = ratings.getAdapter();
        // "4 stars and up"
        shown.getView(3, null, ratings).findViewById(R.id.id_rb_fuel_item).performClick();
        idleUntil(() -> {
            CompletableFuture<String> stored = new CompletableFuture<>();
            // Each poll fetches the coffee configuration; "1027" is the coffee station's id
            // without its prefix.
            ProtocolTransactionManager.getInstance().getConfigCofeeHungry("1027", sessionId, new IGetCoffeeHungry() {
                public void onSuccessResponse(String id, GetCoffeeHungryFilterImpl filter) {
                    stored.complete(filter.getUserPreference().get(0).getRating());
                }

                public void onErrorResponse(String response) {
                    // An error completes with its text, which never equals "4", so polling goes
                    // on.
                    stored.complete(response);
                }
            });
            // The first place's stored rating must become "4".
            return "4".equals(stored.join());
        });
        // the screen reloads the choices once the server has answered (else its reload runs in a later test)
        idleUntil(() -> ratings.getAdapter() != shown);
    }

    /** Adds a place, unrated, to the guest's coffee station on the server. */
    private static void addCoffeePlace(String sessionId, String place) throws Exception {
        CompletableFuture<String> added = new CompletableFuture<>();
        // The place is added to station "1027" with type "coffee" and rating "0", i.e. unrated.
        ProtocolTransactionManager.getInstance().addCofeeHungryFilterConfig(sessionId, "1027", place, "coffee", "0",
                new IAddFilterForCoffeeHungry() {
                    public void onResponse(String response) {
                        added.complete(response);
                    }

                    public void onError(String error) {
                        // An error fails the test through the ExecutionException thrown by the get
                        // below.
                        added.completeExceptionally(new AssertionError(error));
                    }
                });
        added.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** The ratings of the guest's coffee places as the server holds them, in the order added. */
    private static List<String> coffeeRatings(String sessionId) throws Exception {
        CompletableFuture<List<String>> stored = new CompletableFuture<>();
        ProtocolTransactionManager.getInstance().getConfigCofeeHungry("1027", sessionId, new IGetCoffeeHungry() {
            public void onSuccessResponse(String id, GetCoffeeHungryFilterImpl filter) {
                List<String> ratings = new ArrayList<>();
                // Ratings are kept in the order the server lists the places.
                for (GetCoffeeHungryFilterImpl.UserPreferenceBean place : filter.getUserPreference()) {
                    ratings.add(place.getRating());
                }
                stored.complete(ratings);
            }

            public void onErrorResponse(String response) {
                stored.completeExceptionally(new AssertionError(response));
            }
        });
        return stored.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aRatingScreenRatesThePlaceItWasMadeFor() throws Exception {
        String sessionId = SessionImpl.getInstance().getSessionId();
        // Two places are added in order, so the server lists Daily Grind first and Bean There
        // second.
        for (String place : Arrays.asList("Daily%20Grind", "Bean%20There")) {
            addCoffeePlace(sessionId, place);
        }

        // The cast holds because the configuration screen is a FragmentActivity; fragments are
        // placed in its container.
        FragmentActivity screen = (FragmentActivity) nearbyConfig("n-1027");
        // the second place's rating screen is shown, after one was made for the first place
        CoffeeHungryRatingFragment second = CoffeeHungryRatingFragment.init(1);
        // A second fragment is made for place 0 after the one for place 1, the order under test.
        CoffeeHungryRatingFragment.init(0);
        // Only the fragment for place 1 is shown.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, second).commit();
        // The fragment's view and its rating list adapter appear only after it has loaded.
        idleUntil(() -> second.getView() != null && ((ListView) second.getView().findViewById(R.id.id_lv_rating_list)).getAdapter() != null);
        ListView ratings = second.getView().findViewById(R.id.id_lv_rating_list);
        ListAdapter shown = ratings.getAdapter();
        // "4 stars and up"
        shown.getView(3, null, ratings).findViewById(R.id.id_rb_fuel_item).performClick();
        // The first place stays "0" and the second becomes "4"; a fragment rating the wrong place
        // would give "4", "0".
        untilStored(() -> coffeeRatings(sessionId).equals(Arrays.asList("0", "4")));
        // the screen reloads the choices once the server has answered (else its reload runs in a later test)
        idleUntil(() -> ratings.getAdapter() != shown);
    }

    @Test
    public void aRatingTheServerRefusesClosesTheLoadingDialog() throws Exception {
        String sessionId = SessionImpl.getInstance().getSessionId();
        // One place is added so the rating screen has something to rate.
        addCoffeePlace(sessionId, "Daily%20Grind");
        FragmentActivity screen = (FragmentActivity) nearbyConfig("n-1027");
        CoffeeHungryRatingFragment rating = CoffeeHungryRatingFragment.init(0);
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, rating).commit();
        // The rating list is loaded before the place is removed, so the screen still offers it.
        idleUntil(() -> rating.getView() != null && ((ListView) rating.getView().findViewById(R.id.id_lv_rating_list)).getAdapter() != null);
        // the place is removed meanwhile, so the server refuses its rating
        CompletableFuture<String> removed = new CompletableFuture<>();
        // The place is deleted on the server with the same name and "0" used when it was added.
        ProtocolTransactionManager.getInstance().deleteCofeeHungryFilter(sessionId, "1027", "Daily%20Grind", "0", new IDeleteCoffeeHungryFilter() {
            public void onResponse(String response) {
                removed.complete(response);
            }

            public void onError(String error) {
                removed.completeExceptionally(new AssertionError(error));
            }
        });
        // The delete must be answered before the rating is sent.
        removed.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        ListView ratings = rating.getView().findViewById(R.id.id_lv_rating_list);
        // Choosing position 3 sends a rating for the removed place.
        ratings.getAdapter().getView(3, null, ratings).findViewById(R.id.id_rb_fuel_item).performClick();
        // The click shows the loading dialog, the latest dialog at this point.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // After the server refuses the rating, the dialog must close.
        idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void aCoffeeScreenLeftWhileLoadingLeavesNoDialogShowing() throws Exception {
        // One place so each coffee screen has something to load.
        addCoffeePlace(SessionImpl.getInstance().getSessionId(), "Daily%20Grind");
        FragmentActivity screen = (FragmentActivity) nearbyConfig("n-1027");
        // The same check runs for the coffee list and the rating screen in turn.
        for (Fragment coffeeScreen : new Fragment[]{CoffeeHungryFragment.init(), CoffeeHungryRatingFragment.init(0)}) {
            // commitNow adds the fragment at once, so its loading dialog is already shown below.
            screen.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, coffeeScreen).commitNow();
            // The latest dialog is the loading dialog the fragment just showed.
            Dialog loading = ShadowDialog.getLatestDialog();
            // the screen goes (as when the phone is turned) before its places have come
            screen.getSupportFragmentManager().beginTransaction().remove(coffeeScreen).commitNow();
            // Removing the fragment must also dismiss its dialog.
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void aStationDetailScreenSetToAnotherStationShowsIt() throws Exception {
        // Another station plays so the detail screen is not showing the player's station.
        play(preset("Morning Headlines"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetailActivity.class)
                .putExtra("com.tallatix.android.app.stationDetailCategoryPath", "music")
                .putExtra("com.tallatix.android.app.stationId", "n-1008");
        // The screen opens on n-1008 in the music category, whose name is Jazz Lounge.
        FragmentActivity screen = Robolectric.buildActivity(StationDetailActivity.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.stationName);
        idleUntil(() -> "Jazz Lounge".contentEquals(name.getText()));
        ((StationDetailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setStation("news", "n-1001");
        idleUntil(() -> "Morning Headlines".contentEquals(name.getText()));
    }

    @Test
    public void aStationListsMoreFooterAddsTheNextStations() throws Exception {
        // the first two of the nine music stations, with the server's more-data URL
        StationList music = new StationList((StationListWidget) ProtocolTransactionManager.getInstance()
                .requestMoreStationListForRSM("CategoryStations?categoryPath=music&start=0&count=2", null).getWidgetList().get(0));
        // The widget list screen hosts the fragment; its container receives it below.
        FragmentActivity screen = Robolectric.buildActivity(WidgetListActivity.class).setup().get();
        StationFragment list = StationFragment.newInstance(music);
        // commitNow adds the fragment at once so its view exists on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, list).commitNow();
        LinearLayout rows = list.getView().findViewById(R.id.stationsList);
        // Three children: the two stations and the footer.
        assertEquals(3, rows.getChildCount());
        // The footer's text view must read "More" before it is clicked.
        TextView more = rows.getChildAt(2).findViewById(R.id.viewMoreOrAll);
        assertEquals("More", more.getText().toString());
        more.performClick();
        // The click fetches more stations; the layout grows until it holds nine children.
        idleUntil(() -> rows.getChildCount() == 9);
    }

    /** Makes a new user on the server (address prefix.time@example.com, password "secret"). */
    public static NewUserData newUser(String prefix) throws Exception {
        // Uses the app's service singleton.
        return newUser(prefix, AhaServiceSingleton.getInstance());
    }

    /** The same, through the given service (the SDK demo's own). */
    public static NewUserData newUser(String prefix, AhaService service) throws Exception {
        NewUserData user = new NewUserData();
        // The address contains System.nanoTime(), so each call makes a new user.
        user.username = prefix + "." + System.nanoTime() + "@example.com";
        user.password = "secret";
        user.gender = "female";
        user.birthYear = 1990;
        CompletableFuture<Boolean> made = new CompletableFuture<>();
        // A null sender listener aside, the callback's isSuccess() decides; anything but success
        // fails the assertTrue below.
        service.requestCreateUser(user, null, Locale.US, false, (sender, status) -> made.complete(status.isSuccess()));
        assertTrue(made.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS));
        return user;
    }

    @Test
    public void associatedAccountsAndPasswordResetPagesAreServed() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The associated accounts button starts a web page screen; the intent carries the page's
        // URL.
        settings.findViewById(R.id.Settings_AssociatedAccountsButtonLayout).performClick();
        // The page is fetched directly rather than through a WebView.
        String accounts = fetch(shadowOf(settings).getNextStartedActivity().getStringExtra("com.tallatix.android.app.url"), null);
        // A new guest has no linked account.
        assertTrue(accounts, accounts.contains("PodLink: Not linked"));

        NewUserData user = newUser("reset");
        // the location notice, accepted on the welcome page
        UserSettings.saveLocPrivacyDialogDisplayed(true);
        // The login screen shows the forgot-password link that opens the reset form.
        Activity login = Robolectric.buildActivity(InitialExistingUserLoginActivity.class).setup().get();
        login.findViewById(R.id.Forgot_Password_TextView).performClick();
        String form = shadowOf(login).getNextStartedActivity().getStringExtra("com.tallatix.android.app.url");
        // The form page is fetched by GET.
        assertTrue(fetch(form, null).contains("<form"));
        // Posting the new user's address must produce a page saying the message was sent to it.
        assertTrue(fetch(form, "email=" + user.username).contains("sent to " + user.username));
    }

    @Test
    public void aSignInReplyAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        // Robolectric makes Picasso's provider only when first asked for; the screen loads the service's image with it
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // The login screen is opened for the "podlink" account service with its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsAccountsLoginActivity.class)
                .putExtra("com.tallatix.android.app.accountsServiceName", new AccountServiceName("podlink"))
                .putExtra("com.tallatix.android.app.loginAccountTitle", "PodLink");
        Activity login = Robolectric.buildActivity(SettingsAccountsLoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.accountsUserId)).setText("nobody@example.com");
        ((TextView) login.findViewById(R.id.accountsPassword)).setText("wrong");
        View signIn = login.findViewById(R.id.accountsLoginSubmit);
        // The click sends the sign-in and disables the button until the reply.
        signIn.performClick();
        // the user goes back before the server answers
        login.finish();
        // The button is enabled again once the reply is handled.
        idleUntil(signIn::isEnabled);
        // No dialog was shown at all for the reply.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void upNextWithTwoChoicesHidesTheThirdButton() throws Exception {
        // The screen is built first; its views are then filled with a hand-made choice list.
        MyAhaConfigUpNextActivity upNext = Robolectric.buildActivity(MyAhaConfigUpNextActivity.class).setup().get();
        // a server that offers two choices only
        List<MyAhaConfigUpNextInfoImpl> choices = new ArrayList<>();
        for (String name : Arrays.asList("News", "Music")) {
            MyAhaConfigUpNextInfoImpl choice = new MyAhaConfigUpNextInfoImpl();
            choice.setUpNextCategoryId(name.toLowerCase(Locale.US));
            choice.setUpNextCategoryName(name);
            choices.add(choice);
        }
        // Two choices only; the third button has nothing to show.
        upNext.initUIElements("After your briefing, play", choices);
        // The second button shows the second choice.
        assertEquals("Music", ((RadioButton) upNext.findViewById(R.id.secondRadioButton)).getText().toString());
        assertEquals(View.GONE, upNext.findViewById(R.id.thirdRadioButton).getVisibility());
    }

    @Test
    public void searchResultsShowOneSearchFieldAfterAnotherScreen() throws Exception {
        // Robolectric makes Picasso's provider only when first asked for; the toolbar loads its logo with it
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // as LinkedServicesActivity opens its results for a search
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkedServicesActivity.class)
                .putExtra("com.tallatix.android.app.serverKey", "SearchResults?searchTerm=jazz")
                .putExtra("com.tallatix.android.app.search", "jazz")
                .putExtra("com.tallatix.android.app.searchResults", true);
        // The results screen opens for a search for "jazz".
        ActivityController<LinkedServicesActivity> results = Robolectric.buildActivity(LinkedServicesActivity.class, intent).setup();
        // another screen over it, then back
        results.pause().stop().restart().start().resume();
        Toolbar toolbar = results.get().findViewById(R.id.toolbar);
        int fields = 0;
        // Counts the toolbar's children that contain a search field; a second field would be added
        // by the restart.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).findViewById(R.id.search_query) != null) {
                fields++;
            }
        }
        assertEquals(1, fields);
    }

    @Test
    public void aNearbyListTurnedWhileRefreshingIsNotLeftBlocked() throws Exception {
        // The coffee station is added so it can be played and its list opened.
        addCoffeeStation();
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // play() returns the intent for the nearby list screen, which is built from it.
        ActivityController<NearByListActivity> nearby = Robolectric.buildActivity(NearByListActivity.class, play(preset("Coffee"))).setup();

        // back from the station's configuration: the list refreshes under the loading dialog
        nearby.get().onActivityResult(108, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh shows the loading dialog.
        assertTrue(nearby.get().mLoadAnimation.getDialog().isShowing());
        // the phone is turned meanwhile
        nearby.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the rebuild no loading dialog fragment is left among the screen's fragments.
        for (Fragment shown : nearby.get().getSupportFragmentManager().getFragments()) {
            assertFalse("a loading dialog nothing dismisses", shown instanceof LoadingAnimationDialog);
        }
    }

    @Test
    public void aTapOnTheNearbyGhostRowResumesTheGhostContent() throws Exception {
        addCoffeeStation();
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.tallatix.android.app.com.squareup.picasso").close();
        // The list screen is built later from this intent.
        Intent opened = play(preset("Coffee"));
        ContentImpl playing = CurrentContent.Instance.getContent();
        // Returns the other rows, so the list's row count and the ghost row's position are known.
        List<ContentModel> others = playingTurnedGhostBesideRow155();
        NewStationPlayerImpl player = NewStationPlayerImpl.getInstance();
        // A null listener; the wait below checks the pause.
        player.requestPlayerPauseAction(null);
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PAUSED);

        NearByListActivity nearby = Robolectric.buildActivity(NearByListActivity.class, opened).setup().get();
        // The list fragment is found under the tag "VALUE_LIST_VIEW" as in the player screen.
        ListView list = ((ContentListNearbyFragmentPort) nearby.getSupportFragmentManager().findFragmentByTag("VALUE_LIST_VIEW")).mListView;
        // The other rows plus the ghost row.
        idleUntil(() -> list.getCount() == others.size() + 1);
        // The ghost row is last, at position others.size(), with id 155.
        list.performItemClick(null, others.size(), 155);
        idleUntil(() -> player.getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
        // Playback resumes on the ghost item.
        assertEquals(playing.getContentId(), playingId());
    }

    @Test
    public void changePersonalInfoOpens() throws Exception {
        // A new guest has never connected a head unit.
        Activity screen = Robolectric.buildActivity(ChangePersonalInfoActivity.class).setup().get();
        // no head unit was ever connected: its services are hidden
        assertEquals(View.GONE, screen.findViewById(R.id.Settings_PorscheTrafficServiceLayout).getVisibility());
    }

    @Test
    public void aSwipeToTheRightOnThePlayerPlaysTheNextItem() throws Exception {
        // Comedy Corner has more than one item, so a next item exists.
        Activity screen = playerScreen(play(preset("Comedy Corner")));
        idleUntil(() -> playingId() != null);
        String first = playingId();
        // The swipe is given to the tile layout, which handles it.
        View tile = screen.findViewById(R.id.horizontalTileLayout);
        // the finger drags 200 px to the right
        long t = SystemClock.uptimeMillis();
        // Down at x 50 and up at x 250, both at y 50 and the same time, with no move between them.
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 50, 0));
        // the next item plays (else it starts in a later test)
        idleUntil(() -> playingId() != null && !first.equals(playingId())
                && NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_PLAYING);
    }

    @Test
    public void upNextOpenedWithoutANetworkSaysSo() throws Exception {
        // No active network when the screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity upNext = Robolectric.buildActivity(MyAhaConfigUpNextActivity.class).setup().get();
        // A second of Robolectric's clock lets the screen show its snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView bar = upNext.findViewById(R.id.snackbar_text);
        // The snackbar's text is the network-lost message.
        assertEquals(upNext.getString(R.string.networkLost_message), bar.getText().toString());
    }

    @Test
    public void aNearbyListsConfigPageClosesAtTheReturnAddressItWasGiven() throws Exception {
        // The list screen, with its config button and config WebView.
        configPageClosesAtTheReturnAddressItWasGiven(LBSListViewActivity.class, R.id.LBSPOIListViewPlayerConfigButton, R.id.LBSPOIListViewConfigWebview);
    }

    @Test
    public void aNearbyPlayersConfigPageClosesAtTheReturnAddressItWasGiven() throws Exception {
        // The full player screen, with its own config button and config WebView.
        configPageClosesAtTheReturnAddressItWasGiven(LBSFullPlayerViewActivity.class, R.id.LBSPlayerViewPlayerConfigButton, R.id.LBSPlayerViewConfigWebview);
    }

    /** Opens the coffee station's config page on the screen and follows the page to the return address it was given. */
    private static void configPageClosesAtTheReturnAddressItWasGiven(Class<? extends Activity> screen, int configButton, int configView) throws Exception {
        // The coffee station is added so it is among the presets.
        addCoffeeStation();
        // Preset stations in the order the screens index them.
        List<?> presets = StationManagerImpl.Instance.getPresetStationList();
        // The coffee preset is found by its description name; get() fails if it is missing.
        StationImpl coffee = (StationImpl) presets.stream().filter(s -> "Coffee".equals(((StationImpl) s).getStationDescription().getName())).findFirst().get();
        // The config URL holds the {RETURN_URL} placeholder, which the screen replaces with its
        // return address.
        coffee.setConfigAppUrlText("http://127.0.0.1/config?returnUrl={RETURN_URL}");
        // a phone always has its battery state (the screen dimmer reads it)
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // The screen is opened at the coffee station's position in the preset list.
        ActivityController<? extends Activity> list = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Position", presets.indexOf(coffee))).setup();
        // The config button shows the config page in the WebView.
        list.get().findViewById(configButton).performClick();
        WebView config = list.get().findViewById(configView);
        assertEquals(View.VISIBLE, config.getVisibility());
        // the page, once done, goes to the return address inserted into it
        String back = URLDecoder.decode(shadowOf(config).getLastLoadedUrl().split("returnUrl=")[1], "UTF-8");
        // The WebView client is handed the return address as if the page had navigated to it.
        shadowOf(config).getWebViewClient().shouldOverrideUrlLoading(config, back);
        // Reaching the return address hides the config page.
        assertEquals(View.GONE, config.getVisibility());
        // the list refreshes under a loading dialog (else the answer comes in a later test), then the screen ends
        Dialog loading = ShadowDialog.getLatestDialog();
        // The list's refresh runs under the latest dialog; the test waits for it to close.
        idleUntil(() -> !loading.isShowing());
        // The screen is taken down so nothing of it runs in a later test.
        list.pause().stop().destroy();
    }
}
