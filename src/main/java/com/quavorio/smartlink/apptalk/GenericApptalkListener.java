/*
 * Connects an ISALSrvc to a CConnection using header-framed packets. Incoming packets reach
 * methodRequest. API calls are run through ISALSrvc.callApi and answered with an eApiResponse
 * packet carrying the same unique reference. API responses are matched by that reference to a
 * pending CTransaction, whose waiting thread is then notified. postData and postBulkData work the
 * other way, wrapping data in callback packets written to the connection's standard channel, with
 * enum ordinals as the type and API codes.
 */
package com.quavorio.smartlink.apptalk;

import android.content.Context;
import android.util.Log;

import com.quavorio.smartlink.ApptalkUtils;

import java.nio.ByteBuffer;
import java.util.Hashtable;

class GenericApptalkListener  extends CApptalkListener implements ISALClientCallback
{
	private ISALSrvc mSalSrvc = null;
	private String TAG = "GenericApptalkListener";

	/**
	 * Pending calls keyed by unique reference. A response whose reference is absent is dropped,
	 * but methodRequest still returns 1.
	 */
	private Hashtable<Integer, CTransaction> m_Transaction = new Hashtable<Integer, CTransaction>();
	
	Context 		mContext = null;
	CApptalk mAppTalk = null;
	
	GenericApptalkListener(ISALSrvc salSrvc)
	{
		mSalSrvc = salSrvc;
		m_Transaction.clear();
	}

	@Override
	public void postData(short mdata_len, byte[] mdata)
	{
		// Layout: a 16-byte header, a 2-byte data length at offset 16, then data from offset 18.
		// For example, 10 data bytes make a 28-byte packet.
		int len = 18; //16 for header, 2 for data len
		int packetType;
		int api;
		int   i4UniqueRef;
		
		len = mdata_len + len;
		byte[] outputbuf = allocateSendBuff(len);
		
		i4UniqueRef = getUniqueId();
		
		packetType = EnumPacketType.eCallback.ordinal();
		api = EnumGenericCallback.ePostData.ordinal();
		
		putHdrInfo(outputbuf, len, packetType, api, i4UniqueRef);
		
		ByteBuffer wrappedByteBuffer = ByteBuffer.wrap(outputbuf);
		// ByteBuffer writes the length big-endian.
		wrappedByteBuffer.putShort(16, mdata_len);
		
		System.arraycopy(mdata, 0, outputbuf, 16 + 2,  mdata_len);               // Copying rest of data
		
		// With no connection, the packet is built and then dropped.
		CConnection connObj = getConnObject();
		if(connObj != null)
		{
			connObj.write(outputbuf, len );
			Log.d(TAG, "postData: " + "Written Data to connobj");
		}
	}

	@Override
	public void postBulkData(int mdata_len, byte[] mdata) 
	{
		int len = 18; //16 for header, 2 for data len
		int packetType;
		int api;
		int   i4UniqueRef;
		
		len = mdata_len + len;
		byte[] outputbuf = allocateSendBuff(len);
		
		i4UniqueRef = getUniqueId();
		
		packetType = EnumPacketType.eBulkCallback.ordinal();
		api = EnumGenericCallback.ePostData.ordinal();
		
		putHdrInfo(outputbuf, len, packetType, api, i4UniqueRef);
		
		ByteBuffer wrappedByteBuffer = ByteBuffer.wrap(outputbuf);
		// Unlike postData, the length is written little-endian, and only its low 16 bits are kept:
		// 0x0102 is stored as 02 01.
		wrappedByteBuffer.put(16, (byte)(mdata_len & 0xFF));
		wrappedByteBuffer.put(16+1, (byte)((mdata_len>>8) & 0xFF));
			
		System.arraycopy(mdata, 0, outputbuf, 16 + 2,  mdata_len);               // Copying rest of data
		
		CConnection connObj = getConnObject();
		if(connObj != null)
		{
			connObj.write( outputbuf, len );
			Log.d(TAG, "postBulkData: " + "Written Data to connobj");
		}
		
	}

	@Override
	public int methodRequest(byte[] packet) 
	{
		int packetSize = getPacketSize(packet);
		
		Log.d(TAG, "methodRequest: " + "Packet rcvd is::" +ApptalkUtils.hexString(packet)); //Decode and get pkt type.
		int pktType = getPacketType(packet);
		
		Log.d(TAG, "Packet Type recvd is::" +pktType);
		
		if(pktType == EnumPacketType.eApiCall.ordinal())			
		{
			Log.d(TAG, "Apicall rcvd");
			return rcvdApiCall(packet, packetSize);
		}
		else if(pktType == EnumPacketType.eApiResponse.ordinal())
		{
			int len = 0;
			Log.d(TAG, "Rcvd Api Response with size=" + packetSize);
			
			//Get unique ref no ID
			int uniqueRefNo = getUniqueRef(packet);
			
			if(m_Transaction.containsKey(uniqueRefNo))
			{
				CTransaction trans =  m_Transaction.get(uniqueRefNo);
				
				//get data and set it..
				len = packetSize - 16;
				// The data length excludes only the 16-byte header.
				trans.setData(getData(packet), len);
				Log.d(TAG, "rcvdApiResp " +ApptalkUtils.hexString(getData(packet)));
				
				// notify requires holding the monitor of m_ThId, and it wakes one thread waiting
				// on that same object.
				synchronized(trans.m_ThId)
				{
					//notify to the waiter thread
					trans.m_ThId.notify();
				}
			}
								
			return 1;
		}
		// Any other packet type returns -1.
		return -1;
	}

	int rcvdApiCall(byte[] packet, int packetLen)
	{
		Log.d(TAG, "rcvdApiCall: " + "");
		int api = getMethodName(packet);
		// The API code is used as an EnumGenericSrvcAPI ordinal, so a code outside its range
		// throws ArrayIndexOutOfBoundsException.
		EnumGenericSrvcAPI mAPi = EnumGenericSrvcAPI.values()[api];
		
		short inDataLen;
		short recv_outDataLen[];
		byte[] recvOutData;
		byte[] packetBuffer;
		int unikRefNmbr;
		int result;
		int outDataLen;
		switch(mAPi)
		{
		case eCallApi:
		{
			Log.d(TAG, "eCallApi: " + "");
			unikRefNmbr = getUniqueRef(packet);		
			// Request layout: a 2-byte big-endian data length at offset 16, then data from offset
			// 18.
			inDataLen = ByteBuffer.wrap(packet).getShort(16);
			
			Log.d(TAG, "Read from packetbuff, inDataLen = " + inDataLen);
			
			recv_outDataLen = new short[1];
			recvOutData = new byte[inDataLen];
			ArrayHolder holder= new ArrayHolder();
			
			System.arraycopy(packet, 16 + 2, recvOutData, 0, inDataLen);
			
			byte[] outData;
			// The service returns a result code, sets recv_outDataLen[0], and may set
			// holder.mArray to the output bytes.
			result = mSalSrvc.callApi(inDataLen, recvOutData, recv_outDataLen, holder);
				
			outDataLen = recv_outDataLen[0];			
			
			Log.d(TAG, "After calling callApi, outDataLen =" + outDataLen);
			
			if(holder.mArray != null)
			{
				outData = holder.mArray;
				
				Log.d(TAG, "outData = " + ApptalkUtils.hexString(outData));
				
				//16 for header, 4 for result, 2 for outdatalen, then outdata
				int len = 22 + outDataLen;
				
				// Response layout: header, a 4-byte result at 16, a 2-byte output length at 20,
				// and output from 22. For example, 5 output bytes give a 27-byte response.
				packetBuffer = allocateSendBuff(len);
				putHdrInfo(packetBuffer, len, EnumPacketType.eApiResponse.ordinal(), EnumGenericSrvcAPI.eCallApi.ordinal(), unikRefNmbr);		
				
				
				ByteBuffer wrappedByteBuffer = ByteBuffer.wrap(packetBuffer);
				wrappedByteBuffer.putInt(16, result);		
				wrappedByteBuffer.putShort(20, (short)outDataLen);
				
				if(outData != null)
				{
					System.arraycopy(outData, 0,  packetBuffer, 22,  outData.length);
				}
				else
				{
					Log.d(TAG, "outData is null");
				}
								
				Log.d(TAG, "Buffer written to connobj===" + ApptalkUtils.hexString(packetBuffer));
				Log.d(TAG, "New log written buffer bytes:" +  byteArrayToString(packetBuffer, len));
				
				// At this point lets write the packet to connection object.
				CConnection mCO = getConnObject();
				
				// Any write result other than -1 returns 0.
				if(mCO.write(packetBuffer, len)==-1)
					return -1;
				else
					return 0;
			}
			else
			{
				Log.d(TAG, "outData is NULL");
				
				Log.d(TAG, "outDataLen is: "+outDataLen);

				//16 for header, 4 for result, 2 for outdatalen
				int len = 22;
				// With no output array, the 22-byte response still carries the outDataLen the
				// service reported.
				packetBuffer = allocateSendBuff(len);
				Log.d(TAG, "packetSize is: "+len);
				putHdrInfo(packetBuffer, len, EnumPacketType.eApiResponse.ordinal(), EnumGenericSrvcAPI.eCallApi.ordinal(), unikRefNmbr);				
				
				ByteBuffer wrappedByteBuffer = ByteBuffer.wrap(packetBuffer);
				wrappedByteBuffer.putInt(16, result);
				wrappedByteBuffer.putShort(20, (short)outDataLen);			
				
				
				Log.d(TAG, "Buffer written to connobj===" + ApptalkUtils.hexString(packetBuffer));
				Log.d(TAG, "New log written buffer bytes:" +  byteArrayToString(packetBuffer, len));
				
				CConnection mCO = getConnObject();
				
				if(mCO.write(packetBuffer, len)==-1)
					return -1;
				else
					return 0;				
			}
		}
		}
		return -1;		
						
	}
	 
	@Override
	public void Disconnect()
	{
		// Base handling runs first. The service callback then runs on a new thread, so the caller
		// does not execute it.
		super.Disconnect();
		ApptalkUtils.writeToMirrorLogFile("Disconnect called - isInstance: " + (mSalSrvc instanceof CServiceConnInterface));
		if(mSalSrvc instanceof CServiceConnInterface)
		{
			new Thread(new Runnable() {

				@Override
				public void run() 
				{
					ApptalkUtils.writeToMirrorLogFile( "Disconnect called from gen apptalk listener");
					((CServiceConnInterface)mSalSrvc).disconnected(null);
				}
				
			}).start();
		}
	}
	
	/**
	 * Concatenates signed decimal byte values with no separator, so {1, -2} gives "1-2".
	 */
	private static String byteArrayToString(byte[] byteArray, int len) {
	    String str= "";
	    for(int i = 0; i < len; ++i) {
	        str += Byte.toString(byteArray[i]);
	    }
	    return str;
	}
	  
}
