/*
 * Lets the user drag the middle rows of MyAhaDragItemRecyclerViewAdapter up or down while the
 * first and last rows stay fixed. Each accepted move calls the adapter's swap, and when the drag
 * ends the adapter sends the new order.
 */
package com.tallatix.android.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MyAhaTouchHelper extends ItemTouchHelper.SimpleCallback {
    private MyAhaDragItemRecyclerViewAdapter myAhaDragItemRecyclerViewAdapter;
    private final int WELCOME_CONTENT = 0;
    private final int UP_NEXT_CONTENT = 2;


    public MyAhaTouchHelper(MyAhaDragItemRecyclerViewAdapter myAhaDragItemRecyclerViewAdapter) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.myAhaDragItemRecyclerViewAdapter = myAhaDragItemRecyclerViewAdapter;

    }

    //First Param is for source & 2nd param is for Target
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Refuses the move when the dragged row is the welcome or Up Next type, or when the target
        // is the first or last position. Example: with 5 rows, row 2 may land on 1 or 3 but not on
        // 0 or 4.
        if (viewHolder.getItemViewType() != WELCOME_CONTENT && viewHolder.getItemViewType() != UP_NEXT_CONTENT && target.getAdapterPosition() != 0 && target.getAdapterPosition() != myAhaDragItemRecyclerViewAdapter.getItemCount() - 1) {
            myAhaDragItemRecyclerViewAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Do nothing for swipe.
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping stays off even though the constructor passes left and right swipe directions.
        return false;
    }

    @Override
    public void clearView(final RecyclerView recyclerView,
                          final RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs at the end of each drag, even one that moved nothing, so the list is sent every
        // time a row is released.
        myAhaDragItemRecyclerViewAdapter.reorderedDataToServer();
    }

}
