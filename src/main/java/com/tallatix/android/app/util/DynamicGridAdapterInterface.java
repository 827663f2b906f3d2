/*
 * Contract through which a grid asks an adapter whether and how to reorder items.
 */
package com.tallatix.android.app.util;

public interface DynamicGridAdapterInterface {
    public boolean canReorder(int position);
    public void reorderItems(int originalPosition, int newPosition);
    public int getColumnCount();
}
