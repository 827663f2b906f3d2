/*
 * Thread that sleeps initialDelay ms once, then loops calling doRepeatingTask and sleeping period
 * ms until stopTask sets the volatile flag. The flag is tested only before each pass, so a stop
 * takes effect once the current task and sleep finish. Interrupts are printed and the loop carries
 * on.
 */
package com.quavorio.smartlink.apptalk;

import android.util.Log;

abstract class RepeatingTask extends Thread {
    private int period;
    private int initialDelay;
    private boolean isFirst = true;
    private String taskTag;

    private volatile boolean isStopped = false;
    private static final String TAG = RepeatingTask.class.getSimpleName();

    public RepeatingTask(int initialDelay, int period, String taskTag) {
        this.period = period;
        this.initialDelay = initialDelay;
        this.taskTag = taskTag;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    public void run() {
        if (isFirst) {
            Log.d(TAG, "isFirst: *********************" + taskTag + "***");
            try {
                // sleep is static, so this pauses the current thread, which inside run is this
                // task's thread.
                this.sleep(initialDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isFirst = false;
        }

        while (!isStopped) {
            Log.d(TAG, "run: **********************" + taskTag + "***");
            doRepeatingTask();
            try {
                this.sleep(period);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    void stopTask() {
        Log.d(TAG, "stopTask: **********************" + taskTag + "***");
        isStopped = true;
    }

    /**
     * Reflects only the flag, so it is true before start() too.
     */
    public boolean isRunning() {
        return !isStopped;
    }

    abstract void doRepeatingTask();
}
