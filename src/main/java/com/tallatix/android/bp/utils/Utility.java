package com.tallatix.android.bp.utils;

import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.StationClass;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers of the binary protocol. All numbers are little-endian. A frame is:
 * <pre>
 * 0-1  B6 B6          start of data
 * 2-3  length, u16    of the whole frame, header included
 * 4-5  id, u16        request id; a response echoes the id of its request
 * 6-7  code, u16      opcode of a request or notification, error code of a response
 * 8-9  type, u16      TYPE_REQUEST or TYPE_RESPONSE
 * 10.. payload
 * </pre>
 */
public class Utility {

	public static final int HEADER_LENGTH = 10;
	public static final int TYPE_REQUEST = 0;
	public static final int TYPE_RESPONSE = 1;
	private static final byte SOD = (byte) 0xB6;

	/** Ids of the requests the phone sends; 16 bits, wraps. */
	private static int sNextRequestId = 0;

	private Utility() {
	}

	/** A copy of src (null: empty) with extra zero bytes at its end. */
	public static byte[] expandByteArray(byte[] src, int extra) {
		int len = (src == null) ? 0 : src.length;
		byte[] out = new byte[len + extra];
		if (len > 0) {
			System.arraycopy(src, 0, out, 0, len);
		}
		return out;
	}

	public static String hexString(byte[] buffer) {
		if (buffer == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(buffer.length * 3);
		for (byte b : buffer) {
			sb.append(String.format("%02X ", b & 0xFF));
		}
		return sb.toString();
	}

	/** Frame answering request reqId with error code err and data (may be null) as payload. */
	public static byte[] packageResponse(int reqId, int err, byte[] data) {
		return frame(reqId, err, TYPE_RESPONSE, data);
	}

	/** Frame of a request (a notification) the phone sends, under the next request id. */
	public static byte[] packageRequest(int opcode, byte[] data) {
		int id;
		synchronized (Utility.class) {
			id = sNextRequestId;
			sNextRequestId = (sNextRequestId + 1) & 0xFFFF;
		}
		return frame(id, opcode, TYPE_REQUEST, data);
	}

	private static byte[] frame(int id, int code, int type, byte[] data) {
		int dataLen = (data == null) ? 0 : data.length;
		byte[] out = new byte[HEADER_LENGTH + dataLen];
		out[0] = SOD;
		out[1] = SOD;
		ushort2Byte(out, out.length, 2, 2);
		ushort2Byte(out, id, 4, 2);
		ushort2Byte(out, code, 6, 2);
		ushort2Byte(out, type, 8, 2);
		if (dataLen > 0) {
			System.arraycopy(data, 0, out, HEADER_LENGTH, dataLen);
		}
		return out;
	}

	/** Writes the size low bytes of value at off, little-endian. */
	public static void int2Byte(byte[] buffer, long value, int off, int size) {
		for (int i = 0; i < size; i++) {
			buffer[off + i] = (byte) (value >>> (8 * i));
		}
	}

	public static void ushort2Byte(byte[] buffer, int value, int off, int size) {
		int2Byte(buffer, value & 0xFFFFFFFFL, off, size);
	}

	private static long readLE(byte[] buffer, int off, int size) {
		long v = 0;
		for (int i = size - 1; i >= 0; i--) {
			v = (v << 8) | (buffer[off + i] & 0xFF);
		}
		return v;
	}

	private static boolean inRange(byte[] buffer, int off, int size) {
		return buffer != null && off >= 0 && size >= 0 && off + size <= buffer.length;
	}

	/** Signed value: size 1 a Byte, 2 a Short, 4 an Integer, 8 a Long; null for another size or range. */
	public static Object getIntVal(byte[] buffer, int off, int size) {
		if (!inRange(buffer, off, size)) {
			return null;
		}
		long v = readLE(buffer, off, size);
		switch (size) {
			case 1:
				return (byte) v;
			case 2:
				return (short) v;
			case 4:
				return (int) v;
			case 8:
				return v;
			default:
				return null;
		}
	}

	/** Unsigned value: size 1 or 2 an Integer, 4 a Long; null for another size or range. */
	public static Object getUnSignedIntVal(byte[] buffer, int off, int size) {
		if (!inRange(buffer, off, size)) {
			return null;
		}
		long v = readLE(buffer, off, size);
		switch (size) {
			case 1:
			case 2:
				return (int) v;
			case 4:
				return v;
			default:
				return null;
		}
	}

	/** UTF-8 text of len bytes at off; null when they are not all in the buffer. */
	public static String getString(byte[] buffer, int off, int len) {
		if (!inRange(buffer, off, len)) {
			return null;
		}
		return new String(buffer, off, len, StandardCharsets.UTF_8);
	}

	public static boolean getBit(byte b, int pos) {
		return ((b >> pos) & 1) == 1;
	}

	public static double byteArr2double(byte[] buffer, int off) {
		return Double.longBitsToDouble(readLE(buffer, off, 8));
	}

	public static void double2bytearray(byte[] buffer, double value, int off) {
		int2Byte(buffer, Double.doubleToLongBits(value), off, 8);
	}

	/** A complete frame: start bytes, at least a header, and a length field equal to its size. */
	public static boolean validateCommand(byte[] frame) {
		return frame != null && frame.length >= HEADER_LENGTH && frame[0] == SOD && frame[1] == SOD
				&& (Integer) getUnSignedIntVal(frame, 2, 2) == frame.length;
	}

	public static boolean isResponse(byte[] frame) {
		return frame != null && frame.length >= HEADER_LENGTH
				&& (Integer) getUnSignedIntVal(frame, 8, 2) == TYPE_RESPONSE;
	}

	public static int getId(byte[] frame, int off) {
		return (Integer) getUnSignedIntVal(frame, off, 2);
	}

	public static char extractChar(byte[] frame, int off) {
		return (char) getId(frame, off);
	}

	/** Stations made for a place (class LBS) change their contents as the car moves. */
	public static boolean isDynamicStation(Station station) {
		return station != null && station.getStationClass() == StationClass.LBS;
	}

	// Parameter codes carry their value type in the top nibble.
	public static boolean isBoolContParam(int code) {
		return (code & 0xF000) == 0x0000;
	}

	public static boolean isUIntContParam(int code) {
		return (code & 0xF000) == 0x1000;
	}

	public static boolean isSIntContParam(int code) {
		return (code & 0xF000) == 0x2000;
	}

	public static boolean isRealContParam(int code) {
		return (code & 0xF000) == 0x3000;
	}

	public static boolean isStrContParam(int code) {
		return (code & 0xF000) == 0x4000;
	}
}
