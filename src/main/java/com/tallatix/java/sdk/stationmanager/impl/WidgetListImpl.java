/*
 * Turns an object's "widgets" JSON array into a list of typed widget objects, keeping input order.
 * fromJSONObject reads each entry's "type" and passes its "data" object to the factory for that
 * type. It then stamps the entry's "dataURL" on the result and collects it. Banner, horizontal
 * list and web-view types are built only while WidgetManagerImpl reports banners enabled. Entries
 * with an empty or unknown type, or without a "data" object, are skipped without error.
 * TabWidgetImpl uses this class to build the widgets under a tab group.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.WidgetManagerImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.WidgetList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetListImpl extends WidgetsPageBaseImpl implements WidgetList, IJsonFieldNameConstants{

    protected List mWidgetList;
    protected String mServerKey;


    public String getServerKey() {
        return mServerKey;
    }

    /**
     * @param pServerKey the serverKey to set
     */
    public void setServerKey(String pServerKey) {
        mServerKey = pServerKey;
    }

    public List getWidgetList() {
        // Returns a copy, so callers cannot change the stored list. The list is set only when the
        // input had a "widgets" array; without one the copy is empty.
        return mWidgetList == null ? new ArrayList() : new ArrayList(mWidgetList);
    }

    public void setWidgetList(List pWidgetList) {
        mWidgetList = pWidgetList;
    }

    /**
     * Always returns an instance; with null input or no "widgets" array the list stays null and
     * getWidgetList gives an empty copy. For example, entries HEADER with data, SEARCH without
     * data and TWO_BY_ONE_BANNER with data give two widgets with banners enabled, and one with
     * banners disabled.
     */
    public static WidgetList fromJSONObject(JSONObject pJsonObject) throws JSONException {
        WidgetListImpl widList = new WidgetListImpl();
    	if(pJsonObject != null) {
            JSONArray jsonWidgetArray = pJsonObject.optJSONArray("widgets");
            if(jsonWidgetArray != null) {
                List targetList = new ArrayList();
                for(int i = 0; i < jsonWidgetArray.length(); ++i) {
                    // getJSONObject throws JSONException when an array element is not an object,
                    // which ends the parse instead of skipping that element.
                    JSONObject jsonWidget = jsonWidgetArray.getJSONObject(i);
                    String jsonWidgetType = jsonWidget.optString("type");
                    ALog.d("WidgetListImpl", "Widget Type is "+jsonWidgetType);
                    // An absent "type" reads as an empty string through optString, and entries
                    // whose type TextUtil.isEmpty rejects are skipped.
                    if(!TextUtil.isEmpty(jsonWidgetType)){
                        Object widType = null;
                        if(jsonWidgetType.equals("GRID_CATEGORY")) {
                            // optJSONObject returns null when "data" is missing or not an object,
                            // so such an entry is skipped rather than failing the parse.
                            JSONObject jobj =  jsonWidget.optJSONObject("data");
                            if(jobj != null) {
                                widType = CategoryWidgetImpl.fromJSONObject(jobj);
                            }                        }
                        else if(jsonWidgetType.equals("HEADER")) {
                            JSONObject jobj =  jsonWidget.optJSONObject("data");
                            if(jobj != null) {
                                widType = HeaderWidgetImpl.fromJSONObject(jobj);
                            }
                        }
                        else if(jsonWidgetType.equals("SEARCH")) {
                            JSONObject jobj =  jsonWidget.optJSONObject("data");
                            if(jobj != null) {
                                widType = SearchWidgetImpl.fromJSONObject(jobj);
                            }
                        }
                        else if(jsonWidgetType.equals("STATION") || jsonWidgetType.equals("GRID_STATION")) {
                            JSONObject jobj =  jsonWidget.optJSONObject("data");
                            if(jobj != null) {
                                widType = StationListWidgetImpl.fromJSONObject(jobj);
                            }
                        }
                        else if(jsonWidgetType.equals("STATION_DETAIL")) {
                            JSONObject jobj =  jsonWidget.optJSONObject("data");
                            if(jobj != null) {
                                widType = StationDetailWidgetImpl.fromJSONObject(jobj);
                            }
                        }
                        else if(jsonWidgetType.equals("MESSAGE")) {
                            JSONObject jobj =  jsonWidget.optJSONObject("data");
                            if(jobj != null) {
                                widType = MessageWidgetImpl.fromJSONObject(jobj);
                            }
                        }
                        
                        ALog.d("WidgetListIMpl", "Is banners Enabled :: --> " +WidgetManagerImpl.Instance.isBannersEnabled());
                        // Consulted for every entry after the first chain. Since the type names in
                        // the two chains differ, at most one factory runs per entry.
                        if(WidgetManagerImpl.Instance.isBannersEnabled()){
                        	if(jsonWidgetType.equals("HORIZONTAL_LIST")) {
		                      JSONObject jobj =  jsonWidget.optJSONObject("data");
		                      if(jobj != null) {
		                          widType = HorizontalListWidgetImpl.fromJSONObject(jobj);
		                      }
		                    } 
		                    else if(jsonWidgetType.equals("TWO_BY_ONE_BANNER")) {
		                        JSONObject jobj =  jsonWidget.optJSONObject("data");
		                        if(jobj != null) {
		                            // The three banner layouts all use TwoByOneBannerWidgetImpl,
		                            // and only the banner type label differs, such as
		                            // "NByOneBannerList" for N_BY_ONE_BANNER.
		                            widType = TwoByOneBannerWidgetImpl.fromJSONObject(jobj, "TwoByOneBannerList");
		                        }
		                    } 
		                    else if(jsonWidgetType.equals("N_BY_ONE_BANNER")) {
		                        JSONObject jobj =  jsonWidget.optJSONObject("data");
		                        if(jobj != null) {
		                            widType = TwoByOneBannerWidgetImpl.fromJSONObject(jobj, "NByOneBannerList");
		                        }
		                    } 
		                    else if(jsonWidgetType.equals("HORIZONTAL_SCROLL_BANNER")) {
		                        JSONObject jobj =  jsonWidget.optJSONObject("data");
		                        if(jobj != null) {
		                            widType = TwoByOneBannerWidgetImpl.fromJSONObject(jobj, "HORIZONTAL_SCROLL_BANNER");
		                        }
		                    }
		                    else if(jsonWidgetType.equals("FEATURED_BANNER")) {
		                        JSONObject jobj =  jsonWidget.optJSONObject("data");
		                        if(jobj != null) {
		                            widType = FeaturedBannerWidgetImpl.fromJSONObject(jobj);
		                        }
		                    }
                            else if(jsonWidgetType.equals("WEBVIEW")) {
                                JSONObject jobj =  jsonWidget.optJSONObject("data");
                                if(jobj != null) {
                                    widType = WebViewWidgetImpl.fromJSONObject(jobj);
                                }
                            }
                        }
                        // A type that neither chain matches leaves widType null, and the entry is
                        // dropped. The cast below throws ClassCastException for a built widget
                        // that is not a WidgetBaseImpl. The entry's own "dataURL" replaces the one
                        // the factory read from "data", and it becomes an empty string when
                        // absent.
                        if(widType != null) {
                            ((WidgetBaseImpl)widType).setDataUrl(jsonWidget.optString("dataURL"));
                            targetList.add(widType);
                        }
                    }
                }
                // Set only when the "widgets" array exists, and it holds only the widgets actually
                // built.
                widList.setWidgetList(targetList);
            }

    	}
        return widList;

    }

}
