/*
 * Parses a head unit local-search request, answers it at once with a fixed station id and a zero
 * error code, then runs the search on a worker and publishes the results later as a search
 * station. execute copies the packet and reads fields from offset 10 on, checking with hasBytes
 * before each fixed block and each length-prefixed string; a failed check logs and returns before
 * any response is sent. LocalSearchRunnable builds and sends the server request and hands the JSON
 * to processResponse. processResponse turns the JSON into SearchContent items, stores the station
 * in StationIdMapper and sends NotifyNewContentAvailable. The static make is refreshed by execute
 * and read later by the worker, and the static allTitles buffer is rebuilt by each processResponse
 * call.
 */
package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.commands.clientcommands.NotifyNewContentAvailable;
import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.genericHandler.HeadUnitSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BPThreadpool;
import com.tallatix.android.bp.utils.StationIdMapper;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.impl.AhaApiStaticFactory;
import com.tallatix.java.sdk.impl.api.AhaApi;
import com.tallatix.java.sdk.impl.api.AhaApiEnum;
import com.tallatix.java.sdk.impl.api.ApiRequest;
import com.tallatix.java.sdk.impl.api.search.LocalSearchApiRequest;
import com.tallatix.java.sdk.impl.api.search.SearchContent;
import com.tallatix.java.sdk.impl.api.search.SearchRequestBuilder;
import com.tallatix.java.sdk.impl.api.search.SearchStation;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSearchCommand implements RemoteCommandInterface {
    private static final String TAG = "AHA_BINARY-" + LocalSearchCommand.class.getSimpleName();

    private static final boolean DEBUG = false;
    private static LocalSearchCommand Instance = new LocalSearchCommand();
    /**
     * Shared by every runnable; processResponse swaps in a new buffer before filling it, so it
     * holds the titles of the most recent response.
     */
    private static StringBuffer allTitles = null;
    /**
     * Read when the class is loaded and read again at the start of each execute call.
     */
    private static String make = HeadUnitSettings.getConnectedHuMake();

    public static LocalSearchCommand getInstance() {
        return Instance;
    }

    /**
     * Fixed layout from offset 10: 1-byte provider hint, 2-byte max results, two 8-byte doubles,
     * 1-byte radius, then length-prefixed country and language strings, two skipped bytes, and a
     * 2-byte-length query.
     */
    @Override
    public void execute(byte[] packetData, final int requestId) {
        log("LocalSearchCommand called");
        make = HeadUnitSettings.getConnectedHuMake();

        byte[] requestPacketData = null;
        // Reading starts at offset 10; bytes before it are not read here.
        int index_pointer = 10;
        if (packetData != null) {
            requestPacketData = new byte[packetData.length];
            System.arraycopy(packetData, 0, requestPacketData, 0, packetData.length);
        }

        log("Request PacketData from HU >>>" + Utility.hexString(requestPacketData));

        // 21 bytes cover offsets 10 to 30: hint 1 + max results 2 + latitude 8 + longitude 8 +
        // radius 1 + country length 1. A null packet also fails here, because hasBytes rejects
        // null.
        if (!hasBytes(requestPacketData, index_pointer, 21)) {
            ALog.e(TAG, "Malformed LocalSearch request packet");
            return;
        }
        final byte search_provider_hint = requestPacketData[index_pointer];
        index_pointer += 1;
        short max_results_to_return = (Short) Utility.getIntVal(requestPacketData, index_pointer, 2);
        index_pointer += 2;
        double latitude = Utility.byteArr2double(requestPacketData, index_pointer);
        index_pointer += 8;
        double longitude = Utility.byteArr2double(requestPacketData, index_pointer);
        index_pointer += 8;
        byte search_radius = requestPacketData[index_pointer];
        index_pointer += 1;
        byte country_string_len = requestPacketData[index_pointer];
        index_pointer += 1;
        // The extra byte makes room for the language length that follows the country text. For
        // example, a country length of 2 needs 3 bytes from index_pointer.
        if (country_string_len < 0 || !hasBytes(requestPacketData, index_pointer, country_string_len + 1)) {
            ALog.e(TAG, "Malformed LocalSearch request packet");
            return;
        }
        String country_string = Utility.getString(requestPacketData, index_pointer, country_string_len);
        index_pointer += country_string_len;
        byte language_string_len = requestPacketData[index_pointer];
        index_pointer += 1;
        // The 4 extra bytes are the two bytes skipped after the language text plus the 2-byte
        // query length. For example, a language length of 2 needs 6 bytes.
        if (language_string_len < 0 || !hasBytes(requestPacketData, index_pointer, language_string_len + 4)) {
            ALog.e(TAG, "Malformed LocalSearch request packet");
            return;
        }
        String language_string = Utility.getString(requestPacketData, index_pointer, language_string_len);
        // Moves past the language text and one more byte; the next line skips a second byte, and
        // the query length comes after both.
        index_pointer += (language_string_len + 1);
        index_pointer += 1;
        short query_str_len = (Short) Utility.getIntVal(requestPacketData, index_pointer, 2);
        index_pointer += 2;
        // A negative value from the 2-byte read is rejected before it can be used as a string
        // length.
        if (query_str_len < 0 || !hasBytes(requestPacketData, index_pointer, query_str_len)) {
            ALog.e(TAG, "Malformed LocalSearch request packet");
            return;
        }
        String query_str = Utility.getString(requestPacketData, index_pointer, query_str_len);

        log("LocalSearch Request :: ");
        log("SEARCH_PROVIDER_HINT : " + search_provider_hint);
        log("MAX_RESULTS_TO_RETURN : " + (int) max_results_to_return);
        log("LATITUDE : " + latitude);
        log("LONGITUDE : " + longitude);
        log("SEARCH_RADIUS : " + search_radius);
        log("COUNTRY_STRING : " + country_string);
        log("LANGUAGE_STRING : " + language_string);
        log("QUERY_STR : " + query_str);

        // The same id goes into the immediate response and into the station the runnable
        // publishes, which ties the later notification to this request.
        final long stationId = 500000000;
        long errorVal = 0;

        //Sending Response 1st and waiting for LocalSearchResults to be sent as Notifications.
        //prepare response packet
        byte[] bodyData = new byte[8 + 2];
        int index = 0;
        //set id of station
        Utility.int2Byte(bodyData, stationId, index, 8);
        index += 8;
        //set error code
        Utility.int2Byte(bodyData, new Short((short) errorVal), index, 2);

        byte[] responseData = Utility.packageResponse(requestId, 0, bodyData);
        log("ERROR code : " + (int) errorVal);
        log("Response PacketData to HU <<<" + Utility.hexString(responseData));
        // The response is sent before the search is queued, so the head unit gets the station id
        // while results are still pending.
        BPService.writeToHTM(responseData);
        //sending response to HU ends here


        SearchRequestBuilder builder = new SearchRequestBuilder();
        final LocalSearchApiRequest request = builder.setSearch(search_provider_hint)
                .setMaxResults(max_results_to_return)
                .setLat(latitude)
                .setLon(longitude)
                .setRadius(search_radius)
                .setCountry(country_string)
                .setLang(language_string)
                .setQuery(query_str)
                .build();
        AhaApi api = AhaApiStaticFactory.Instance.getApi(AhaApiEnum.SEARCH);
        // Queued to the pool; execute goes on at once without waiting for the server result.
        BPThreadpool.buildTempSearchStation(new LocalSearchRunnable(request, api, stationId, requestId));

        String searchEngine;
        // The name is used only for the event report below: hint 0 gives BING, 1 gives GOOGLE, and
        // any other value gives UNKNOWN.
        if (search_provider_hint == 0) {
            searchEngine = "BING";
        } else if (search_provider_hint == 1) {
            searchEngine = "GOOGLE";
        } else {
            searchEngine = "UNKNOWN";
        }

        AhaServiceSingleton.getInstance().requestSendHUSearchEvents(make, searchEngine, latitude, longitude, query_str);

    }

    private static void log(String msg) {
        if (DEBUG) {
            ALog.i(TAG, msg);
        }
    }

    /**
     * Comparing offset with data.length - length avoids computing offset + length, which could
     * overflow. For example, length 31, offset 10, need 21: 10 <= 10 passes.
     */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    /**
     * Holds everything the worker needs, so it runs without touching execute's locals.
     */
    private static class LocalSearchRunnable implements Runnable {
        private final ApiRequest request;
        private final AhaApi api;
        private final long stationId;
        private final int reqId;

        public LocalSearchRunnable(ApiRequest request, AhaApi api, long stationId, int reqId) {
            this.request = request;
            this.api = api;
            this.stationId = stationId;
            this.reqId = reqId;
        }

        @Override
        public void run() {
            try {

                JSONObject requestJson = api.constructRequestObject(request);
                // The pending-request notice goes out before the blocking server call in the next
                // steps.
                NotifyPendingRequest.getInstance().send((short) reqId, EXPECTED_DELAY);
                log("Local Search Request to the server : " + requestJson);
                JSONObject responseObject = api.processApiRequest(requestJson, request);
                log("Local Search Response from the server : " + responseObject);
                processResponse(responseObject, stationId);


            } catch (JSONException e) {
                ALog.e(TAG, "Got Exception while sending or parsing SearchRequest/SearchResults : " + e);
                // On any failure the announced station is still published, with no results.
                publishEmptyResult();
            } catch (Exception e) {
                ALog.e(TAG, "Got Exception : " + e);
                publishEmptyResult();
            }
        }

        // Publishes the announced station with an empty list so the head unit is not left waiting.
        private void publishEmptyResult() {
            try {
                // An empty object has no "searchResults", so processResponse takes its empty-list
                // path and still sends both notifications.
                processResponse(new JSONObject(), stationId);
            } catch (Exception e) {
                ALog.e(TAG, "Got Exception : " + e);
            }
        }


        private void processResponse(JSONObject content, long stationId) {

            // optJSONArray gives null when the key is missing or not an array, and the immutable
            // empty list below then stands.
            JSONArray searchResults = content.optJSONArray("searchResults");
            SearchStation station = new SearchStation(String.valueOf(stationId), stationId);
            List<SearchContent> list = Collections.emptyList();
            allTitles = new StringBuffer();
            // Item ids count up from this base. With base B, the first item's string id is B+1 and
            // ++contentIdBase also yields B+1, because arguments are evaluated left to right; the
            // next item gets B+2.
            long contentIdBase = station.getUniqueContentIdForParentStation();

            if (searchResults != null) {
                list = new ArrayList<SearchContent>(searchResults.length());
                JSONObject result;
                for (int i = 0, appendingCount = 0; i < searchResults.length(); i++) {
                    result = searchResults.optJSONObject(i);
                    log("SearchResult : " + (i + 1) + " : " + result);
                    String title = result.optString("title");
                    String phone = result.optString("phone");
                    String address = result.optString("address");
                    String city = result.optString("city");
                    String zip = result.optString("zip");
                    String state = result.optString("state");
                    String country = result.optString("country");
                    String formattedAddress = result.optString("formattedAddress");
                    String lat = result.optString("lat");
                    String lon = result.optString("lon");
                    String imgUrl = result.optString("thumbnail");
                    String htmlAttr = result.optString("htmlAttributions");

                    // Titles are joined with "&" and no trailing separator. Three results titled
                    // A, B and C give "A&B&C"; the last one goes to the else branch.
                    if (appendingCount < searchResults.length() - 1) {
                        allTitles.append(title).append("&");
                        appendingCount = appendingCount + 1;
                    } else {
                        allTitles.append(title);
                    }

                    list.add(new SearchContent(String.valueOf(contentIdBase + 1), title, phone, address, city, zip,
                            state, country, formattedAddress, lat, lon, imgUrl, ++contentIdBase, htmlAttr));
                }
            }
            station.setContentList(list);
            // The station is stored before the new-content notification is sent.
            StationIdMapper.getInstance().setLocalSearchStation(station);
            log("Before sending NewContentAvailable notification for LocalSearchStation with stationId : " + stationId);
            NotifyNewContentAvailable.getInstance().send(station);
            log("After sending NewContentAvailable notification for LocalSearchStation with stationId : " + stationId);

            log("Before sending requestSendHUSearchResponseEvents ::: ");
            // Reports the make read by the latest execute call, which may be a later request than
            // the one this runnable serves.
            AhaServiceSingleton.getInstance().requestSendHUSearchResponseEvents(make, allTitles.toString());
        }
    }

}
