/*
 * Single-method callback that hands an int position to its implementer.
 */
package com.tallatix.android.app.activity;

public interface RemoveListener {

    void onRemove(int position);
}
