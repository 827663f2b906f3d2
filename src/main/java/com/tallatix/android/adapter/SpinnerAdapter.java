package com.tallatix.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Text choices of a spinner, one row of the given layout (a TextView) each.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items);
	}
}
