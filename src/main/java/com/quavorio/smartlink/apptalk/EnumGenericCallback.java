/*
 * API codes for callback packets; postData and postBulkData both send the ePostData ordinal.
 */
package com.quavorio.smartlink.apptalk;

public enum EnumGenericCallback {
	eDummy,
	ePostData,
	ePostBulkData,
	eUNKNOWNAPI
}
