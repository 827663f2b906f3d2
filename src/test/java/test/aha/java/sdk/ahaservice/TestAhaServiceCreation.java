/*
 * Checks that a session can be created against a live server and then refreshed, with a mock
 * platform context standing in for location and network status. setUp builds the service; the test
 * method starts an asynchronous create-session request and blocks on the serviceImpl monitor. The
 * create callback asserts, stores the session and chains a session-update request, whose callback
 * notifies the waiting test thread. Assertion failures inside callbacks are caught and recorded in
 * a flag instead of thrown, and tearDown stops the session and turns that flag into a test
 * failure.
 */
package test.aha.java.sdk.ahaservice;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.util.Locale;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

public class TestAhaServiceCreation extends TestCase {

    private static final String TAG = "TestAhaServiceCreation";
    private PlatformContext platformContext;
    private AhaServiceImpl serviceImpl;
    private Session session;
    /**
     * Set to true in setUp and cleared by any assertion failure caught inside a callback; tearDown
     * reads it to decide whether to fail.
     */
    private boolean CurrentTestRunStatus;

    @Override
    public void setUp() throws Exception {
        ServerWait.forServer();

        ALog.setLogger(new Logger());

        ALog.i(TAG, "setUp-fixtures");

        // Reset on every setUp so that only failures from the current run are reported.
        CurrentTestRunStatus = true;

        platformContext = new PlatformContext(Platform.JAVA,
                new MockPlatformLocationService(), "D:",
                new MockNetworkStatus());

        // This instance also serves as the monitor that the callbacks notify and the test thread
        // waits on.
        serviceImpl = AhaServiceImpl.newInstance(platformContext,
                "AhaServiceCreationTest case runner;test;test");

        serviceImpl.setDeviceID("CommonSDK_TEST");

    }

    public void testAhaServiceCreation() {

        ALog.i(TAG, "inside testAhaServiceCreation-RequestCreateSession");

        serviceImpl.requestCreateSession("test.user@example.com", "a",
                Locale.ENGLISH, false, "2.7.0000", "YOUR_APP_ID",
                new AhaService.CallbackCreateSession() {
                    @Override
                    public void onCreateSessionResponse(AhaService service,
                            ResponseStatus status, Session session, Policy policy) {

                        try {
                            Assert.assertNotNull(service);
                            Assert.assertTrue(status.isSuccess());
                            Assert.assertNotNull(session);
                            Assert.assertEquals(session.getSessionState(), SessionState.CONNECTED);

                            ALog.i(TAG, status.isSuccess() + " Error: " + status.getErrors());
                            // Kept in a field so that tearDown can stop the session even if a
                            // later assertion fails.
                            TestAhaServiceCreation.this.session = session;

                            ALog.i(TAG, "SessionRefresh");

                            // The test thread stays blocked until this nested callback notifies,
                            // so both the create response and the update response are checked
                            // before the test method returns.
                            session.requestSessionUpdate(new Session.CallbackSessionUpdate() {

                                @Override
                                public void onSessionUpdateResponse(Session session,
                                        ResponseStatus status) {
                                    // Failures are caught here rather than thrown so that the
                                    // notify below still runs and the waiting test thread is
                                    // released.
                                    try {

                                        Assert.assertTrue(status.isSuccess());
                                        Assert.assertNotNull(session);
                                        Assert.assertEquals(session.getSessionState(), SessionState.CONNECTED);

                                    } catch (AssertionFailedError err) {
                                        ALog.i(TAG, err.getMessage());
                                        CurrentTestRunStatus = false;
                                    }

                                    // notify needs the monitor held, otherwise it throws
                                    // IllegalMonitorStateException.
                                    synchronized (serviceImpl) {
                                        serviceImpl.notify();
                                    }
                                }
                            });

                        } catch (AssertionFailedError err) {
                            // No update request was issued on this path, so this notify is the
                            // only one that releases the waiting test thread.
                            CurrentTestRunStatus = false;
                            ALog.i(TAG, err.getMessage());
                            synchronized (serviceImpl) {
                                serviceImpl.notify();
                            }
                        }
                    }

                });

        // The monitor is held while awaiting because the callbacks notify on this same object.
        synchronized (serviceImpl) {
            try {
                ServerWait.await(serviceImpl);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the test method returns normally, leaving the
                // verdict to the flag.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void tearDown() throws Exception {

        ALog.i(TAG, "tearDown-free Fixtures");
        // Null when the create callback never reached the assignment, for example when an earlier
        // assertion failed.
        if (session != null) {
            session.stop();
        }

        serviceImpl = null;
        platformContext = null;

        // A failure recorded in a callback becomes a test failure only here.
        if (!CurrentTestRunStatus) {
            fail("AhaServiceCreationTest failed.");
        }

    }
}
