/*
 * Outgoing data hooks that GenericApptalkListener implements by writing callback packets.
 */
package com.quavorio.smartlink.apptalk;

interface ISALClientCallback
{
	public void postData(short mElementSize, byte[] bytes);
	public void postBulkData(int mActualSize, byte[] imageBuff);
}
