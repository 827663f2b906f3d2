/*
 * Holds one queued request: its opcode, its request id and its payload.
 */
package com.tallatix.android.bp.cmdexecuter;

import com.tallatix.java.sdk.log.ALog;

public class WorkObject {

    private static final String TAG = WorkObject.class.getSimpleName();

    public int requestid;
    public short op;
    public byte[] data = null;

    public WorkObject(byte[] data, int Request_id, short op) {
        ALog.i(TAG, "WorkObject constructor called-->");
        // Copies the payload so later changes to the caller's buffer do not reach the queued
        // request; a null payload stays null.
        if (data != null) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, this.data.length);
        }
        ALog.i(TAG, "reqId-->" + Request_id);
        requestid = Request_id;
        ALog.v(TAG, "WorkObject opp " + op);
        this.op = op;
        ALog.v(TAG, "WorkObject op " + this.op);
    }
}
