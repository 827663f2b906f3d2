package com.tallatix.java.sdk.impl.util;

/**
 * Accumulating timer. A start time of 0 means paused or never started; stop and pause add the
 * running span to the elapsed total.
 */
public class StopWatch {
    private static final String TAG = "StopWatch";
    private static final boolean DEBUG = false;
    
    //start_time is used for elapsed running time.
    private long startTimeInMilliseconds_;
    //stop_time is used for elapsed running time.
    private long stopTimeInMilliseconds_;
    //accumulated elapsed time
    private long elapsedTimeInMilliseconds_;
    
    public static StopWatch Instance = new StopWatch();

    public StopWatch() {
    	reset();
    }
    
    public void reset() {
        startTimeInMilliseconds_ = 0;
        stopTimeInMilliseconds_ = 0;
        elapsedTimeInMilliseconds_ = 0;
    }
    
    public void start() {
        // Set the start time_ to now.
        startTimeInMilliseconds_ = System.currentTimeMillis();
        // Set the accumulated time to 0.
        elapsedTimeInMilliseconds_ = 0;
    }

    /**
     * No-op while paused. Otherwise it adds the span and keeps running from now, so repeated stops
     * accumulate without counting time twice.
     */
    public void stop() {
        if (startTimeInMilliseconds_ == 0)
        	return;
        // Update the accumulated time with the new elapsed system time.
        stopTimeInMilliseconds_ = System.currentTimeMillis();
        elapsedTimeInMilliseconds_ += stopTimeInMilliseconds_ - startTimeInMilliseconds_;
        
        // Set the start_time_ to the current time.
        startTimeInMilliseconds_ = stopTimeInMilliseconds_;
    }

    public void pause() {
        if (startTimeInMilliseconds_ == 0)
        	return;
        // Calculate the elapsed time since initializing or resuming the timer, and add it to the timer.
        stopTimeInMilliseconds_ = System.currentTimeMillis();
        elapsedTimeInMilliseconds_ += (stopTimeInMilliseconds_ - startTimeInMilliseconds_);
        // Set the start_time_ to 0 to mark the stopwatch as paused
        startTimeInMilliseconds_ = 0;
    }

    public void resume() {
    	// Only resume when paused
    	if (startTimeInMilliseconds_ != 0)
    		return;
    	
    	// Set the default start_time_ to the current time.
        startTimeInMilliseconds_ = System.currentTimeMillis();        
    }

    public void restart() {
        reset();
        start();
    }
    
    // returns the elapsed time in milliseconds.
    public long elapsedMilliseconds() {
    	return elapsedTimeInMilliseconds_;
    }
    
    // returns the time in milliseconds since the last start or resume.
    public long elapsedRunningTimeMilliseconds() {
    	if (startTimeInMilliseconds_ == 0)
    		return 0;
    	// Get the current system time.
        long now = System.currentTimeMillis();
        // Calculate the elapsed time since the beginning.
        long running_time = now - startTimeInMilliseconds_;
    	return running_time;
    }

    public long elapsedSeconds() {
    	return elapsedMilliseconds() / 1000 ;
    }
    
    public String elapsedTimeString() {
    	return elapsedTimeString(elapsedMilliseconds());
    }
    
    /**
     * Uses pause and resume to fold the current span into the stored elapsed time, so calling it
     * changes that total.
     */
    public String elapsedRunningTimeString() {
    	if (startTimeInMilliseconds_ == 0)
    		return elapsedTimeString();
    	pause();
    	String running_time = elapsedTimeString();
    	resume();
    	return running_time;
    }
    
    /**
     * Hours are unpadded and unbounded. For example, 3723456 ms gives "1:02:03.456".
     */
    static public String elapsedTimeString(long time) {
    	long total_seconds = time / 1000 ;
    	long hours = total_seconds / 3600;
    	long minutes = (total_seconds % 3600) / 60;
    	long seconds = total_seconds % 60;
    	long millisecond = time % 1000;
    	
    	StringBuffer str = new StringBuffer();
    	str.append(String.valueOf(hours))
    			.append(':')
    			.append(twoChar((int)minutes))
    			.append(':')
    			.append(twoChar((int)seconds))
    			.append('.')
    			.append(threeChar((int)millisecond));
    	
    	return str.toString();
    }

    public void printlnElapsedTime() {
    	StringBuffer str = new StringBuffer();
    	
    	str.append("Elapsed time: ")
    			.append(elapsedTimeString());
    }
    
	protected static String twoChar(int val) {
		StringBuffer buff = new StringBuffer();
		
		if (val < 10) {
			buff.append('0');
		}
		buff.append(Integer.toString(val));
		
		return buff.toString();
	}

	/**
	 * Pads to three digits: 7 gives "007", and 45 gives "045".
	 */
	protected static String threeChar(int val) {
		StringBuffer buff = new StringBuffer();
		
		if (val < 10) {
			buff.append("00");
		} 
		else if (val < 100) {
			buff.append('0');
		}
		buff.append(Integer.toString(val));
		
		return buff.toString();
	}

}
