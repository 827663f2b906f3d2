package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.IAddFilterForCoffeeHungry;
import com.tallatix.java.sdk.IAddWeatherConfig;
import com.tallatix.java.sdk.IDeleteCityForWeatherConfig;
import com.tallatix.java.sdk.IDeleteCoffeeHungryFilter;
import com.tallatix.java.sdk.IGetCoffeeHungry;
import com.tallatix.java.sdk.IGetWeatherConfig;
import com.tallatix.java.sdk.IHungryFilterSearch;
import com.tallatix.java.sdk.IUpdateGasPricesConfig;
import com.tallatix.java.sdk.IWeatherCitySearch;
import com.tallatix.java.sdk.log.ALog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds station-manager request URLs and sends them through urlConnection. The nested runnables
 * are inner classes, so each one needs an enclosing instance and they all share its urlConnection.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants{
    /**
     * These prefixes end in "sessionId=", so the session id is appended directly and every other
     * parameter follows an '&'. The fields are static and not final, so reassigning one changes
     * the URL for every instance from then on.
     */
    public static String URLtoGetCoffeeHungry = "https://stationmanager.example/stationmanager-api/app/getConfigCoffeeHungry?sessionId=";

    public static String URLtoGetSuggestionsForCoffee = "https://stationmanager.example/stationmanager-api/app/getCoffeeHungrySuggestions?sessionId=";

    public static String URLtoWeatherSearchCity = "https://stationmanager.example/stationmanager-api/app/getWeatherConfigSearch?sessionId=";

    private final URLConnection urlConnection;


    /**
     * Searches for cities for a station's weather configuration and reports the result through
     * IWeatherCitySearch.
     */
    public class WeatherSearchCityRunnable implements Runnable {
        private final String stationId;
        private final String sessionID;
        private final IWeatherCitySearch mListener;
        String mSearchText;
        private final String searchText;

        WeatherSearchCityRunnable(String stationId, String sessionID, String searchText, IWeatherCitySearch listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            this.searchText = searchText;
        }

        /**
         * Request shape: prefix + sessionID + "&search-term=" + encoded text + "&stationId=" +
         * stationId. For session "abc", text "New York" and station "7", the tail is
         * "abc&search-term=New+York&stationId=7".
         */
        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "WeatherSearchCityRunnable.run enter");
            // A null session sends no request and reports INVALID_SESSION.
            if (sessionID != null) {
                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                StringBuffer url = new StringBuffer(URLtoWeatherSearchCity);
                url.append(sessionID).append('&');
                url.append("search-term").append('=');
                // Every Java platform must support UTF-8, so this catch is not expected to run. If
                // it did, the search-term value would be left empty.
                try {
                    url.append(URLEncoder.encode(searchText, "UTF-8"));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                url.append('&').append("stationId").append('=').append(stationId);

                try {

                    // Everything below, including the listener callbacks, runs inside this try. An
                    // exception thrown by parsing or by onSuccessResponse itself therefore ends in
                    // onErrorResponse with "ERROR".
                    String response = urlConnection.httpGet(url.toString(), 3);
                    if (response != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::" + mSearchText + "::::::" + response);
                        WeatherSearchResultsImpl weatherSearchResultsImpl = getSearchCityModel(response);
                        // A null model only produces a log line, and the listener gets no
                        // callback.
                        if (weatherSearchResultsImpl != null) {
                            mListener.onSuccessResponse(response, weatherSearchResultsImpl);
                        } else {
                            ALog.i("ProtocolTransactionManager", "weatherSearchresults is null for " + mSearchText);
                        }

                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        mListener.onErrorResponse(mSearchText, "INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mListener.onErrorResponse(mSearchText, "ERROR");

                }
            } else {
                mListener.onErrorResponse(mSearchText, "INVALID_SESSION");
            }
        }
    }

    /**
     * Fetches coffee/hungry suggestions for a service category and a user input. The decoded JSON
     * array is passed to the listener as is.
     */
    public class CoffeeHungrySearchRunnable implements Runnable {
        private final IHungryFilterSearch mListener;
        private final String stationId;
        private final String sessionID;
        private final String searchText;
        private final String serverCategory;
        String mSearchText;

        CoffeeHungrySearchRunnable(String stationId, String sessionID, String searchText, String serverCategory, IHungryFilterSearch listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            this.searchText = searchText;
            this.serverCategory = serverCategory;

        }

        /**
         * Query order is sessionId, serviceCategory, stationId, userInput. Only userInput is
         * URL-encoded; the other values are appended as given.
         */
        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "CoffeeHungrySearchRunnable.run enter");
            // A null session sends no request and reports INVALID_SESSION.
            if (sessionID != null) {
                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                StringBuffer url = new StringBuffer(URLtoGetSuggestionsForCoffee);

                url.append(sessionID).append('&');
                url.append("serviceCategory").append('=');
                url.append(serverCategory).append('&');
                url.append("stationId").append('=');
                url.append(stationId).append('&');
                url.append("userInput").append('=');
                try {
                    url.append(URLEncoder.encode(searchText, "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                try {
                    String response = urlConnection.httpGet(url.toString(), 3);
                    if (response != null) {
                        // This throws JSONException unless the body is a JSON array. A JSON object
                        // or the plain text "error" both fail, and the catch below reports them as
                        // "ERROR".
                        JSONArray results = new JSONArray(response);
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::" + mSearchText + "::::::" + response);
                        if (response != null) {
                            mListener.onSuccessResponse(results);
                        } else {
                            ALog.i("ProtocolTransactionManager", "CoffeeHungrySearchresults is null for " + mSearchText);
                        }

                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        mListener.onErrorResponse(mSearchText, "INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mListener.onErrorResponse(mSearchText, "ERROR");

                }
            } else {
                mListener.onErrorResponse(mSearchText, "INVALID_SESSION");
            }
        }
    }

    /**
     * Reads the saved coffee/hungry configuration for a station. Unlike the search runnables, its
     * error callbacks carry only a status string, with no search text.
     */
    public class GetConfigCofeeHungryRunnable implements Runnable {
        private final IGetCoffeeHungry mListener;
        private final String stationId;
        private final String sessionID;

        GetConfigCofeeHungryRunnable(String stationId, String sessionID, IGetCoffeeHungry listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "GetConfigCofeeHungryRunnable.run enter");
            if (sessionID != null) {
                StringBuffer url = new StringBuffer(URLtoGetCoffeeHungry);

                url.append(sessionID).append('&');
                url.append("stationId").append('=').append(stationId);


                try {

                    String response = urlConnection.httpGet(url.toString(), 3);
                    if (response != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for getCoffeehungry:: " + response);
                        // A null result is only logged, and no callback is made.
                        GetCoffeeHungryFilterImpl getCoffeeHungryFilter = getPreferencesForCoffeeHungryModel(response);
                        if (getCoffeeHungryFilter != null) {
                            mListener.onSuccessResponse(response, getCoffeeHungryFilter);
                        } else {
                            ALog.i("ProtocolTransactionManager", "getCoffeeHungryFilter is null");
                        }

                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for getCofeeHungry");
                        mListener.onErrorResponse("INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mListener.onErrorResponse("ERROR");

                }
            } else {
                mListener.onErrorResponse("INVALID_SESSION");
            }
        }
    }



    /**
     * Sends a gas price update to a URL that the caller builds in full. This runnable adds nothing
     * to it.
     */
    private class UpdateGasPricesConfigForNearByRequestRunnable implements Runnable {
        private final IUpdateGasPricesConfig iUpdateGasPricesConfig;
        private final String requestUrl;

        UpdateGasPricesConfigForNearByRequestRunnable(String requestUrl, IUpdateGasPricesConfig iUpdateGasPricesConfig) {
            this.requestUrl = requestUrl;
            this.iUpdateGasPricesConfig = iUpdateGasPricesConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            // This renames whatever thread runs the task. On a pooled thread, the name stays after
            // the task finishes.
            Thread.currentThread().setName("UpdateGasPricesConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "UpdateGasPricesConfigForNearByRequestRunnable.run enter");

            String respString = null;
            // The request body is always an empty JSON object, so all parameters travel in
            // requestUrl.
            JSONObject requestObject = new JSONObject();
            try {
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, 3);
                ALog.v("ProtocolTransactionManager", " UpdatePricesConfig respString =" + respString);
                // Outcomes: null gives a fixed retry message, and the exact text "error"
                // (case-sensitive) is passed to onErrorResponse. An exception gives " Exception
                // occurred", and any other text reaches onResponse. The listener may be null; the
                // request is still sent.
                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iUpdateGasPricesConfig != null) {
                        iUpdateGasPricesConfig.onErrorResponse(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (respString.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to Update Fuel config > " + respString);
                    if (iUpdateGasPricesConfig != null) {
                        iUpdateGasPricesConfig.onErrorResponse(respString);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while updating fuel config:", e);
                if (iUpdateGasPricesConfig != null) {
                    iUpdateGasPricesConfig.onErrorResponse(" Exception occurred");
                }
                return;
            }
            // respString is non-null here because the null case has already returned.
            if (iUpdateGasPricesConfig != null) {
                if (respString.equals("success")) {
                    iUpdateGasPricesConfig.onResponse(respString);
                } else {
                    iUpdateGasPricesConfig.onResponse(respString);
                }

            }
        }
    }

    /**
     * Every outcome goes to OnDeleteCityResponce, so the listener can tell success from failure
     * only by the text: the retry message, "error", " Exception occurred", or the server's own
     * reply.
     */
    private class DeleteCityWeatherConfigForNearByRequestRunnable implements Runnable {
        private final IDeleteCityForWeatherConfig iDeleteCityForWeatherConfig;
        private final String requestUrl;

        DeleteCityWeatherConfigForNearByRequestRunnable(String requestUrl, IDeleteCityForWeatherConfig iDeleteCityForWeatherConfig) {
            this.requestUrl = requestUrl;
            this.iDeleteCityForWeatherConfig = iDeleteCityForWeatherConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            // This renames whatever thread runs the task. On a pooled thread, the name stays after
            // the task finishes.
            Thread.currentThread().setName("DeleteCityWeatherConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "DeleteCityWeatherConfigForNearByRequestRunnable.run enter");

            String deleteCityResponse = null;
            // The body is an empty JSON object, and the city to delete must already be in
            // requestUrl.
            JSONObject requestObject = new JSONObject();
            try {
                deleteCityResponse = urlConnection.requestDataFromUrl(requestUrl, requestObject, 3);
                ALog.v("ProtocolTransactionManager", " DeleteCityWeatherConfigForNearByRequest respString =" + deleteCityResponse);
                if (deleteCityResponse == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iDeleteCityForWeatherConfig != null) {
                        iDeleteCityForWeatherConfig.OnDeleteCityResponce(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (deleteCityResponse.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to Delete city in Weather config > " + deleteCityResponse);
                    if (iDeleteCityForWeatherConfig != null) {
                        iDeleteCityForWeatherConfig.OnDeleteCityResponce(deleteCityResponse);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while Deleting city in Weather config:", e);
                if (iDeleteCityForWeatherConfig != null) {
                    iDeleteCityForWeatherConfig.OnDeleteCityResponce(" Exception occurred");
                }
                return;
            }
            if (iDeleteCityForWeatherConfig != null) {
                if (deleteCityResponse.equals("success")) {

                    iDeleteCityForWeatherConfig.OnDeleteCityResponce(deleteCityResponse);
                } else {
                    iDeleteCityForWeatherConfig.OnDeleteCityResponce(deleteCityResponse);
                }

            }
        }
    }

    /**
     * This follows the gas price protocol: null, "error" and exceptions go to onError, and any
     * other reply goes to onResponse.
     */
    private class DeleteCofeeHungryFilterForNearByRequestRunnable implements Runnable {
        private final IDeleteCoffeeHungryFilter iDeleteCoffeeHungryFilter;
        private final String requestUrl;

        DeleteCofeeHungryFilterForNearByRequestRunnable(String requestUrl, IDeleteCoffeeHungryFilter iDeleteCoffeeHungryFilter) {
            this.requestUrl = requestUrl;
            this.iDeleteCoffeeHungryFilter = iDeleteCoffeeHungryFilter;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("DeleteCofeeHungryFilterForNearByRequestRunnable");
            ALog.d("ProtocolTransactionManager", "DeleteCofeeHungryFilterForNearByRequestRunnable.run enter");

            String respString = null;
            JSONObject requestObject = new JSONObject();
            try {
                // The body is an empty JSON object, and the filter to delete must already be in
                // requestUrl.
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, 3);
                ALog.v("ProtocolTransactionManager", " DeleteCofeeHungryFilterForNearByRequestRunnable respString =" + respString);

                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iDeleteCoffeeHungryFilter != null) {
                        iDeleteCoffeeHungryFilter.onError(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (respString.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to delete a filter > " + respString);
                    if (iDeleteCoffeeHungryFilter != null) {
                        iDeleteCoffeeHungryFilter.onError(respString);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while deleting a filter :", e);
                if (iDeleteCoffeeHungryFilter != null) {
                    iDeleteCoffeeHungryFilter.onError(" Exception occurred");
                }
                return;
            }
            if (iDeleteCoffeeHungryFilter != null) {
                iDeleteCoffeeHungryFilter.onResponse(respString);
            }
        }
    }

    /**
     * This follows the same protocol: null, "error" and exceptions go to onError, and any other
     * reply goes to onResponse.
     */
    private class AddCofeeHungryFilterConfigNearByRequestRunnable implements Runnable {
        private final IAddFilterForCoffeeHungry iAddFilterForCoffeeHungry;
        private final String requestUrl;

        AddCofeeHungryFilterConfigNearByRequestRunnable(String requestUrl, IAddFilterForCoffeeHungry iAddFilterToCoffeeHungryConfig) {
            this.requestUrl = requestUrl;
            this.iAddFilterForCoffeeHungry = iAddFilterToCoffeeHungryConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("AddCofeeHungryFilterConfigNearByRequestRunnable");
            ALog.d("ProtocolTransactionManager", "AddCofeeHungryFilterConfigNearByRequestRunnable.run enter");

            String respString = null;
            JSONObject requestObject = new JSONObject();
            try {
                // The body is an empty JSON object, and the filter being added must already be in
                // requestUrl.
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, 3);
                ALog.v("ProtocolTransactionManager", " AddCofeeHungryFilterConfigNearByRequest respString =" + respString);

                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iAddFilterForCoffeeHungry != null) {
                        iAddFilterForCoffeeHungry.onError(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                } else if (respString.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to add filter to Coffee Hungry config > " + respString);
                    if (iAddFilterForCoffeeHungry != null) {
                        iAddFilterForCoffeeHungry.onError(respString);
                    }
                    return;
                }

            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while adding filter to config:", e);
                if (iAddFilterForCoffeeHungry != null) {
                    iAddFilterForCoffeeHungry.onError(" Exception occurred");
                }
                return;
            }
            if (iAddFilterForCoffeeHungry != null) {
                iAddFilterForCoffeeHungry.onResponse(respString);
            }
        }
    }

    /**
     * Any reply other than null or "error" counts as success and goes to onSuccess. The listener
     * may be null; the request is still sent.
     */
    private class AddCityWeatherConfigForNearByRequestRunnable implements Runnable {
        private final IAddWeatherConfig iAddCityForWeatherConfig;
        private final String requestUrl;

        AddCityWeatherConfigForNearByRequestRunnable(String requestUrl, IAddWeatherConfig iAddCityForWeatherConfig) {
            this.requestUrl = requestUrl;
            this.iAddCityForWeatherConfig = iAddCityForWeatherConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("AddCityWeatherConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "AddCityWeatherConfigForNearByRequestRunnable.run enter");

            String responseFor = null;
            JSONObject responseObject = new JSONObject();

            try {
                // Although named responseObject, this is the empty request body passed to
                // requestDataFromUrl.
                responseFor = urlConnection.requestDataFromUrl(requestUrl, responseObject, 3);
                ALog.v("ProtocolTransactionManager", " AddCityWeatherConfigForNearByRequest respString =" + responseFor);
                if (responseFor == null) {
                    String ErrorResponse = new String("  Error processing the request. Please try again later.");
                    if (iAddCityForWeatherConfig != null) {
                        iAddCityForWeatherConfig.onError(ErrorResponse);
                    }
                    ALog.i("ProtocolTransactionManager", ErrorResponse);
                    return;
                } else if (responseFor.equals("error") ) {
                    ALog.w("ProtocolTransactionManager", ": Failed to Delete city in Weather config > " + responseFor);
                    if (iAddCityForWeatherConfig != null) {
                        iAddCityForWeatherConfig.onError(responseFor);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while Deleting city in Weather config:", e);
                if (iAddCityForWeatherConfig != null) {
                    iAddCityForWeatherConfig.onError(" Exception occurred");
                }
                return;
            }
            if (iAddCityForWeatherConfig != null) {

                iAddCityForWeatherConfig.onSuccess(responseFor);
            }
        }

    }

    /**
     * weatherConfig keeps the last parsed result on this runnable instance.
     */
    private class GetWeatherConfigForNearByRequestRunnable implements Runnable {
        private IGetWeatherConfig iGetWeatherConfig;
        WeatherConfigImpl weatherConfig = null;
        private final String requestUrl;

        GetWeatherConfigForNearByRequestRunnable(String requestUrl, IGetWeatherConfig iGetWeatherConfig) {
            this.requestUrl = requestUrl;
            this.iGetWeatherConfig = iGetWeatherConfig;
        }

        /**
         * This method makes the HTTP connection and passes the result to the listener
         *
         */
        public void run() {
            Thread.currentThread().setName("GetWeatherConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", "GetWeatherConfigForNearByRequestRunnable.run enter");

            String respString = null;
            JSONObject responseObj = null;
            JSONObject requestObject = new JSONObject();
            try {
                respString = urlConnection.requestDataFromUrl(requestUrl, requestObject, 3);
                ALog.v("ProtocolTransactionManager", " GetWeatherConfig respString =" + respString);
                // There is no "error" check here. A reply of "error" is not a JSON object, so the
                // parse below throws and onErrorResponse receives " Exception occurred".
                if (respString == null) {
                    String nullResponse = new String("  Error processing the request. Please try again later.");
                    if (iGetWeatherConfig != null) {
                        iGetWeatherConfig.onErrorResponse(nullResponse);
                    }
                    ALog.i("ProtocolTransactionManager", nullResponse);
                    return;
                }
                // This parse only confirms that the reply is a JSON object and hands it to the
                // listener. The typed model is built separately from the raw string.
                responseObj = new JSONObject(respString);


            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured while updating fuel config:", e);
                if (iGetWeatherConfig != null) {
                    iGetWeatherConfig.onErrorResponse(" Exception occurred");
                }
                return;
            }
            // readFromWeatherConfigResponse runs only when a listener is set, and it runs outside
            // the try. Anything it throws leaves run() instead of reaching onErrorResponse.
            if (iGetWeatherConfig != null) {
                weatherConfig = readFromWeatherConfigResponse(respString);
                iGetWeatherConfig.onResponse(responseObj, weatherConfig);
            }
        }
    }
}
