/*
 * Plays the head unit against BPService. Requests built with Utility.packageRequest go to loadMsg,
 * and replies are read from a byte stream set as the service's output. Reader tests instead feed
 * raw bytes through DataReaderRunnable. The service and a ThreadPool are set up once per test
 * class, and each test points the output at a fresh buffer. Replies are checked by the field at
 * offset 6, the field at offset 4, and the payload after Utility.HEADER_LENGTH.
 */
package com.tallatix.android.bp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tallatix.android.bp.cmdexecuter.ThreadPool;
import com.tallatix.android.bp.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The head-unit side of the binary protocol, played by the test: frames go into BPService's reader
 * and dispatcher, and the reply frames come out of its link stream.
 */
@RunWith(RobolectricTestRunner.class)
public class BinaryProtocolTest {

	/**
	 * Static so the service and worker pool are started only once across this class's tests.
	 */
	private static boolean sWorkersStarted;
	private final ByteArrayOutputStream mLink = new ByteArrayOutputStream();

	@Before
	public void connect() {
		if (!sWorkersStarted) {
			// no SmartLink (HTS) app on this phone: the service's SAL link stays down
			shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("org.android.service.htsService");
			Robolectric.setupService(BPService.class);
			new ThreadPool(2);
			sWorkersStarted = true;
		}
		// Redone before every test, so each reply lands in this instance's buffer.
		BPService.getInstance().setOutputStream(mLink);
	}

	/** Hands one frame to the dispatcher and waits up to 2 s for what the phone writes back. */
	private byte[] exchange(byte[] frame) throws InterruptedException {
		// Cleared first so a reply is never mixed with an earlier exchange's bytes.
		mLink.reset();
		BPService.getInstance().loadMsg(frame);
		shadowOf(Looper.getMainLooper()).idle();
		// Waits 40 × 50 ms, about 2 s. An empty buffer then returns null, which tests use to show
		// no reply was sent.
		for (int i = 0; i < 40 && mLink.size() == 0; i++) {
			Thread.sleep(50);
		}
		return mLink.size() == 0 ? null : mLink.toByteArray();
	}

	static byte[] payload(byte[] frame) {
		return Arrays.copyOfRange(frame, Utility.HEADER_LENGTH, frame.length);
	}

	private byte[] readFrame(byte[] wire) throws BPService.BlueToothFailureException {
		BPService bp = BPService.getInstance();
		bp.setInputStream(new ByteArrayInputStream(wire));
		// Runs one readPacket on the test thread against a finite stream, with no worker thread
		// involved.
		return bp.new DataReaderRunnable().readPacket();
	}

	@Test
	public void readerSkipsNoiseBeforeStartBytes() throws Exception {
		byte[] frame = Utility.packageRequest(23, null);
		byte[] wire = new byte[frame.length + 3];
		// The noise holds a lone 0xB6 followed by a zero. The reader must not take a single start
		// byte as a frame start.
		wire[0] = 0x12;
		wire[1] = (byte) 0xB6;
		System.arraycopy(frame, 0, wire, 3, frame.length);
		assertArrayEquals(frame, readFrame(wire));
	}

	@Test
	public void readerDropsFrameWithLengthBelowHeader() throws Exception {
		assertNull(readFrame(new byte[] {(byte) 0xB6, (byte) 0xB6, 9, 0, 1, 0, 3, 0, 0, 0}));
	}

	@Test(expected = BPService.BlueToothFailureException.class)
	public void readerFailsOnTruncatedLength() throws Exception {
		// After the start bytes only one length byte follows, so the stream ends mid-field.
		readFrame(new byte[] {(byte) 0xB6, (byte) 0xB6, 20});
	}

	@Test
	public void readerAnswersBadFrameAndReadsOn() throws Exception {
		PipedOutputStream headUnit = new PipedOutputStream();
		BPService bp = BPService.getInstance();
		// A 256-byte pipe lets the reader thread block on input while the test writes.
		bp.setInputStream(new PipedInputStream(headUnit, 256));
		new Thread(bp.new DataReaderRunnable()).start();
		headUnit.write(new byte[] {(byte) 0xB6, (byte) 0xB6, 5, 0});
		headUnit.write(Utility.packageRequest(23, null));
		// Waits until 30 bytes arrive or 2 s pass, idling the main looper each round.
		for (int i = 0; i < 40 && mLink.size() < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// one 0x00 for the bad frame, then the 29-byte reply to the next one
		assertEquals(30, mLink.size());
	}

	/** StartPeerSession of protocol 11000 from make H, model M, serial S. */
	static byte[] startPeerSession() {
		// 12 bytes: the protocol as a short, two zero bytes and a zero short, then make, model and
		// serial, each a one-byte length followed by one character.
		return Utility.packageRequest(1, le(12).putShort((short) 11000).put((byte) 0).put((byte) 0).putShort((short) 0)
				.put((byte) 1).put((byte) 'H').put((byte) 1).put((byte) 'M').put((byte) 1).put((byte) 'S').array());
	}

	@Test
	public void startPeerSessionWithoutSignedInUserIsNotLoggedIn() throws Exception {
		byte[] reply = exchange(startPeerSession());
		assertEquals(7, Utility.getId(reply, 6));
		assertArrayEquals(new byte[1], payload(reply));
	}

	@Test
	public void unknownOpcodeGetsInvalidOperation() throws Exception {
		byte[] request = Utility.packageRequest(3, null);
		byte[] reply = exchange(request);
		assertEquals(true, Utility.isResponse(reply));
		// The field at offset 4 is copied from request to reply.
		assertEquals(Utility.getId(request, 4), Utility.getId(reply, 4));
		assertEquals(6, Utility.getId(reply, 6));
		// The failure reply has no payload.
		assertEquals(Utility.HEADER_LENGTH, reply.length);
	}

	@Test
	public void frameWithWrongLengthGetsOneZeroByte() throws Exception {
		byte[] request = Utility.packageRequest(23, new byte[4]);
		// Bumping byte 2, part of the frame's length field, makes the stated length disagree with
		// the bytes sent.
		request[2]++;
		assertArrayEquals(new byte[1], exchange(request));
	}

	@Test
	public void replyFromHeadUnitIsNotAnswered() throws Exception {
		// A response frame, not a request, so exchange times out with null.
		assertNull(exchange(Utility.packageResponse(7, 0, null)));
	}

	@Test
	public void getStationConfigListsSearchString() throws Exception {
		byte[] reply = exchange(Utility.packageRequest(23, null));
		assertEquals(0, Utility.getId(reply, 6));
		byte[] expected = new byte[19];
		expected[0] = 1;
		// Byte 1 holds the string's length, 12, and the string fills offsets 3 to 14.
		expected[1] = 12;
		System.arraycopy("searchString".getBytes(StandardCharsets.US_ASCII), 0, expected, 3, 12);
		expected[16] = 0x40;
		assertArrayEquals(expected, payload(reply));
	}

	/** QueryGenericCommand (128): handler flags, then the command's JSON. */
	static byte[] genericCommand(int handlerFlags, String json) {
		byte[] j = json.getBytes(StandardCharsets.US_ASCII);
		// One flags byte plus a two-byte length gives the 3 extra bytes.
		return Utility.packageRequest(128, le(3 + j.length).put((byte) handlerFlags).putShort((short) j.length).put(j).array());
	}

	@Test
	public void genericCommandWithUnknownHandlerIsInvalid() throws Exception {
		assertEquals(1, Utility.getId(exchange(genericCommand(2, "{}")), 6));
	}

	/** GenericRadioCommand (29): section, JSON length (two past the JSON), JSON; answers its JSON. */
	private String radioCommand(int section, String json) throws InterruptedException {
		byte[] j = json.getBytes(StandardCharsets.US_ASCII);
		// Section and length shorts take 4 bytes, and the declared length counts 2 more than the
		// JSON. Those 2 trailing bytes stay zero, so the buffer is 6 + JSON length.
		byte[] reply = exchange(Utility.packageRequest(29, le(6 + j.length).putShort((short) section)
				.putShort((short) (j.length + 2)).put(j).array()));
		// The reply payload starts with 2 bytes that are skipped. The rest is taken as the
		// answer's JSON.
		return reply == null ? null : new String(reply, Utility.HEADER_LENGTH + 2, reply.length - Utility.HEADER_LENGTH - 2,
				StandardCharsets.US_ASCII);
	}

	@Test
	public void radioCommandsAnswerTheirJson() throws Exception {
		assertEquals("{\"resp\":\"isFavorite\",\"result\":\"false\"}",
				radioCommand(106, "{\"req\":\"isFavorite\",\"stationID\":\"1\"}"));
		assertEquals("{\"resp\":\"setUserSettings\",\"status\":0}",
				radioCommand(121, "{\"req\":\"setUserSettings\",\"streamCaching\":true}"));
		assertEquals("{\"resp\":\"remove\",\"result\":1}", radioCommand(105, "{\"req\":\"remove\",\"stationID\":1}"));
	}

	@Test
	public void addFavoriteWithoutContentIsNotAllowed() throws Exception {
		assertEquals("{\"resp\":\"add\",\"result\":5}", radioCommand(105, "{\"req\":\"add\",\"stationMgrID\":1}"));
	}

	@Test
	public void selectContentWithoutSessionOrStationIsRefused() throws Exception {
		// Opcode 13 carries one 8-byte value, 5.
		assertEquals(19, Utility.getId(exchange(Utility.packageRequest(13, le(8).putLong(5).array())), 6));
	}

	@Test
	public void timeShiftWithoutContentCannotShift() throws Exception {
		assertEquals(49, Utility.getId(exchange(Utility.packageRequest(15, new byte[2])), 6));
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private byte[] readFileFromPhone(String id, int offset) throws InterruptedException {
		// Name length, name, a four-byte offset and a two-byte count of 10 make 8 + name length
		// bytes.
		ByteBuffer query = le(8 + id.length()).putShort((short) id.length()).put(id.getBytes(StandardCharsets.US_ASCII));
		return exchange(Utility.packageRequest(129, query.putInt(offset).putShort((short) 10).array()));
	}

	/** SendGenericFile (130): the whole of a file the head unit keeps on the phone. */
	static byte[] sendFile(String id, String text) {
		// A two-byte name length, the name, a byte 1, then the text length, a zero and the length
		// again as ints, then the text: 15 + both lengths.
		return Utility.packageRequest(130, le(15 + id.length() + text.length()).putShort((short) id.length())
				.put(id.getBytes(StandardCharsets.US_ASCII)).put((byte) 1).putInt(text.length()).putInt(0).putInt(text.length())
				.put(text.getBytes(StandardCharsets.US_ASCII)).array());
	}

	@Test
	public void fileSentByHeadUnitIsReadBack() throws Exception {
		// the app's first start empties its files folder in the background, then stores its version
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.tallatix.android.AhaRadio",
				Context.MODE_PRIVATE);
		// Waiting for the stored version means the background wipe has already run, so it cannot
		// remove the file sent next.
		HeadUnitSessionTest.await(() -> prefs.contains("softwareVersion"));
		assertEquals(0, Utility.getId(exchange(sendFile("a.txt", "abc")), 6));
		byte[] reply = readFileFromPhone("a.txt", 1);
		assertEquals(0, Utility.getId(reply, 6));
		// Read from offset 1 of the 3-byte file, the reply gives the size 3, the offset 1 and a
		// count of 2, then "bc", the only bytes left.
		assertArrayEquals(le(12).putInt(3).putInt(1).putShort((short) 2).put("bc".getBytes(StandardCharsets.US_ASCII)).array(),
				payload(reply));
	}

	@Test
	public void unknownFileIsNotFound() throws Exception {
		assertEquals(21, Utility.getId(readFileFromPhone("none.bin", 0), 6));
	}
}
