/*
 * Holds an up-next entry list and a header title. A null list is rejected; otherwise it is copied
 * into a new ArrayList, and getUpNextListDetails returns a read-only view, so the stored list
 * cannot be changed through this object.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.MyAhaConfigUpNextDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAhaConfigUpNextDetailsImpl implements MyAhaConfigUpNextDetails{

	private final List upNextInfoList;
	private final String headerTitle;
	
	public MyAhaConfigUpNextDetailsImpl(List upNextDetailsList, String header)  {
        super();
        
        if (upNextDetailsList == null) {
            throw new NullPointerException("upNextDetailsList == null");
        }

        this.upNextInfoList = new ArrayList(upNextDetailsList); 
        // The header is stored as given and may be null.
        headerTitle = header;
    }
    
	@Override
	public boolean isEmpty() {
	
		return upNextInfoList.isEmpty();
	}
	
	@Override
	public List getUpNextListDetails() {
		
		return Collections.unmodifiableList(upNextInfoList);
	}
	
	@Override
	public String getHeader() {
		return headerTitle;
	}
	
}
