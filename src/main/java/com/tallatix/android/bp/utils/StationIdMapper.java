/*
 * Holds the process-wide IStationIdMapper. initialize() must run first, and each call replaces it
 * with a fresh StationIdMapperDB; before that, getInstance() throws IllegalStateException.
 */
package com.tallatix.android.bp.utils;

public class StationIdMapper {

    private static IStationIdMapper sMapper;

    public static void initialize() {
        sMapper = new StationIdMapperDB();
    }

    public static IStationIdMapper getInstance() {
        verify();
        return sMapper;
    }

    private static void verify() {
        if (sMapper == null) {
            throw new IllegalStateException("StationIdMapper.initialize must be called before calling this method");
        }
    }
}
