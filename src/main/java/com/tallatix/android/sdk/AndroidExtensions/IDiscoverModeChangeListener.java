/*
 * Callback that receives the new discover mode state as a boolean.
 */
package com.tallatix.android.sdk.AndroidExtensions;

public interface IDiscoverModeChangeListener
{
    public void updateDiscoverModeChange(boolean discoverModeState);
}
