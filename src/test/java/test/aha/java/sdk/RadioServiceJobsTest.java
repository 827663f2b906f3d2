/*
 * Runs SDK jobs end to end through the SDK's public calls against the radio service at the gateway
 * host. setUp waits for the server, installs the test logger, builds an AhaServiceImpl for the
 * Java platform with mock location and network services, and sets a device id. Each online test
 * logs in as the fixed user or a fresh guest and issues requests. Each SDK callback completes a
 * CompletableFuture that await reads within ServerWait's limit, and tearDown logs out after every
 * test. The last four tests only parse JSON into weather and station objects, though setUp still
 * waits for the server.
 */
package test.aha.java.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallatix.java.sdk.Account;
import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.DailyWeatherReport;
import com.tallatix.java.sdk.ExpandedWeatherConditions;
import com.tallatix.java.sdk.IAccountsListRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.WeatherReport;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.JSONTranslateReader;
import com.tallatix.java.sdk.impl.SettingsImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.impl.WeatherReportImpl;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetsPage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

/**
 * SDK jobs run through the SDK's public calls against the radio
 * service stand-in (stubs/server) and its data (stubs/radio-data.json).
 */
public class RadioServiceJobsTest {

    /**
     * A fresh service is built for each test; session is set only by login or loginAsNewGuest, so
     * tests that call neither leave it null.
     */
    private AhaServiceImpl service;
    private Session session;

    @Before
    public void setUp() throws Exception {
        // Fails the test if no connection to gateway.example:443 succeeds within TIMEOUT_MS.
        ServerWait.forServer();
        ALog.setLogger(new Logger());
        service = AhaServiceImpl.newInstance(new PlatformContext(Platform.JAVA, new MockPlatformLocationService(), "D:",
                new MockNetworkStatus()), "RadioServiceJobsTest;test;test");
        service.setDeviceID("CommonSDK_TEST");
    }

    /** Logging out also empties the SDK's station cache, which the next test's login fills anew. */
    @After
    public void tearDown() {
        service.logout();
    }

    /**
     * Throws TimeoutException if no callback completes the future in time, and ExecutionException
     * if a listener completed it exceptionally, as the onErrorResponse methods do.
     */
    private static <T> T await(CompletableFuture<T> answer) throws Exception {
        return answer.get(ServerWait.TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    private static AhaService.CallbackCreateSession into(CompletableFuture<Session> answer) {
        // A failed status completes the future with null rather than exceptionally, so the
        // caller's assertNotNull reports the failure with its message.
        return (sdk, status, created, policy) -> answer.complete(status.isSuccess() ? created : null);
    }

    private void login() throws Exception {
        CompletableFuture<Session> answer = new CompletableFuture<>();
        // Logs in with the fixed test account, which the server's data must contain.
        service.requestCreateSession("test.user@example.com", "a", Locale.ENGLISH, false, "2.7.0000", "YOUR_APP_ID", into(answer));
        session = await(answer);
        assertNotNull("login failed", session);
    }

    /** A new guest each run, so the server's state from earlier runs does not count. */
    private void loginAsNewGuest() throws Exception {
        CompletableFuture<Session> answer = new CompletableFuture<>();
        // The nanoTime suffix gives a different guest name on each call, including the two calls
        // inside one test.
        service.requestGuestUserCreateSession("guest-" + System.nanoTime(), Locale.ENGLISH, false, "2.7.0000", null,
                "YOUR_APP_ID", null, null, into(answer));
        session = await(answer);
        assertNotNull("guest session failed", session);
    }

    @Test
    public void guestSessionHasTheGuestPresets() throws Exception {
        loginAsNewGuest();
        // Expects the server's data to give a new guest exactly 4 presets.
        assertEquals(4, session.getStationManager().getPresetStationList().size());
    }

    @Test
    public void openedStationListsItsContent() throws Exception {
        login();
        // Needs a non-empty preset list; its elements are cast to Station.
        Station station = (Station) session.getStationManager().getPresetStationList().get(0);
        CompletableFuture<ResponseStatus> opened = new CompletableFuture<>();
        station.requestStationOpen((st, status) -> opened.complete(status));
        assertTrue(await(opened).isSuccess());
        // The open must have filled the content list; its first entry's title is compared.
        assertEquals("Top stories", ((Content) station.getContentList().get(0)).getTitle());
    }

    @Test
    public void homeWidgetPageHasTheCategories() throws Exception {
        login();
        CompletableFuture<WidgetsPage> page = new CompletableFuture<>();
        // Only the WidgetsPage overload completes the future, so an answer that arrives as a bare
        // WidgetList would wait out the timeout.
        session.getWidgetManager().requestWidgetList(null, new IWidgetListRequestListener() {
            public Object onResponse(WidgetList widgetList) {
                return null;
            }

            public Object onResponse(WidgetsPage widgetsPage) {
                page.complete(widgetsPage);
                return null;
            }

            public void onErrorResponse(String errorCode, String errorMessage) {
                page.completeExceptionally(new AssertionError(errorCode + " " + errorMessage));
            }
        });
        // Takes the first entry of the page list as a WidgetList.
        List widgets = ((WidgetList) await(page).getWidgetsPageList().get(0)).getWidgetList();
        // orElseThrow raises NoSuchElementException, failing the test, when no category widget is
        // present.
        Object categories = widgets.stream().filter(w -> w instanceof CategoryWidget).findFirst().orElseThrow();
        assertEquals(5, ((CategoryWidget) categories).getSubCategoriesList().size());
    }

    @Test
    public void addedPresetComesWithTheSessionUpdate() throws Exception {
        loginAsNewGuest();
        CompletableFuture<ResponseStatus> added = new CompletableFuture<>();
        // The add must succeed first; the preset is then expected to show in the shared
        // StationManagerImpl.Instance after a successful session update.
        session.getStationManager().addStationToPresets(Collections.singletonList("n-1003"), (m, status) -> added.complete(status));
        assertTrue(await(added).isSuccess());
        CompletableFuture<ResponseStatus> updated = new CompletableFuture<>();
        session.requestSessionUpdate((s, status) -> updated.complete(status));
        assertTrue(await(updated).isSuccess());
        assertTrue(StationManagerImpl.Instance.isStationInPresets("n-1003"));
    }

    @Test
    public void refusedPresetAddIsNotLeftPending() throws Exception {
        loginAsNewGuest();
        CompletableFuture<ResponseStatus> added = new CompletableFuture<>();
        // The server is expected to refuse this add; after the failed answer the station must not
        // stay marked as pending.
        session.getStationManager().addStationToPresets(Collections.singletonList("n-1001"), (m, status) -> added.complete(status));
        assertFalse(await(added).isSuccess());
        assertFalse(StationManagerImpl.Instance.isAddToPresetsPending("n-1001"));
    }

    @Test
    public void localeChangeIsAnswered() throws Exception {
        loginAsNewGuest();
        CompletableFuture<ResponseStatus> changed = new CompletableFuture<>();
        // Locale.GERMANY must come back as "de_DE", the language and country joined by an
        // underscore.
        session.requestChangeLocale(Locale.GERMANY, (s, status) -> changed.complete(status));
        assertTrue(await(changed).isSuccess());
        assertEquals("de_DE", ((SettingsImpl) session.getSettings()).getLocale());
    }

    @Test
    public void stationCloseIsAnsweredAfterLogoutAndNewLogin() throws Exception {
        loginAsNewGuest();
        // Logs out between two guest logins; the station used below comes from the second session,
        // and both its open and its close must succeed.
        service.logout();
        loginAsNewGuest();
        Station station = (Station) session.getStationManager().getPresetStationList().get(0);
        CompletableFuture<ResponseStatus> opened = new CompletableFuture<>();
        station.requestStationOpen((st, status) -> opened.complete(status));
        assertTrue(await(opened).isSuccess());
        CompletableFuture<ResponseStatus> closed = new CompletableFuture<>();
        station.requestStationClose((st, status) -> closed.complete(status), null);
        assertTrue(await(closed).isSuccess());
    }

    @Test
    public void accountListHasTheLinkableServices() throws Exception {
        login();
        CompletableFuture<List> list = new CompletableFuture<>();
        session.getAccountManager().requestAccountList(null, new IAccountsListRequestListener() {
            public void onResponse(List accounts) {
                list.complete(accounts);
            }

            public void onErrorResponse() {
                list.completeExceptionally(new AssertionError("no account list"));
            }
        });
        // The first account in the list must be PodLink and not yet linked; assertEquals compares
        // boxed Booleans here.
        Account first = (Account) await(list).get(0);
        assertEquals("PodLink", first.getAccountName());
        assertEquals(false, first.isAccountAssociated());
    }

    @Test
    public void weatherReportKeepsItsDailyReportsAndConditionsThroughItsJson() throws Exception {
        // org.json accepts unquoted keys and single quotes; the report goes through one parse,
        // serialize and parse cycle, and the day and segment name must survive it.
        WeatherReportImpl report = (WeatherReportImpl) WeatherReportImpl.fromJSONObject(new JSONObject(
                "{temp:'21',dailyReport:[{day:'Monday',expandedConditions:[{segmentId:'M',segmentName:'Morning',temp:'18'}]}]}"));
        WeatherReport again = WeatherReportImpl.fromJSONObject(new JSONObject(report.toJSONObject().toString()));
        DailyWeatherReport day = (DailyWeatherReport) again.getDailyReports().get(0);
        assertEquals("Monday", day.getDay());
        assertEquals("Morning", ((ExpandedWeatherConditions) day.getExpandedConditions().get(0)).getSegmentName());
    }

    @Test
    public void stationRelevanceTextKeepsItsWordsAroundTheTime() throws Exception {
        StationImpl station = StationImpl.fromJSONObject(new JSONObject("{usrStationId:'S1',description:{name:'Station'}}"));
        // Sets the publish time to 9000 seconds (2.5 hours) before now, in epoch seconds. The
        // expected text comes from the same helper, so only "Updated " and the replacement of
        // %TIME% are checked, not the time's wording.
        long published = System.currentTimeMillis() / 1000 - 9000;
        assertEquals("Updated " + ContentImplHelper.getTranslatedTimeRelevanceInfo(Locale.US, published),
                ContentImplHelper.getRelevanceInfo("Updated %TIME%", station, Locale.US, published, null));
    }

    /** A station after a content update with these instructions, as a beacon answer carries it. */
    private static StationImpl updated(String instructions) throws Exception {
        StationImpl station = StationImpl.fromJSONObject(new JSONObject("{usrStationId:'S1',description:{name:'Station'}}"));
        // The instructions text is spliced into the JSON as it stands, so it must itself be a
        // valid JSON array.
        JSONTranslateReader.receivedContentUpdate(new JSONObject("{instructions:" + instructions + "}"), station);
        return station;
    }

    @Test
    public void contentWithEmptyCustomParamsIsListed() throws Exception {
        // An update whose customParams is an empty object must still add exactly one content.
        assertEquals(1, updated("[{update:[{contentId:'C1',customParams:{}}]}]").getContentListCount());
    }

    @Test
    public void deletedContentLeavesTheStationList() throws Exception {
        // The update adds C1 and C2, and the later delete removes C1, leaving C2 as the only
        // entry.
        StationImpl station = updated("[{update:[{contentId:'C1'},{contentId:'C2'}]},{delete:['C1']}]");
        assertEquals(1, station.getContentListCount());
        assertEquals("C2", ((Content) station.getContentList().get(0)).getContentId());
    }
}
