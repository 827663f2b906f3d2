/*
 * Gives models a long id that starts at -1 until setId is called, and compares models by that id
 * alone.
 */
package com.tallatix.model;

public class BaseModel {
	public static final String EMPTY_STRING = new String();

	protected long mId = -1;

	public long getId() {
		return mId;
	}

	public void setId(long theId) {
		mId = theId;
	}

	public boolean isEqual(BaseModel bm) {
		return (mId == bm.mId);
	}

	public boolean isEqual(BaseModel bm, StringBuilder diffs) {
		if (mId == bm.mId) {
			return true;
		} else {
			diffs.append("mId: " + mId + ", " + bm.mId);
			return false;
		}
	}
}
