/*
 * Pairs a Runnable with an unchecked integer priority, such as the AhaBeaconPriority values 1
 * (High), 2 (Medium) or 3 (Low), and run simply delegates to the wrapped task.
 */
package com.tallatix.java.sdk.impl;

public class ProtocolRequest implements Runnable
{
    Runnable runnable;
    int mAhaBeaconPriority;
    public static class AhaBeaconPriority
    {
        public static int High = 1;
        public static int Medium = 2;
        public static int Low = 3;
    }
    public ProtocolRequest(Runnable runnable,int priority)
    {
         this.mAhaBeaconPriority=priority;
         this.runnable=runnable;
    }
    public void run()
    {
        runnable.run();
    }

}
