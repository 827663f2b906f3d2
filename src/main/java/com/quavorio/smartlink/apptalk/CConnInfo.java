package com.quavorio.smartlink.apptalk;

/**
 * Class holding one connection information
 *
 */

public class CConnInfo {
    
	public short m_CountStdChannels; //number of standard mode channels
	public short m_CountBulkChannels; //number of bulk mode channels
	
	public CConnInfo(short stdChannels, short blkChannels){
		m_CountBulkChannels = blkChannels;
		m_CountStdChannels = stdChannels;	
	}
	
	/**
	 * Leaves both channel counts at 0.
	 */
	public CConnInfo(){
		//to be an empty default
	}


}
