/*
 * Parses a content-update JSON object into a version string, two paging flags, a deleteAll flag
 * and four lists, and writes a reduced form back. fromJSONObject creates the instance and runs
 * initializeFromJSONObject, which reads the top-level fields and then hands each instruction
 * object to one populate method, chosen by its first matching key. Each populate method creates
 * its list on first use and appends to it, so repeated instructions of the same kind accumulate.
 * Update and inject entries become ContentModelImpl and InjectedContentModelImpl objects, while
 * delete and order entries are kept as the raw values the parser returned.
 */
package com.tallatix.java.sdk.model.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentUpdateModelImpl implements IJsonFieldNameConstants {

	private boolean mMoreNext;
	private boolean mMorePrev;
	private boolean mIsDeleteAll;
	private String mContentVer;
	/**
	 * Null until the first delete instruction is parsed; the getter hides that null from callers.
	 */
	private List mContentIdsToBeDeletedList;
	private List mContentUpdateList;
	private List mInjectedContentList;
	private List mUpdatedOrderedList;

	public static ContentUpdateModelImpl fromJSONObject(JSONObject jsonContentUpdate) throws JSONException {
		ContentUpdateModelImpl contentUpdateModel = new ContentUpdateModelImpl();
		contentUpdateModel.initializeFromJSONObject(jsonContentUpdate);
		return contentUpdateModel;
	}

	/**
	 * A null argument leaves every field at its default: flags false, version and lists null. A
	 * missing contentVer yields an empty string from optString, and missing flags yield false.
	 */
	private void initializeFromJSONObject(JSONObject jsonContentUpdate) throws JSONException {
		if (jsonContentUpdate != null) {
			setContentVer(jsonContentUpdate.optString("contentVer"));
			setHasMorePreviousContent(jsonContentUpdate.optBoolean("morePrev"));
			setHasMoreNextContent(jsonContentUpdate.optBoolean("moreNext"));
			JSONArray jsonInstructions = jsonContentUpdate.optJSONArray("instructions");
			if (jsonInstructions != null) {
				int instructionsSize = jsonInstructions.length();
				for(int i = 0; i < instructionsSize; i++) {
					// getJSONObject throws JSONException if an instruction element is not an
					// object, which aborts parsing of the whole update.
					JSONObject jsonInstruction = jsonInstructions.getJSONObject(i);
					// The keys are checked in a fixed order and only the first match is handled,
					// so an instruction carrying both delete and update contributes only its
					// delete ids. Objects with none of these keys are ignored, and a later
					// deleteAll instruction overwrites the flag set by an earlier one.
					if (jsonInstruction.has("deleteAll")) {
						setIsDeleteAll(jsonInstruction.optBoolean("deleteAll"));
					} else if (jsonInstruction.has("delete")) {
						JSONArray jsonContentIdsToBeDeleted = jsonInstruction.optJSONArray("delete");
						populateContentIdsToBeDeleted(jsonContentIdsToBeDeleted);
					} else if (jsonInstruction.has("update")) {
						JSONArray jsonContentUpdates = jsonInstruction.optJSONArray("update");
						populateContentUpdateList(jsonContentUpdates);
					} else if (jsonInstruction.has("inject")) {
						JSONArray jsonInjectedContentArray = jsonInstruction.optJSONArray("inject");
						populateInjectedContentList(jsonInjectedContentArray);
					} else if (jsonInstruction.has("order")) {
						JSONArray jsonUpdatedOrderedList = jsonInstruction.optJSONArray("order");
						populateContentIdsOrder(jsonUpdatedOrderedList);
					}
				}
			}
		}
	}

	/**
	 * Expects a non-null array. Elements are stored as JSONArray.get returns them, so they may be
	 * strings or numbers depending on the input. For two order instructions [a,b] and [c], the
	 * list ends as [a,b,c].
	 */
	private void populateContentIdsOrder(JSONArray jsonContentIdsOrder) throws JSONException {
		int size = jsonContentIdsOrder.length();
		if (mUpdatedOrderedList == null) {
			mUpdatedOrderedList = new ArrayList();
		}
		for (int i = 0; i < size; i++) {
			Object jsonContentIdOrder = jsonContentIdsOrder.get(i);
			mUpdatedOrderedList.add(jsonContentIdOrder);
		}
	}

	private void populateContentIdsToBeDeleted(JSONArray jsonContentIdsToBeDeleted) throws JSONException {
		int size = jsonContentIdsToBeDeleted.length();
		if (mContentIdsToBeDeletedList == null) {
			mContentIdsToBeDeletedList = new ArrayList();
		}
		for (int i = 0; i < size; i++) {
			Object jsonContentId = jsonContentIdsToBeDeleted.get(i);
			mContentIdsToBeDeletedList.add(jsonContentId);
		}
	}

	private void populateContentUpdateList(JSONArray jsonContentUpdateList) throws JSONException {
		int size = jsonContentUpdateList.length();
		if (mContentUpdateList == null) {
			mContentUpdateList = new ArrayList();
		}
		for (int i = 0; i < size; i++) {
			// Each element must be a JSON object; its conversion is delegated to ContentModelImpl.
			JSONObject jsonContent = jsonContentUpdateList.getJSONObject(i);
			ContentModelImpl contentModelImpl = ContentModelImpl.fromJSONObject(jsonContent);
			mContentUpdateList.add(contentModelImpl);
		}
	}

	private void populateInjectedContentList(JSONArray jsonInjectedContentArray) throws JSONException {
		int size = jsonInjectedContentArray.length();
		if (mInjectedContentList == null) {
			mInjectedContentList = new ArrayList();
		}
		for (int i = 0; i < size; i++) {
			JSONObject jsonInjectedContent = jsonInjectedContentArray.getJSONObject(i);
			InjectedContentModelImpl injectedContentModelImpl = InjectedContentModelImpl
					.fromJSONObject(jsonInjectedContent);
			mInjectedContentList.add(injectedContentModelImpl);
		}
	}

	/**
	 * Only the version, the two paging flags and a single deleteAll instruction are written. The
	 * delete, update, inject and order lists are not serialized, so parsing this output yields
	 * empty lists. A null version drops the contentVer key, because put with a null value removes
	 * it.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("contentVer", getContentVer());
		jsonObject.put("moreNext", hasMoreNextContent());
		jsonObject.put("morePrev", hasMorePreviousContent());
		JSONArray jsonInstructions = new JSONArray();
		JSONObject jsonDeleteAll = new JSONObject();
		jsonDeleteAll.put("deleteAll", isDeleteAll());
		// Index 0 of a fresh array, so the instructions array always holds exactly one element.
		jsonInstructions.put(0, jsonDeleteAll);
		jsonObject.putOpt("instructions", jsonInstructions);
		return jsonObject;
	}

	/**
	 * true if there are more updates available on the server.
	 **/
	public boolean hasMoreNextContent() {
		return mMoreNext;
	}

	protected void setHasMoreNextContent(boolean moreNext) {
		mMoreNext = moreNext;
	}

	/**
	 * true if there are more previous updates available on the server.
	 **/
	public boolean hasMorePreviousContent() {
		return mMorePrev;
	}

	protected void setHasMorePreviousContent(boolean morePrev) {
		mMorePrev = morePrev;
	}

	/**
	 * Return the deleteAll flag from the updates result. This flag defaults to
	 * false.
	 * 
	 * @return true if all content should be deleted.
	 */
	public boolean isDeleteAll() {
		return mIsDeleteAll;
	}

	protected void setIsDeleteAll(boolean deleteAll) {
		mIsDeleteAll = deleteAll;
	}

	/**
	 * @return The content version string from the updates result.
	 */
	public String getContentVer() {
		return mContentVer;
	}

	protected void setContentVer(String contentVer) {
		mContentVer = contentVer;
	}

	/**
	 * When no update instruction was parsed, a new empty list is returned, so callers never get
	 * null. Otherwise the internal list itself is returned, and changes made through it alter this
	 * model.
	 */
	public List getContentUpdateList() {
		return (mContentUpdateList == null ? new ArrayList() : mContentUpdateList);
	}

	public List getContentIdsToBeDeletedList() {
		// Same rule as getContentUpdateList: an empty copy when nothing was parsed, otherwise the
		// live internal list.
		return (mContentIdsToBeDeletedList == null ? new ArrayList() : mContentIdsToBeDeletedList);
	}

	public List getInjectedContentList() {
		// Same null-to-empty rule, applied to the injected content list.
		return (mInjectedContentList == null ? new ArrayList() : mInjectedContentList);
	}
	
	public List getUpdatedOrderedList() {
		// Same null-to-empty rule, applied to the order list.
		return (mUpdatedOrderedList == null ? new ArrayList() : mUpdatedOrderedList);
	}
}
