/*
 * Plays the SmartLink app with a binder stub whose sync answer accepts local service
 * registrations, bound under the CHTS component so that the link service binds to it. Starting
 * BPService and sending the heartbeat broadcast are checked by counting the RegRecvrServiceDerived
 * start intents Robolectric records. The other tests drive the CApptalk and CMsgServer singletons
 * directly, so they clean up the session or use a unique message name to keep their subscriptions
 * from reaching later tests.
 */
package com.quavorio.smartlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quavorio.smartlink.apptalk.BasicMirroringSrvc;
import com.quavorio.smartlink.apptalk.CApptalk;
import com.quavorio.smartlink.apptalk.RegRecvrServiceDerived;
import com.quavorio.smartlink.framework.CMsgRcvrThread;
import com.quavorio.smartlink.framework.CMsgServer;
import com.tallatix.android.bp.service.BPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SmartLink registration renewal, started as the link registers and on the HTS heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class SmartLinkRenewalTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The SmartLink (HTS) app, played by the test: it accepts each registration. */
	private final htsInterface.Stub mHts = new htsInterface.Stub() {
		public void postAsyncMsg(String message) {
		}

		// Only messages starting with Req_Reg_Local_Srvc get the success answer; every other sync
		// message gets an empty string.
		public String postSyncMsg(String message) {
			return message.startsWith("Req_Reg_Local_Srvc") ? "Srvc_Reg_Sucess" : "";
		}

		public int read(int handle, byte[] buffer, int byteOffset, int byteCount) {
			return 0;
		}

		public int write(int handle, byte[] buffer, int byteOffset, int byteCount) {
			return 0;
		}

		public int close(int handle) {
			return 0;
		}

		public void registerCallback(htsCallbackInterface cb) {
		}

		public void unregisterCallback(htsCallbackInterface cb) {
		}
	};

	/**
	 * Takes each recorded start intent off Robolectric's queue until none is left, so a later call
	 * lists only the services started since this one.
	 */
	private List<String> startedServices() {
		List<String> names = new ArrayList<>();
		for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
			names.add(started.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void registrationAndHeartbeatStartTheDerivedService() {
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName("com.quavorio.smartlink", "CHTS"), mHts);
		// the link service registers with SmartLink before and once again after HTS is bound
		Robolectric.setupService(BPService.class);
		// Exactly two starts of the derived service are expected, one for each registration the
		// comment above describes.
		String derived = RegRecvrServiceDerived.class.getName();
		assertEquals(2, Collections.frequency(startedServices(), derived));

		// The broadcast reaches its receiver through the main looper, so idle delivers it; the
		// list must then hold the derived service once and nothing else.
		mApp.sendBroadcast(new Intent("com.quavorio.smartlink.service_hb"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(derived), startedServices());
	}

	@Test
	public void aSessionStartedAgainHearsTheHeadUnit() throws InterruptedException {
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName("com.quavorio.smartlink", "CHTS"), mHts);
		// a first session listens for head units and closes, as MirroringController does
		CApptalk.getInstance(mApp).subscribeForDeviceAvailability(new BasicMirroringSrvc());
		// The second subscription is made on CApptalk after cleanUp has closed the first session,
		// which is the case under test.
		CApptalk.getInstance().cleanUp();
		CountDownLatch heard = new CountDownLatch(1);
		CApptalk.getInstance(mApp).subscribeForDeviceAvailability(new BasicMirroringSrvc() {
			@Override
			public void notifyDeviceAvlblity(Boolean available, String linkId, String device) {
				heard.countDown();
			}
		});
		// The HTS_Conn_Up message is posted internally as the head unit's arrival; the notice may
		// come on another thread, hence the latch with a five-second limit.
		CMsgServer.GetInstance().postAsyncMsg("HTS_Conn_Up,1,BT,Head unit", CMsgServer.INTERNAL);
		boolean heardIt = heard.await(5, TimeUnit.SECONDS);
		// cleanUp runs before the assertion, so a missed notice still closes the session before
		// later tests.
		CApptalk.getInstance().cleanUp();
		assertTrue(heardIt);
	}

	@Test
	public void aReceiverLeavingOnItsMessageDoesNotStopTheNextOne() throws InterruptedException {
		// A name made unique with System.nanoTime keeps receivers left on the shared CMsgServer by
		// earlier runs from matching.
		String name = "Link_Up_" + System.nanoTime();
		CountDownLatch heard = new CountDownLatch(1);
		CMsgServer server = CMsgServer.GetInstance();
		server.subscribeMsg(CMsgServer.eMsgType.ASYNC, name, "1", "first", new Receiver() {
			@Override
			public void handleAsyncMsg(String msg) {
				// The first receiver removes itself while its own message is being delivered; the
				// second subscriber to the same name must still get that message.
				server.unSubscribeMsg(CMsgServer.eMsgType.ASYNC, name, this);
			}
		});
		server.subscribeMsg(CMsgServer.eMsgType.ASYNC, name, "1", "second", new Receiver() {
			@Override
			public void handleAsyncMsg(String msg) {
				heard.countDown();
			}
		});
		server.postAsyncMsg(name + ",1", CMsgServer.INTERNAL);
		assertTrue(heard.await(5, TimeUnit.SECONDS));
	}

	/**
	 * Gives CMsgRcvrThread an empty run, an empty-string handleSyncMsg and an enqueueMsg that
	 * returns 0, so each test supplies only handleAsyncMsg.
	 */
	private abstract static class Receiver extends CMsgRcvrThread {
		public void run() {
		}

		public String handleSyncMsg(String msg) {
			return "";
		}

		public int enqueueMsg(String msg) {
			return 0;
		}
	}
}
