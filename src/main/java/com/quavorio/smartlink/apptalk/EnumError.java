/*
 * Error codes delivered through CServiceConnInterface.notifyError.
 */
package com.quavorio.smartlink.apptalk;

public enum EnumError
{
	eDummy,
	
   	eRegistrationFailure,
	
	eHTSNotAvailable,
	
	eUnknown,
}
