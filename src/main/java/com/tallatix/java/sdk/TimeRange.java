/*
 * Playback range snapshot: buffer, start, current time and duration as doubles, with byte totals
 * and byte positions as longs.
 */
package com.tallatix.java.sdk;

public interface TimeRange {	
	double getAvailableBuffer();
	double getAvailableTime();
	double getStartTime();
	double getCurrentTime();
	double getDuration();
	long getTotalBytes();
	long getCurrentBytes();
}
