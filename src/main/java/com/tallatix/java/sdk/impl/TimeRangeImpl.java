/*
 * Holds a playback time range: start, current and duration values, a buffer value, and byte
 * counts. getAvailableTime is the buffer value multiplied by the duration. calculateByteOffset
 * maps a playhead position to a proportional byte offset. equals and hashCode use only the buffer,
 * current and start values.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.TimeRange;

public class TimeRangeImpl implements TimeRange {

	

	/**
	 * Shared instance created by the no-argument constructor, with every field zero.
	 */
	public static final TimeRange EMPTY_TIME_RANGE = new TimeRangeImpl();
	

	private long mCurrentBytes;
	private double mAvailableBuffer;
	private double mCurrentSecond;
	private double mStartSecond;
	private long mTotalBytes;
	private double mDurationSecond;
	
	public TimeRangeImpl() {
		this(0.0, 0.0, 0, 0.0, 0.0);
	}

	/**
	 * The parameter names differ from the fields: available becomes the duration and bufferPercent
	 * the buffer value, while the current byte count stays zero.
	 */
	public TimeRangeImpl(double start, double currentTime, long totalBytes, double available, double bufferPercent) {

		mAvailableBuffer = bufferPercent;
		mCurrentSecond = currentTime;
		mStartSecond = start;
		mTotalBytes = totalBytes;
		mDurationSecond = available;
		
	}

	

	

	/**
	 * Example: a buffer value of 0.5 and a duration of 120 give 60.
	 */
	public double getAvailableTime() {
		return mAvailableBuffer * mDurationSecond;
	}
	
	public long getCurrentBytes() {
		return mCurrentBytes;
	}

	public double getCurrentTime() {
		return mCurrentSecond;
	}

	public double getStartTime() {
		return mStartSecond;
	}

	public double getAvailableBuffer() {
		return mAvailableBuffer;
	}

	public long getTotalBytes() {

		return mTotalBytes;
	}

	public double getDuration() {

		return mDurationSecond;
	}
	
	public void setAvailableBuffer(double bufferPercent) {
		mAvailableBuffer = bufferPercent;
	}
	
	public void setStartTime(double start) {
		mStartSecond = start;
	}

	/**
	 * Sets the duration field, the same value getDuration returns.
	 */
	public void setAvailableTime(double available) {
		mDurationSecond = available;
	}

	public void setCurrentTime(double currentTime) {
		mCurrentSecond = currentTime;
	}
	
	public void setTotalBytes(long bytes) {
		mTotalBytes = bytes;
	}

	public void setCurrentBytes(long currentBytes) {
		mCurrentBytes = currentBytes;
	}
	
	/**
	 * Example: duration 10000, playhead 2500 and total 4000 give 4000*2500/10000 = 1000. A zero or
	 * negative duration or playhead returns 0, which also avoids dividing by zero. The product is
	 * formed before dividing, so it must fit in a long.
	 */
	public static long calculateByteOffset(long msecDuration, long msecPlayhead, long cbTotal) {
		
		long cbByteOffset = 0L;

		if ((msecDuration > 0L) && (msecPlayhead > 0L)) {
			
			cbByteOffset = (cbTotal * msecPlayhead) / msecDuration;
		}

		return cbByteOffset;
	}
	
	/**
	 * Only the buffer, current time and start time are compared, using ==, so byte counts and
	 * duration do not affect equality, and 0.0 equals -0.0.
	 */
	public boolean equals(Object obj) {
		boolean equals = false;
		if(obj instanceof TimeRangeImpl) {
			equals = true; 
			
			TimeRangeImpl other = (TimeRangeImpl) obj;
			
			
			if(equals) {
				equals = (mAvailableBuffer == other.getAvailableBuffer());
			}
			
			if(equals) {
				equals = (mCurrentSecond == other.getCurrentTime()); 
			}
			
			if(equals) {
				equals = (mStartSecond == other.getStartTime());
			}
				
		}
		
		return equals;
	}

	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
		int result = 17;
		result = 31 * result + Double.valueOf(mAvailableBuffer + 0.0).hashCode();
		result = 31 * result + Double.valueOf(mCurrentSecond + 0.0).hashCode();
		result = 31 * result + Double.valueOf(mStartSecond + 0.0).hashCode();
		return result;
	}

}
