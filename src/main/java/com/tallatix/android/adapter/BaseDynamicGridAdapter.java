package com.tallatix.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tallatix.android.app.util.DynamicGridAdapterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter of a grid whose cells the user drags to new places (DynamicGridView). It keeps its own
 * copy of the items; subclasses build the cells in getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	private final Context mContext;
	private final List<Object> mItems = new ArrayList<Object>();
	private final int mColumnCount;

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mColumnCount = columnCount;
		add(items);
	}

	public Context getContext() {
		return mContext;
	}

	public List<Object> getItems() {
		return mItems;
	}

	public void add(Collection<?> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean canReorder(int position) {
		return true;
	}

	/** Moves the item at originalPosition to newPosition; the ones between shift by one. */
	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		if (newPosition < getCount()) {
			mItems.add(newPosition, mItems.remove(originalPosition));
			notifyDataSetChanged();
		}
	}

	@Override
	public int getColumnCount() {
		return mColumnCount;
	}
}
