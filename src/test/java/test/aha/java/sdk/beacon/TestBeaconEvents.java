/*
 * Creates a session while a beacon-initialized listener is registered, and checks that the
 * create-session callback reports success. The test thread waits on the service's monitor until
 * that callback notifies it from its finally block. If the service calls onInitialized, the
 * listener keeps the SessionImpl for tearDown and asks BeaconManager.getInstance() to send a
 * beacon at once. Assertion failures are caught in the callback, recorded in CurrentTestRunStatus,
 * and turned into a test failure by tearDown.
 */
package test.aha.java.sdk.beacon;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.SessionImpl;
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

public class TestBeaconEvents extends TestCase {

    private static final String TAG = "TestBeaconEvents";
    private AhaServiceImpl serviceImpl;
    private PlatformContext platformContext;
    /**
     * Failures caught in callbacks are stored here, and tearDown reports them.
     */
    private boolean CurrentTestRunStatus;
    /**
     * The only session reference this test keeps, since the create-session callback does not store
     * the session it receives.
     */
    private SessionImpl sessionImpl;

    @Override
    public void setUp() throws Exception {
        ServerWait.forServer();

        ALog.setLogger(new Logger());
        ALog.i(TAG, "setUp-Fixtures");

        // Starts true for each run, and only the caught assertion in the create callback sets it
        // false.
        CurrentTestRunStatus = true;
        platformContext = new PlatformContext(Platform.JAVA,
                new MockPlatformLocationService(), "D:",
                new MockNetworkStatus());
        serviceImpl = AhaServiceImpl.newInstance(platformContext,
                "BeaconEventTest case runner;test;test");
        serviceImpl.setDeviceID("CommonSDK_TEST");

    }

    public void testBeconStartListener() {

        ALog.i(TAG, "testBeconStartListener");

        // Registered before the session request, so the listener is already in place when the
        // session is created.
        serviceImpl.setBeaconReadyListener(new BeaconReadyListener());
        serviceImpl.requestCreateSession("test.user@example.com", "a",
                Locale.ENGLISH, true, "JavaTestRun", "YOUR_APP_ID",
                new AhaService.CallbackCreateSession() {
                    @Override
                    public void onCreateSessionResponse(AhaService service,
                            ResponseStatus status, Session session, Policy policy) {

                        ALog.i(TAG, "onCreateSessionResponse");

                        try {
                            // getName() gives the test method's name as the assertion message, so
                            // the logged failure names the test.
                            Assert.assertTrue(getName(), status.isSuccess());

                        } catch (AssertionFailedError err) {
                            CurrentTestRunStatus = false;
                            ALog.i(TAG, err.getMessage());

                        } finally {
                            // Notifies in finally, so the waiting test thread is released whether
                            // the assertion passes or fails.
                            synchronized (serviceImpl) {
                                serviceImpl.notify();

                            }
                        }

                    }

                });

        // Waits only for the create-session callback. It does not wait for beacon initialization.
        synchronized (serviceImpl) {
            try {
                // Called while holding serviceImpl's monitor, the same one the callback's notify
                // takes.
                ServerWait.await(serviceImpl);
            } catch (InterruptedException e) {
                // An interrupt is only printed, so the test method returns and passes unless the
                // callback recorded a failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tearDown() throws Exception {

        ALog.i(TAG, "TearDown-Free Fixtures");

        // Clearing these references does not stop the session; that is done through sessionImpl
        // below.
        platformContext = null;
        serviceImpl = null;

        // sessionImpl is set only by onInitialized, so it stays null if that callback never ran.
        if (sessionImpl != null) {
            sessionImpl.stop();
        }

        // Checked after the stop, so the session is stopped even when the run failed.
        if (!CurrentTestRunStatus) {
            fail("BeaconEventTest failed.");
        }

    }

    private class BeaconReadyListener implements AhaServiceImpl.BeaconInitailizedListener {

        @Override
        public void onInitialized(SessionImpl impl, boolean isInitialized) {
            ALog.i(TAG, "onInitialized");
            // Kept so that tearDown can stop the session.
            sessionImpl = impl;

            BeaconManager.getInstance().sendBeaconImmediately(10);

        }
    }

    private class BeaconStopListener implements BeaconManager.BeaconsStoppedListener {

        @Override
        public void onBeaconsStopped() {

            ALog.i(TAG, "Beacon stopped called");
        }

    }

}
