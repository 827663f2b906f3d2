/*
 * Keeps one shared FIFO list of URLDataWorkObject requests: producers call addToWorkQ and the
 * worker thread calls getFromWorkQ to take the oldest entry. Both methods lock the list itself,
 * and its monitor also serves as the wake-up signal for a consumer blocked on an empty queue.
 */
package com.tallatix.android.bp.URLDataHandler;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

public class URLDataWorkQ 
{
	private static URLDataWorkQ wq = null;
	private static String TAG = "URLDataWorkQ"; 
	List<URLDataWorkObject> workQ; 
	
	private URLDataWorkQ() 
	{
		ALog.i(TAG, "Constructor invoked");
		workQ = new ArrayList<URLDataWorkObject>();
	}
	
	public static URLDataWorkQ getInstance()
	{
		ALog.i(TAG, "URLDataWorkQ getInstance invoked");
		if (wq == null)
		{
			wq = new URLDataWorkQ();
		}
		return wq;
	}
	
	public void addToWorkQ(URLDataWorkObject wObj) throws InterruptedException
	{
		ALog.i(TAG, "addToWorkQ called");
		synchronized(workQ)
		{
			workQ.add(wObj);
			ALog.i(TAG, "After add the URLDataWorkObject into workQ-->workQ.size["+ workQ.size() +"]");
			// Only the change from empty to one entry needs a notify, because a consumer waits
			// only when it finds the list empty.
			if(workQ.size() == 1)
			{
				//wake up thread if this is 1st obj to add
				ALog.i(TAG, "workQ size is 1. So Notify the URLDataWorkerThread since it's in waiting state");
				workQ.notify();
			}
		}		
	}
	
	URLDataWorkObject getFromWorkQ()
	{
		synchronized (workQ)
		{
			URLDataWorkObject wObj = null;
			if( workQ.isEmpty() )
			{
				//stop the thread if we have nothing to process
				try
				{
					workQ.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// The list is checked again after waking; if the wait ended by interrupt with nothing
			// added, null is returned.
			if ( !workQ.isEmpty() )
			{
				wObj = workQ.get(0);
				workQ.remove(0);
			}
			return wObj;
		}
	}
}
