package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

import java.util.List;

public class QueryStationContentCommand implements RemoteCommandInterface {

	private static QueryStationContentCommand Instance = new QueryStationContentCommand();
	
	private static final boolean DEBUG         = false;
	private static final String  TAG           = "AHA_BINARY-" + QueryStationContentCommand.class.getSimpleName();
	
	public static QueryStationContentCommand getInstance() {
		return Instance;
	}
	
	private QueryStationContentCommand() {
		super();						
	}

	@Override
	public void execute(byte[] dataPacket, int rId) {
		ALog.i(TAG,"execute called--->dataPacket-->"+dataPacket+":::rId--->"+rId);
		log("QueryStationContentCommand called");
		
		byte[] reqRespPacketData = null;
		
		if (dataPacket != null) {

			ALog.i(TAG,"Inside dataPacket != null===========" +dataPacket);
			reqRespPacketData = new byte[dataPacket.length];
			System.arraycopy(dataPacket, 0, reqRespPacketData, 0, dataPacket.length);			
		}

		log("Request PacketData from HU >>>" + Utility.hexString(reqRespPacketData));
				
		long requestedStationId = 0;
		int requestedMaxNoOfContents = 0;
		BinaryDataPacket stationContentObj = null; 
		byte[] stationContDataPacket = null;
		int errorCode = 18;
		
		// value "10" = No of Bytes in HUID and PROTOCOL_VERSION values.
		// Extract 'STATION_ID' value and proceed further processing, if data packet size is valid.
		if (10 + 8 <= reqRespPacketData.length ) {

			requestedStationId = (Long) Utility.getIntVal(reqRespPacketData, 10, 8);		
			log("Requested STATION_ID  value : " + requestedStationId );
		}else {
			log("Bad PacketData length - Ignoring STATION_ID.");
		}
		// Extract 'Requested MAX_NUM_CONTENT' value and proceed further processing, if data packet size is valid.		
		if (18 + 2 <= reqRespPacketData.length ) {
			
			requestedMaxNoOfContents =(Integer) Utility.getUnSignedIntVal(reqRespPacketData, 18, 2);
			log("Requested MAX_NUM_CONTENT : " + requestedMaxNoOfContents);
		}else { 
			log("Bad PacketData length - Ignoring MAX_NUM_CONTENT.");
		}
				
		if ((CurrentStation.Instance.getStation() != null && CurrentStation.Instance.getStation().isDownloadsStation())||SessionImpl.getInstance() != null) {
			ALog.i(TAG,"Inside SessionImpl.getInstance() != null......requestedStationId["+requestedStationId+"]requestedMaxNoOfContents["+requestedMaxNoOfContents+"]");
				
			stationContentObj = getQueryStationContentResponsePacket (requestedStationId, requestedMaxNoOfContents, errorCode);
				
			if (stationContentObj != null) {
				ALog.i(TAG,"Inside rObj != null==>"+stationContentObj);
				stationContDataPacket = stationContentObj.getDataPacket();				
				errorCode = stationContentObj.getErrorCode();
			}
			 						
		}
		
		byte[] respDataPacket = Utility.packageResponse(rId, errorCode, stationContDataPacket);
		log("ERROR code : " + errorCode);		
		log("Response PacketData to HU <<<" + Utility.hexString(respDataPacket));
				
		ALog.i(TAG,"Before Caling writeToHTM-->"+respDataPacket);
        BPService.writeToHTM(respDataPacket);
        
	}
	
	private BinaryDataPacket getQueryStationContentResponsePacket(long requestedStationId,
															 int requestedMaxNoOfContents, int errorCode) {
	
		ALog.i(TAG,"Calling oldstationidmapper to get the station id--->"+requestedStationId);

        Station mappedStation = StationIdMapper.getInstance().getStationByMappedStationId(requestedStationId);
        // Station found directly by the mapped id, used for the previous/next flags
        Station directlyMappedStation = mappedStation;
		if (mappedStation ==null) {
			ALog.i(TAG,"Station not found. So check in discover/download station");
			 mappedStation = StationIdMapper.getInstance().getOtherStationById(requestedStationId);
	        if (mappedStation == null) {
                log("Invalid Requested StationId = " + requestedStationId);
                BinaryDataPacket binaryDataPacket = new BinaryDataPacket(null, INVALID_STATION_ID);
                return binaryDataPacket;
            }else
			ALog.i(TAG,"Discover/download station found");
		}

		//Check if it is CurrentStation must be fetched
		if(CurrentStation.Instance!=null && CurrentStation.Instance.getStation()!=null && mappedStation.getStationId().equals(CurrentStation.Instance.getStation().getStationId())){
			mappedStation=CurrentStation.Instance.getStation();
			ALog.i(TAG, "Requested station is the current station");
		}

        List<Long> accessControlledContentIDList = StationIdMapper.getInstance().getMappedContentIdsList(requestedStationId);
		if(accessControlledContentIDList==null ||accessControlledContentIDList.size()==0){
			ALog.i(TAG,"it could be discover/download station");
			accessControlledContentIDList = StationIdMapper.getInstance().getOtherContentIdList(requestedStationId);
		}
        int total_no_of_content = (accessControlledContentIDList != null) ? accessControlledContentIDList.size() : 0; 
        
		log("RESP- No of ContentIDs Returned : getQueryStationContentResp: list size is = " + total_no_of_content);
		
				
		// Allocate & create response bytes for 'number of available content' & 'number of requested content'
		// In general, Number of Requested (Considered) Content IDs from head unit would be either
		// number of available content IDs, if the requested MAX_NUM_CONTENT is 0
		// number of available content IDs, if the requested MAX_NUM_CONTENT is greater than it.
		// Otherwise, it would be same as requested MAX_NUM_CONTENT value.

		byte[] dataPacket = new byte[4];
		Utility.ushort2Byte(dataPacket, total_no_of_content, 0, 2);

		boolean isLBS=Utility.isDynamicStation(mappedStation);
		//consider max_no_of_content field for all station types only if it is non dynamic, they are counted only if they are available
		if (!(isLBS) && requestedMaxNoOfContents != 0 && requestedMaxNoOfContents < total_no_of_content) {
			total_no_of_content = requestedMaxNoOfContents;
		}


		Utility.ushort2Byte(dataPacket, total_no_of_content, 2, 2);
				
		log("RESP-Total no of contentIDs available for station: " + total_no_of_content);

		// Copy the Content ID List to Data Packet 
		for (int i = 0; i < total_no_of_content; i++) {
			try {
				long contentId = accessControlledContentIDList.get(i);
				
                dataPacket = Utility.expandByteArray(dataPacket, 8);

				Utility.int2Byte(dataPacket, contentId, i * 8 + 4, 8);
				
				ALog.i(TAG, "getQueryStationContentResp:: Content Id: " + contentId);
			} catch (Exception e) {
				ALog.e(TAG, "getQueryStationContentResp: Error in Content Id");
			}
		}
		
		// Allocate and Copy Content Playable
	 	if( BPService.lastKnownProtVersion >= 11400 )
	 	{
            int index = dataPacket.length;
            dataPacket = Utility.expandByteArray(dataPacket, 1);
			boolean isMorePreviousContentAvailable = directlyMappedStation != null && directlyMappedStation.isMorePreviousContentAvailable();
			isMorePreviousContentAvailable = isMorePreviousContentAvailable || mappedStation.isMorePreviousContentAvailable();
			dataPacket[index] = (byte) (isMorePreviousContentAvailable ? 1 : 0);
			log ("getQueryStationContentResp:: isMorePreviousContentAvailable : " + isMorePreviousContentAvailable);
			
			index++;
            dataPacket = Utility.expandByteArray(dataPacket, 1);
			boolean isMoreNextContentAvailable = directlyMappedStation != null && directlyMappedStation.isMoreNextContentAvailable();
			isMoreNextContentAvailable = isMoreNextContentAvailable || mappedStation.isMoreNextContentAvailable();
			dataPacket[index] = (byte) (isMoreNextContentAvailable ? 1 : 0);
			
			log ("getQueryStationContentResp:: isMoreNextContentAvailable : " + isMoreNextContentAvailable);
	 	}

        // Allocate and Copy Station ID
        int index = dataPacket.length;
        dataPacket = Utility.expandByteArray(dataPacket, 8);
        Utility.int2Byte(dataPacket, requestedStationId, index, 8);

		BinaryDataPacket binaryDataPacket = new BinaryDataPacket(dataPacket, 0);
		
		return binaryDataPacket;
	}
	
	private static void log(String logStr) {
		if (DEBUG) {
			ALog.i(TAG,logStr);
		}
	}

	
}
