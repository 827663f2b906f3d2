/*
 * Checks that ImageCacheService returns a non-null result for four image URLs, alternating the
 * long-term and short-term cache policies. setUp builds a service and a separate image cache over
 * a "cache/" directory. A failed assertion is caught, logged and recorded in a flag, and tearDown
 * fails the test when that flag is cleared.
 */
package test.aha.java.sdk.imagedownload;

import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.ImageCacheService;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;

import java.net.MalformedURLException;
import java.net.URL;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

public class TestImageCacheService extends TestCase {

	private static final String TAG = "TestImageCacheService";
	private static ImageCacheService ics;
	private static AhaServiceImpl service;
	/**
	 * Cleared when an assertion fails in the test method; checked last in tearDown.
	 */
	private boolean CurrentTestRunStatus;

	private PlatformContext platformContext;

	@Override
	protected void setUp() throws Exception {
		ServerWait.forServer();
		ALog.setLogger(new Logger());

		ALog.i(TAG, "setUp-Fixtures");
		CurrentTestRunStatus = true;

		platformContext = new PlatformContext(Platform.JAVA,
				new MockPlatformLocationService(), "D:",
				new MockNetworkStatus());
		// Built and discarded in tearDown; the image requests below go through ics, not through
		// this service.
		service = AhaServiceImpl.newInstance(platformContext,
				"ImageCacheServiceTest case runner;test;test");
		service.setDeviceID("CommonSDK_TEST");

		// A new cache is created on every setUp even though the field is static.
		ics = new ImageCacheService("cache/", Long.MAX_VALUE);
		super.setUp();
	}

	public void testImageDownload() {

		ALog.i(TAG, "inside TestImageDownload");

		// All four requests share one try block, so the first failing assertion skips the
		// remaining requests.
		try {
			assertNotNull(
					"BAD IMAGE URL",
					ics.requestImage(
							new URL(
									"http://images1.example:4321/button_img/nearbyTraffic_300.png"),
							ImageCachePolicy.LONG_TERM));
			assertNotNull(
					"BAD IMAGE URL",
					ics.requestImage(
							new URL(
									"http://images.example/cnn/services/podcasting/images/news_update.jpg"),
							ImageCachePolicy.SHORT_TERM));
			assertNotNull(
					"BAD IMAGE URL",
					ics.requestImage(
							new URL(
									"http://images2.example:4321/button_img/quickpublic_300.png"),
							ImageCachePolicy.LONG_TERM));
			assertNotNull(
					"BAD IMAGE URL",
					ics.requestImage(
							new URL(
									"http://images2.example:4321/button_img/quicknews_300.png"),
							ImageCachePolicy.SHORT_TERM));

		} catch (AssertionFailedError err) {

			CurrentTestRunStatus = false;
			ALog.i(TAG, err.getMessage());
		} catch (MalformedURLException e) {
			// A malformed URL is only printed and leaves the flag true, so the test still passes.
			e.printStackTrace();
		}
	}

	@Override
	protected void tearDown() throws Exception {
		// The superclass teardown runs before the flag check, so a failure reported below does not
		// skip it.
		super.tearDown();

		ALog.i(TAG, "TearDown-Free Fixtures");

		platformContext = null;
		service = null;

		// Turns the recorded assertion failure into a failure of the test.
		if (!CurrentTestRunStatus) {
			fail("TestImageCaching Failed due to BAD IMAGE URL.");
		}

	}
}
