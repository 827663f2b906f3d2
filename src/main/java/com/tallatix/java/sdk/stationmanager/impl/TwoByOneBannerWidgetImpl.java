/*
 * Builds a banner widget from a widget's "data" object and is used for the two-by-one, N-by-one
 * and horizontal scroll banner layouts alike. The layout label passed to fromJSONObject is stored
 * as the banner type. initializeFromJSONObject lets WidgetBaseImpl read "dataURL", then reads the
 * name id, description and see-all URL. It then turns the nested "bannerJsonList" object's
 * "bannerJson" array into BannerStation objects. getWidgetList and getBannerList return the same
 * stored list.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.BannerStation;
import com.tallatix.java.sdk.stationmanager.BannerWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoByOneBannerWidgetImpl extends WidgetBaseImpl implements BannerWidget {
	
	private List mBannersList;

    private String mSeeAllUrl;
	private String mDescription;
	private String mWidgetBannerType;
    private String mWidgetNameId;

	public void initializeFromJSONObject(JSONObject pJsonObject)
			throws JSONException {
		if(pJsonObject != null) {
			super.initializeFromJSONObject(pJsonObject);
			setWidgetNameId(pJsonObject.optString("widgetNameId"));
            setDescription(pJsonObject.optString("description"));
            setSeeAllURL(pJsonObject.optString("seeAllUrl"));
			JSONObject bannerJsonArray = pJsonObject.optJSONObject("bannerJsonList");
			// Both levels are optional: if either is missing the banner list is never created, and
			// getBannerList returns null.
			JSONArray bannerList = (bannerJsonArray != null) ? bannerJsonArray.optJSONArray("bannerJson") : null;
			ALog.d("TWOBYONE BANNER", "json is as below :: " +bannerList);
            if(bannerList != null) {
				populateBannersList(bannerList);
			}
		}
	}
	
	public static BannerWidget fromJSONObject(JSONObject pJsonObject, String pBannerType) throws JSONException {
		TwoByOneBannerWidgetImpl bannerWidget =  new TwoByOneBannerWidgetImpl();
		bannerWidget.initializeFromJSONObject(pJsonObject);
		// Set after initialization, so the label is stored even when pJsonObject is null and
		// nothing else was read.
		bannerWidget.setWidgetBannerType(pBannerType);
		return bannerWidget;
	}
	
	private void populateBannersList(JSONArray pBannersJsonArray) throws JSONException {
		mBannersList = new ArrayList();
		int count = pBannersJsonArray.length();
		for (int i=0; i < count; ++i) {
			JSONObject jobj = pBannersJsonArray.optJSONObject(i);
			if(jobj != null) {
				// Each banner is built with the "TwoByOne" tag whatever the widget's banner type,
				// so N-by-one and scroll banners get the same tag.
				mBannersList.add(BannerStation.fromJSONObject(jobj, "TwoByOne"));
			}
		}
	}
	

	@Override
	public String getWidgetNameId() {
		return mWidgetNameId;
	}

	@Override
	public List getBannerList() {
		return mBannersList;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    /**
     * Set the "see all" URL of the banner widget.
     * @param pSeeAllURL
     */
    public void setSeeAllURL(String pSeeAllURL) {
        mSeeAllUrl = pSeeAllURL;
    }

	@Override
	public String getSeeAllURL() {
		return mSeeAllUrl;
	}

	@Override
	public List getWidgetList() {
		return getBannerList();
	}

    @Override
    public void setWidgetNameId(String pWidgetNameId) {
       mWidgetNameId = pWidgetNameId;
    }

    public String getWidgetBannerType () {
		return mWidgetBannerType;
	}
	
	public void setWidgetBannerType (String pWidgetType) {
		mWidgetBannerType = pWidgetType;
	}
	
	 @Override
	    public String getType() {
	        // Uses this implementation class, not the BannerWidget interface, so the result is
	        // "TwoByOneBannerWidgetImpl" for all three banner layouts.
	        String type = TwoByOneBannerWidgetImpl.class.getName();
	        if (type != null) {
	            return type.substring(type.lastIndexOf(".") + 1);
	        }
	        return type;
	    }

    @Override
    public String getHeader() {
        // Fixed text overriding WidgetBaseImpl's stored header, so a value given to setHeader is
        // not returned here.
        return "Two By One Banner";
    }
}
