package test.aha.java.sdk.action;

import com.tallatix.java.sdk.AhaService;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.ResponseStatus;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.Platform;
import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.BeaconManager;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.impl.Policy;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.StationManagerImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformContext;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.util.ArrayList;
import java.util.Locale;

import junit.framework.Assert;
import junit.framework.TestCase;

import test.aha.java.sdk.AhaTestSuit;
import test.aha.java.sdk.ServerWait;
import test.aha.java.sdk.mocks.Logger;
import test.aha.java.sdk.mocks.MockNetworkStatus;
import test.aha.java.sdk.mocks.MockPlatformLocationService;

/**
 * Integration test that opens a session against the server, finds preset content whose like action
 * is available, likes it and asserts that the like is reported back in the station's content
 * state. The test thread waits on the service object while the callbacks run, and the like
 * callback notifies it.
 */
public class TestAction extends TestCase {
	private static final String TAG = "TestAction";
	private AhaServiceImpl service;
	ArrayList locationarray;
	PlatformGeoLocation location;
	private SessionImpl sessionImpl;
	/**
	 * Set by the like callback and read by the test thread after the wait; it stays false if that
	 * callback never runs.
	 */
	private boolean likeReported;
	int stationindex;

	private PlatformContext platformContext;

	@Override
	protected void setUp() throws Exception {
		ServerWait.forServer();



		ALog.setLogger(new Logger());
		ALog.i(TAG, "setUp");
		platformContext = new PlatformContext(Platform.JAVA,
				new MockPlatformLocationService(), "D:",
				new MockNetworkStatus());
		service = AhaServiceImpl
				.newInstance(platformContext, "ActionTest case runner;test;test");

		locationarray = new ArrayList();
		location = new PlatformGeoLocation(18.618679, 73.803749);
		stationindex = 15;
		service.setDeviceID("CommonSDK_TEST");

		super.setUp();
	}

	private class BeaconReadyListener implements
			AhaServiceImpl.BeaconInitailizedListener {

		@Override
		public void onInitialized(SessionImpl session, boolean success) {
			ALog.i(TAG, "onInitialized");
			sessionImpl = session;
			Assert.assertNotNull(sessionImpl);
		}
	}

	public void testLikeAction() throws InterruptedException {
		ALog.i(TAG, "testLikeAction");
		// onCreateSessionResponse asserts that sessionImpl is non-null, which relies on this
		// listener having run first.
		service.setBeaconReadyListener(new BeaconReadyListener());

		service.requestCreateSession("test.user@mail.example",
				"YOUR_PASSWORD", Locale.ENGLISH, true, "JavaTestRun",
				AhaTestSuit.AHA_ANDROID_APP_KEY,

				new AhaService.CallbackCreateSession() {

					@Override
					public void onCreateSessionResponse(
							AhaService ahaService, ResponseStatus status,
							Session caller, Policy results) {
						ALog.i(TAG, "onCreateSessionResponse");
						Assert.assertNotNull(sessionImpl);

						BeaconManager.getInstance().sendBeaconImmediately(10);
						StationImpl station_impl = (StationImpl) StationManagerImpl.Instance
								.getPresetStationList().get(20);
						int presetsize = StationManagerImpl.Instance
								.getPresetStationList().size();
						ContentImpl contentImpl = null;

						// Like the first content whose like action is available.
						for (int i = 0; i < presetsize
								&& contentImpl == null; i++) {
							// Walks the presets in order and checks only each station's first
							// content item, stopping at the first whose LIKE availability is not
							// NA; for example, if station 0 has no content and station 1's first
							// item is likeable, station 1 is used.
							station_impl = (StationImpl) StationManagerImpl.Instance
									.getPresetStationList().get(i);
							if (station_impl.getContentList().size() != 0) {
								contentImpl = (ContentImpl) station_impl.getContentList()
										.get(0);
								if (contentImpl
										.getActionDefinition(ContentAction.LIKE)
										.getAvailability() == ActionAvailability.NA) {
									contentImpl = null;
								}
							}
						}
						// With no likeable content there is no like to wait for, and the test fails
						// on the time limit.
						if (contentImpl == null) {
							return;
						} else {
							// Answered once the server's content update, which carries the like
							// state, has been applied to the station.
							final StationImpl likedStation = station_impl;
							// Final copies let the anonymous callback read the chosen station and
							// content.
							final ContentImpl liked = contentImpl;
							contentImpl.requestContentLikeAction(new Content.CallbackContentLikeAction() {
								@Override
								public void onContentLikeActionResponse(Content content, ResponseStatus likeStatus) {
									// True only if the request succeeded and the station's current
									// first content has the same like status as the liked object.
									likeReported = likeStatus.isSuccess() && ((ContentImpl) likedStation.getContentList()
											.get(0)).getLikeStatus() == liked.getLikeStatus();
									// Notifying under the service monitor wakes the test thread
									// that is waiting in ServerWait.await at the end of the test.
									synchronized (service) {
										service.notify();
									}
								}
							});
						}

					}
				});
		// The test thread takes the service monitor before waiting, and the like callback notifies
		// the same object.
		synchronized (service) {
			ServerWait.await(service);
		}
		assertTrue("The like is not reported back in the content's state", likeReported);
	}

	@Override
	protected void tearDown() throws Exception {
		// The session is stopped only if the beacon listener has set one.
		super.tearDown();
		ALog.i(TAG, "tearDown");
		if (sessionImpl != null) {
			sessionImpl.stop();
		}
	}
}
