/*
 * Turns a page's "widgetGroups" JSON array into a list of tab groups. It also supplies a static
 * helper that turns a "widgets" array into typed widget objects stored on a WidgetListImpl.
 * fromJSONObject checks each group's "type" and builds a TabWidgetImpl only for "TAB_GROUP",
 * passing the group's "data" object and the whole group entry, from which the tab widgets are
 * read. handleWidgetsList sends each widget entry to the factory for its "type". Banner,
 * horizontal list and web-view types are built only while WidgetManagerImpl reports banners
 * enabled, and unknown types are dropped without error.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.WidgetManagerImpl;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.TabWidget;
import com.tallatix.java.sdk.stationmanager.WidgetGroups;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetGroupsImpl extends WidgetsPageBaseImpl implements WidgetGroups, IJsonFieldNameConstants{

    protected List mWidgetGroupsList;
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

    public List getWidgetGroupsList() {
        // Returns a copy, so callers cannot change the stored list. The list is set only when the
        // input had a "widgetGroups" array; without one the copy is empty.
        return mWidgetGroupsList == null ? new ArrayList() : new ArrayList(mWidgetGroupsList);
    }

    public void setWidgetGroupsList(List pWidgetGroupsList) {
        mWidgetGroupsList = pWidgetGroupsList;
    }

    /**
     * Always returns an instance. With null input or no "widgetGroups" array the list is left
     * null, and getWidgetGroupsList then gives an empty copy.
     */
    public static WidgetGroups fromJSONObject(JSONObject pJsonObject, String pWidgetType) throws JSONException {
        WidgetGroupsImpl widGroups = new WidgetGroupsImpl();
        ALog.d("WidgetListImpl", "Json Object is as below :: \n" +pJsonObject+"\n\n");
        if(pJsonObject != null) {
            JSONArray jsonWidgetsGroupsArray = pJsonObject.optJSONArray("widgetGroups");
            if(jsonWidgetsGroupsArray != null) {
                List groupList = new ArrayList();
                for(int i = 0; i <jsonWidgetsGroupsArray.length(); ++i) {
                    // getJSONObject throws JSONException if an element is not an object, which
                    // ends the whole parse rather than skipping that group.
                    JSONObject jsonWidgetGroup = jsonWidgetsGroupsArray.getJSONObject(i);
                    String jsonWidgetGroupType = jsonWidgetGroup.optString("type");
                    ALog.d("WidgetListImpl", "jsonWidgetGroup Type is "+jsonWidgetGroupType);
                    // A group whose type TextUtil.isEmpty rejects is skipped; this includes an
                    // absent "type", which optString reads as an empty string.
                    if(!TextUtil.isEmpty(jsonWidgetGroupType)){
                        TabWidget groupType = null;
                        if(jsonWidgetGroupType.equals("TAB_GROUP")) {
                            // getJSONObject throws JSONException when a TAB_GROUP has no "data"
                            // object, so such a group fails the whole call.
                            JSONObject jobj =  jsonWidgetGroup.getJSONObject("data");
                            if(jobj != null) {
                                // jsonWidgetGroup is passed as the widgets source, so the tab
                                // widgets come from the group's own "widgets" array, which sits
                                // next to "data".
                                groupType = TabWidgetImpl.fromJSONObject(jobj, jsonWidgetGroup, pWidgetType);
                            }
                        }

                        // Groups of any other type leave groupType null and are left out, so the
                        // output can be shorter than the input. For example, three groups typed
                        // TAB_GROUP, OTHER and TAB_GROUP give a list of two.
                        if(groupType != null) {
                            groupList.add(groupType);
                        }
                    }
                }
                widGroups.setWidgetGroupsList(groupList);
            }
        }
        return widGroups;

    }

    /**
     * Replaces widList's stored list with a new one in input order, even if the new list is empty.
     * Unlike WidgetListImpl.fromJSONObject, each recognised type reads "data" with getJSONObject.
     * That call throws JSONException when "data" is missing or not an object, which stops
     * processing of the rest of the array.
     */
    static void handleWidgetsList(JSONArray pJsonWidgetArray, WidgetListImpl widList) throws JSONException {
        List targetList = new ArrayList();
        for(int i = 0; i < pJsonWidgetArray.length(); ++i) {
            JSONObject jsonWidget = pJsonWidgetArray.getJSONObject(i);
            String jsonWidgetType = jsonWidget.optString("type");
            ALog.d("WidgetListImpl", "Widget Type is "+jsonWidgetType);
            if(!TextUtil.isEmpty(jsonWidgetType)){
                // Stays null for types that neither chain matches, and such entries are dropped.
                Object widType = null;
                if(jsonWidgetType.equals("GRID_CATEGORY")) {
                    JSONObject jobj =  jsonWidget.getJSONObject("data");
                    if(jobj != null) {
                        widType = CategoryWidgetImpl.fromJSONObject(jobj);
                    }
                } else if(jsonWidgetType.equals("HEADER")) {
                    JSONObject jobj =  jsonWidget.getJSONObject("data");
                    if(jobj != null) {
                        widType = HeaderWidgetImpl.fromJSONObject(jobj);
                    }
                } else if(jsonWidgetType.equals("SEARCH")) {
                    JSONObject jobj =  jsonWidget.getJSONObject("data");
                    if(jobj != null) {
                        widType = SearchWidgetImpl.fromJSONObject(jobj);
                    }
                } else if(jsonWidgetType.equals("STATION") || jsonWidgetType.equals("GRID_STATION")) {
                    JSONObject jobj =  jsonWidget.getJSONObject("data");
                    if(jobj != null) {
                        widType = StationListWidgetImpl.fromJSONObject(jobj);
                    }
                }  else if(jsonWidgetType.equals("STATION_DETAIL")) {
                    JSONObject jobj =  jsonWidget.getJSONObject("data");
                    if(jobj != null) {
                        widType = StationDetailWidgetImpl.fromJSONObject(jobj);
                    }
                } else if(jsonWidgetType.equals("MESSAGE")) {
                    JSONObject jobj =  jsonWidget.getJSONObject("data");
                    if(jobj != null) {
                        widType = MessageWidgetImpl.fromJSONObject(jobj);
                    }
                }
                
                ALog.d("WidgetListIMpl", "Is banners Enabled :: --> " +WidgetManagerImpl.Instance.isBannersEnabled());
                // Checked for each entry after the first chain. The type names in the two chains
                // differ, so at most one factory runs. With banners disabled, a "WEBVIEW" entry,
                // for example, is dropped.
                if(WidgetManagerImpl.Instance.isBannersEnabled()){
                	if(jsonWidgetType.equals("HORIZONTAL_LIST")) {
                      JSONObject jobj =  jsonWidget.getJSONObject("data");
                      if(jobj != null) {
                          widType = HorizontalListWidgetImpl.fromJSONObject(jobj);
                      }
                    } 
                    else if(jsonWidgetType.equals("TWO_BY_ONE_BANNER")) {
                        JSONObject jobj =  jsonWidget.getJSONObject("data");
                        if(jobj != null) {
                            // The three banner layouts share TwoByOneBannerWidgetImpl and differ
                            // only by the label stored as its banner type.
                            widType = TwoByOneBannerWidgetImpl.fromJSONObject(jobj, "TwoByOneBannerList");
                        }
                    } 
                    else if(jsonWidgetType.equals("N_BY_ONE_BANNER")) {
                        JSONObject jobj =  jsonWidget.getJSONObject("data");
                        if(jobj != null) {
                            widType = TwoByOneBannerWidgetImpl.fromJSONObject(jobj, "NByOneBannerList");
                        }
                    } 
                    else if(jsonWidgetType.equals("HORIZONTAL_SCROLL_BANNER")) {
                        JSONObject jobj =  jsonWidget.getJSONObject("data");
                        if(jobj != null) {
                            widType = TwoByOneBannerWidgetImpl.fromJSONObject(jobj, "HORIZONTAL_SCROLL_BANNER");
                        }
                    }
                    else if(jsonWidgetType.equals("FEATURED_BANNER")) {
                        JSONObject jobj =  jsonWidget.getJSONObject("data");
                        if(jobj != null) {
                            widType = FeaturedBannerWidgetImpl.fromJSONObject(jobj);
                        }
                    }
                    else if(jsonWidgetType.equals("WEBVIEW")) {
                        JSONObject jobj =  jsonWidget.getJSONObject("data");
                        if(jobj != null) {
                            widType = WebViewWidgetImpl.fromJSONObject(jobj);
                        }
                    }
                }
                if(widType != null) {
                    ((WidgetBaseImpl)widType).setDataUrl(jsonWidget.optString("dataURL"));
                    targetList.add(widType);
                }
            }
        }
        widList.setWidgetList(targetList);

    }

}
