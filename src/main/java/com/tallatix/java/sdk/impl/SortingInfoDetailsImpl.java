/*
 * Wraps a list of sorting types, copied once at construction and exposed only as a read-only view.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.PresetSortingTypeDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * Holds a list of PresetSortingInfoType and provides an API for the list.
 *
 *
 */
public class SortingInfoDetailsImpl implements PresetSortingTypeDetails {

    private final List sortingInfoList;

    public SortingInfoDetailsImpl(List list) {
        if (list == null) {
            throw new NullPointerException();
        }

        // A shallow copy, so later changes to the caller's list do not show here, while the
        // elements themselves are shared.
        sortingInfoList = new ArrayList(list);
    }

    public boolean isEmpty() {
        return sortingInfoList.isEmpty();
    }

    public List getSortingTypeList() {
        // Callers get a view that rejects modification.
        return Collections.unmodifiableList(sortingInfoList);
    }
}
