/*
 * Wraps the list of search results built by LocalSearchProcessor.
 */
package com.tallatix.java.sdk.impl.api.search;

import com.tallatix.java.sdk.impl.api.ApiResponse;

import java.util.Collections;
import java.util.List;

/**
 * 
 * This class provides the search results
 * 
 */
public class LocalSearchApiResponse implements ApiResponse {

	private final List mSearchResults;

	LocalSearchApiResponse(List pList) {
		mSearchResults = pList;
	}

	/**
	 * Returns a read-only view, not a copy, so later changes to the wrapped list still show
	 * through.
	 */
	public List getSearchResults() {
		return Collections.unmodifiableList(mSearchResults);
	}

}
