package com.tallatix.android.bp.notifierhandler;

/**
 * One notification to send to the head unit, queued in NotifierWorkQ by BPService.update.
 */
public class NotifierWorkObject
{
	public final int opCode;

	public NotifierWorkObject(final int _opCode)
	{
		opCode = _opCode;
	}
}
