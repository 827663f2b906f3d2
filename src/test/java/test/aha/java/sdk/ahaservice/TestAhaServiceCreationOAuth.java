/*
 * Creates a session through requestCreateSessionByToken with a partner id and access token instead
 * of a user name and password, then checks that a session came back. setUp waits for the server
 * and builds the service with mock location and network services. The test thread then blocks on
 * the service's monitor until the callback notifies it. The callback stores the session only on
 * success, so the check after the wait sees a failed status as a null session, and tearDown stops
 * any session that was stored.
 */
package test.aha.java.sdk.ahaservice;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.util.Locale;

import junit.framework.TestCase;

import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

/**
 * Creates a session from a partner's OAuth access token; tearDown stops it.
 */
public class TestAhaServiceCreationOAuth extends TestCase {

    private static final String TAG = "TestAhaServiceCreationOAuth";
    private AhaServiceImpl service;
    private PlatformContext platformContext;
    /**
     * Written by the callback and read by the test thread once the wait ends.
     */
    private Session session;

    @Override
    public void setUp() throws Exception {
        ServerWait.forServer();

        ALog.setLogger(new Logger());

        ALog.i(TAG, "setUp");

        platformContext = new PlatformContext(Platform.JAVA,
                new MockPlatformLocationService(), "D:",
                new MockNetworkStatus());
        service = AhaServiceImpl.newInstance(platformContext,
                "Test case runner;test;test");
        service.setDeviceID("CommonSDK_TEST");

    }

    public void testAhaServiceCreationOAuth() throws InterruptedException {
        // A partner id and an access token that the radio service knows (stubs/radio-data.json).
        service.requestCreateSessionByToken("carmaker", "carmaker-token-1", Locale.ENGLISH, false,
                "2.7.0000", null, "YOUR_APP_ID", new AhaService.CallbackCreateSession() {
                    @Override
                    public void onCreateSessionResponse(AhaService ahaService,
                            ResponseStatus status, Session created, Policy policy) {
                        // On failure the field is left null, and the assertion after the wait
                        // reports it.
                        if (status.isSuccess()) {
                            session = created;
                        }
                        // Notifies on success and on failure alike, so the waiting test thread is
                        // released either way.
                        synchronized (service) {
                            service.notify();
                        }
                    }
                });
        synchronized (service) {
            ServerWait.await(service);
        }
        // Runs on the test thread, so unlike a failure inside the callback, it fails the test
        // directly.
        assertNotNull("No session from the OAuth token", session);
    }

    @Override
    public void tearDown() throws Exception {

        ALog.i(TAG, "tearDown-free fixtures");

        // Null when creation failed, and then there is nothing to stop.
        if (session != null) {
            session.stop();
        }

    }
}
