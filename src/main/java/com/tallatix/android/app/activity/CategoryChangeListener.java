/*
 * Callback interface through which a category change delivers its CustomParams.
 */
package com.tallatix.android.app.activity;

import com.tallatix.java.sdk.impl.CustomParams;

public interface CategoryChangeListener {

    void onCategoryChanged(CustomParams params);

}
