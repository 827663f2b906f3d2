package com.tallatix.android.bp.service;

import java.io.InputStream;

/**
 * Input stream of a SAL connection. Frames from the head unit arrive whole in
 * SampleAhaSrvc.callApi and go straight to BPService.loadMsg, so nothing is read here: read
 * reports the end of the stream.
 */
public class SalInputStream extends InputStream {

	private SampleAhaSrvc mAhaSrvc;

	public void setAhaSrvc(SampleAhaSrvc ahaSrvc) {
		mAhaSrvc = ahaSrvc;
	}

	@Override
	public int read() {
		return -1;
	}
}
