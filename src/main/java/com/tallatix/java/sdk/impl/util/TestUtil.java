/*
 * Equality checks for maps and lists that accept null.
 */
package com.tallatix.java.sdk.impl.util;

import java.util.List;
import java.util.Map;

public class TestUtil {
	
	public static boolean isMapsEqual(Map map1, Map map2) {
		if (map1 == map2)
			return true;
		
		// A null first argument is only equal to a null second argument, which the reference check
		// above already handled. Otherwise the collection's own equals decides.
		if (map1 == null)
			return false;
		
		return map1.equals(map2);
	}
	
	public static boolean isListsEqual(List list1, List list2) {
		if (list1 == list2)
			return true;
		
		if (list1 == null)
			return false;
		
		return list1.equals(list2);
	}

}
