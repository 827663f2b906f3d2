package com.tallatix.java.sdk.impl;

/**
 *
 * Contains all details about a SortingInfoImpl.
 *
 *
 */
public class SortingInfoImpl {

    /**
     * Every field can be replaced through its setter after construction. Nothing checks the
     * values, so sortType and sortTypeName may be null.
     */
    private String sortType;
    private String sortTypeName;
    private boolean isSortOrderActive;

    /**
     * @param sortType the sortType to set
     */
    public SortingInfoImpl(String sortType, String sortTypeName, boolean isSortOrderActive) {
        // Arguments are stored as given, with no copy or validation.
        this.sortType = sortType;
        this.sortTypeName = sortTypeName;
        this.isSortOrderActive = isSortOrderActive;
    }

    /**
     * Returns an Sort Type.
     */
    public String getSortType() {
        return sortType;
    }

    /**
     * Set an sort Type.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * Returns an Sort Type Name.
     */
    public String getSortTypeName() {
        return sortTypeName;
    }

    /**
     * Set an Sort Type Name.
     */
    public void setSortTypeName(String sortTypeName) {
        this.sortTypeName = sortTypeName;
    }

    /**
     * Returns true if Sort order is active.
     */
    public boolean isSortOrderActive() {
        return isSortOrderActive;
    }

    /**
     * Set true if Sort order is active.
     */
    public void setIsSortOrderActive(boolean isSortOrderActive) {
        this.isSortOrderActive = isSortOrderActive;
    }
}
