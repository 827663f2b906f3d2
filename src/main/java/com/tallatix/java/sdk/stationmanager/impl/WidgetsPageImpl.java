/*
 * Builds a WidgetsPage from a server JSON object by checking for two optional arrays, parsing each
 * one that is present with WidgetListImpl or WidgetGroupsImpl, tagging each result with the server
 * key and collecting them in one list. The list holds at most two entries, with the widget list
 * first and the widget groups second.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.WidgetGroups;
import com.tallatix.java.sdk.stationmanager.WidgetList;
import com.tallatix.java.sdk.stationmanager.WidgetsPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetsPageImpl implements WidgetsPage, IJsonFieldNameConstants {

    protected List mWidgetsPageList;
    protected String mServerKey;

    public WidgetsPageImpl() {
    }

    @Override
    public String getServerKey() {
        return mServerKey;
    }

    public void setServerKey(String serverKey) {
        mServerKey = serverKey;
    }

    @Override
    public List getWidgetsPageList() {
        // Copies into a new ArrayList so callers cannot alter the stored list; the list stays
        // unset when fromJSONObject received null.
        return new ArrayList(mWidgetsPageList);
    }

    public void setWidgetsPageList(List widgetsPageList) {
        mWidgetsPageList = widgetsPageList;
    }

    public static WidgetsPage fromJSONObject(JSONObject widgetsDataObject, String serverkey) throws JSONException {
        WidgetsPageImpl widgetsPage = new WidgetsPageImpl();
        if (widgetsDataObject !=null) {
            List widgetsPageList = new ArrayList();
            // optJSONArray yields null when the key is absent or not an array, so a missing
            // section is skipped instead of raising an exception.
            if (widgetsDataObject.optJSONArray("widgets") != null) {
                WidgetList widgetsList = WidgetListImpl.fromJSONObject(widgetsDataObject);
                ALog.d("WidgetsPageImpl","WidgetList from response -->" + widgetsList);
                ((WidgetListImpl) widgetsList).setServerKey(serverkey);
                widgetsPageList.add(widgetsList);
            }
            if (widgetsDataObject.optJSONArray("widgetGroups") != null) {
                WidgetGroups widgetGroups = WidgetGroupsImpl.fromJSONObject(widgetsDataObject,serverkey);
                ((WidgetGroupsImpl) widgetGroups).setServerKey(serverkey);
                widgetsPageList.add(widgetGroups);
            }
            widgetsPage.setWidgetsPageList(widgetsPageList);
        }
        return widgetsPage;
    }

}
