/*
 * Three distinct instances used as constants; they carry no data and compare only by identity.
 */
package com.tallatix.java.sdk.impl.api;

public class AhaApiEnum {
	public static final AhaApiEnum SEARCH = new AhaApiEnum();
	public static final AhaApiEnum WEATHER = new AhaApiEnum();
	public static final AhaApiEnum STATION_MANAGER = new AhaApiEnum();
}
