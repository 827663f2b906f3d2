/*
 * Pairs one parsed content object with an optional start time read from the same JSON object;
 * fromJSONObject builds the instance and fills it through initializeFromJSONObject.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Injected Content is treated like regular content. However, it is
 * associated with a "startTime" attribute.
 */
public class InjectedContentModelImpl implements IJsonFieldNameConstants {
	private ContentModelImpl mContentModelImpl;
	private Long mStartTime;

	public static InjectedContentModelImpl fromJSONObject(JSONObject jsonObject) throws JSONException {
		InjectedContentModelImpl injectedContent = new InjectedContentModelImpl();
		injectedContent.initializeFromJSONObject(jsonObject);
		return injectedContent;
	}

	public ContentModelImpl getContentModelImpl() {
		return mContentModelImpl;
	}

	public void setContentModelImpl(ContentModelImpl contentModel) {
		mContentModelImpl = contentModel;
	}

	public Long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(Long startTime) {
		mStartTime = startTime;
	}

	public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			JSONObject jsonContent = jsonObject.optJSONObject("content");
			// optJSONObject returns null when content is absent or is not an object, and that null
			// is passed on to ContentModelImpl.fromJSONObject.
			mContentModelImpl = ContentModelImpl.fromJSONObject(jsonContent);
			// The has check keeps mStartTime null when the key is missing, which tells an absent
			// time apart from zero. A present but non-numeric value gives 0 through optLong.
			if (jsonObject.has("startTime")) {
				setStartTime(new Long(jsonObject.optLong("startTime")));
			}
		}
	}
}
