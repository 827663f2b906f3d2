package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * One callback carries both the outcome and the selected category id.
 */
public interface MyAhaConfigUpNextCategorySelectedListener 
{
	/**
	 * Notifies the client with UpNext Selected Category status
	 */
	void configUpNextCategorySelectedInfo(ErrorCode error, String upNextSelectedCategoryID);
}
