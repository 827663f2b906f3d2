package com.tallatix.android.bp.channel.link;

import com.tallatix.android.app.AhaApplication;

/**
 * A transport to the head unit. read and write return the number of bytes moved, or a negative
 * value when the link is down.
 */
public interface Link {

	boolean setup(AhaApplication app);

	boolean listen();

	void setConnState(boolean state);

	int getLinkID();

	boolean shutdown();

	int read(byte[] buff, int length);

	int read(byte[] buff, int offset, int length);

	int write(byte[] buffer, int size);
}
