package test.aha.java.sdk.verificationemail;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

/**
 * <b>Purpose</b> : This is a test case class to send verification email to given user account email-id
 * <br>
 */
public class TestSendVerificationEmail extends TestCase {

    /** Class Tag **/
    private static final String TAG = "TestSendVerificationEmail";

    /** The test case run status, set to true in setUp.**/
    private boolean CurrentTestRunStatus;

    /** Aha Service **/
    private AhaServiceImpl serviceImpl;

    /** User Data **/
    private NewUserData newUserData;

    /** Platform Context **/
    private PlatformContext platformContext;

    @Override
    public void setUp() throws Exception {
        ServerWait.forServer();
        // set default logger
        ALog.setLogger(new Logger());

        // SetUp Fixtures
        ALog.i(TAG, "setUp-fixtures");

        // Set default status as true.
        CurrentTestRunStatus = true;

        // Creating Platform Context
        platformContext =
                new PlatformContext(Platform.JAVA,
                        new MockPlatformLocationService(), "D:", new MockNetworkStatus());
        serviceImpl =
                AhaServiceImpl.newInstance(platformContext,
                        "SendVerificationEmailTest case runner;test;test");

        // Set Mock Device-ID
        String deviceID = "CommonSDK_TEST";
        serviceImpl.setDeviceID(deviceID);

        // User Data
        newUserData = new NewUserData();
        newUserData.username = "test.user@mail.example";
        newUserData.password = "YOUR_PASSWORD";

    }

    /**
     * <b>function:</b> testSendVerificationEmail
     * <p>
     * <b>Purpose:</b> test method to verify the verification email send successfully or not
     *
     */
    public void testSendVerificationEmail() {

        ALog.i(TAG, "testAhaServiceCreation");
        serviceImpl.requestSendVerificationEmail(newUserData,
                new AhaService.CallbackSendVerificationEmail() {

                    @Override
                    public void onSendVerificationEmailResponse(AhaService sender,
                            ResponseStatus responseStatus) {

                        // An assertion failure thrown inside this callback would not reach the
                        // JUnit runner through testSendVerificationEmail, so it is caught and
                        // recorded in CurrentTestRunStatus for tearDown to report.
                        try {
                            if (!responseStatus.isSuccess()) {
                                ALog.i(TAG, "ERR_BAD_LOGIN_CREDENTIALS");
                            }
                            Assert.assertTrue(responseStatus.isSuccess());
                        } catch (AssertionFailedError assertionFailedError) {
                            CurrentTestRunStatus = false;
                        }
                        // Notify only after the status is recorded, and on both outcomes, so the
                        // waiting test thread resumes and tearDown sees the final result.
                        synchronized (serviceImpl) {
                            serviceImpl.notify();
                        }
                    }
                });
        // Wait for result
        synchronized (serviceImpl) {
            try {
                // The wait ends when the callback notifies on this same monitor; no timeout is
                // given.
                ServerWait.await(serviceImpl);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without changing CurrentTestRunStatus, so the test
                // then passes unless the callback already recorded a failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        platformContext = null;
        newUserData = null;
        serviceImpl = null;
        ALog.i(TAG, "TearDown-Free Fixtures");
        // Reports a failure recorded in the callback; it runs after super.tearDown and the fixture
        // release, so cleanup still happens.
        if (!CurrentTestRunStatus) {
            fail("TestSendVerificationEmail Failed.");
        }
    }
}
