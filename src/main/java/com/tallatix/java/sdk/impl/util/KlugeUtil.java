package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;

/**
 * KlugeUtil provides work-around methods for station IDs that may carry a
 * NEW prefix.
 */
public final class KlugeUtil implements IJsonFieldNameConstants
{
	/**
	 * Prefixes a station ID with NEW unless it already starts with it.
	 * 
	 * @param stationId
	 *            The station ID that may need to be mangled.
	 * @return The mangled station ID, or null if the input was null.
	 */
	public static String mangleStationId(String stationId)
	{
		if (stationId != null)
		{
			// Idempotent: an ID already starting with NEW is left alone, so mangling twice gives
			// the same result.
			stationId = stationId.startsWith("NEW") ? stationId : "NEW" + stationId;
		}
		return stationId;
	}

	/**
	 * Removes a leading NEW prefix from a station ID, if present.
	 * 
	 * @param stationId
	 *            The station ID that may need to be unmangled.
	 * @return The unmangled station ID, or null if the input was null.
	 */
	public static String unmangleStationId(String stationId)
	{
		if (stationId != null)
		{
			// Strips only one prefix; substring(3) matches the length of NEW, so "NEWNEW12"
			// becomes "NEW12".
			stationId = stationId.startsWith("NEW") ? stationId.substring(3) : stationId;
		}
		return stationId;
	}

	/**
	 * Made private to enforce non-instantiation.
	 */
	private KlugeUtil()
	{
	}
}
