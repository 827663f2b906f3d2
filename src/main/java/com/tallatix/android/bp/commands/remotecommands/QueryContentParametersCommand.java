/*
 * Answers a remote query for chosen parameters of one or more contents. execute parses and
 * bounds-checks the request; then, when a downloads station is current or a session exists,
 * getQueryContentParamsResp looks up each content and serialises the requested values, with types
 * decided by Utility's predicates. Contents are found through StationIdMapper, falling back to the
 * current content, and values come from a BinaryProtocolHelperImpl. Each rejection and the normal
 * path end in one BPService.writeToHTM call, with error 19 and no data when nothing could be
 * built.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.BinaryProtocolHelper;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.BinaryProtocolHelperImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

public class QueryContentParametersCommand implements RemoteCommandInterface {
	private static final String TAG = "AHA_BINARY-"+QueryContentParametersCommand.class.getSimpleName();
	/**
	 * Single shared instance handed out by getInstance; the class keeps no per-request fields.
	 */
	private static QueryContentParametersCommand Instance = new QueryContentParametersCommand();
	private static final boolean DEBUG = false;

	public static QueryContentParametersCommand getInstance() {
		return Instance;
	}

	@Override
	public void execute(byte[] dataPacket, int requestId)
	{
		ALog.i(TAG,"execute called--->dataPacket-->"+dataPacket+":::requestId--->"+requestId);
		byte[] responseData = null;
		byte[] data = null;
		// Request layout after the 10-byte header: a 1-byte content count, 8 bytes per content id,
		// a 1-byte parameter count, and 2 bytes per parameter id.
		int inputOffset = 10;
		// default error code when no result is available
		int errorCode = 19;

        if (dataPacket != null)
        {
			ALog.i(TAG,"Inside dataPacket != null");
			data = new byte[dataPacket.length];
			System.arraycopy(dataPacket, 0, data, 0, dataPacket.length);
		}

		// A packet with nothing past the header cannot hold the content count, so it gets error
		// 19.
		if (data == null || data.length <= inputOffset)
		{
			sendErrorResponse(requestId, errorCode);
			return;
		}

		// Masking reads the count as unsigned, 0 to 255.
		short contentCnt = (short)(data[inputOffset++] & 0xFF);
		// Requires every 8-byte id plus the parameter count byte; for example, 2 contents need 17
		// bytes after the count byte.
		if (data.length - inputOffset < contentCnt * 8 + 1)
		{
			sendErrorResponse(requestId, errorCode);
			return;
		}
		long[] contentId=new long[contentCnt];

		for(int k=0;k<contentCnt;k++)
		{
			contentId[k]=(Long)Utility.getIntVal(data, inputOffset, 8);
			inputOffset+=8;
			ALog.i(TAG,"RequestedContentId : "+contentId[k]);
		}

		// Unsigned parameter count, also 0 to 255; a zero count passes the check with an empty
		// prmId.
		short prmNum = (short)(data[inputOffset++] & 0xFF);
		if (data.length - inputOffset < prmNum * 2)
		{
			sendErrorResponse(requestId, errorCode);
			return;
		}
		int[] prmId=new int[prmNum];

		for(int i=0;i<prmNum;i++)
		{
			prmId[i] = (int)Utility.getUnSignedIntVal(data, inputOffset, 2);
			inputOffset+=2;
			ALog.i(TAG,"RequestedContentParameter : "+prmId[i]);
		}

		// The response is built only when a downloads station is current or a session exists;
		// otherwise the default 19 is sent with no data.
		if ((CurrentStation.Instance.getStation() != null
				&& CurrentStation.Instance.getStation().isDownloadsStation())
				|| SessionImpl.getInstance() != null)
		{
			ALog.i(TAG,"Inside SessionImpl.getInstance() != null and contentIds ["+contentCnt+"]");
			BinaryDataPacket rObj = getQueryContentParamsResp(contentCnt, contentId, prmNum, prmId, 19);
			// A null rObj, returned when no station can be found or no content matched, leaves
			// errorCode 19 and responseData null.
			if(rObj != null)
			{
				ALog.i(TAG,"Inside rObj != null---?>"+rObj);
				responseData = rObj.getDataPacket();
				errorCode = rObj.getErrorCode();
			}
		}

		responseData = Utility.packageResponse(requestId, errorCode, responseData);
		ALog.i(TAG,"Before Caling writeToHTM-->"+responseData);
		BPService.writeToHTM(responseData);
	}

	/**
	 * Layout: byte 0 holds the number of contents written. Each content is its 8-byte id, a 1-byte
	 * parameter count and, per parameter, its 2-byte id and a value: 1 byte for boolean, 8 for
	 * unsigned, 4 for signed, 8 for real, or a 2-byte UTF-8 length plus the bytes for a string.
	 * For example, one content with one true boolean parameter gives 1 + 8 + 1 + 2 + 1 = 13 bytes.
	 */
	private BinaryDataPacket getQueryContentParamsResp(int numberOfContents, long[] contentIds, int prmNumber, int[] prmId, int errorCode)
	{
        ALog.i(TAG,"getQueryContentParamsResp called for Content id mapper---->"+"contentNum[ "+numberOfContents+"]");
		byte[] data = new byte[1];
		// dataNxtPtr marks where the next content record starts; byte 0 is kept for the content
		// count.
		int dataNxtPtr = 1;

		double dblValue = 0;
		Object ret = null;
		boolean remoteErrorFlag = false;
		Station station = CurrentStation.Instance.getStation();
		// With no current station, a local search station is used when its id is set; if that
		// lookup returns nothing, null is returned and the caller sends 19.
		if (station == null && StationIdMapper.getInstance().getLocalSearchStationId() != -1) {
			station = StationIdMapper.getInstance().getLocalSearchStation();
			if (station == null)
				return null;
		}
		if (station!= null)ALog.i(TAG,"CurrentStation Name--->"+station.getStationDescription().getName());

		int contentIdCount = 0;
		for(int i=0;i<numberOfContents;i++)
		{
			long contentId = contentIds[i];
			ALog.i(TAG,"Current ContentId --->"+contentId);
			// Lookup order: mapped content id, then other content by id, then the current content
			// when its unique third-party id equals the requested id.
			Object contentObj = StationIdMapper.getInstance().getContentByMappedContentId(contentId);
			if(contentObj == null)
			{
				ALog.i(TAG,"Content is not found for given station. So check in discover/download station");
				contentObj = StationIdMapper.getInstance().getOtherContentById(contentId);
				if(contentObj != null)
				{
					ALog.i(TAG,"Discover/download content found. Content name:"+((Content)contentObj).getTitle());
				}
			}

			if(contentObj == null && CurrentContent.Instance != null)
			{
				ALog.i(TAG,"Checking if the content id is matching with current content");
				Content currentContent = CurrentContent.Instance.getContent();
				if(currentContent != null && contentId == currentContent.getUniqueThirdPartyId())
				{
					contentObj = CurrentContent.Instance.getContent();
				}
			}

			// Ids with no content are skipped, except that with no station at all every id is
			// written; such an id passes null to getParameter, and any exception it throws is
			// recorded as a remote error.
			if((contentObj != null || station == null))
			{
				contentIdCount++;
	            data = Utility.expandByteArray(data, 8);
	            Utility.int2Byte(data, contentId, dataNxtPtr, 8);
	            dataNxtPtr+=8;

	            data = Utility.expandByteArray(data, 1);//For prm cnt
				// prmDataPtr starts one past the count byte reserved just above; the count is
				// filled in after the loop.
				int prmDataPtr = dataNxtPtr+1;
				BinaryProtocolHelper bh = new BinaryProtocolHelperImpl();
				int parameterCount = 0;

				for(int k=0; k<prmNumber; k++)
				{
					ret = null;
	            	try
	                {
	            		remoteErrorFlag = false;

	            		// artist image falls back to the station icon when empty
	            		if(prmId[k]==16387)
	            		{
	            			ret = bh.getParameter((Content)contentObj, prmId[k]);
	            			if ("".equals(ret) && station != null)
								ret = station.getStationDescription().getIconURL();
	            		}
	            		else ret = bh.getParameter((Content)contentObj, prmId[k]);
	                }
	                catch(Exception ex)
	                {
	                	remoteErrorFlag = true;
	                }

					// A null value without an exception leaves the parameter out entirely; an
					// exception still writes the parameter, with a zero or empty value.
					if(ret != null || remoteErrorFlag)
					{
						parameterCount++;
						data = Utility.expandByteArray(data, 2);
	                    Utility.ushort2Byte(data, prmId[k], prmDataPtr, 2);
	                    prmDataPtr = prmDataPtr+2;

	                    if(Utility.isBoolContParam(prmId[k]))
						{
	                    	data = Utility.expandByteArray(data, 1);
							boolean retTemp = false;
							try
							{
								// A value of another type throws ClassCastException here, and the
								// catch writes false; the other branches likewise fall back to 0
								// or a zero-length string.
								if(remoteErrorFlag == false)retTemp = ((Boolean) ret).booleanValue();
								if(retTemp) data[prmDataPtr] = 1;//True
								else data[prmDataPtr] = 0;//False
							}
							catch(Exception ex)
							{
								data[prmDataPtr]=0;//Setting value to false
							}
							finally
							{
								prmDataPtr = prmDataPtr+1;
							}
	                    }
	                    else if(Utility.isUIntContParam(prmId[k]))
	                    {
	                    	long retTempLong = 0l;
	                    	data = Utility.expandByteArray(data, 8);
	                        try
							{
								if(remoteErrorFlag == false)retTempLong = ((Long) ret).longValue();
	                            Utility.int2Byte(data, retTempLong, prmDataPtr, 8);
	                        }
	                        catch(Exception ex)
                            {
	                        	Utility.int2Byte(data, 0, prmDataPtr, 8);
	                        }
	                        finally
							{
	                        	prmDataPtr = prmDataPtr+8;
							}
	                    }
	                    else if(Utility.isSIntContParam(prmId[k]))
                    	{
							int retTempInt = 0;
	                        data = Utility.expandByteArray(data, 4);//Add 4 bytes
	                        try
							{
								if(remoteErrorFlag == false)retTempInt = ((Integer) ret).intValue();
								Utility.int2Byte(data, retTempInt, prmDataPtr, 4);
	                        }
	                        catch(Exception ex)
                            {
	                        	Utility.int2Byte(data, 0, prmDataPtr, 4);
	                        }
							finally
							{							
	                        	prmDataPtr = prmDataPtr+4;
							}
                    	}
	                    else if(Utility.isRealContParam(prmId[k]))
                    	{
       						dblValue = 0.0;
							data = Utility.expandByteArray(data, 8);
       						try
							{
       							if(remoteErrorFlag == false)dblValue = ((Double) ret).doubleValue();
	                            Utility.double2bytearray(data, dblValue, prmDataPtr);
	                        }
	                        catch(Exception ex)
                            {
	                        	Utility.double2bytearray(data, 0, prmDataPtr);
	                        }
	                        finally
	                        {
	                        	prmDataPtr = prmDataPtr+8;
							}
                    	}
                    	else if(Utility.isStrContParam(prmId[k]))
	                	{
	                        String strData = "";
							int strLen = 0;
							byte[] strDatabytearray = new byte[0];
							// The length slot is reserved first so the catch below has room to
							// write a zero length.
							data = Utility.expandByteArray(data, 2);//Add ushort value for storing the string length
							try
							{
								if(remoteErrorFlag == false)
								{
									strData = ((String) ret);
									strDatabytearray = strData.getBytes("UTF8");
									strLen = strDatabytearray.length;
								}
								Utility.ushort2Byte(data, strLen, prmDataPtr, 2);
								prmDataPtr = prmDataPtr+2;
		                        if(strLen>0)
		                        {
		                        	data = Utility.expandByteArray(data, strLen);
		                        	System.arraycopy(strDatabytearray, 0, data, prmDataPtr, strLen);
		                        	prmDataPtr = prmDataPtr+strLen;
		                        }
							}
							catch(Exception e)
							{
								//Adding the length to be zero
								Utility.ushort2Byte(data, 0, prmDataPtr, 2);
								prmDataPtr = prmDataPtr+2;
							}
	                	}
					}
				}

				// parameterCount fits in one byte because prmNumber is at most 255.
				data[dataNxtPtr]= (byte)parameterCount;
				dataNxtPtr = prmDataPtr;
				// A single content with no parameters written marks the whole response 20, which
				// stays even if other contents have values.
				if(parameterCount==0)
					errorCode = 20;
			}
		}

		data[0] = (byte)contentIdCount;
		// With at least one content written, the code becomes 0 unless some content gave no
		// parameters, in which case 20 is kept.
		if(contentIdCount == 0)
		{
			return null;//no matching content: the caller responds with its default error code
		}
		else if(errorCode!=20)
			errorCode = 0;
		return new BinaryDataPacket(data,errorCode);
	}

	/**
	 * Replies with the given code and no payload.
	 */
	private void sendErrorResponse(int requestId, int errorCode)
	{
		BPService.writeToHTM(Utility.packageResponse(requestId, errorCode, null));
	}

    /**
     * Messages go to ALog.e only when DEBUG is true, and DEBUG is false as declared.
     */
    private static void log(String msg) {
        if (DEBUG) {
            ALog.e(TAG, msg);
        }
    }
}
