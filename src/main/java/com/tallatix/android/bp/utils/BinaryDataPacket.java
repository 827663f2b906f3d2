/*
 * An immutable pair of a byte array and an error code; the array is stored by reference, not
 * copied.
 */
package com.tallatix.android.bp.utils;

public class BinaryDataPacket {

	private final byte[] dataPacket;
	private final int errorCode;

	public BinaryDataPacket(byte[] dataPacket, int errorCode) {
		this.dataPacket = dataPacket;
		this.errorCode = errorCode;
	}

	public byte[] getDataPacket() {
		return dataPacket;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
