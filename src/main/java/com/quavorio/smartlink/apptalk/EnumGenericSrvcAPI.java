/*
 * API codes for incoming calls; the code in a packet is used as an index into values().
 */
package com.quavorio.smartlink.apptalk;

public enum EnumGenericSrvcAPI {
	
	eDummy,
	eCallApi,
	eUNKNOWNAPI,
}
