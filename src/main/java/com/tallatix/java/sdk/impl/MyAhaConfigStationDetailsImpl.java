/*
 * Holds a station entry list and an add-more URL for the config station details. The constructor
 * rejects a null list and copies it into a new ArrayList, and the getter returns an unmodifiable
 * view of that copy, so neither the caller's later changes nor callers of the getter can alter it.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.MyAhaConfigStationDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAhaConfigStationDetailsImpl implements MyAhaConfigStationDetails{

	private final List stationInfoList;
	private final String addMoreURL;
	
	public MyAhaConfigStationDetailsImpl(List stationList, String moreURL)  {
        super();
        
        if (stationList == null) {
            throw new NullPointerException("stationList == null");
        }

        this.stationInfoList = new ArrayList(stationList); 
        // The URL is stored as given and may be null.
        addMoreURL = moreURL;
    }
    
	@Override
	public boolean isEmpty() {
	
		return stationInfoList.isEmpty();
	}
	
	@Override
	public List getConfigStationListDetails() {
		
		return Collections.unmodifiableList(stationInfoList);
	}
	
	@Override
	public String getAddMoreURL() {
		return addMoreURL;
	}

}
