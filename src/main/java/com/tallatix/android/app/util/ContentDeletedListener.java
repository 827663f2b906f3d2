package com.tallatix.android.app.util;

/**
 * Listener for content deletion callbacks.
 */
public interface ContentDeletedListener {
    
    /**
     * Called when a content item has been deleted.
     */
    void onContentDeleted();
}
