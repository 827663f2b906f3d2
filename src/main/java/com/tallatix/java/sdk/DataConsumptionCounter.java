package com.tallatix.java.sdk;

/**
 * Interface for counting data transfer size.
 */
public interface DataConsumptionCounter {
    /**
     * Increments received data consumption size for the instance with passed amount.
     *
     * @param size number of bytes received
     * @param isFree true if we consider received data free for the user, false otherwise
     */
    void incrementDataConsumption(long size, boolean isFree);
}
