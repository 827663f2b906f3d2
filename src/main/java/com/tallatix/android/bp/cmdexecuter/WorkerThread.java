/*
 * Runs one consumer thread per instance: the constructor starts the thread, which reports once to
 * its ThreadListner and then loops forever. Each pass takes a WorkObject from WorkQ and dispatches
 * it by opcode through RemoteCommandFactory. Opcode 1 executes at once, while other known opcodes
 * execute only while the AppGlobals service check reports running, holding BPService's readLock
 * and the command object's monitor. Unknown opcodes are answered with BadOpCodeResponse, and any
 * exception is logged so the loop moves on to the next item.
 */
package com.tallatix.android.bp.cmdexecuter;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.bp.commands.RemoteCommandFactory;
import com.tallatix.android.bp.commands.remotecommands.BadOpCodeResponse;
import com.tallatix.android.bp.commands.remotecommands.RemoteCommandInterface;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.java.sdk.log.ALog;

public class WorkerThread implements Runnable {
    private static final String TAG = WorkerThread.class.getSimpleName();

    public Thread t;
    private final ThreadListner m_tl;
    private WorkObject worker;

    private final int m_c;    //ID of this thread

    public WorkerThread(int c, ThreadListner tl) {
        m_c = c;
        m_tl = tl;
        // The thread starts inside the constructor, so run may begin before the constructor
        // returns; both final fields are assigned before start.
        t = new Thread(this);
        ALog.i(TAG, " WorkerThread " + c);
        t.start();
    }

    @Override
    public void run() {
        ALog.i(TAG, "WorkerThread started" + m_c);

        // ThreadPool's update ignores the argument and counts down its pending workers.
        m_tl.update(0);

        while (true) {
            ALog.i(TAG, "Calling getFromWorkQ method");
            worker = WorkQ.getInstance().getFromWorkQ();

            synchronized (t) {
                try {
                    if (worker != null) {
                        ALog.v(TAG, "run worker.op " + worker.op);
                    } else {
                        ALog.v(TAG, "worker thread is null ");
                    }
                    // getFromWorkQ returns only non-null items, so worker is always set by this
                    // point.
                    final RemoteCommandInterface rci = RemoteCommandFactory.getByOpcode(worker.op);

                    if (rci != null) {
                        // opcode 1 is StartPeerSession
                        if (worker.op == 1) {
                            ALog.i(TAG, "StartPeerSession command started executing");
                            rci.execute(worker.data, worker.requestid);
                        } else {
                            ALog.i(TAG, "RemoteCommand Execute method called. Except SPS");
                            // Locking the command object lets only one worker at a time run a
                            // given command object.
                            synchronized (rci) {
                                if (AppGlobals.Instance.isAhaAppServiceRunning()) {
                                    ALog.i(TAG, "Other Execute command called");

                                    try {
                                        ALog.i(TAG, "ReadLock Started::"+ BPService.getInstance().readWriteLock.isWriteLocked());
                                        BPService.getInstance().readLock.lock();
                                        // The readLock is released in finally, so a command that
                                        // throws still unlocks it.
                                        rci.execute(worker.data, worker.requestid);
                                    } finally {
                                        BPService.getInstance().readLock.unlock();
                                        ALog.i(TAG, "ReadLock finished");
                                    }
                                } else {
                                    ALog.i(TAG, "Aha Service has been disconnected.");
                                }
                            }
                        }
                    } else {
                        //send Invalid operation response to HU
                        ALog.i(TAG, "Sending Invalid operation response to HU");
                        BadOpCodeResponse bcr = BadOpCodeResponse.getInstance();
                        bcr.execute(worker.data, worker.requestid);
                    }
                } catch (Exception e) {
                    if (e.getLocalizedMessage() != null) {
                        ALog.e(TAG, "THREAD_ERROR : " + e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
            // Drops the reference to the finished item while the thread blocks for the next one.
            worker = null;
        }
    }
}
