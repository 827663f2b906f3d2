package com.tallatix.java.sdk;

import java.util.List;

/**
 * Interface to add method list of config sorting details
 *
 */
public interface MyAhaConfigSortingDetails {
    /**
     * This is a raw List, so elements come back as Object and callers must cast them.
     */
    List getConfigListDetails(); //this will return the list of MyAhaConfigDetail
    boolean isEmpty();
}
