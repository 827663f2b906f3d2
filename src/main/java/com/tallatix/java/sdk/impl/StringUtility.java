/*
 * Static string helpers for making a copy that keeps null as null, replacing a character with a
 * string, and checking for emptiness, where null counts as empty.
 */
package com.tallatix.java.sdk.impl;

public class StringUtility {

	private StringUtility() {
		
	}
	
	public static String createCopy(String str) {
		String result = null;
		if(str != null) {
			result = new String(str);
		}
		return result;
	}
	
	/**
	 * Each search restarts after the inserted text, so characters inside the replacement are not
	 * scanned again. Example: replaceAll("a.b.c", '.', "..") gives "a..b..c".
	 */
	public static String replaceAll(String inString, char replace, String with) {
		String sub = new String(inString);
	
		for (int idx = sub.indexOf(replace); idx >= 0; idx = sub.indexOf(replace, idx + String.valueOf(with).length())) {
			sub = sub.substring(0, idx) + with + sub.substring(idx + 1, sub.length());
		}
		
		return sub;
	}

	public static boolean isEmpty(String str) {

		boolean isNull = (null == str);

		return isNull || (str.length() == 0); 
	}
	
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

}
