/*
 * Parses a head unit query for station parameters and answers it with the current value of each
 * requested parameter for each station it can resolve. execute copies the request and checks that
 * the station count, the station ids and the parameter codes all fit in the packet; any shortfall
 * gets an error 18 reply with no payload. Otherwise, when a session exists or the current station
 * is a downloads station, getQueryStationParamsResponsePacket resolves each id through
 * StationIdMapper, looks up each parameter through BinaryProtocolHelperImpl, and grows a byte
 * buffer one field at a time. The resulting payload and error code are wrapped by
 * Utility.packageResponse and written out with BPService.writeToHTM.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.util.Log;

import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BinaryDataPacket;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.impl.BinaryProtocolHelperImpl;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;

/**
 * Queries the parameters of the requested stations and returns the
 * parameter values for the requested parameter id list
 *
 */
public class QueryStationParametersCommand implements RemoteCommandInterface {

    /**
     * Eagerly created shared instance returned by getInstance; the class keeps no per-request
     * fields, so every call works only on its own locals.
     */
    private static QueryStationParametersCommand Instance = new QueryStationParametersCommand();

    private static final String TAG = "AHA_BINARY-" + QueryStationParametersCommand.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static QueryStationParametersCommand getInstance() {
        return Instance;
    }

    @Override
    public void execute(byte[] dataPacket, int requestId) {
        ALog.i(TAG, "execute called--->" + "dataPacket-->" + dataPacket + ":::requestId--->" + requestId);
        byte[] data = null;
        // Starts at 18, which goes out for a malformed packet and also when the response-building
        // branch below does not run, because data then stays null.
        int errorCode = 18;
        byte[] pData = null;
        if (dataPacket != null) {
            ALog.i(TAG, "Inside dataPacket != null");
            // Works on a copy of the caller's buffer, so all later reads see one fixed snapshot.
            pData = new byte[dataPacket.length];
            System.arraycopy(dataPacket, 0, pData, 0, dataPacket.length);
        }
        // Both header offsets must lie inside the packet before they are read; a null packet is
        // rejected here too.
        if (pData == null || SPRequestReserved >= pData.length || QueryStationParamStationCountPOS >= pData.length) {
            writeErrorResponse(requestId, errorCode);
            return;
        }
        int spRequestType = pData[SPRequestReserved];

        // The & 0xFF mask reads the count as 0..255, so a count byte of 0x80 means 128 stations,
        // not -128.
        int noStation = pData[QueryStationParamStationCountPOS] & 0xFF;
        // Station ids are packed back to back from QueryStationParamStationIDStartPos,
        // SizeofStationID bytes each, and the parameter count byte follows the last one. With 3
        // stations, for example, it sits 3 * SizeofStationID bytes past the start.
        int paramCountPos = QueryStationParamStationIDStartPos + noStation * SizeofStationID;
        // If the count byte is inside the packet, every station id slot before it is inside as
        // well, so the id loop below needs no further bounds check.
        if (paramCountPos >= pData.length) {
            writeErrorResponse(requestId, errorCode);
            return;
        }
        long[] stationIdArr = new long[noStation];
        for (int i = 0; i < noStation; i++) {
            stationIdArr[i] = (long) Utility.getIntVal(pData, QueryStationParamStationIDStartPos + i * SizeofStationID, SizeofStationID);
        }
        int noParam = pData[paramCountPos] & 0xFF;
        // The last code starts at paramCountPos + 1 + (noParam - 1) * SizeofParamCode and is read
        // as 2 bytes, so this check requires that read to end inside the packet. With noParam 0 no
        // code bytes are needed.
        if (noParam > 0 && paramCountPos + 1 + (noParam - 1) * SizeofParamCode + 2 > pData.length) {
            writeErrorResponse(requestId, errorCode);
            return;
        }
        int[] paramCodeArray = new int[noParam];// parameter code
        for (int i = 0; i < noParam; i++) {
            // The offset is the same as paramCountPos + 1 + i * SizeofParamCode, and each code is
            // read as an unsigned 2-byte value.
            paramCodeArray[i] = (int) Utility.getUnSignedIntVal(pData, QueryStationParamStationIDStartPos + noStation * SizeofStationID + 1 + i * SizeofParamCode, 2);
        }

        StationImpl mStationImpl = CurrentStation.Instance.getStation();
        // && binds tighter than ||, so the packet is built when the current station is a downloads
        // station, or whenever a session exists.
        if (mStationImpl != null && mStationImpl.isDownloadsStation() || SessionImpl.getInstance() != null) {
            ALog.i(TAG, "Inside SessionImpl.getInstance() != null");
            BinaryDataPacket rObj = getQueryStationParamsResponsePacket(true, noStation, stationIdArr, noParam, paramCodeArray, errorCode);
            if (rObj != null) {
                ALog.i(TAG, "Inside rObj != null--->" + rObj);
                data = rObj.getDataPacket();
                ALog.i(TAG, "data====>" + data);
                // The packet's own code (0, 18 or 20) replaces the starting 18; every return path
                // of the builder constructs a packet.
                errorCode = rObj.getErrorCode();
            }
        }

        final byte[] packageResponse = Utility.packageResponse(requestId, errorCode, data);
        ALog.i(TAG, "Before Caling writeToHTM-->" + packageResponse);
        BPService.writeToHTM(packageResponse);
    }

    /**
     * Builds the payload: a station count byte, then for each resolved station its id, a parameter
     * count byte, and for each returned parameter its code followed by a value whose encoding
     * depends on the code's type. The result carries code 18 when no station resolved, 20 when
     * some resolved station returned no parameters, and 0 otherwise. The incoming errorCode
     * matters only if it already equals 20.
     */
    private BinaryDataPacket getQueryStationParamsResponsePacket(boolean fromStation, int noStation, long[] stationIdArr, int noParam, int[] paramCodeArray, int errorCode) {

        ALog.i(TAG, "getQueryStationParamsResponsePacket Called");
        ALog.i(TAG, "fromStation=====>" + fromStation);
        ALog.i(TAG, "noStation=====>" + noStation);
        ALog.i(TAG, "stationIdArr=====>" + stationIdArr);
        ALog.i(TAG, "noParam=====>" + noParam);

        int i;
        // Byte 0 is reserved for the station count, which is known only after the loop. arrayIndex
        // always points at the next free byte.
        byte[] obj = new byte[1];
        int stationCount = 0;
        int arrayIndex = 1;
        for (i = 0; i < noStation; i++) {
            ALog.i(TAG, "Entered into station count loop");

            long stationId = stationIdArr[i];// stationIdArray
            ALog.i(TAG, "stationId=============>" + stationId);
            // Get the station for the corresponding stationId
            Station station = StationIdMapper.getInstance().getStationByMappedStationId(stationId);
            // Ids missing from the mapped list are looked up again through getOtherStationById.
            // The downloads-station check inside this branch only writes a log line.
            if (station == null) {
                ALog.i(TAG, "Station is not available in favourite list. So check in discover/download station");
                station = StationIdMapper.getInstance().getOtherStationById(stationId);
                if (station != null) {
                    ALog.i(TAG, " discover/download station name:" + station.getStationDescription().getTitleName());
                    StationImpl mStationImpl = CurrentStation.Instance.getStation();
                    if (mStationImpl != null && mStationImpl.isDownloadsStation()) {
                        ALog.i(TAG, "Current station is Downloads station");
                    }
                }
            }

            ALog.i(TAG, "station value from stationid mapper ==>" + station);

            // Unresolved ids are skipped without any marker, so the response can list fewer
            // stations than were requested.
            if (station == null) {
                ALog.i(TAG, "Station value is null. Continue....");
            } else {
                int paramCount = 0;

                stationCount++;
                obj = Utility.expandByteArray(obj, SizeofStationID);
                Utility.int2Byte(obj, stationId, arrayIndex, SizeofStationID);
                arrayIndex += SizeofStationID;
                // Reserves one byte for this station's parameter count. Its index is kept because
                // the count is known only after the parameter loop.
                obj = Utility.expandByteArray(obj, 1);
                // position of this station's parameter count
                int paramCountIndex = arrayIndex;
                arrayIndex += 1;

                for (int j = 0; j < noParam; j++) {

                    int p = paramCodeArray[j];// param list
                    String hexString = Integer.toHexString(paramCodeArray[j]);

                    Object value = null;
                    // getValue becomes false only when getParameter returns without throwing, so a
                    // true value later means the lookup failed.
                    boolean getValue = true;
                    try {
                        ALog.i(TAG, "Requesting the parameter-->station::[" + station.getStationDescription().getName() + "]::::intParamCode::[" + p + "]");
                        value = BinaryProtocolHelperImpl.Instance.getParameter(station, p);
                        ALog.i(TAG, "Returned Station Parameter Value--->" + value);
                        getValue = false;
                    } catch (Exception e) {
                        value = null;
                    }

                    // A parameter is written when it has a value, or when the lookup threw, in
                    // which case a default (false, 0, 0.0 or empty string) is written. Only a
                    // lookup that returns null without throwing leaves the parameter out.
                    if (value != null || getValue) {
                        paramCount++;
                        obj = Utility.expandByteArray(obj, SizeofParamCode);
                        Utility.ushort2Byte(obj, p, arrayIndex, SizeofParamCode);
                        arrayIndex += SizeofParamCode;
                        // The type test runs in order bool, unsigned, signed, real, string. A code
                        // that matches none of them is written and counted, but gets no value
                        // bytes.
                        if (Utility.isBoolContParam(p)) {
                            boolean bValue = false;
                            obj = Utility.expandByteArray(obj, 1);
                            try {
                                if (!getValue) {
                                    // The unboxing cast throws if the value is not a Boolean, and
                                    // the catch then writes 0x00.
                                    bValue = (Boolean) value;
                                }
                                if (bValue) {
                                    obj[arrayIndex] = (byte) 0x01;
                                } else {
                                    obj[arrayIndex] = (byte) 0x00;
                                }

                            } catch (Exception e) {
                                obj[arrayIndex] = (byte) 0x00;
                            }
                            arrayIndex += 1;
                        } else if (Utility.isUIntContParam(p)) {
                            long longValue = 0;
                            // Unsigned and signed integers are both written as SizeofLong bytes
                            // through int2Byte. A value that is not a Long falls into the catch
                            // and is written as 0.
                            obj = Utility.expandByteArray(obj, SizeofLong);
                            try {
                                if (!getValue) {
                                    longValue = (Long) value;
                                }
                                Utility.int2Byte(obj, longValue, arrayIndex, SizeofLong);
                            } catch (Exception e) {
                                longValue = 0;
                                Utility.int2Byte(obj, longValue, arrayIndex, SizeofLong);
                            }
                            arrayIndex += SizeofLong;
                        } else if (Utility.isSIntContParam(p)) {
                            long longValue = 0;
                            obj = Utility.expandByteArray(obj, SizeofLong);
                            try {
                                if (!getValue) {
                                    longValue = (Long) value;
                                }
                                Utility.int2Byte(obj, longValue, arrayIndex, SizeofLong);
                            } catch (Exception e) {
                                longValue = 0;
                                Utility.int2Byte(obj, longValue, arrayIndex, SizeofLong);
                            }
                            arrayIndex += SizeofLong;
                        } else if (Utility.isRealContParam(p)) {
                            double doubleValue = 0;
                            // The buffer is grown by SizeofDouble before double2bytearray writes
                            // at arrayIndex, so the write always fits.
                            obj = Utility.expandByteArray(obj, SizeofDouble);
                            try {
                                if (!getValue) {
                                    doubleValue = (Double) value;
                                }
                                Utility.double2bytearray(obj, doubleValue, arrayIndex);
                            } catch (Exception e) {
                                doubleValue = 0;
                                Utility.double2bytearray(obj, doubleValue, arrayIndex);
                            }
                            arrayIndex += SizeofDouble;
                        } else if (Utility.isStrContParam(p)) {

                            String strValue = "";
                            byte[] strByte = new byte[0];
                            int strSize = 0;
                            // A string is a 2-byte length prefix followed by its UTF-8 bytes. The
                            // length counts bytes, not characters, so "é" gives a length of 2.
                            obj = Utility.expandByteArray(obj, 2);
                            try {
                                if (!getValue) {
                                    strValue = (String) value;
                                    strByte = strValue.getBytes("UTF8");
                                    strSize = strByte.length;
                                }
                                Utility.ushort2Byte(obj, strSize, arrayIndex, 2);// value
                            } catch (Exception e) {
                                Utility.ushort2Byte(obj, strSize, arrayIndex, 2);
                            }
                            arrayIndex += 2;
                            // An empty string, or a failed lookup, writes only a zero length and
                            // no body.
                            if (strSize > 0) {
                                obj = Utility.expandByteArray(obj, strSize);
                                System.arraycopy(strByte, 0, obj, arrayIndex, strSize);
                                arrayIndex += strSize;
                            }
                        }

                    }
                }
                // paramCount can be at most noParam, which is at most 255, so the byte cast keeps
                // its full value.
                obj[paramCountIndex] = (byte) paramCount;
                if (paramCount == 0) {
                    // Once any resolved station yields zero parameters, the code stays 20 even if
                    // later stations return values.
                    errorCode = 20;
                }
            }
        }
        // Like paramCount, stationCount is bounded by the 0..255 request count.
        obj[0] = (byte) stationCount;// no. of station
        if (stationCount == 0) {
            // The payload is still returned, holding a zero station count.
            return new BinaryDataPacket(obj, 18);
        }
        if (errorCode == 20) {
            return new BinaryDataPacket(obj, errorCode);
        }
        return new BinaryDataPacket(obj, 0);
    }

    private static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * Sends only the request id and error code, with no payload.
     */
    private static void writeErrorResponse(int requestId, int errorCode) {
        final byte[] packageResponse = Utility.packageResponse(requestId, errorCode, null);
        BPService.writeToHTM(packageResponse);
    }

}
