package com.tallatix.java.sdk;

import java.util.List;

/**
 * Interface to add method list of preset sorting data details
 *
 */
public interface PresetSortingTypeDetails {
    /**
     * This is a raw List type, so elements come back as Object and need casting.
     */
    List getSortingTypeList(); //this will return the list of PresetSortingType
    boolean isEmpty();
}
