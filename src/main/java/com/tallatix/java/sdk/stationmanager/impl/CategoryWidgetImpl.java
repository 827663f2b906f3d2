package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for the <code>CategoryWidget</code> interface.
 * 
 */
public class CategoryWidgetImpl extends WidgetBaseImpl implements CategoryWidget, IJsonFieldNameConstants {

	private boolean isTabbedWidget;
	protected String mServerKey;
	protected String mSubHeader;
	protected String mPageBaseURL;
	protected String mMoreCategoryDataURL;
	protected List mSubCategoriesList;
	private String mWidgetNameId;

	/**
	 * Reads value for "tabbedWidget" attribute.
	 */
	public boolean isTabbedWidget() {
		return isTabbedWidget;
	}

	/**
	 * Sets the value for "tabbedWidget" attribute.
	 */
	public void setTabbedWidget(boolean tabbed) {
		this.isTabbedWidget = tabbed;
	}

	/**
	 * Reads value for "serverKey" attribute.
	 */
	public String getServerKey() {
		return mServerKey;
	}

	/**
	 * Sets the value for "serverKey" attribute.
	 */
	public void setServerKey(String serverKey) {
		this.mServerKey = serverKey;
	}

	/*--------------------------- For Sub Header information -----------------------------*/
	/**
	 * Reads value for "subHeader" attribute.
	 */
	public String getSubHeader() {
		return mSubHeader != null ? new String(mSubHeader) : null;
	}

	/**
	 * Sets the value for "subHeader" attribute.
	 */
	public void setSubHeader(String subHeader) {
		mSubHeader = subHeader != null ? new String(subHeader) : null;
		super.setHeader(getSubHeader());
	}

	/*--------------------------- For pageBaseURL information -----------------------------*/
	/**
	 * Reads value for "pageBaseURL" attribute.
	 */
	public String getPageBaseUrl() {
		return mPageBaseURL != null ? new String(mPageBaseURL) : null;
	}

	/**
	 * Sets the value for "pageBaseURL" attribute.
	 */
	public void setPageBaseURL(String mPageBaseURL) {
		this.mPageBaseURL = mPageBaseURL != null ? new String(mPageBaseURL) : null;
	}

	/*--------------------------- For moreCategoryDataUrl information -----------------------------*/
	/**
	 * Reads value for "moreCategoryDataUrl" attribute.
	 */
	public String getMoreCategoryDataURL() {
		return mMoreCategoryDataURL != null ? new String(mMoreCategoryDataURL) : null;
	}

	/**
	 * Sets the value for "moreCategoryDataUrl" attribute.
	 */
	public void setMoreCategoryDataURL(String mMoreCategoryDataURL) {
		this.mMoreCategoryDataURL = mMoreCategoryDataURL != null ? new String(mMoreCategoryDataURL) : null;
	}

	public List getSubCategoriesList() {
		return mSubCategoriesList;
	}

	public void setSubCategoriesList(List mSubCategoriesList) {
		this.mSubCategoriesList = mSubCategoriesList;
		super.setWidgetList(mSubCategoriesList);
	}

	/**
	 * Populates attribute values from a JSONObject. This overrides WidgetBaseImpl, and adds
	 * specific fields from CategoryWidget implementation.
	 * 
	 * @param argJSONObject JSON object to populate fields from
	 * @throws JSONException 
	 */
	public void initializeFromJSONObject(JSONObject argJSONObject) throws JSONException {
		if (argJSONObject != null) {
			super.initializeFromJSONObject(argJSONObject);
			setWidgetNameId(argJSONObject.optString("widgetNameId"));
		
			setTabbedWidget(argJSONObject.optBoolean("tabbedWidget"));
			setSubHeader(argJSONObject.optString("subHeader"));
			setPageBaseURL(argJSONObject.optString("pageBaseUrl"));
			setMoreCategoryDataURL(argJSONObject.optString("moreCategoryDataUrl"));
			
			JSONArray subCategoryArray = argJSONObject.optJSONArray("subCategories");
			if (null != subCategoryArray) {
				populateSubcategoriesList(subCategoryArray);
			}
		}
	}

	/**
	 * Factory method to instantiate and populate values from a JSONObject.
	 * 
	 * @param argJSONObject
	 *            JSON object to populate fields from
	 * @return Newly instantiated CategoryWidgetImpl object
	 * @throws JSONException 
	 */
	public static CategoryWidget fromJSONObject(JSONObject argJSONObject) throws JSONException {
		final CategoryWidgetImpl theImpl = new CategoryWidgetImpl();
		theImpl.initializeFromJSONObject(argJSONObject);
		return theImpl;
	}
	
	private void populateSubcategoriesList(JSONArray argJSONSubCategoryArray) throws JSONException {
		mSubCategoriesList = new ArrayList();
		for (int i = 0, len = argJSONSubCategoryArray.length(); i < len; i++) {
			JSONObject theJSONSubCategory = argJSONSubCategoryArray.optJSONObject(i);
			if (theJSONSubCategory != null) {
				mSubCategoriesList.add(SubCategoryImpl.fromJSONObject(theJSONSubCategory, getPageBaseUrl()));
			}
		}
	}

	@Override
	public String getType() {
		String widgetClassName = CategoryWidget.class.getName();
		if(widgetClassName != null){
			return widgetClassName.substring(widgetClassName.lastIndexOf(".") + 1);
		}
		return null;
	}

	public String getWidgetNameId() {
		return mWidgetNameId;
	}
	
	public void setWidgetNameId(String widgetNameId){
		mWidgetNameId = widgetNameId;  
	}

	@Override
	public List getWidgetList() {
		return getSubCategoriesList();
	}

	@Override
	public String getHeader() {
		if(TextUtil.isEmpty(getSubHeader())){
			return null;
		}
		return getSubHeader();
	}
	
	@Override
	public int getTotalCountOfListItems() {
		return getWidgetList() != null ? getWidgetList().size() : 0;
	}

	@Override
	public String getMoreURL() {
		return getMoreCategoryDataURL();
	}
}
