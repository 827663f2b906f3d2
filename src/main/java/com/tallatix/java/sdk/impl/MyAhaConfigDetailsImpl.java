package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.MyAhaConfigSortingDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAhaConfigDetailsImpl implements MyAhaConfigSortingDetails{

	private final List configInfoList;

    /**
     * Constructs a new {@code MyAhaConfigSortingDetails} object for the given config info list.
     *
     *
     * @param configInfoList
     *            - A list of config info entries; it is copied.
     *
     * @throws NullPointerException
     *             If {@code configInfoList} is {@code null}.
     */
    public MyAhaConfigDetailsImpl(List configInfoList)  {
        super();
        
        if (configInfoList == null) {
            throw new NullPointerException("configInfoList == null");
        }

        // Copied so later changes to the caller's list do not show here. Because the getter
        // returns a read-only view, the entries never change after construction, though the
        // elements themselves are shared.
        this.configInfoList = new ArrayList(configInfoList);
    }
    
	@Override
	public boolean isEmpty() {
	
		return configInfoList.isEmpty();
	}
	
	@Override
	public List getConfigListDetails() {
		
		return Collections.unmodifiableList(configInfoList);
	}

}
