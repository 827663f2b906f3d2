/*
 * Logs in through the SDK service with mock platform services. Once the create-session callback
 * arrives, it checks that the session is connected and that a profile picture upload returns a
 * positive value. The test method blocks on the serviceImpl monitor through ServerWait.await until
 * the callback notifies it. Assertion failures inside the callback are caught there and only
 * recorded in CurrentTestRunStatus, and tearDown turns that flag into a test failure.
 */
package test.aha.java.sdk.profileImageUpload;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

public class ProfilePictureUploadTest extends TestCase {

	private AhaServiceImpl serviceImpl = null;
	private PlatformContext platformContext = null;
	private static final String TAG = "ProfilePictureUploadTest";
	private boolean CurrentTestRunStatus;

	protected void setUp() throws Exception {
		ServerWait.forServer();
		ALog.setLogger(new Logger());
		ALog.i(TAG, "setUp");

		// During the Test Run, whenever assert statement fails,
		// the following is set to false, so that tear down would call fail
		CurrentTestRunStatus = true;

		platformContext = new PlatformContext(Platform.JAVA, new MockPlatformLocationService(), "D:",
				new MockNetworkStatus());

		serviceImpl = AhaServiceImpl.newInstance(platformContext,
				"ProfilePictureUploadTest case runner;test;test");
		serviceImpl.setDeviceID("CommonSDK_TEST");
	}

	public void testProfilePicUpload() {
		try {
			serviceImpl.requestCreateSession("test.user@mail.example", "YOUR_PASSWORD", Locale.ENGLISH, false, "JavaTestRun", "YOUR_APP_ID", new AhaService.CallbackCreateSession() {

				@Override
				public void onCreateSessionResponse(AhaService ahaService,
						ResponseStatus status, final Session session, Policy policy) {
					try {
						// Session creation
						Assert.assertNotNull(ahaService);
						Assert.assertTrue(status.isSuccess());
						Assert.assertNotNull(session);
						Assert.assertEquals(session.getSessionState(), SessionState.CONNECTED);
						ALog.i(TAG, status.isSuccess() + " Error: " + status.getErrors());
						ALog.i(TAG, ahaService.getSDKVersion());
						// Uploads a three-byte image dated now at latitude and longitude zero; a
						// result of zero or less counts as a failure.
						Assert.assertTrue(ahaService.requestUploadProfilePic(new byte[] {1, 2, 3}, new Date(), new PlatformGeoLocation(0, 0)) > 0);
					} catch (AssertionFailedError ex) {
						CurrentTestRunStatus = false;
					} finally {
						// Notifying in finally wakes the waiting test method whether the
						// assertions passed, failed or another exception was thrown.
						synchronized (serviceImpl) {
							serviceImpl.notify();
						}
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Holds the same monitor that the callback notifies on while waiting.
		synchronized (serviceImpl) {
			try {
				ServerWait.await(serviceImpl);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
		// Free up initialized resources
		platformContext = null;
		serviceImpl = null;
		ALog.i(TAG, "TearDown-Free Fixtures");
		// The flag is checked after the fixtures are cleared, so a failed run still releases them
		// before fail throws.
		if (!CurrentTestRunStatus) {
			fail("ProfilePictureUploadTest Failed.");
		}
	}
}
