/*
 * Holds a browse category's name, id and description, fixed once built: the fields are final and
 * there are no setters.
 */
package com.tallatix.java.sdk.impl.api.stationmanager;

/**
 * Immutable browse result category.
 */
public class Category {
    private final String mName;
    private final String mCategoryId;
    private final String mDescription;

    /**
     * Stores each argument as given; null is accepted for any of them.
     */
    public Category(final String name, final String categoryId, final String description) {
        mName = name;
        mCategoryId = categoryId;
        mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getDescription() {
        return mDescription;
    }
}
