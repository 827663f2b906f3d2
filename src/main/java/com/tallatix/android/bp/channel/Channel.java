/*
 * Picks the channel implementation and, in its own mode, manages a Bluetooth or Wi-Fi link through
 * a ConnHandler queue. With sIs3_6_orNewer true, initializeInstance and getInstance hand
 * everything to BpChannel and no Channel is built. Otherwise the constructor and update(null) set
 * up Bluetooth first, fall back to Wi-Fi and queue a ConnObject. connectToChannel then waits on
 * the instance's monitor until update(link) stores the active link and notifies it, after which
 * reads and writes go to that link.
 */
package com.tallatix.android.bp.channel;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.bp.channel.core.ConnHandler;
import com.tallatix.android.bp.channel.core.ConnObject;
import com.tallatix.android.bp.channel.link.BTLink;
import com.tallatix.android.bp.channel.link.Link;
import com.tallatix.android.bp.channel.link.WiFiLink;
import com.tallatix.java.sdk.log.ALog;

/*
 *This class manages the channel through which data is exchanged with other AHA device. 
 *Only two types of channels are defined: BT and WiFi. If BT is available then use BT.
 *otherwise use WiFi link.
 */

public class Channel implements IChannel 
{
	private static final String TAG = Channel.class.getSimpleName();
	private static IChannel instance;
	ConnHandler tp = null;
	Link mBTLink = new BTLink();
	Link wifi = new WiFiLink();
	Link activeLink = null;
	boolean isBTActive = false;
	boolean isWiFiActive = false;
	private final AhaApplication mApplication;
	/**
	 * Initialised to true and not changed in this class, so both static methods go to BpChannel.
	 */
	private static boolean sIs3_6_orNewer = true;
	
	public static void initializeInstance(AhaApplication ahaApplication)
	{
		if (sIs3_6_orNewer)
		{
			BpChannel.initializeInstance(ahaApplication);
		}
		else
			instance = new Channel(ahaApplication);
	}

	public static IChannel getInstance(AhaApplication ahaApplication)
	{
		// The argument is not used; the result comes from whichever initializeInstance path ran.
		return sIs3_6_orNewer ? BpChannel.getInstance() : instance;
	}

	private Channel(AhaApplication ahaApplication) 
	{
		tp = new ConnHandler(4, ahaApplication);
		mApplication = ahaApplication;
		// Bluetooth is preferred: Wi-Fi setup is tried only when Bluetooth setup returns false.
		boolean isBluetoothAvailable = mBTLink.setup(ahaApplication);
		if( isBluetoothAvailable )
		{
			isBTActive = true;
			ConnObject connObj = new ConnObject(mBTLink, 1 );
			try 
			{
				tp.addToWorkQ(connObj);
			}
			catch (InterruptedException ie) 
			{
				ALog.e(TAG, "Failed to add in workQ");
				ie.printStackTrace();
			}
		}
		else if ( wifi.setup(ahaApplication)) 
		{
			isWiFiActive = true;
			ConnObject connObj = new ConnObject(wifi, 1 );
			try 
			{
				tp.addToWorkQ(connObj);
			}
			catch (InterruptedException ie) 
			{
				ALog.e(TAG, "Failed to add in workQ");
				ie.printStackTrace();
			}
		}
	}

	public void setLinkState(int link, int state) 
	{
		final String tag = TAG;
		
		ALog.e(tag, "setLinkState entering synchronized");
		// Uses the same monitor as connectToChannel, disconnectChannel and update.
		synchronized(instance)
		{
			ALog.e(tag, "setLinkState enter synchronized");
			ConnObject connObj = null;
			// Link 3 selects the Wi-Fi link and any other value the Bluetooth link; state 1 queues
			// it with 1 and marks it active, any other state queues it with 2 and marks it
			// inactive.
			if (3 == link)
			{
				if (1 == state) 
				{
					connObj = new ConnObject(wifi, 1 );
					this.isWiFiActive = true;
				} 
				else 
				{
					connObj = new ConnObject(wifi, 2);
					this.isWiFiActive = false;
				}
			}
			else
			{
				if (1 == state)
				{
					connObj = new ConnObject(mBTLink, 1);
					this.isBTActive = true;
				} 
				else 
				{
					connObj = new ConnObject(mBTLink, 2);
					this.isBTActive = false;
				}
			}
			try 
			{
				tp.addToWorkQ(connObj);
			} 
			catch (InterruptedException ie) 
			{
				ALog.e(TAG, "Failed to add in workQ");
				ie.printStackTrace();
			}
			ALog.e(tag, "setLinkState exit synchronized");
		}
	}

	public int connectToChannel() 
	{
		final String tag = TAG;
		int conectionEstablished = 0;
		
		ALog.e(tag, "connectToChannel entering synchronized");
		synchronized(instance)
		{
			try 
			{
				ALog.e(tag, "connectToChannel enter synchronized");
				ALog.d(tag, "Channel.java: going to wait for connection");
				// wait releases the monitor until update(link) calls notify; a notify issued
				// before this wait begins is not remembered, so the call waits for the next one.
				instance.wait();
				conectionEstablished = 1;
				ALog.d(tag,"Channel.java: got a connection");
			}
			catch (InterruptedException ie) 
			{
				conectionEstablished = 0;
				ALog.e(TAG, "Failed to get connection to Channel.");
				ie.printStackTrace();
			}
			ALog.e(tag, "connectToChannel exit synchronized");
		}
		return conectionEstablished;
	}

	public int readFromChannel(byte[] dst) 
	{	
		return activeLink.read(dst, dst.length);
	}

	public int readFromChannel(byte[] dst, int offset, int byteCount) 
	{
		return activeLink.read(dst, offset, byteCount);
	}

	public int sendToChannel(byte[] src) 
	{
		// Returns -1 while update has not yet made any link active.
		if (activeLink == null)
		{
			return -1;
		} 
		else 
		{
			if (activeLink == null)
			{
				return -1;
			}
		}
		
		ALog.v(TAG, "calling link.write()");
		return activeLink.write(src, src.length);
	}

	public void disconnectChannel() 
	{
		final String tag = TAG;

		ALog.d(tag, "(disconnectChannel) Shutting down");
		ALog.e(tag, "disconnectChannel entering synchronized");
		synchronized(instance)
		{
			ALog.e(tag, "disconnectChannel enter synchronized");
			if (activeLink != null) 
			{
				activeLink.shutdown();
			}
			// update(null) starts a fresh setup, Bluetooth first and then Wi-Fi; activeLink keeps
			// its old value until update(link) replaces it.
			update(null);
			ALog.e(tag, "disconnectChannel exit synchronized");
		}
	}

	public void update(Link link) 
	{
		// A non-null link becomes the active link and wakes one thread blocked in
		// connectToChannel.
		if (link != null) 
		{
			final String tag = TAG;
			ALog.e(tag, "update entering synchronized");
			synchronized(instance)
			{
				ALog.e(tag, "update enter synchronized");
				ALog.d(tag, "(update) got an active connection");
				this.activeLink = link;
				instance.notify();
				ALog.e(tag, "update exit synchronized");
			}
		}
		else
		{
			// No active link: try to set up a new connection, BT first, then WiFi
			boolean isBluetoothAvailable = mBTLink.setup(mApplication);
			if( isBluetoothAvailable )
			{
				isBTActive = true;
				ConnObject connObj = new ConnObject(mBTLink, 1 );
				try 
				{
					tp.addToWorkQ(connObj);
				}
				catch (InterruptedException ie) 
				{
					ALog.e(TAG, "Failed to add in workQ");
					ie.printStackTrace();
				}
			}
			else if ( wifi.setup(mApplication)) 
			{
				isWiFiActive = true;
				ConnObject connObj = new ConnObject(wifi, 1 );
				try 
				{
					tp.addToWorkQ(connObj);
				}
				catch (InterruptedException ie) 
				{
					ALog.e(TAG, "Failed to add in workQ");
					ie.printStackTrace();
				}
			}
		}
	}
}
