/*
 * Keeps a folder named HU_Files in the app's disk files directory and serves a head unit from it.
 * Uploaded chunks are appended to files named by the URL-encoded file id, and the same encoding
 * locates files for chunked reads and deletions. Traffic requests go to a server: the location
 * table is sent from a stored file, and a traffic response body is saved under a timestamp name
 * that is returned to the head unit as a file id. Every reply is packaged by
 * Utility.packageResponse and written through BPService.writeToHTM in sendFileDataToHU. The class
 * is a lazily built singleton, and its methods share the root folder and the upload stream field.
 */
package com.tallatix.android.bp.genericHandler;

import android.content.Context;

import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.bp.service.AhaProxyDataBaseHelper;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.AhaSDKUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AhaProxy {
    public static final String FILE_ID_LENGTH = null;
    public static final String FILE_ID_STRING = null;
    public static final String CONTENT_OFFSET = null;
    public static final String MAX_DATA_LENGTH = null;
    public static final String REQUEST_ID = null;
    public static final String TAG = AhaProxy.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile AhaProxy sInstance=null;
    private static String make;

    byte[] packetData = null;

    byte[] dataPacket = null;

    /**
     * Every file name that comes from the head unit is resolved against this folder.
     */
    private File mHuRootFolder;
    private String filePathName =  null;


    /**
     * Reassigned for each uploaded chunk and closed in that call's finally block, so it is not
     * held open between calls.
     */
    FileOutputStream mFileOutputStream =null;

    Context mContext;
    private StringBuilder sbData;
    static {
        // Read when the class loads and read again for each traffic data request.
        make = HeadUnitSettings.getConnectedHuMake();
    }

    private AhaProxy(Context context) {
        mContext = context;
        // The folder path comes from the AppGlobals application context, not from the context
        // argument.
        filePathName = AhaSDKUtils.getDiskFilesDir(AppGlobals.Instance.getAppContext(),"HU_Files").getAbsolutePath();
        mHuRootFolder = new File(filePathName);
        if (!mHuRootFolder.exists()) {
            // mkdir creates only the final HU_Files level, so its parent directory must already
            // exist.
            mHuRootFolder.mkdir();
        }

    }

    /**
     * The context from AhaServiceFactory is read only on the first call, while the instance is
     * being built; later calls return the cached object.
     */
    public static AhaProxy getInstance() {
        if ( sInstance == null ){
            synchronized ( AhaProxy.class ){
                if ( sInstance == null ){
                    Context context = AhaServiceFactory.getApplicationContext();
                    sInstance = new AhaProxy(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * One call stores one chunk. An offset of 0 starts the file afresh, and any other offset
     * appends at the current end of the file. doesFileExist and dataSize are only logged. A reply
     * with error id 0 and no payload follows the write attempt.
     */
    public void createOrUpdateFileFromHURequest(String fileIdString,boolean doesFileExist,long dataSize, long contentOffset, byte[] recievedData ,int requestId ) {
        ALog.i(TAG, "createFileFromHURequest called::FileString:::["+fileIdString + "]  :::"+doesFileExist );
        ALog.i(TAG, "Data Size::" + dataSize+"::::Content Offset::"+contentOffset);
        try {
            getDecodedURL(fileIdString);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // URLEncoder turns each '/' into %2F and each space into '+', so an id such as "maps/a b"
        // names the single file "maps%2Fa+b" in the root folder.
        String encodedURL = getEncodedURL(fileIdString);
        File file;
        ALog.i(TAG, "Given URL::" + encodedURL);
        // Offset 0 marks a new transfer, so any old file is removed first and its content does not
        // end up ahead of the new chunk.
        if((contentOffset == 0) ){
            ALog.i(TAG, "Content Offset is 0. So check the file availability");
            //check File exists or not. If exists then delete the file. Then create the file.
            file = new File(mHuRootFolder,encodedURL);
            if(file.exists()){
                ALog.i(TAG, "Old file is available.So delete the file::" + encodedURL);
                file.delete();
            }//if
        }//if

        file = new File(mHuRootFolder, encodedURL );
        try {
            if(!file.exists()) {
                ALog.i(TAG, "File is not available. So create the file");
                file.createNewFile();
            }
            // Append mode writes each chunk at the end of the file, and contentOffset is never
            // used to seek, so chunks must arrive in order.
            mFileOutputStream = new FileOutputStream(file,true);
            mFileOutputStream.write(recievedData, 0, recievedData.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }finally{
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.flush();
                    mFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        sendFileDataToHU(requestId, 0, null);
    }

    /**
     * Every reply in this class ends here. A null responseData is allowed and only skips the hex
     * log line.
     */
    private void sendFileDataToHU(int responseID, int errorId, byte[] responseData) {
        if (responseData != null )
            ALog.i(TAG, "ResponseData received to Send :: "+ Utility.hexString(responseData));
        ALog.i(TAG, "Before Sending Response to HU");
        byte[] responsePacket = Utility.packageResponse(responseID, errorId, responseData);
        ALog.i(TAG, "ERROR code : " + errorId);
        ALog.i(TAG, "Response PacketData for SendGenericFileDataCommand to HU <<<" + Utility.hexString(responsePacket));
        BPService.writeToHTM(responsePacket);
    }

    /**
     * The locTable value names a file the head unit uploaded earlier. That file is read whole and
     * sent to the server along with the request JSON, and the server's answer is turned into a
     * reply by sendDataAvailabilityResponse. A missing or outside-root file gets error 65.
     * Exceptions are only printed, and no reply goes out on that path.
     */
    protected void sendRequestForTrafficDataAvailability(JSONObject requestData,int requestId) {
        try {
            ALog.i(TAG, "sendRequestForTrafficDataAvailability called::" + requestData +"::::Req Id"+requestId);
            String createSessionURL = ApiUtil.getTrafficUrlGetSession();
            // Unlike the upload, read and delete paths, the locTable value is not URL-encoded
            // here, so it can contain separators or "..". The containment check on the next line
            // relies on that.
            File fileLocTable = new File(mHuRootFolder,requestData.getString("locTable"));
            if(fileLocTable.exists() && isInsideRootFolder(fileLocTable)) {
                byte[] byteArray = getByteFromFile(fileLocTable);
                ALog.i(TAG, "Url :: --> " + createSessionURL);
                ALog.i(TAG, "Requestdaata :: --> " + requestData.toString());
                ALog.i(TAG, "LocationTableFile :: --> " + byteArray.toString());

                String dataAvailablityResponse  = ProtocolTransactionManager.getInstance().getTrafficDataAvailablity(createSessionURL, requestData,byteArray);
                ALog.i(TAG, "Response from server:::" + dataAvailablityResponse);
                sendDataAvailabilityResponse(dataAvailablityResponse,requestId);
            }//if
            else{
                ALog.i(TAG, "File Id is not available with mobile.");
                sendGenericCommandResponseToHu("",requestId, 65);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as /d/HU_Files2/x from matching the root /d/HU_Files. Example: "../x" resolves to /d/x and
     * fails the prefix test, and the root itself also fails.
     */
    private boolean isInsideRootFolder(File file) throws IOException {
        String rootPath = mHuRootFolder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(rootPath);
    }

    /**
     * Server codes map to reply error ids: 200 gives error 0 with JSON, 408 gives 67, 400 gives
     * 20, and 500, any other code or a null response give 66. Example:
     * {"responseCode":200,"responseMessage":"ok","sessionCreated":1} becomes
     * {"req":"setLocationTable","dataAvail":1}. A missing responseMessage or sessionCreated key
     * throws and ends in 66.
     */
    private void sendDataAvailabilityResponse(String dataAvailableResponse,int requestId){
        JSONObject responseJson;
        String jsonStringToSend = "";
        try {
            if(dataAvailableResponse != null) {
                responseJson = new JSONObject(dataAvailableResponse);
                int responseCode = responseJson.getInt("responseCode");
                ALog.i(TAG, "Response Message for data Availability::" + responseJson.getString("responseMessage"));
                if (200 == responseCode) {
                    int isSessionCreated = responseJson.getInt("sessionCreated");
                    ALog.i(TAG,"Is Session Created:::"+isSessionCreated);
                    // A fresh object replaces the server answer, so only sessionCreated is passed
                    // on to the head unit.
                    responseJson = new JSONObject();
                    responseJson.put("req", "setLocationTable");
                    responseJson.put("dataAvail",isSessionCreated);
                    jsonStringToSend = responseJson.toString();
                    sendGenericCommandResponseToHu(jsonStringToSend,requestId,0);
                }//if
                else if(408 == responseCode){
                    sendGenericCommandResponseToHu("",requestId, 67);
                }
                else if(400 == responseCode){
                    sendGenericCommandResponseToHu("",requestId, 20);
                }
                else if(500 == responseCode){
                    sendGenericCommandResponseToHu("",requestId, 66);
                }
                else{
                    sendGenericCommandResponseToHu("",requestId, 66);
                }

            }
            else{
                sendGenericCommandResponseToHu("",requestId, 66);
            }
        } catch (Exception e) {
            ALog.e(TAG, "Something went wrong while processing data sending for HU.");
            e.printStackTrace();
            // With a nonzero error id the string argument is ignored, so its value here does not
            // reach the head unit.
            sendGenericCommandResponseToHu(jsonStringToSend,requestId, 66);
        }
    }

    /**
     * Sizes the array from File.length() and fills it with one read call. Returns null if opening
     * or reading throws.
     */
    public byte[] getByteFromFile(File fileToRead){
        ALog.i(TAG, "getByteFromFile called");
        byte[] bytesArray = new byte[(int) fileToRead.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileToRead);
            fis.read(bytesArray, 0, bytesArray.length);
            fis.close();
            return bytesArray;
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The real result comes from the "responseCode" response header, but only an HTTP status of
     * 200 leads on to a reply; any other status ends the method without one. Header code 200
     * stores the body as a file and replies with its id. The codes 408, 400 and 500 map to 67, 20
     * and 66, and anything else maps to 66.
     */
    protected void sendRequestToGetTrafficData(JSONObject requestData,int requestId) {
        ALog.i(TAG, "sendRequestToGetTrafficData called::" + requestData +"::Request ID::"+requestId);
        String requestUrl = ApiUtil.getTrafficUrlRequestData();
        make = HeadUnitSettings.getConnectedHuMake();
        try {
            ALog.i(TAG, "URL hit :: --> " + requestUrl + "\nJson Object sent in request"+ requestData.toString());
            HttpResponse responseHttpResponse  = ProtocolTransactionManager.getInstance().getTrafficData(requestUrl, requestData);
            // The event is reported after the server call, whatever its outcome.
            AhaServiceSingleton.getInstance().requestSendHUTrafficRequestEvents(make,requestData.toString());
            for(int i=0; i<responseHttpResponse.getAllHeaders().length; i++){
                ALog.i(TAG, "Response Headers :: -->  " + responseHttpResponse.getAllHeaders()[i].toString());
            }
            ALog.i(TAG, "Response StatusLine :: " + responseHttpResponse.getStatusLine().getStatusCode());
            if(responseHttpResponse.getStatusLine().getStatusCode() == 200) {
                HashMap<String,String> responseHeaderMap = convertHeadersToHashMap(responseHttpResponse.getAllHeaders());
                Integer responseCode = 0;
                try{
                    // Integer.parseInt throws NumberFormatException for a missing (null) or
                    // non-numeric header too, so either case becomes 0 and falls through to the
                    // unknown-code branch, which gives 66.
                    responseCode = Integer.parseInt(responseHeaderMap.get("responseCode"));
                }catch (NumberFormatException e){
                    responseCode=0;
                }

                ALog.i(TAG, "ResponseCode :: " + responseCode);
                if(200 == responseCode) {
                    ALog.i(TAG, "Response Message for Data Response::" + responseHeaderMap.get("responseMessage"));
                    String transactionId = responseHeaderMap.get("tid");
                    ALog.i(TAG, "Response.getEntity :: "+responseHttpResponse.getEntity());
                    byte[] responseEntityByte = EntityUtils.toByteArray(responseHttpResponse.getEntity());
                    ALog.i(TAG, "++++++++++++++++++ResponseEntity Byte :: "+Utility.hexString(responseEntityByte));
                    // The returned name is sent as dataFileId, so the head unit can then fetch the
                    // body in chunks through readDataFromFile.
                    String saveStatus = storeTrafficResponseAsFile(responseEntityByte);
                    ALog.i(TAG,"GetTrafficData:Response:: file Path::"+saveStatus);
                    if (saveStatus == null) {
                        sendGenericCommandResponseToHu("",requestId, 66);
                    } else {
                        String trafficDataResponse = getTrafficDataResponse(transactionId, saveStatus);
                        sendGenericCommandResponseToHu(trafficDataResponse,requestId, 0);
                    }
                }//if
                else if(responseCode == 408){
                    sendGenericCommandResponseToHu("",requestId, 67);
                }else if(responseCode == 400){
                    sendGenericCommandResponseToHu("",requestId, 20);
                }else if(responseCode == 500){
                    sendGenericCommandResponseToHu("",requestId, 66);
                }else{
                    ALog.i(TAG,"Sending Generic Command with unknown ResponseCode");
                    sendGenericCommandResponseToHu("",requestId, 66);
                }
            }//if
        } catch (Exception e) {
            e.printStackTrace();
            sendGenericCommandResponseToHu("",requestId, 66);
        }
    }

    /**
     * Header names are case-sensitive keys here, so lookups must match the server's spelling
     * exactly. If a name repeats, the later header's value wins.
     */
    private HashMap<String, String> convertHeadersToHashMap(Header[] allHeaders) {
        HashMap<String,String> responseHeader = new HashMap<>(allHeaders.length);
        for(Header value: allHeaders){
            ALog.i(TAG,"Header Nmae :: "+ value.getName() + " :: header Value : "+value.getValue());
            responseHeader.put(value.getName(),value.getValue());
        }
        return responseHeader;
    }


    /**
     * The name holds only digits and underscores, which URLEncoder leaves unchanged, so the head
     * unit's id finds the same file. Append mode plus one-second resolution means two responses in
     * the same second end up in one file. Returns null if writing failed.
     */
    public String storeTrafficResponseAsFile(byte[] data){
        ALog.i(TAG,"Store Response As File called:::"+data);
        String fileIdValue=getCurrentTimeStamp();
        ALog.i(TAG,"Current Time Stamp for File ID:::"+fileIdValue);
        try{
            File f1 = new File(mHuRootFolder,fileIdValue);
            FileOutputStream fos = new FileOutputStream(f1,true);
            try {
                fos.write(data, 0, data.length);
                fos.flush();
            } finally {
                fos.close();
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return fileIdValue;
    }

    private String getCurrentTimeStamp() {
        Date d = new Date();
        // HH is the 24-hour clock, so 01:05:09 and 13:05:09 on the same day give different
        // names. The default locale and time zone apply.
        String strDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(d);
        return strDate;
    }

    /**
     * Example result: {"req":"getTrafficData","dataFileId":"<name>","tid":"<id>"}. org.json
     * removes a key when it is put with a null value, so a missing tid header leaves "tid" out.
     * Null is returned only if building the object throws.
     */
    private String getTrafficDataResponse(String traficnID,String fileIdString) {
        try {
            ALog.i(TAG, "SendTrafficDataResponse called::[fildIdString]::"+  fileIdString);
            ALog.i(TAG, "TXN ID::"+  traficnID);
            JSONObject requestData = new JSONObject();
            requestData.put("req","getTrafficData");
            requestData.put("dataFileId",fileIdString);
            requestData.put("tid",traficnID);
            return requestData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For error 0 the payload is a two-byte length followed by the UTF-8 bytes of respString.
     * Example: "{}" gives a length of 2 and a four-byte payload. For any other error id the
     * payload is null and respString is not used. A two-byte field cannot hold lengths above
     * 65535.
     */
    private void sendGenericCommandResponseToHu(String respString, int requestId, int errId) {
        try {
            ALog.i(TAG,"sendGenericCommandResponseToHu called:::"+ respString);
            byte[] responseData = null;
            int headerSize = 0;
            byte[] trafficDataResponse = new byte[0];
            if (errId == 0) {
                ALog.i(TAG,"No Error Received. So Sent response as success");
                try {
                    trafficDataResponse = respString.getBytes("UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                headerSize = 2;
                byte[] byteArray = Utility.expandByteArray(null, headerSize);

                int contentOffset = 0;
                int sizeOfBlock = 2;
                Utility.ushort2Byte(byteArray, trafficDataResponse.length, contentOffset, sizeOfBlock);

                // The two-byte header array is grown by the body length, and the body is then
                // copied in right after the header bytes.
                responseData = Utility.expandByteArray(byteArray, trafficDataResponse.length);

                System.arraycopy(trafficDataResponse, 0, responseData, headerSize, trafficDataResponse.length);
            }

            Utility.packageResponse(requestId, errId, responseData);
            sendFileDataToHU(requestId, errId, responseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves one chunk of a stored file. The id is URL-encoded exactly as on upload. An offset up
     * to the file size gets error 0 with the chunk, a larger offset gets error 20, and a missing
     * file gets error 21 with a total size of 0. Exceptions are only printed, and no reply is sent
     * for them.
     */
    public void readDataFromFile(String fileIdString, long contentOffset, int maxDataLength, int requestId) {
        try {

        ALog.i(TAG, "readDataFromFile called::fileIdPath::::" + fileIdString+":::::content offset::"+contentOffset);
        ALog.i(TAG, "maxDataLength::::" + maxDataLength+":::::requestId::"+requestId);

        byte[] responseData = new byte[0];
            String encodedURL = getEncodedURL(fileIdString);
            ALog.i(TAG, "Given URL is::" + encodedURL);
        File file = new File(mHuRootFolder, encodedURL);
        int availableBytes = 0;



        if (file.exists()) {
            ALog.i(TAG, "File is available to read");
            FileInputStream fileInputStream = new FileInputStream(file);
            // available() stands in for the file size in the range check below.
            availableBytes  = fileInputStream.available();
            ALog.i(TAG,"availableBytes :: "+ availableBytes);
            ALog.i(TAG, "Total length of the File::" + file.length());

                // Because the test is <=, an offset equal to the size is accepted: read then
                // returns -1, which is clamped to 0, and an empty chunk goes out with error 0.
                if (contentOffset <= availableBytes) {

                    if(maxDataLength == 0){
                        ALog.i(TAG,"Max Data Length is 0");
                        // A request length of 0 means the default of 65000, which also fits in the
                        // two-byte count field of the reply. Example: for a 100000-byte file at
                        // offset 65000, the read returns at most 35000 bytes.
                        maxDataLength = 65000;
                    }


                    Arrays.fill(responseData, (byte) 0);
                    byte[] bytesToRead = new byte[maxDataLength];
                    ALog.i(TAG, "Bytes to read is of length "+maxDataLength);

                    long skippedCount=fileInputStream.skip(contentOffset);
                    ALog.i(TAG, "skippedCount " + skippedCount);
                    ALog.i(TAG,"Available "+fileInputStream.available());

                    int sizeOfBytes = fileInputStream.read(bytesToRead, 0, maxDataLength);
                    if (sizeOfBytes < 0) {
                        sizeOfBytes = 0;
                    }

                fileInputStream.close();

                ALog.i(TAG, "Content Offset:::"+contentOffset +"Size of bytes read "+sizeOfBytes);
                ALog.i(TAG, "Bytes Read length::" + maxDataLength);
                // The whole buffer is passed on, but only the first sizeOfBytes bytes are copied
                // into the reply.
                sendFileResponseToHU(requestId, file.length(), contentOffset, sizeOfBytes, bytesToRead, 0);
                } else {
                    //Specified range is Too large for read.
                    sendFileResponseToHU(requestId, file.length(), contentOffset, 0, responseData, 20);
                    fileInputStream.close();
                }
            } else {
                ALog.i(TAG, "File is not available in mobile");
                sendFileResponseToHU(requestId, 0, contentOffset, 0, responseData, 21);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For error 0 the payload is laid out as the total size (4 bytes), the offset (4 bytes), the
     * count (2 bytes) and then the data, so 35000 data bytes give a 35010-byte payload. Size and
     * offset are cast to int first. Any other error id sends a null payload.
     */
    private void sendFileResponseToHU(int responseID, long totalFileSize, long offset, int sizeOfBytes, byte[] responseData, int errId) {
        try{
            ALog.i(TAG, "sendFileResponseToHU:::total File Length:" + totalFileSize+"::::currentOffset::"+offset);
            ALog.i(TAG, "sizeOfBytes:::"+sizeOfBytes);
            if(responseData != null)
                ALog.i(TAG, "responseData Length:::"+responseData.length);
            else
                ALog.i(TAG, "Response data is null");



            byte[] payload = null;
            if (errId == 0) {
                int headerSize = 4;
                byte[] byteArray = Utility.expandByteArray(null, headerSize);
                int contentOffset = 0;
                int sizeOfBlock = 4;
                Utility.int2Byte(byteArray, new Integer((int) totalFileSize), contentOffset, sizeOfBlock);

                headerSize = 4;
                byteArray = Utility.expandByteArray(byteArray, headerSize);
                contentOffset = 4;
                sizeOfBlock = 4;
                Utility.int2Byte(byteArray, new Integer((int) offset), contentOffset, sizeOfBlock);

                headerSize = 2;
                byteArray = Utility.expandByteArray(byteArray, headerSize);
                contentOffset = 8;
                sizeOfBlock = 2;
                Utility.ushort2Byte(byteArray, new Integer(sizeOfBytes), contentOffset, sizeOfBlock);

                payload = Utility.expandByteArray(byteArray, sizeOfBytes);

                System.arraycopy(responseData, 0, payload, 10, sizeOfBytes);

            }
            // This packet is built only for the log line below, because sendFileDataToHU packages
            // the payload again itself.
            byte[] responsePacket = Utility.packageResponse(responseID, errId, payload);
            sendFileDataToHU(responseID, errId, payload);
            ALog.i(TAG, "ERROR code : " + errId);
            ALog.i(TAG, "Response PacketData for QueryFileData to HU <<<" + Utility.hexString(responsePacket));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the last path segment before any '?', so "dir/sub/pic.png?x=1" gives "pic.png" and
     * "a/b/" gives "b". Input with no match is returned unchanged.
     */
    public static String getLastBitFromUrl(final String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * This encoding turns a file id into its on-disk name. It returns null only if UTF-8 is
     * unsupported, which Java platforms guarantee never happens.
     */
    public String getEncodedURL(String urlGiven) {
        ALog.i(TAG, "Given URL is:::" + urlGiven);
        try {
            String encodeUrl = URLEncoder.encode(urlGiven, "UTF-8");
            ALog.i(TAG, "After Encoding URL is:::" + encodeUrl);
            return encodeUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The inverse of getEncodedURL: '+' becomes a space. A malformed '%' escape throws
     * IllegalArgumentException, which is why the upload path catches it.
     */
    public String getDecodedURL(String urlToDecode) {
        ALog.i(TAG, "getDecodedURL URL is:::" + urlToDecode);
        try {
            String decodeUrl = URLDecoder.decode(urlToDecode, "UTF-8");
            ALog.i(TAG, "After Decoding URL is:::" + decodeUrl);
            return decodeUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The names returned are the encoded on-disk names. The result is null when the folder is
     * missing, and File.list also gives null on an I/O error.
     */
    public String[] getListOfFilesInDirectory(){
        try {
            ALog.i(TAG,"getListOfFilesInDirectory called");
            if(mHuRootFolder.exists()) {
                String[] fileNames = mHuRootFolder.list();
                ALog.i(TAG, "Available files is directory:::"+fileNames);
                return fileNames;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects {"params":{"filelist":[ids]}} and returns the same object, changed in place.
     * "filelist" is removed, "err" is set to 0 or -1, and any failures are listed under
     * params.failedfilelist as [id, code] pairs: 81 for a missing file, 83 for one that was kept
     * or could not be deleted. Null comes back if params or filelist is absent or empty, or if
     * anything throws.
     */
    public JSONObject deleteFilesFromDirectory(JSONObject requestData) {
        JSONObject requestDataReceived=null;
        try {
           requestDataReceived = requestData.optJSONObject("params");
            if(requestDataReceived == null)
                return null;

            JSONArray arrInputFileList = requestDataReceived.optJSONArray("filelist");
            if(arrInputFileList == null || arrInputFileList.length()==0){
                return null;
            }
            List<String> lstFilePath = new ArrayList<String>();
            List<Integer> lstErrCode = new ArrayList<Integer>();

            JSONArray arrInvalidFileList = new JSONArray();
            File fileToDelete=null;
            if(mHuRootFolder.exists()) {
                for(int index=0;index < arrInputFileList.length();index++){
                    String encodedURL = getEncodedURL(arrInputFileList.getString(index));
                    ALog.i(TAG, "Files to remove:" + encodedURL);
                    fileToDelete = new File(mHuRootFolder,encodedURL);
                    if (fileToDelete.exists()) {
                        int isDownloaded = AhaProxyDataBaseHelper.getsInstance().downloadStatusByFileId(arrInputFileList.getString(index));
                        // Short-circuit order: delete runs only when the download status is not 1,
                        // so status 1 keeps the file and reports 83.
                        if (isDownloaded!=1 && fileToDelete.delete()) {
                            String fileIdToDeleteInDB = arrInputFileList.getString(index);
                            ALog.i(TAG,"File id to delete in DB:::"+fileIdToDeleteInDB);
                            // The id is passed as received, not encoded, so the AhaSWMProxy record
                            // stays keyed by the head unit's id.
                            AhaSWMProxy.getInstance().deleteFileByFileURI(fileIdToDeleteInDB);
                            ALog.i(TAG, "File is available and deleted::" + encodedURL);
                    } else {
                            ALog.i(TAG, "Some problem with file delete.So update same with HU::" + encodedURL);
                            lstFilePath.add(arrInputFileList.getString(index));
                            lstErrCode.add(83);
                        }

                    } else {
                        //Add with list to send response
                        lstFilePath.add(arrInputFileList.getString(index));
                        lstErrCode.add(81);
                    }
                }//for
                arrInvalidFileList = getArrayFromList(lstFilePath,lstErrCode);
                // Set to 0 first and overwritten with -1 below if any file failed. Example:
                // ["a","b"] with only "b" missing gives err -1 and [["b",81]].
                requestData.put("err",0);
            } else{
                // Without the folder, every requested id is reported with code 81.
                arrInvalidFileList = getArrayForInvalidFileList(arrInputFileList);
            }//else
            ALog.i(TAG,"Invalid Array length::"+arrInvalidFileList.length());
            if(arrInvalidFileList.length()>0){
                requestDataReceived.put("failedfilelist",arrInvalidFileList);
                requestData.put("err",-1);
            }
            // The input list is dropped, so the reply carries only the failures.
            requestDataReceived.remove("filelist");
            return requestData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The two lists are filled together, so index i pairs each file id with its own error code.
     */
    private JSONArray getArrayFromList(List<String> lstFilePath, List<Integer> lstErrCode) {
        ALog.i(TAG, "getArrayFromList called");
        JSONArray jsonArray = new JSONArray();
        try {
            ALog.i(TAG,"Size of list::"+lstFilePath.size());
            for (int index=0; index < lstFilePath.size() ; index++){
                ALog.i(TAG,"Name::"+lstFilePath.get(index) );
                JSONArray fileErrorArray = new JSONArray();
                fileErrorArray.put(lstFilePath.get(index));
                fileErrorArray.put(lstErrCode.get(index));
                jsonArray.put(fileErrorArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    private JSONArray getArrayForInvalidFileList(JSONArray arrInputFileList) {
        ALog.i(TAG,"getArrayForInvalidFileList called::"+arrInputFileList.length());
        JSONArray jsonArray1 = new JSONArray();
        try {
            for (int index = 0; index < arrInputFileList.length(); index++) {
               JSONArray fileErrorArray = new JSONArray();
               fileErrorArray.put(0,arrInputFileList.get(index));
               fileErrorArray.put(1,81);
                jsonArray1.put(fileErrorArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray1;
    }

}
