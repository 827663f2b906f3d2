/*
 * Answers a head unit request for a window of the mapped station ids. execute reads an optional
 * filter byte into BPService.sStationsFilterFlag, then a start index and a length, each only if
 * the packet is long enough for it, with 0 as the default. When a session exists,
 * getQueryStationResponsePacket slices StationIdMapper's mapped id list into an 8-byte header
 * (total and returned counts) followed by the ids. The reply always carries error code 0.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.java.sdk.impl.SessionImpl;

import java.util.List;

/**
 * Returns a range of the mapped station ids
 *
 */
public class QueryStationsCommand  implements RemoteCommandInterface {

    private static QueryStationsCommand Instance = new QueryStationsCommand();

    private static final String TAG = "AHA_BINARY-" + QueryStationsCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static QueryStationsCommand getInstance() {
        return Instance;
    }
    @Override
    public void execute(byte[] dataPacket,int requestId) {
        byte[] obj=null;

        // An empty array instead of null lets the length checks below run on a missing packet,
        // leaving every field at its default.
        byte[] pData=new byte[0];
        if(dataPacket!=null){
            pData = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, pData, 0, dataPacket.length);
        }
        if(QueryStationParamStationFilterPOS<pData.length){
            // Stored in a static field on BPService, so the filter outlives this request.
            BPService.sStationsFilterFlag=pData[QueryStationParamStationFilterPOS];
        }
        int placeSetIndex = 0;
        int stationListLength = 0;
        if(QueryStationParamPlacesetIndexPOS+SizeofPlaceSetIndex<=pData.length) {
            placeSetIndex = (int) Utility.getIntVal(pData, QueryStationParamPlacesetIndexPOS, SizeofPlaceSetIndex);// place set index
        }
        if(QueryStationParamStationListLengthPOS+SizeofStationListLength<=pData.length) {
            stationListLength = (int) Utility.getIntVal(pData, QueryStationParamStationListLengthPOS, SizeofStationListLength);
        }

        // Without a session obj stays null, and the reply carries code 0 with no payload.
        if(SessionImpl.getInstance()!=null) {
            obj = getQueryStationResponsePacket(true, placeSetIndex, stationListLength);
            int stationCount = 0;
            if(obj!=null) {
                stationCount = (int) Utility.getIntVal(obj, StationCountPOS, SizeofStationCountinStation);// no. of station
            }
            else{
                // header only: total count and returned count, 4 bytes each
                obj=new byte[8];
            }
       }


        final byte[] packageResponse = Utility.packageResponse(requestId, 0, obj);
        BPService.writeToHTM(packageResponse);
    }

    private byte[] getQueryStationResponsePacket(boolean fromStation, int placeSetIndex, int stationListLength){

        // lastIndex is an exclusive end index into the mapped id list.
        int lastIndex= placeSetIndex+stationListLength;
        List<Long> stationKeyMapList=StationIdMapper.getInstance().getMappedStationIdList();
        //considering case there is no station data available
        if(stationKeyMapList==null){
            return null;
        }
        int maxStation=stationKeyMapList.size();
        // A length of 0 means "to the end", and an overlong window is clipped. With 10 ids, index
        // 4 and length 0 give lastIndex 10 and 6 ids; index 8 and length 5 give 13, clipped to 10,
        // and 2 ids.
        if(stationListLength==0||lastIndex>maxStation){
            lastIndex=maxStation;
        }

        //fill the packet
        int noStation=lastIndex>=placeSetIndex?(lastIndex-placeSetIndex):0;
        // 8-byte header (total count and returned count) followed by the station ids
        byte[] obj = new byte[8 + noStation * SizeofStationID];
        // The total count is written even when the window is empty.
        Utility.int2Byte(obj, maxStation, TotalStationCountPOS, SizeofTotalStationCount);
        int stationCount=0;
        // When the start lies beyond the list, the returned-count field keeps the zero it got when
        // the array was created.
        if(maxStation>0&&placeSetIndex<=maxStation) {
            for (int index = placeSetIndex; index < lastIndex; index++) {
                // Ids are written after the 8-byte header, SizeofStationID bytes each, in list
                // order.
                Utility.int2Byte(obj, stationKeyMapList.get(index), 8 + stationCount* SizeofStationID, SizeofStationID);
                stationCount++;
            }
            Utility.int2Byte(obj, stationCount, StationCountPOS, SizeofStationCountinStation);
        }
        return obj;
    }

    private static void log(String msg){
        if(DEBUG){
            Log.d(TAG, msg);
        }
    }
}
