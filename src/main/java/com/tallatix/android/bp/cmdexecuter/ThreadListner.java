package com.tallatix.android.bp.cmdexecuter;

/**
 * WorkerThread calls update(0) once on start; ThreadPool ignores the argument and only counts
 * calls.
 */
public interface ThreadListner {

    /**
     * @desc Called by a worker thread once it has started
     * @param num
     */
    void update(int num);
}
