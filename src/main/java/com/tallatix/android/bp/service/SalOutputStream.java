package com.tallatix.android.bp.service;

import com.quavorio.smartlink.apptalk.SALConnectionController;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream of a SAL connection: each write goes out whole through
 * SALConnectionController.postData, with its length as the first argument.
 */
public class SalOutputStream extends OutputStream {

	private SALConnectionController mController;

	public void setSALConnectionController(SALConnectionController controller) {
		mController = controller;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[]{(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if (mController == null) {
			throw new IOException("SAL connection not set");
		}
		byte[] data = new byte[count];
		System.arraycopy(buffer, offset, data, 0, count);
		mController.postData((short) count, data);
	}
}
