/*
 * A process-wide FIFO shared by producers and one consumer. addToWorkQ appends an item and wakes a
 * waiting taker; getFromWorkQ blocks until an item exists, then removes the head.
 */
package com.tallatix.android.bp.notifierhandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of notifications, taken oldest first by NotifierWorkerThread.
 */
public class NotifierWorkQ
{
	private static NotifierWorkQ wq = null;
	private final List<NotifierWorkObject> workQ = new ArrayList<NotifierWorkObject>();

	private NotifierWorkQ()
	{
	}

	public static synchronized NotifierWorkQ getInstance()
	{
		if (wq == null)
		{
			wq = new NotifierWorkQ();
		}
		return wq;
	}

	public void addToWorkQ(NotifierWorkObject wObj) throws InterruptedException
	{
		synchronized (workQ)
		{
			workQ.add(wObj);
			// notify wakes one waiting taker per added item.
			workQ.notify();
		}
	}

	NotifierWorkObject getFromWorkQ() throws InterruptedException
	{
		synchronized (workQ)
		{
			// The loop re-checks after each wakeup, including spurious ones.
			while (workQ.isEmpty())
			{
				workQ.wait();
			}
			return workQ.remove(0);
		}
	}
}
