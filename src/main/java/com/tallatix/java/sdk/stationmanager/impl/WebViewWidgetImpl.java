/*
 * Builds a web-view widget whose data is a page URL. After WidgetBaseImpl reads "dataURL", the
 * name id and "webviewPageUrl" are read from the same object, and fromJSONObject combines creation
 * and initialization in one call.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.WebViewWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewWidgetImpl extends WidgetBaseImpl implements
		WebViewWidget, IJsonFieldNameConstants {
	
	protected String webViewPageUrl;

	public void setWebViewPageURl(String pWebViewPageUrl) {
		webViewPageUrl = (pWebViewPageUrl != null) ? new String(pWebViewPageUrl) : null;
	}
	
	@Override
	public String getWebViewPageURL() {
		return (webViewPageUrl != null) ? new String(webViewPageUrl) : null;
	}

	@Override
	public void initializeFromJSONObject(JSONObject pJsonObject)
			throws JSONException {
		if(pJsonObject != null) {
			super.initializeFromJSONObject(pJsonObject);
			setWidgetNameId(pJsonObject.optString("widgetNameId"));
			// optString gives an empty string when "webviewPageUrl" is absent, so the stored URL
			// is then empty rather than null.
			setWebViewPageURl(pJsonObject.optString("webviewPageUrl"));
		}
	}

    public static WebViewWidget fromJSONObject(JSONObject pJsonObject)
            throws JSONException {
        WebViewWidgetImpl webviewWidget = new WebViewWidgetImpl();
        webviewWidget.initializeFromJSONObject(pJsonObject);
        return webviewWidget;
    }

    @Override
    public String getType() {
        // Named after the WebViewWidget interface, so the result is "WebViewWidget".
        String type = WebViewWidget.class.getName();
        if (type != null) {
            return type.substring(type.lastIndexOf(".") + 1);
        }
        return type;
    }

}
