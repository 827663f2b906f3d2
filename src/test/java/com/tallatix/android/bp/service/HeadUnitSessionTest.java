package com.tallatix.android.bp.service;

import static com.tallatix.android.bp.service.BinaryProtocolTest.le;
import static com.tallatix.android.bp.service.BinaryProtocolTest.payload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.SettingsActivity;
import com.tallatix.android.bp.utils.ConnectedCarActivity;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.database.ContentModelDao;
import com.tallatix.android.ford.impl.SyncProxyManagerService;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.util.KlugeUtil;
import com.tallatix.protocol.Api;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import test.aha.java.sdk.ServerWait;

/**
 * A head unit's session as its user runs it: the car connects over Bluetooth, BPService listens on
 * RFCOMM, and the test plays the head unit over Robolectric's Bluetooth sockets, as a new guest of
 * the stand-in radio service.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitSessionTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final Map<Integer, byte[]> mNotified = new HashMap<>();
	private ServiceController<BPService> mService;
	private BluetoothDevice mCar;
	private OutputStream mHeadUnit;
	private InputStream mPhone;

	@Before
	public void carConnects() throws Exception {
		ServerWait.forServer();
		// no SmartLink (HTS) app on this phone; a guest who has used the app before
		shadowOf(mApp).declareActionUnbindable("org.android.service.htsService");
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "guest" + System.nanoTime());
		UserSettings.saveTokenType("guest");
		UserSettings.saveIsGuestModeEnabled(true);
		// Robolectric's MediaPlayer plays any stream as one minute long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AppGlobals.Instance.setAhaAppServiceRunning(false);
		// the guest's own session, not the one of the test before
		SessionImpl.setInstance(null);

		mCar = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(mCar).setName("Car");
		mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, mCar));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = shadowOf(mApp).getNextStartedService();
		} while (!BPService.class.getName().equals(started.getComponent().getClassName()));
		mService = Robolectric.buildService(BPService.class, started).create().startCommand(0, 1);
		headUnitConnects();
	}

	/** The head unit connects to the RFCOMM socket the service listens on. */
	private void headUnitConnects() {
		BluetoothServerSocket listening = ReflectionHelpers.getField(mService.get(), "mServerSocket");
		BluetoothSocket socket = shadowOf(listening).deviceConnected(mCar);
		mHeadUnit = shadowOf(socket).getInputStreamFeeder();
		mPhone = shadowOf(socket).getOutputStreamSink();
	}

	/** Runs the main looper until done holds. */
	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ServerWait.TIMEOUT_MS;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next frame the phone sends; notifications are kept by opcode. */
	private byte[] next() throws Exception {
		byte[] frame = read(new byte[4]);
		frame = Arrays.copyOf(frame, (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8);
		System.arraycopy(read(new byte[frame.length - 4]), 0, frame, 4, frame.length - 4);
		if (!Utility.isResponse(frame)) {
			mNotified.put(Utility.getId(frame, 6), frame);
		}
		return frame;
	}

	private byte[] read(byte[] into) throws Exception {
		for (int got = 0; got < into.length; got += mPhone.read(into, got, into.length - got)) {
			await(() -> mPhone.available() > 0);
		}
		return into;
	}

	/** Sends a request as the head unit and returns the phone's response to it. */
	private byte[] response(byte[] frame) throws Exception {
		mHeadUnit.write(frame);
		byte[] in;
		do {
			in = next();
		} while (!Utility.isResponse(in) || Utility.getId(in, 4) != Utility.getId(frame, 4));
		return in;
	}

	/** The response to a request that must succeed. */
	private byte[] request(int opcode, ByteBuffer data) throws Exception {
		byte[] in = response(Utility.packageRequest(opcode, data.array()));
		assertEquals("error code of " + opcode, 0, Utility.getId(in, 6));
		return in;
	}

	private ByteBuffer notified(int opcode) throws Exception {
		while (!mNotified.containsKey(opcode)) {
			next();
		}
		return body(mNotified.get(opcode));
	}

	private static ByteBuffer body(byte[] frame) {
		return ByteBuffer.wrap(payload(frame)).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The string value of the first parameter asked of one station or content. */
	private static String firstString(byte[] frame) {
		ByteBuffer b = body(frame);
		return new String(b.array(), 14, b.getShort(12), StandardCharsets.UTF_8);
	}

	/** The station's SM id, as the head unit asks it (QueryStationParameters, 6). */
	private String smId(long station) throws Exception {
		return firstString(request(6, le(15).put((byte) 0).put((byte) 1).putLong(station).put((byte) 1)
				.putShort((short) 16394)));
	}

	/** Puts a string as its length and its characters. */
	private static ByteBuffer ascii(ByteBuffer to, String text) {
		return to.putShort((short) text.length()).put(text.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void sessionOverBluetooth() throws Exception {
		// the app is open with its guest session; the lock screen shows while the car is connected
		Robolectric.buildActivity(SettingsActivity.class).setup();
		await(() -> SessionImpl.getInstance() != null);
		assertEquals(0, Utility.getId(response(BinaryProtocolTest.startPeerSession()), 6));
		Intent shown = shadowOf(mApp).getNextStartedActivity();
		assertEquals(ConnectedCarActivity.class.getName(), shown.getComponent().getClassName());
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, BPService.class),
				new ComponentName(mApp, BPService.class), mService.get().onBind(null));
		// the bind doesn't start SyncProxyManagerService, which no SYNC unit runs
		shadowOf(mApp).declareComponentUnbindable(new ComponentName(mApp, SyncProxyManagerService.class));
		ActivityController<ConnectedCarActivity> controller = Robolectric.buildActivity(ConnectedCarActivity.class, shown);
		Activity lockScreen = controller.setup().get();
		assertFalse(lockScreen.isFinishing());

		ByteBuffer stations = body(request(4, le(9)));
		assertTrue(stations.getInt(4) > 0);
		long station = stations.getLong(8);
		String smId = smId(station);
		// a station that takes no shouts says so (parameter 4)
		assertEquals(0, body(request(6, le(15).put((byte) 0).put((byte) 1).putLong(station).put((byte) 1)
				.putShort((short) 4))).get(12));
		request(12, le(8).putLong(station));
		assertEquals(station, notified(257).getLong(0));
		long playing = notified(258).getLong(0);
		assertEquals(playing, body(request(7, le(10).putLong(station))).getLong(4));
		String image = firstString(request(8, le(12).put((byte) 1).putLong(playing).put((byte) 1).putShort((short) 16387)));
		assertTrue(body(request(9, ascii(le(15 + image.length()).putInt(0).putShort((short) 0), image)
				.putShort((short) 40).putShort((short) 40).put((byte) 1))).getInt(0) > 0);
		request(14, le(1).put((byte) 1));
		request(17, le(12).putInt(3).putLong(playing));
		request(27, ascii(le(2 + smId.length()), smId));
		request(26, ascii(le(2 + smId.length()), smId));

		// the car leaves
		mHeadUnit.close();
		await(lockScreen::isFinishing);

		// once Android has destroyed it, the lock screen shows again when the car comes back
		controller.destroy();
		await(() -> ReflectionHelpers.getField(mService.get(), "mServerSocket") != null);
		headUnitConnects();
		response(BinaryProtocolTest.startPeerSession());
		do {
			shown = shadowOf(mApp).getNextStartedActivity();
		} while (shown != null && !ConnectedCarActivity.class.getName().equals(shown.getComponent().getClassName()));
		assertNotNull("lock screen shown again", shown);
	}

	/** The station ids QueryStations (4) lists, presets only. */
	private List<Long> stationList() throws Exception {
		ByteBuffer b = body(request(4, le(9)));
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < b.getInt(4); i++) {
			ids.add(b.getLong(8 + 8 * i));
		}
		return ids;
	}

	@Test
	public void favouriteRemovedByRadioCommandLeavesTheStationList() throws Exception {
		// the guest's session, in the locale the launcher screen stores; its stations are stored once
		// it is no longer pending
		UserSettings.saveOverriddenLocale(Locale.US);
		Api.Instance.guestUserCreateSessionAsync(null, null);
		await(() -> SessionImpl.getInstance() != null && !((AhaApplication) mApp).getPendingSessionInProgress());
		response(BinaryProtocolTest.startPeerSession());
		long station = stationList().get(0);
		String smId = smId(station);
		// GenericRadioCommand (29), section 105; the stand-in's station "n-1001" has the id 1001
		String remove = "{\"req\":\"remove\",\"stationID\":" + smId.substring(2) + "}";
		byte[] removed = request(29, le(6 + remove.length()).putShort((short) 105).putShort((short) (remove.length() + 2))
				.put(remove.getBytes(StandardCharsets.US_ASCII)));
		assertTrue(new String(payload(removed), StandardCharsets.US_ASCII).endsWith("\"result\":0}"));
		await(() -> !stationList().contains(station));
	}

	/** A guest's first station plays on the head unit; returns what reads the stored like status of its item. */
	private Callable<String> likeStatusOfThePlayingItem() throws Exception {
		UserSettings.saveOverriddenLocale(Locale.US);
		Api.Instance.guestUserCreateSessionAsync(null, null);
		await(() -> SessionImpl.getInstance() != null && !((AhaApplication) mApp).getPendingSessionInProgress());
		response(BinaryProtocolTest.startPeerSession());
		request(12, le(8).putLong(stationList().get(0)));
		notified(258);
		await(() -> CurrentContent.Instance.getContent() != null);
		String station = KlugeUtil.unmangleStationId(CurrentStation.Instance.getStation().getStationId());
		String item = CurrentContent.Instance.getContent().getContentId();
		return () -> ContentModelDao.Instance.getByContentId(station, item).getLikeStatus();
	}

	@Test
	public void dislikeOfAnUnknownItemDislikesTheOneThatPlays() throws Exception {
		Callable<String> likeStatus = likeStatusOfThePlayingItem();
		// PerformAction (17): dislike (7) of an item id the phone never gave out
		request(17, le(12).putInt(7).putLong(0));
		assertEquals("DISLIKE", likeStatus.call());
	}

	@Test
	public void unlikeOfAnUnknownItemUnlikesTheOneThatPlays() throws Exception {
		Callable<String> likeStatus = likeStatusOfThePlayingItem();
		// PerformAction (17): like (3), then unlike (8), of an item id the phone never gave out
		request(17, le(12).putInt(3).putLong(0));
		request(17, le(12).putInt(8).putLong(0));
		// stored on a thread of its own as NONE, or as the service's NEUTRAL once it answers
		await(() -> !"LIKE".equals(likeStatus.call()));
	}

	@Test
	public void fileOfTheHeadUnitIsUploaded() throws Exception {
		response(BinaryProtocolTest.startPeerSession());
		response(BinaryProtocolTest.sendFile("log.txt", "engine ok"));
		response(BinaryProtocolTest.genericCommand(0, "{\"req\":\"ahaanalytics\",\"cmd\":\"httpMultipartPost\",\"data\":"
				+ "{\"url\":\"http://uploadl1.backend.example:4321/analytics/upload\",\"parts\":[{\"fileId\":\"log.txt\"}]}}"));
		ByteBuffer done = notified(384);
		JSONObject upload = new JSONObject(new String(done.array(), 3, done.getShort(1), StandardCharsets.UTF_8));
		assertEquals(0, upload.getInt("err"));
		assertEquals(200, upload.getJSONObject("data").getInt("httpCode"));
	}
}
