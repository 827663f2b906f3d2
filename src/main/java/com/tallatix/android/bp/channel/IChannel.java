/*
 * Common contract for the HTM data channel, implemented by BpChannel and Channel: connect,
 * disconnect, read and send, plus update and setLinkState for link events.
 */
package com.tallatix.android.bp.channel;

import com.tallatix.android.bp.channel.link.Link;

public interface IChannel {

	public int connectToChannel();

	public void disconnectChannel();

	public int readFromChannel(byte[] dst);

	public int readFromChannel(byte[] dst, int offset, int byteCount);

	public int sendToChannel(byte[] src);

	public void update(Link link);
	
	public void setLinkState(int link, int state);
}
