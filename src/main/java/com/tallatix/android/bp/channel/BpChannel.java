/*
 * Owns the Bluetooth connection to the HTM through one BTLink and a background listener thread.
 * Link events arrive through setLinkState and move the shared BPService.sBpConnectionState between
 * 1, 3 and 4. Enabling Bluetooth or disconnecting asks the listener to accept a new connection,
 * and an accepted connection sets the state to 4 and releases a caller blocked in
 * connectToChannel. initializeInstance must run first, or getInstance returns null. Reads and
 * writes go straight to the BTLink.
 */
package com.tallatix.android.bp.channel;

import android.os.Process;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.bp.channel.link.BTLink;
import com.tallatix.android.bp.channel.link.Link;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.IAhaBinaryConstants;
import com.tallatix.java.sdk.log.ALog;

public class BpChannel implements IChannel, IAhaBinaryConstants
{
	private static final boolean DEBUG = false;
	private static final String TAG = "BpChannel";
	
	private static BpChannel sInstance;

	BTLink mBTLink = new BTLink();
	private AhaApplication mAhaApplication;
	private boolean mIsConnectedNotification = false;  // Used to signal to waitForConnection that connected condition occurred
	
	/**
	 * Listener loop on its own thread: it parks on its own monitor until startListening sets
	 * mIsTimeToListen, then calls BTLink.listen repeatedly until a connection is accepted,
	 * Bluetooth is off or the state reaches 4.
	 */
	private static class BtSocketListenerRunnable implements Runnable
	{
		/**
		 * Set by startListening and cleared after a connection is accepted; it is both the wait
		 * condition and the inner loop's guard.
		 */
		private boolean mIsTimeToListen = false;
		private BpChannel mBpChannel;

		public BtSocketListenerRunnable(BpChannel bpChannel)
		{
			mBpChannel = bpChannel;
		}
		
		public synchronized void startListening()
		{
			ALog.d(TAG, "startListening BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
			mIsTimeToListen = true;
			this.notifyAll();
		}
		
		/**
		 * Returns true once the flag is set; a flag set before the call skips the wait, so an
		 * earlier startListening is not lost. An interrupt or a wake-up without the flag logs and
		 * waits again.
		 */
		private synchronized boolean waitUntilTimeToListen()
		{
			boolean isDone = false;
			ALog.d(TAG, "waitUntilTimeToListen BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
			while (!isDone)
			{
				try
				{
					if (!mIsTimeToListen) this.wait(); // Wait until startListening() is called
					ALog.d(TAG, "waitUntilTimeToListen BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState) + ", mIsTimeToListen = " + mIsTimeToListen);
					isDone = mIsTimeToListen;
					if (mIsTimeToListen)
					{
						return true;
					}
				}
				catch (InterruptedException ignore)
				{
				}
				ALog.d(TAG, "BtSocketListenerRunnable.waitUntilTimeToListen ERROR!!!!!!! BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
			}
			return false;
		}
		
		public void run()
		{
			while (true)
			{
				// Priority is set again on every pass because it is lowered to background after
				// each accepted connection.
				Process.setThreadPriority(-6);
				ALog.d(TAG, "BtSocketListenerRunnable.run about to start waiting BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
				if (waitUntilTimeToListen())
				{
					// Listening continues only while Bluetooth is on, listening is requested and
					// the state is not 4.
					while (mBpChannel.mBTLink.isBluetoothEnabled() && mIsTimeToListen && BPService.sBpConnectionState != 4) // Only wait when BT is turned on
					{
						if (mBpChannel.mBTLink.listen()) // a connection has been accepted
						{
							ALog.d(TAG, "BtSocketListenerRunnable.run returned from mBTLink.listen() BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
							Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
							mBpChannel.onConnected();
							// Clearing the flag ends the inner loop and makes the next
							// waitUntilTimeToListen block until another startListening, such as
							// the one made after a disconnect.
							mIsTimeToListen = false;
						}
						else
						{
							ALog.d(TAG, "BtSocketListenerRunnable.run listen() returned false BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
							
							try
							{
								// Waits one second before retrying a listen that returned false.
								Thread.sleep(1000);
							}
							catch (InterruptedException ignore)
							{
							}
						}
					}  // while
				}
			}  // while (true)
		}  // run
	}
	
	/**
	 * You must call this function before trying to call any other ones to establish communications between the HTM & Phone
	 *
	 * @param ahaApplication - The Context of this instance
	 */
	public static void initializeInstance(AhaApplication ahaApplication)
	{
		// Each call builds a new instance, and its constructor starts a new listener thread.
		sInstance = new BpChannel(ahaApplication);
	}

	/**
	 * @return - This method will return an instance of BpChannel
	 */
	public static BpChannel getInstance()
	{
		return sInstance;
	}
	
	private BtSocketListenerRunnable mBtSocketListenerRunnable;

	private BpChannel()
	{
	}
	
	private BpChannel(AhaApplication ahaApplication)
	{
		mAhaApplication = ahaApplication;
		// The listener thread starts before setup, so it is already running when the
		// already-connected check below calls setLinkState(4, 1), which ends in startListening.
		startBtListenerThread();
		boolean isBluetoothAvailable = mBTLink.setup(ahaApplication);
		if( isBluetoothAvailable && mBTLink.isBluetoothConnected() )  // if BT was already connected when we were starting up service
		{
			ALog.d(TAG, "BpChannel() bluetooth is already connected");
			// Handled as a Bluetooth-enabled event: the state becomes 1 and the listener is asked
			// to accept the connection.
			setLinkState(4, 1);
		}
	}

	private void startBtListenerThread()
	{
		ALog.d(TAG, "startBtListenerThread enter BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
		// The null check keeps each instance to one listener thread.
		if (mBtSocketListenerRunnable == null)
		{
			mBtSocketListenerRunnable = new BtSocketListenerRunnable(this);
			new Thread(mBtSocketListenerRunnable).start();
		}
	}
	
	/**
	 * Start listening for in-coming connection requests.
	 * We call this when BT is turned on. We call this when we get a disconnect.
	 */
	private synchronized void startListeningForConnectionAsync()
	{
		ALog.d(TAG, "startListeningForConnection enter BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
		
		// Nothing is requested while Bluetooth is off or the state is 2; the listener stays parked
		// until a later call.
		if (mBTLink.isBluetoothEnabled() && BPService.sBpConnectionState != 2)
		{
			if ( mBtSocketListenerRunnable != null)
			{
				mBtSocketListenerRunnable.startListening();
			}
			else
			{
				ALog.d(TAG, "startListeningForConnection mBtSocketListenerRunnable is NULL BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
			}
		}
		else
		{
			ALog.d(TAG, "startListeningForConnection isBluetoothEnabled() = " + mBTLink.isBluetoothEnabled() + ", BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
		}
	}

	private void onBluetoothEnabled()
	{
		ALog.d(TAG, "onBluetoothEnabled enter BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
		
		// State 1 is set before the request, so the state check in
		// startListeningForConnectionAsync does not see an older 2.
		BPService.sBpConnectionState = 1;
		startListeningForConnectionAsync();
		
		ALog.d(TAG, "onBluetoothEnabled exit BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
	}
	
	private void onConnected()
	{
		ALog.d(TAG, "onConnected BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));

		// The state becomes 4 before the notify, so the listener's inner loop stops on its state
		// check and setLinkState ignores later enable events.
		BPService.sBpConnectionState = 4;
		mBTLink.setConnState(true);
		notifyConnected();
	}
	
	private void onDisconnected()
	{
		ALog.d(TAG, "onDisconnected enter BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));

		// State 3 is set before asking for a new listen; a state of 4 would stop the listener loop
		// at once.
		BPService.sBpConnectionState = 3;
		startListeningForConnectionAsync();

		ALog.d(TAG, "onDisconnected exit BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
	}
	
	private void onBluetoothDisabled()
	{
		// Goes through disconnectChannel, which acts only in state 4; its follow-up listen request
		// is skipped when Bluetooth already reports off.
		disconnectChannel();
		ALog.d(TAG, "onBluetoothDisabled exit BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
	}
	
	@Override
	public void update(Link link)
	{
 // This override method should never be called in the context of BpChannel
	}
	
	@Override
	public void setLinkState(int link, int linkState)
	{
		// Only link 4 is handled: linkState 1 enables unless the state is already 4, 2 disables,
		// and any other value is only logged.
		if (4 == link)
		{
			if (1 == linkState)
			{
				// Do this only if we aren't already connected
				if (BPService.sBpConnectionState != 4)
				{
					onBluetoothEnabled();
				}
			}
			else if (2 == linkState)
			{
				onBluetoothDisabled();
			}
			else
			{
				ALog.e(TAG, "setLinkState link = BT_LINK with invalid linkState = " + linkState);
			}
		}
		else
		{
			ALog.e(TAG, "setLinkState with invalid link = " + link );
		}
	}
	
	/**
	 * The flag records the connection even when no caller is waiting yet, so a later
	 * waitForConnection still returns.
	 */
	private synchronized void notifyConnected()
	{
		mIsConnectedNotification = true;
		notifyAll();
	}
	
	/**
	 * Rechecks the flag on each notify or every 2 seconds, returns once it is set and clears it,
	 * so each connection releases one caller.
	 */
	private synchronized void waitForConnection()
	{
		boolean isDone = false;
		while (!isDone)
		{
			try
			{
				this.wait(2000); 
				isDone = mIsConnectedNotification;
			}
			catch (InterruptedException ignore)
			{
			}
		}
		mIsConnectedNotification = false;
	}

	@Override
	public int connectToChannel()
	{
		// Blocks until the listener reports an accepted connection and then returns 1; there is no
		// timeout or failure result.
		waitForConnection();
		return 1;
	}

	@Override
	public void disconnectChannel()
	{
		ALog.d(TAG, "disconnectChannel enter BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
		
		synchronized (this)
		{
			ALog.d(TAG, "disconnectChannel synchronized (this) enter");
			// Acts only in state 4, so a repeated disconnect, or one before any connection, does
			// nothing.
			if (BPService.sBpConnectionState == 4)
			{
				BPService.sBpConnectionState = 3;
				mBTLink.shutdown();
				// Runs under this same lock; Java monitors are reentrant, so the synchronized
				// startListeningForConnectionAsync inside it proceeds.
				onDisconnected();
			}
		}
		ALog.d(TAG, "disconnectChannel exit BPService.sBpConnectionState = " + BPService.stateAsText(BPService.sBpConnectionState));
	}

	@Override
	public int readFromChannel(byte[] buffer)
	{
		// Asks the Bluetooth link for up to the whole buffer and returns BTLink's result
		// unchanged.
		return mBTLink.read(buffer, buffer.length);
	}

	@Override
	public int readFromChannel(byte[] buffer, int offset, int length)
	{
		return mBTLink.read(buffer, offset, length);
	}	

	@Override
	public int sendToChannel(byte[] buffer)
	{
		ALog.v(TAG, "calling link.write()");
		return mBTLink.write(buffer, buffer.length);
	}
	
	/// Logging
	private static void log(String s)
	{
		// With DEBUG false, this writes nothing.
		if (DEBUG)
		{
			ALog.e(TAG, s );
		}
	}
}
