/*
 * Maps a merged position to a piece by walking the pieces in order and subtracting each piece's
 * count until the position falls inside one. Every per-row method repeats this walk. View types
 * are shifted by the type counts of the earlier pieces, so types from different pieces never
 * collide. One shared observer forwards each piece's change or invalidation as this adapter's own.
 */
package com.tallatix.android.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of the rows of several adapters, one after the other. Add the adapters before the
 * list gets this adapter: the view types of all of them are counted then.
 */
public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> mPieces = new ArrayList<ListAdapter>();
	/**
	 * A single observer is registered on every piece, so a change in any piece refreshes the whole
	 * merged list.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		mPieces.add(adapter);
		adapter.registerDataSetObserver(mObserver);
	}

	/** The adapter that holds the row at position, or null past the last row. */
	public ListAdapter getAdapter(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			// For example, with pieces of 3 and 5 rows, position 4 is not below 3, so it becomes 1
			// and falls in the second piece.
			if (position < size) {
				return piece;
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : mPieces) {
			total += piece.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItem(position);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItemId(position);
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : mPieces) {
			total += piece.getViewTypeCount();
		}
		// ListView needs at least one view type, so an empty merge still reports 1.
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				// Negative types, such as IGNORE_ITEM_VIEW_TYPE, pass through unshifted. For
				// example, if the first piece has 2 types, the second piece's type 0 becomes 2.
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Some pieces may have disabled rows, so each row is checked through isEnabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.isEnabled(position);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				// Because of the type offset, a recycled convertView was made by this same piece
				// for the same type.
				return piece.getView(position, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
