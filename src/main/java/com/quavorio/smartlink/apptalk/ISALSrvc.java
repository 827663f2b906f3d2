/*
 * Service that runs each incoming eCallApi request and returns a result code and output.
 */
package com.quavorio.smartlink.apptalk;

public interface ISALSrvc
{
	public int callApi(short mAPiId, byte[] in, short[] outLength, ArrayHolder outputBuff);
	
}
