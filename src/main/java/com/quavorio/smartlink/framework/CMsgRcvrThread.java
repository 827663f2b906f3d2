/*
 * Runnable base whose subclasses supply the run loop and queue, handle, or answer string messages.
 */
package com.quavorio.smartlink.framework;

public abstract class CMsgRcvrThread implements Runnable {
    public abstract void run();
    public abstract  void handleAsyncMsg(String msg);
    public abstract String handleSyncMsg(String msg);
    public abstract int enqueueMsg(String msg);
}
