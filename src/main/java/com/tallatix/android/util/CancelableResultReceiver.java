package com.tallatix.android.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public  class CancelableResultReceiver extends ResultReceiver {
		/**
		 * Starts alive. While false, send drops every result silently until this is set back to
		 * true.
		 */
		private boolean mIsAlive = true;

		/**
		 * Create a new CancelableResultReceiver to receive results.  Your
		 * {@link #onReceiveResult} method will be called from the thread running
		 * <var>handler</var> if given, or from an arbitrary thread if null.
		 *
		 * @param handler
		 */
		public CancelableResultReceiver(final Handler handler) {
			super(handler);
		}

		public boolean isAlive() {
			return mIsAlive;
		}

		public void setIsAlive(final boolean isAlive) {
			mIsAlive = isAlive;
		}

		// Results are dropped once the receiver is no longer alive.
		@Override
		public void send(final int resultCode, final Bundle resultData) {
			if (mIsAlive) {
				super.send(resultCode, resultData);
			}
		}
	}
