/*
 * Packet types whose ordinals are written and matched in packet headers, so reordering them
 * changes the codes.
 */
package com.quavorio.smartlink.apptalk;

public enum EnumPacketType
{
	eInvalid,
	eApiCall,
	eApiResponse,
	eCallback,
	eBulkCallback,
	eUnknown,
}
