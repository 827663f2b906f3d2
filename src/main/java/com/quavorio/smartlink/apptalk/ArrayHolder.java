package com.quavorio.smartlink.apptalk;

/**
 * Class that will contain the data array.
 *
 */
public class ArrayHolder
{
	/**
	 * Starts null until a holder assigns a data array.
	 */
	public byte[] mArray = null;
}
