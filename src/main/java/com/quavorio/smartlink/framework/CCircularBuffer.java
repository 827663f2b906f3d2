/*
 * Byte ring buffer that one side fills, either from an array or straight from a CLink, while
 * another side drains it, all under one shared lock. setup() must run first because it allocates
 * the array and zeroes both indices. When space is short, writers retry a bounded number of times
 * and sleep 100 ms outside the lock between tries. They wake a reader blocked in readBuffer
 * through notifyAll on the same lock. cleanCirBuff() puts the buffer in a closed state, so later
 * loads and reads return -1 until setup() runs again, and it releases any waiting reader.
 */
package com.quavorio.smartlink.framework;

import android.util.Log;

//Circular buffer class

public class CCircularBuffer {
    /**
     * Backing storage; null until setup() allocates it.
     */
    byte m_cirBuff[];
    int m_buffsize;
    /**
     * Index of the next byte to read; equal to m_writeIdx means the buffer is empty.
     */
    int m_readIdx;
    /**
     * Set to READY after data is written, to WAIT_FOR_DATA by a reader that finds the buffer
     * empty, and to CLOSED on a link failure or cleanCirBuff().
     */
    eBuffState m_buffState = eBuffState.BUFF_INIT;
    /**
     * Index of the next free slot. Writes always keep at least one byte between it and m_readIdx,
     * so a full buffer never looks empty and usable capacity is m_buffsize - 1.
     */
    int m_writeIdx;
    short m_channelid;
    /**
     * Guards both indices and the state, and is the monitor that readers wait on and writers
     * notify.
     */
    private Object BuffSyncObject = new Object();

    private String TAG = CCircularBuffer.class.getSimpleName();

    //Buffer states
    public enum eBuffState {
        BUFF_INIT, BUFF_READY, WAIT_FOR_DATA, BUFF_FULL, BUFF_CLOSED
    }

    /**
     * Only records size and channel (narrowed to short); the array is not allocated until setup().
     */
    public CCircularBuffer(int buffsize, int channelId) {
        m_buffsize = buffsize;
        m_channelid = (short) channelId;

    }


    public boolean setup() {
        boolean res = true;
        m_cirBuff = new byte[m_buffsize];
        m_readIdx = 0;
        m_writeIdx = 0;
        m_buffState = eBuffState.BUFF_INIT;
        return res;
    }

    /**
     * Fills the buffer with exactly size bytes read from the link and returns size. Returns -1
     * when size exceeds capacity, when the buffer is closed, when a link read fails (which also
     * closes the buffer), or when all five attempts find too little room.
     */
    public int loadBuffer(CLink m_Conn, int size) {
        if (size > m_buffsize) {
            Log.e(TAG, "Write size is bigger the circular buffer size channelID" + m_channelid);
            return -1;
        }

        boolean linkreadsucc = false;
        boolean busywaiting = false;
        int val = -1;
        int i = 0;

        while (false == linkreadsucc && i < 5) {
            synchronized (BuffSyncObject) {
                Log.e(TAG, "writeToCirBuffer size " + size + " m_channelid " + m_channelid);

                if (eBuffState.BUFF_CLOSED == m_buffState) {
                    return -1;
                }
                // Free space runs from m_writeIdx to the end of the array and then from 0 up to
                // m_readIdx.
                if (m_writeIdx >= m_readIdx) {
                    // Fits in the tail without wrapping. An exact fit is allowed only when
                    // m_readIdx > 0, because m_writeIdx then wraps to 0 and must not land on
                    // m_readIdx.
                    if (m_buffsize - m_writeIdx > size || (m_readIdx > 0 && m_buffsize - m_writeIdx == size)) {
                        val = readFromPhyChannel(m_Conn, size);
                        if (0 >= val) {
                            Log.e(TAG, "Phy channel Read Failed channel id" + m_channelid);
                            m_buffState = eBuffState.BUFF_CLOSED;
                            return -1;
                        }
                        linkreadsucc = true;
                    } else if (m_buffsize - m_writeIdx + m_readIdx <= size) {

                        // Total free space is no larger than size; strictly more is needed to keep
                        // the one-byte gap, so wait and retry.
                        busywaiting = true;
                        val = -1;
                    } else {
                        // The tail is too short but the wrap-around space suffices, so read in two
                        // pieces. For example, buffsize 10, writeIdx 8, readIdx 3 and size 4 give
                        // 2 bytes at 8-9, then 2 at 0-1, leaving writeIdx at 2.
                        int sizeinsecondpart = size - (m_buffsize - m_writeIdx);
                        int sizeinfirstpart = m_buffsize - m_writeIdx;
                        int ret1 = readFromPhyChannel(m_Conn, sizeinfirstpart);
                        if (0 >= ret1) {
                            Log.e(TAG, "Phy channel Read Failed channel id" + m_channelid);
                            m_buffState = eBuffState.BUFF_CLOSED;
                            return -1;
                        }
                        int ret2 = readFromPhyChannel(m_Conn, sizeinsecondpart);
                        if (0 >= ret2) {
                            Log.e(TAG, "Phy channel Read Failed channel id" + m_channelid);
                            m_buffState = eBuffState.BUFF_CLOSED;
                            return -1;
                        }
                        val = size;
                        linkreadsucc = true;
                    }

                } else if (m_readIdx - m_writeIdx <= size) {

                    // The writer is behind the reader, so free space is m_readIdx - m_writeIdx and
                    // it must exceed size.
                    busywaiting = true;
                    val = -1;
                } else {
                    val = readFromPhyChannel(m_Conn, size);
                    if (val <= 0) {
                        Log.e(TAG, "Phy channel Read Failed channel id " + m_channelid);

                        m_buffState = eBuffState.BUFF_CLOSED;
                        return -1;
                    }
                    linkreadsucc = true;
                }
            }
            // The sleep runs after the lock is released, so a reader can drain data in the
            // meantime.
            if (busywaiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();

                }
                busywaiting = false;

            }
            i++;
        }
        synchronized (BuffSyncObject) {
            // Any data written marks the buffer ready; a reader parked in readBuffer is notified
            // only if it announced itself with WAIT_FOR_DATA.
            if (0 < val) {
                if (eBuffState.WAIT_FOR_DATA == m_buffState) {
                    m_buffState = eBuffState.BUFF_READY;
                    BuffSyncObject.notifyAll();
                    Log.e(TAG, "writeToCirBuffer notify all got data got data of len " + val + " m_channelid " + m_channelid);
                } else {
                    m_buffState = eBuffState.BUFF_READY;
                }
                Log.e(TAG, "writeToCirBuffer buffstate " + m_buffState.toString() + " m_channelid " + m_channelid);

            }
            // If every retry found the buffer too full, val is still -1 and is returned as the
            // failure.
            if (!linkreadsucc) {
                Log.e(TAG, "loadBuffer() unsuccessful, buffer full");
            } else
                val = size;
        }
        return val;
    }

    /**
     * Keeps calling the link until size bytes have arrived, advancing m_writeIdx by each chunk
     * modulo the buffer size. A read of zero or less returns -1 at once, with earlier chunks
     * already added to m_writeIdx. Callers hold the lock and pass a size that fits before the end
     * of the array.
     */
    private int readFromPhyChannel(CLink m_Conn, int size) {
        boolean success = false;
        int remainingSize = size;
        int totalRead = 0;

        do {
            int readSize = m_Conn.read(m_cirBuff, m_writeIdx, remainingSize);
            if (0 >= readSize) {
                return -1;
            }
            totalRead += readSize;
            m_writeIdx = (m_writeIdx + readSize) % m_buffsize;
            Log.e(TAG, "readFromPhyChannel channel id " + m_channelid
                    + " got data of len " + readSize + " writeidx " + m_writeIdx
                    + " readidx " + m_readIdx);
            remainingSize = remainingSize - readSize;
            if (totalRead == size) {
                success = true;
            }
        } while (!success);


        return totalRead;
    }

    /**
     * Array version with the same space rules: copies the first size bytes of buff and returns
     * size, or -1 when too large, closed, or still short of room after 50 tries 100 ms apart.
     */
    public int loadBuffer(byte buff[], int size) {

        if (size > m_buffsize) {
            Log.e(TAG, "Write size is bigger the circular buffer size ");
            return -1;
        }

        boolean writesucc = false;
        boolean busywaiting = false;
        int val = -1;
        int i = 0;
        while (false == writesucc && i < 50) {
            synchronized (BuffSyncObject) {
                if (eBuffState.BUFF_CLOSED == m_buffState) {
                    return -1;
                }
                Log.d(TAG, "physical link circular buffer writeToCirBuffer writeidx " + m_writeIdx + " readidx " + m_readIdx + " size " + size);
                if (m_writeIdx >= m_readIdx) {
                    if (m_buffsize - m_writeIdx > size || (m_readIdx > 0 && m_buffsize - m_writeIdx == size)) {
                        System.arraycopy(buff, 0, m_cirBuff, m_writeIdx, size);
                        m_writeIdx = (m_writeIdx + size) % m_buffsize;
                        val = size;
                        writesucc = true;
                    } else if (m_buffsize - m_writeIdx + m_readIdx <= size) {

                        busywaiting = true;
                        val = -1;
                    } else {
                        int sizeinsecondpart = size - (m_buffsize - m_writeIdx);
                        int sizeinfirstpart = m_buffsize - m_writeIdx;
                        // Split copy: the tail first, then the rest from index 0 after m_writeIdx
                        // wraps.
                        System.arraycopy(buff, 0, m_cirBuff, m_writeIdx, sizeinfirstpart);
                        m_writeIdx = (m_writeIdx + sizeinfirstpart) % m_buffsize;
                        System.arraycopy(buff, sizeinfirstpart, m_cirBuff, m_writeIdx, sizeinsecondpart);
                        m_writeIdx = (m_writeIdx + sizeinsecondpart) % m_buffsize;
                        val = size;
                        writesucc = true;
                    }

                } else if (m_readIdx - m_writeIdx <= size) {

                    busywaiting = true;
                    val = -1;
                } else {
                    System.arraycopy(buff, 0, m_cirBuff, m_writeIdx, size);
                    m_writeIdx = (m_writeIdx + size) % m_buffsize;
                    val = size;
                    writesucc = true;
                }
            }
            if (busywaiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                busywaiting = false;
            }
            i++;
        }

        // A waiting reader is notified only when it set WAIT_FOR_DATA; the state becomes READY
        // either way.
        if (writesucc) {
            synchronized (BuffSyncObject) {
                if (eBuffState.WAIT_FOR_DATA == m_buffState) {
                    BuffSyncObject.notifyAll();
                }
                m_buffState = eBuffState.BUFF_READY;
            }


        } else {
            Log.e(TAG, "loadBuffer() unsuccessful, buffer full");
        }
        return val;

    }

    /**
     * A timeout of 0 makes the reader wait with no limit.
     */
    public int readBuffer(byte[] buff, int offset, int size) {
        return readBuffer(buff, offset, size, 0);
    }

    /**
     * Copies up to size available bytes into buff at offset and returns the count, which may be
     * smaller than size. Returns -1 when closed or interrupted, and -2 when a timed wait ends
     * without a writer marking the buffer ready.
     */
    public int readBuffer(byte buff[], int offset, int size, long timeoutfactor) {
        synchronized (BuffSyncObject) {
            if (eBuffState.BUFF_CLOSED == m_buffState) {
                return -1;
            }

            int indexFirst;
            int indexLast;
            int val = -1;
            boolean signalled = false;
            // Empty: set WAIT_FOR_DATA so that writers call notifyAll, then block.
            if (m_readIdx == m_writeIdx) {
                m_buffState = eBuffState.WAIT_FOR_DATA;
                try {
                    Log.e(TAG, "readFromm_cirBuffer no data in circular buffer waiting channel id " + m_channelid + " m_buffState " + m_buffState.toString());
                    if (0 == timeoutfactor) {
                        // The loop absorbs wakeups that bring no data; a close also ends it.
                        while (m_readIdx == m_writeIdx) {
                            Log.e(TAG, "readindex and writeindex are equal.. waiting for data.. " + "channel: " + m_channelid + " m_buffState: " + m_buffState.toString());
                            BuffSyncObject.wait();

                            if (eBuffState.BUFF_CLOSED == m_buffState) {
                                break;
                            }
                        }
                    } else {
                        // A single timed wait; if no writer set READY in that time, the result is
                        // -2.
                        BuffSyncObject.wait(timeoutfactor);
                        if (eBuffState.BUFF_READY != m_buffState) {
                            val = -2;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "readFromCirBuffer timeout channel id " + m_channelid);
                    return -1;
                }
                if (eBuffState.BUFF_CLOSED == m_buffState) {
                    return -1;
                }
                // Nothing was signalled by a writer, so there is no data to copy
                if (eBuffState.BUFF_READY != m_buffState) {
                    return val;
                }
                signalled = true;
            }
            // Data is contiguous from m_readIdx up to m_writeIdx.
            if (m_writeIdx > m_readIdx) {
                val = Math.min(m_writeIdx - m_readIdx, size);
                System.arraycopy(m_cirBuff, m_readIdx, buff, offset, val);
                m_readIdx = (m_readIdx + val) % m_buffsize;
            } else {
                // Data wraps: copy the tail first, then from index 0 up to m_writeIdx if more is
                // wanted. For example, buffsize 10, readIdx 7, writeIdx 3 and size 8 copy 3 bytes
                // then 3 more, return 6 and leave readIdx at 3.
                indexFirst = Math.min(m_buffsize - m_readIdx, size);
                val = indexFirst;
                System.arraycopy(m_cirBuff, m_readIdx, buff, offset, indexFirst);
                m_readIdx = (m_readIdx + indexFirst) % m_buffsize;
                if (size > indexFirst) {
                    indexLast = Math.min(m_writeIdx, size - indexFirst);
                    val += indexLast;
                    System.arraycopy(m_cirBuff, m_readIdx, buff, offset + indexFirst, indexLast);
                    m_readIdx = (m_readIdx + indexLast) % m_buffsize;
                }
            }
            if (signalled) {
                Log.e(TAG, "readFromCirBuffer somebody signalled channel id " + m_channelid + " got data of len " + val);
            }
            return val;
        }
    }

    /**
     * Closes the buffer and wakes waiting readers so they return -1; writers see the closed state
     * on their next attempt. Always returns 0.
     */
    public int cleanCirBuff() {
        synchronized (BuffSyncObject) {
            m_buffState = eBuffState.BUFF_CLOSED;
            BuffSyncObject.notifyAll();
        }

        return 0;
    }
}
