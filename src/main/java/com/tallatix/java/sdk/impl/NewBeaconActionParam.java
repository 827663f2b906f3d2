/*
 * String constants naming JSON parameter keys for beacon actions: seek position, elapsed time,
 * search radius, entity and string, content id and direction.
 */
package com.tallatix.java.sdk.impl;

public interface NewBeaconActionParam {
    public static final String NEW_POSITION_TIME = "newPositionTime";
    
    public static final String ELAPSED_TIME = "elapsedTime";
    
    public static final String SEARCH_RADIUS = "searchRadius";
    public static final String SEARCH_ENTITY = "searchEntity";
    public static final String SEARCH_STRING = "searchString";
    
    public static final String CONTENT_ID = "contentId";
    public static final String DIRECTION = "direction";
}
