/*
 * Blocks the calling thread, polling the volatile hasFinished flag every 200 ms until another
 * thread sets it or a limit runs out. An interrupt ends either wait and restores the thread's
 * interrupt status.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ResponseWaiter;
import com.tallatix.java.sdk.log.ALog;

public class ResponseWaiterImpl implements ResponseWaiter
{
    private static final String TAG = "ResponseWaiterImpl";
    /**
     * Poll budget for the untimed wait: 75 polls × 200 ms ≈ 15 s. It is decremented and never
     * reset, so later waits on the same instance get only the polls that remain.
     */
    private int retryMaxTime = 5*15;

    
    public volatile boolean hasFinished;
    // in seconds
    public long startWaitTime;


  
   
    public void waitForResponse()
    {
        try
        {
            while (!hasFinished&&retryMaxTime>0)
            {
                Thread.sleep(200);
                retryMaxTime--;
            }
            
            
            
        }
        catch (InterruptedException e)
        {
            ALog.t(TAG, "wait block interrupted", e);
            Thread.currentThread().interrupt();
        }

    }


    public void waitForResponse(long timeout)
    {
        try
        {
            while (true)
            {
                if (hasFinished)
                {
                    break;
                } 
                else
                {
                    Thread.sleep(200);
                }
                 
               // startWaitTime and timeout are both in epoch seconds, and the check comes after
               // each sleep, so with startWaitTime 0 the wait ends after one poll.
               if ((startWaitTime + timeout) <= System.currentTimeMillis() / 1000)
                {
                    // End Wait!!!
                    break;
                }
            }
            
            
            
        }
        catch (InterruptedException e)
        {
            ALog.t(TAG, "wait block interrupted", e);
            Thread.currentThread().interrupt();
        }
    }

}
