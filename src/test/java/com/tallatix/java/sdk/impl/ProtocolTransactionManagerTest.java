/*
 * Runs requests from ProtocolTransactionManager, AhaServiceImpl and LocalSearchProcessor against
 * an in-process HTTP server. A DefaultConnection subclass sends each POST to that server, keeping
 * the path and query. The server records every request's URI and body in a shared queue and
 * answers all of them with the JSON in `reply`, after an optional delay. Each test sets `reply`,
 * starts a request, waits for its listener result in `results`, and finds its own request with
 * `nextRequest`.
 */
package com.tallatix.java.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.IOnSessionCreatedListener;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.api.search.LocalSearchApiResponse;
import com.tallatix.java.sdk.impl.api.search.LocalSearchProcessor;
import com.tallatix.java.sdk.impl.enums.ConnectivityState;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.net.ConnectionProxy;
import com.tallatix.java.sdk.net.DefaultConnection;
import com.tallatix.java.sdk.platform.PlatformContext;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls ProtocolTransactionManager requests against a local HTTP handler; every URL the SDK names
 * is sent to 127.0.0.1 with its path and query kept.
 */
public class ProtocolTransactionManagerTest {

    /**
     * One server per class, started once in `startServer` and shared by every test.
     */
    private static HttpServer server;
    /**
     * Filled on the server's threads with {request URI, body} pairs. With a capacity of 20, `add`
     * throws if the tests ever fall that far behind.
     */
    private static final BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(20);
    /**
     * Volatile because tests write these while server threads read them.
     */
    private static volatile String reply;
    private static volatile long replyDelayMs;
    /**
     * A new queue for each test instance, filled by listener callbacks on SDK threads.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(5);

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back just below through `getAddress`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // read before the request is handed to the test, which may change it once it has the request
            long delayMs = replyDelayMs;
            requests.add(new String[] {exchange.getRequestURI().toString(), body});
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            // The status is 200 for every reply. Errors reach the SDK only through the status
            // object inside the JSON.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        final String local = "http://127.0.0.1:" + server.getAddress().getPort();
        ConnectionProxy.setConnection(new DefaultConnection() {
            @Override
            public HttpResponse doPost(String url, HttpEntity content, Header[] headers) throws IOException {
                URI uri = URI.create(url);
                return super.doPost(local + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()), content, headers);
            }
        });
        // The service singleton is created once for the class, on the Java platform, with the
        // system temp directory as its storage path.
        AhaServiceImpl.newInstance(new PlatformContext(Platform.JAVA, null, System.getProperty("java.io.tmpdir"), null), null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void clear() {
        // Tests that need a session id set one themselves. Queued requests from an earlier test
        // are dropped so `nextRequest` cannot match them.
        SessionImpl.setInstance(null);
        requests.clear();
    }

    /**
     * Skips requests whose JSON body lacks `rootKey`, since other traffic such as beacons may
     * arrive in between. Fails once a 10 s poll comes back empty.
     */
    private String[] nextRequest(String rootKey) throws Exception {
        for (String[] r = requests.poll(10, TimeUnit.SECONDS); r != null; r = requests.poll(10, TimeUnit.SECONDS)) {
            if (new JSONObject(r[1]).has(rootKey)) {
                return r;
            }
        }
        throw new AssertionError("no " + rootKey + " request");
    }

    @Test
    public void sessionRequestForUserSendsHashedPasswordAndStoresSessionId() throws Exception {
        reply = "{\"sessionResponse\":{\"status\":{\"type\":0,\"code\":0,\"msg\":\"\"},\"sessionId\":\"s-1\"}}";
        ProtocolTransactionManager.getInstance().sessionRequestForUser(false, "user@example.com", "secret", null, false, 1000L,
                "dev-1", "key", "1.0", Locale.US, false, "app-key", null, null, new SessionRequestListener() {
                    public void onSessionRequestSuccessful(JSONObject response) { results.add(response.optString("sessionId")); }
                    public void onSessionRequestUnsuccessful(ErrorCode code, int status, String msg) { results.add(code); }
                    public DeviceInformation getDeviceInformation() { return null; }
                });

        assertEquals("s-1", results.poll(30, TimeUnit.SECONDS));
        String[] request = nextRequest("sessionRequest");
        assertTrue(request[0].startsWith("/LvSpJSONGateway2/servlet/LvSpJSONServlet2"));
        JSONObject sent = new JSONObject(request[1]).getJSONObject("sessionRequest");
        assertEquals("user@example.com", sent.getString("userId"));
        // The expected hash is md5 of the timestamp 1000 written as text, followed by md5(password
        // + PKEY), followed by PKEY.
        assertEquals(Util.md5(1000L + Util.md5("secret" + Util.PKEY) + Util.PKEY), sent.getString("password"));
        assertEquals("app-key", sent.getString("appKey"));
        assertEquals("1.0", sent.getString("appVersion"));
        assertEquals("dev-1", sent.getString("deviceId"));
        assertEquals("en_US", sent.getString("locale"));
        // On success the session id from the reply is kept where `getSessionIdKluge` reads it.
        assertEquals("s-1", SessionImpl.getSessionIdKluge());
    }

    @Test
    public void sessionRequestAnsweredAfterTheRequestTimeoutReportsTheTimeoutOnce() throws Exception {
        reply = "{\"sessionResponse\":{\"status\":{\"type\":0,\"code\":0,\"msg\":\"\"},\"sessionId\":\"s-4\"}}";
        replyDelayMs = 2500;
        // The request timeout is set far below the 2500 ms reply delay, so the timeout must fire
        // first.
        AhaServiceImpl.getInstance().setRequestTimeout(1);
        AhaServiceImpl.getInstance().requestCreateSession("late@example.com", "secret", Locale.US, false, "1.0", "app-key",
                (service, status, session, policy) -> results.add(status));
        nextRequest("sessionRequest");
        // Safe only after the request has arrived, since the handler has already read 2500 for
        // this one.
        replyDelayMs = 0;

        ResponseStatus status = (ResponseStatus) results.poll(2, TimeUnit.SECONDS);
        assertNotNull("no timeout reported", status);
        assertEquals(ErrorCode.ERR_SERVER_TIMEOUT.getErrorCode(), status.getFirstError().getCode());
        // the late answer finds the request already finished
        assertNull(results.poll(4, TimeUnit.SECONDS));
        assertFalse(AhaServiceImpl.getInstance().isLoggedIn());
    }

    @Test
    public void sessionResponseThatCannotBeParsedReportsAFormatError() throws Exception {
        // `stations` holds a number where station objects belong, so parsing the otherwise
        // successful reply fails.
        reply = "{\"sessionResponse\":{\"status\":{\"type\":0,\"code\":0,\"msg\":\"\"},\"sessionId\":\"s-5\",\"stations\":[1]}}";
        IOnSessionCreatedListener created = () -> results.add("session created");
        AhaServiceImpl.getInstance().addOnSessionCreatedListener(created);
        AhaServiceImpl.getInstance().requestCreateSession("bad@example.com", "secret", Locale.US, false, "1.0", "app-key",
                (service, status, session, policy) -> results.add(status));

        ResponseStatus status = (ResponseStatus) results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer reported", status);
        assertEquals(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT.getErrorCode(), status.getFirstError().getCode());
        // Neither a second status nor the session-created notice may follow the format error.
        assertNull(results.poll(1, TimeUnit.SECONDS));
        AhaServiceImpl.getInstance().removeOnSessionCreatedListener(created);
    }

    @Test
    public void failedVerificationEmailRequestFinishesItsWaiter() throws Exception {
        // A status of type 2 makes the reply a failure.
        reply = "{\"emailConfirmationResponse\":{\"status\":{\"type\":2,\"code\":1,\"msg\":\"\"}}}";
        NewUserData user = new NewUserData();
        user.username = "verify@example.com";
        user.password = "secret";
        ResponseWaiterImpl waiter = (ResponseWaiterImpl) AhaServiceImpl.getInstance().requestSendVerificationEmail(user,
                (service, status) -> results.add(status));

        assertFalse(((ResponseStatus) results.poll(10, TimeUnit.SECONDS)).isSuccess());
        // After the failure callback, the waiter has to be marked finished, so waiting on it
        // returns instead of timing out.
        waiter.waitForResponse(3);
        assertTrue(waiter.hasFinished);
    }

    @Test
    public void localSearchKeepsTheOtherResultsWhenOneHasNoCoordinates() throws Exception {
        // The search URL is sent through the same redirect to the local server, keeping its path.
        SessionConstants.setSearchApiUrl("http://search.example/DynamicSearchServices/LocalSearchService");
        // The first result has no lat or lon, and the second has both.
        reply = "{\"searchResults\":[{\"title\":\"Corner Cafe\",\"phone\":\"555-0100\"},"
                + "{\"title\":\"Bakery\",\"lat\":\"37.5\",\"lon\":\"-122.1\"}]}";
        List found = ((LocalSearchApiResponse) LocalSearchProcessor.getInstance()
                .sendOffRequestAndPackageResponse(new JSONObject("{\"searchRequest\":{\"query\":\"food\"}}"))).getSearchResults();

        assertEquals(2, found.size());
        assertEquals("Corner Cafe", ((Content) found.get(0)).getTitle());
        assertEquals(37.5, ((Content) found.get(1)).getLatLongLocation().getLatitude(), 0);
    }

    @Test
    public void addStationRequestPostsAddActionToPresetStation() throws Exception {
        SessionImpl.setSessionIdKluge("s-2");
        reply = "{\"status\":{\"type\":0,\"code\":0,\"msg\":\"\"}}";
        ProtocolTransactionManager.getInstance().addStationRequest("st-9", new AddStationRequestListener() {
            public void addStationSuccessful() { results.add("added"); }
            public void addStationUnsuccessful(ErrorCode errorCode) { results.add(errorCode); }
        });

        assertEquals("added", results.poll(30, TimeUnit.SECONDS));
        // This request's body carries `sessionId` at its root, with no wrapping object, so that
        // key picks it out.
        String[] request = nextRequest("sessionId");
        assertEquals("/stationmanager-api/PresetStation", request[0]);
        JSONObject sent = new JSONObject(request[1]);
        assertEquals("s-2", sent.getString("sessionId"));
        assertEquals("st-9", sent.getJSONArray("stationId").getString(0));
        assertEquals("add", sent.getString("action"));
    }

    @Test
    public void sendBeaconWithLocationsReportsExpiredSession() throws Exception {
        SessionImpl.setSessionIdKluge("s-3");
        reply = "{\"beaconResponse\":{\"status\":{\"type\":2,\"code\":501,\"msg\":\"expired\"}}}";
        // The listener gets the renew flag, which is expected to be false for code 501.
        AhaServiceImpl.getInstance().addOnSessionInvalidatedListener(renew -> results.add(renew));
        HashMap moreData = new HashMap();
        moreData.put("c-1", 5L);
        // An empty location list, so the beacon below must report `gpsAvailable` as false.
        ProtocolTransactionManager.getInstance().sendBeaconWithLocations(new ArrayList(), ConnectivityState.CONN_CELL, moreData,
                null, null);

        assertEquals(Boolean.FALSE, results.poll(30, TimeUnit.SECONDS));
        JSONObject sent = new JSONObject(nextRequest("beacon")[1]).getJSONObject("beacon");
        assertEquals("s-3", sent.getString("sessionId"));
        // The beacon is expected to carry clientState 2 and connectivity 0 for CONN_CELL, with the
        // map entry 5L under `moreData`.
        assertEquals(2, sent.getInt("clientState"));
        assertEquals(0, sent.getInt("connectivity"));
        assertEquals(5, sent.getJSONObject("moreData").getInt("c-1"));
        assertFalse(sent.getBoolean("gpsAvailable"));
    }
}
