package test.aha.java.sdk.ahaservice;

import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;

import junit.framework.TestCase;

import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

/**
 * Fixture only: setUp builds the service with a device ID, and tearDown stops any stored session.
 */
public class TestAhaServiceCreationOAuth extends TestCase {

    private static final String TAG = "TestAhaServiceCreationOAuth";
    private AhaServiceImpl service;
    private PlatformContext platformContext;
    private Session session;

    @Override
    public void setUp() throws Exception {

        ALog.setLogger(new Logger());

        ALog.i(TAG, "setUp");

        platformContext = new PlatformContext(Platform.JAVA,
                new MockPlatformLocationService(), "D:",
                new MockNetworkStatus());
        service = AhaServiceImpl.newInstance(platformContext,
                "Test case runner");
        service.setDeviceID("CommonSDK_TEST");

    }

    @Override
    public void tearDown() throws Exception {

        ALog.i(TAG, "tearDown-free fixtures");

        // The session is stopped first, so its state is expected to be DISCONNECTED afterwards.
        if (session != null) {
            session.stop();
        }
        assertEquals(session.getSessionState(),
                SessionState.DISCONNECTED);

    }
}
