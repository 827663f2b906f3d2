package com.tallatix.android.bp.utils;

import android.os.Binder;

/**
 * Binder handed to clients bound in the same process; it gives them the service itself.
 */
public class LocalBinder<T> extends Binder {

	private final T mService;

	public LocalBinder(T service) {
		mService = service;
	}

	public T getService() {
		return mService;
	}
}
