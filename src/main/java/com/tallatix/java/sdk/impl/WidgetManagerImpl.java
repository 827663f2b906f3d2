/*
 * Prepares widget-list and search URIs and passes them to ProtocolTransactionManager. Each request
 * method first removes the leading URL path and the "sessionId" parameter through Util, then fills
 * in or adds what it needs. The list and search requests hand the listener to the manager. The
 * paging request instead calls the manager directly and passes its return value to the listener.
 * The contextual-search flag is shared state that every search request reads.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.WidgetManager;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WidgetManagerImpl implements WidgetManager {
    private static final String TAG = "WidgetManagerImpl";
    /**
     * Single shared instance; its public flags are seen by every caller using it.
     */
    public static final WidgetManager Instance = new WidgetManagerImpl();
    public boolean mIsContextualSearchRequired = false;
    public boolean mIsBannersEnabled = true;
    
    public void requestWidgetList(String pWidgetListItemId, IWidgetListRequestListener pWidgetListRequestListener) {
        ALog.d(TAG, "WidgetLisitemId is : " + pWidgetListItemId);

        // An empty or missing id falls back to Util.getCategoriesPageHomeUrlText().
        if (TextUtil.isEmpty(pWidgetListItemId)) {
            pWidgetListItemId = Util.getCategoriesPageHomeUrlText();
        } 
        pWidgetListItemId=Util.stripLeadingUrlPath(pWidgetListItemId);
        pWidgetListItemId = Util.stripParamterId(pWidgetListItemId, "sessionId");
        ALog.d(TAG, "WidgetLisitemId after modification is : " + pWidgetListItemId);
        ProtocolTransactionManager.getInstance().requestWidgetListForDiscovery(pWidgetListItemId, pWidgetListRequestListener);
    }
    
    public void getMoreWidgetListItems(final int start,String templateUri, final IWidgetListRequestListener widgetRequestListener) {
    	templateUri=Util.stripLeadingUrlPath(templateUri);
    	templateUri=Util.stripParamterId(templateUri,"sessionId");
    	// Placeholders arrive percent-encoded as %7BSTART%7D and %7BCOUNT%7D; with start 40 the
    	// URI asks for 20 items from offset 40, and the count is always 20.
    	templateUri = Util.replace(templateUri, "%7BSTART%7D", Integer.toString(start));
    	final int responseCount=20;
		templateUri = Util.replace(templateUri, "%7BCOUNT%7D", Integer.toString(responseCount));
        ALog.e(TAG, "getMoreWidgetListItems");
        
        ProtocolTransactionManager transactionManager = ProtocolTransactionManager.getInstance();
        // Runs on the caller's thread, so the listener receives the manager's return value before
        // this method returns.
        widgetRequestListener.onResponse(transactionManager.requestMoreStationListForRSM(templateUri, null));
    }
    
	/**
	 * This call is made for a new search
	 */
    public void requestSearchWidgetList(final String templateUri, final String searchTerm, final IWidgetListRequestListener widgetRequestListener) {
    	String lUri = templateUri;
        String encodedSearchTerm=null;
        try {
            // Spaces become "+" and reserved characters are percent-encoded, so "coffee & tea" is
            // inserted as "coffee+%26+tea".
            encodedSearchTerm = URLEncoder.encode(searchTerm,"UTF-8");
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }

         
        lUri = Util.replace(lUri, "%7BSEARCH_TERM%7D", encodedSearchTerm);
        lUri=Util.stripLeadingUrlPath(lUri);
        lUri=Util.stripParamterId(lUri,"sessionId");
        // Any existing contextualSearch parameter is removed first so the appended one is the only
        // value; appending with "&" expects the template to already carry a query string.
        lUri=Util.stripParamterId(lUri,"contextualSearch");
        lUri=lUri +"&"+"contextualSearch"+"=" +mIsContextualSearchRequired;
        ALog.d(TAG,lUri);
        final ProtocolTransactionManager transactionManager = ProtocolTransactionManager.getInstance();
        transactionManager.requestWidgetListForDiscovery(lUri, widgetRequestListener);
    }
    
    public void setIsContextualSearchRequired(boolean pContextualSearch)
    {
        mIsContextualSearchRequired= pContextualSearch;
    }

	/**
	 * Only stored and read back; request building in this class does not consult it.
	 */
	public void setIsBannersEnabled(boolean enabled) {
		mIsBannersEnabled = enabled;
		
	}
	
	public boolean isBannersEnabled(){
		return mIsBannersEnabled;
	}

   

}
