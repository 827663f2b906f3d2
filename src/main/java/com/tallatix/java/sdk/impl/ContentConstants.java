/*
 * String keys shared across the SDK; AUDIOPAUSE and RESUME equal the field names CustomParams
 * reads and writes.
 */
package com.tallatix.java.sdk.impl;

public final class ContentConstants {
	public static final String EXPLICIT = "explicit";
	public static final String CONTACT_INFO = "contactInfo";
	public static final String CONT_CTI_RATING_IMG = "ratingImage";
	public static final String AUDIOPAUSE = "audiopause";
	public static final String RESUME = "resume";

}
