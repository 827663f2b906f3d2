package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.IAddFilterForCoffeeHungry;
import com.tallatix.java.sdk.IAddWeatherConfig;
import com.tallatix.java.sdk.IDeleteCityForWeatherConfig;
import com.tallatix.java.sdk.IDeleteCoffeeHungryFilter;
import com.tallatix.java.sdk.IGetCoffeeHungry;
import com.tallatix.java.sdk.IGetFilterActions;
import com.tallatix.java.sdk.IGetGasPricesConfig;
import com.tallatix.java.sdk.IGetWeatherConfig;
import com.tallatix.java.sdk.IHotelsListener;
import com.tallatix.java.sdk.IHungryFilterSearch;
import com.tallatix.java.sdk.IReOrderCity;
import com.tallatix.java.sdk.IUpdateCofeeHungryFilter;
import com.tallatix.java.sdk.IUpdateGasPricesConfig;
import com.tallatix.java.sdk.IWeatherCitySearch;
import com.tallatix.java.sdk.log.ALog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request URLs for the configuration endpoints and runs each request on a new thread,
 * reporting through the listener passed in. Only getFuelConfigDetails runs on the caller's thread.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants {

    /**
     * Each endpoint ends with "?sessionId=", so the session id must be appended first and every
     * further parameter added as "&name=value".
     */
    public static String URLtoAddCityWeatherConfigForNearByConfig = "https://api.example/stationmanager-api/app/addWeatherConfig?sessionId=";// addWeatherConfig
    public static String URLtoReorderCityList = "https://api.example/stationmanager-api/app/reorderWeatherConfig?sessionId=";// reorderWeatherConfig
    public static String URLtoDeleteWeatherConfig = "https://api.example/stationmanager-api/app/deleteWeatherConfig?sessionId=";
    public static String URLtoGetWeatherConfig = "https://api.example/stationmanager-api/app/getWeatherConfig?sessionId=";
    public static String URLtoGetTripAdvisorConfig = "https://api.example/stationmanager-api/app/getTripAdvisorConfig?sessionId=";
    public static String URLtoUpdateGasPricesConfig = "https://api.example/stationmanager-api/app/updateGasPricesConfig?sessionId=";
    public static String URLtoUpdateRatingsCoffeeHungry = "https://api.example/stationmanager-api/app/updateCoffeeHungryConfig?sessionId=";
    public static String URLtoGetAddConfigCoffee = "https://api.example/stationmanager-api/app/addCoffeeHungryConfig?sessionId=";

    public static String URLtoGetCoffeeHungryFilterActions = "https://api.example/stationmanager-api/app/getCoffeeHungryFilterActions?sessionId=";
    public static String URLtoDeleteCoffeeHungry = "https://api.example/stationmanager-api/app/deleteCoffeeHungryConfig?sessionId=";

    /**
     * Every request thread this class starts uses this one object, so calls on it can run at the
     * same time.
     */
    private final URLConnection urlConnection;


    /**
     * This method is used to get the FuelDetails configuration.
     *
     * @param requestText - the full request URL for the gas prices configuration
     */
    public GasConfigImpl getFuelConfigDetails(final String requestText,
                                              final String user_Id,
                                              final IGetGasPricesConfig getGasPricesConfigListener) {

        // Runs synchronously: it both notifies the listener and returns the model. requestText is
        // sent exactly as given. The id from getSessionId only decides whether the call is made;
        // it is not added to the URL. Every error path returns null.
        GasConfigImpl res = null;
        String respString = null;
        final String sessionID = getSessionId();

        if (sessionID != null) {
            try {


                respString = urlConnection.httpGet(requestText.toString(), 3);

                JSONObject statusObj = null;
                JSONObject jsonObject = new JSONObject(respString);
                statusObj = jsonObject.optJSONObject("status");


                // Only a body with no top-level "status" object counts as success. Any "status"
                // object, even one that reports success, goes to onErrorResponse.
                if (respString != null && statusObj == null) {
                    // If building the model throws JSONException, res stays null and onResponse
                    // still receives that null.
                    res = readFromGasConfigResponse(respString);
                    // This call is inside the try, so an exception thrown by onResponse is caught
                    // below and the same listener then also gets onErrorResponse.
                    getGasPricesConfigListener.onResponse(jsonObject, res);

                } else {
                    getGasPricesConfigListener.onErrorResponse("error");
                }
            } catch (Exception exception) {
                getGasPricesConfigListener.onErrorResponse("error");
            }

        } else {
            getGasPricesConfigListener.onErrorResponse("error");
        }
        return res;
    }

    /**
     * Parses the gas prices configuration response.
     */

    private GasConfigImpl readFromGasConfigResponse(
            final String respString) {
        // Returns null when the text is not valid JSON or the model cannot be built from it. The
        // failure is only logged, so callers must handle null.
        GasConfigImpl res = null;
        try {
            final JSONObject resObj = new JSONObject(respString);
            res = GasConfigImpl.fromJSONObject(resObj);
        } catch (JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

    /**
     * Starts the update gas prices config http call.
     */

    public void updateGasPricesConfigForNearByConfig(final String sessionId,
                                                     String stationId,
                                                     String updatedGasList,
                                                     final IUpdateGasPricesConfig updateFuelConfigListener) {

        // Values are appended without URL encoding, so callers must pass them already in
        // query-safe form. A null argument becomes the text "null".
        final String updateGasPriceConfigURL = URLtoUpdateGasPricesConfig
                + sessionId + "&stationId=" + stationId + "&originalName=" + updatedGasList;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " updateGasPriceConfigURL :: "
                + updateGasPriceConfigURL.replace("=" + sessionId + "&", "=***&"));

        final UpdateGasPricesConfigForNearByRequestRunnable modifyRunnable = new UpdateGasPricesConfigForNearByRequestRunnable(
                updateGasPriceConfigURL, updateFuelConfigListener);

        // Each call starts its own thread, so the listener is called back on that thread, not on
        // the caller's.
        final Thread thread = new Thread(modifyRunnable);
        thread.start();

    }

    /**
     * This method is used to get the weather configuration.
     */
    public void getWeatherConfigForNearByConfig(final String sessionId,
                                                final String stationId,
                                                final IGetWeatherConfig getWeatherConfigListener) {
        // stationId is appended unencoded after the session id. The request runs on a new thread,
        // and the listener is called on that thread.
        final String getWeatherConfigURL = URLtoGetWeatherConfig + sessionId
                + "&stationId=" + stationId;

        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " getWeatherConfigURL :: "
                + getWeatherConfigURL.replace("=" + sessionId + "&", "=***&"));

        final GetWeatherConfigForNearByRequestRunnable getRunnable = new GetWeatherConfigForNearByRequestRunnable(
                getWeatherConfigURL, getWeatherConfigListener);

        final Thread thread = new Thread(getRunnable);

        thread.start();
    }

    /**
     * Parses the weather configuration response.
     */
    private WeatherConfigImpl readFromWeatherConfigResponse(
            final String respString) {
        // Returns null on a JSONException, which is logged and not rethrown.
        WeatherConfigImpl res = null;
        try {
            final JSONObject resObj = new JSONObject(respString);
            res = WeatherConfigImpl.fromJSONObject(resObj);
        } catch (JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }


    /**
     * This method is used to delete cities from the weather configuration.
     */
    public void deleteCityWeatherConfigForNearByConfig(final String sessionId,
                                                       final String stationId,
                                                       final String deleteCitiesList,
                                                       final IDeleteCityForWeatherConfig deleteCityWeatherConfigListener) {

        // deleteCitiesList is sent as one unencoded delCityList value, so it must already be
        // query-safe.
        final String deleteCityWeatherConfigForNearByConfigURL = URLtoDeleteWeatherConfig
                + sessionId + "&stationId=" + stationId + "&delCityList=" + deleteCitiesList;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " deleteCityWeatherConfigForNearByConfigURL :: "
                + deleteCityWeatherConfigForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));


        final DeleteCityWeatherConfigForNearByRequestRunnable deleteRunnable = new DeleteCityWeatherConfigForNearByRequestRunnable(
                deleteCityWeatherConfigForNearByConfigURL, deleteCityWeatherConfigListener);

        final Thread thread = new Thread(deleteRunnable);

        thread.start();
    }

    /**
     * This method is used to search cities for the weather configuration.
     */
    public void requestSearchSuggestionActionForCity(final String sessionId,
                                                     final String stationId, final String searchString,
                                                     final IWeatherCitySearch citySearchListener) {

        // Only starts a background thread. The runnable receives the raw values, and results
        // arrive on that thread.
        final WeatherSearchCityRunnable citySearchRunnable = new WeatherSearchCityRunnable(
                sessionId, stationId, searchString, citySearchListener);

        final Thread thread = new Thread(citySearchRunnable);

        thread.start();
    }

    /**
     * This method is used to get cities model object
     *
     * @param citiesJsonString - the city search response
     */
    private WeatherSearchResultsImpl getSearchCityModel(
            final String citiesJsonString) {
        // Returns null when the search response cannot be parsed. The JSONException is logged
        // only.
        WeatherSearchResultsImpl res = null;
        try {
            final JSONObject jObject = new
                    JSONObject(citiesJsonString);
            res = WeatherSearchResultsImpl.fromJSONObject(jObject);
        } catch (final JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

    /**
     * This method is used to add a city to the weather configuration.
     */
    public void getAddWeatherConfig(final String sessionId, final String stationId,
                                    final IAddWeatherConfig addWeatherListener, final String cityId) {

        // Builds the add-weather URL with cityId appended unencoded.
        final String deleteCityWeatherConfigForNearByConfigURL = URLtoAddCityWeatherConfigForNearByConfig
                + sessionId + "&stationId=" + stationId + "&cityId=" + cityId;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " deleteCityWeatherConfigForNearByConfigURL :: "
                + deleteCityWeatherConfigForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));

        final AddCityWeatherConfigForNearByRequestRunnable addCityRunnable = new AddCityWeatherConfigForNearByRequestRunnable(
                deleteCityWeatherConfigForNearByConfigURL, addWeatherListener);

        final Thread thread = new Thread(addCityRunnable);

        thread.start();
    }


    public void requestSearchSuggestionActionForCoffeeHungry(final String sessionId,
                                                             final String stationId, final String searchString, final String serviceCategory,
                                                             final IHungryFilterSearch citySearchListener) {

        final CoffeeHungrySearchRunnable coffeeFilterListener = new
                CoffeeHungrySearchRunnable(
                sessionId, stationId, searchString, serviceCategory, citySearchListener);

        final Thread thread = new Thread(coffeeFilterListener);

        thread.start();
    }


    public void addCofeeHungryFilterConfig(final String sessionId, final String stationId, final String userInput,
                                           final String serviceCategory, final String rating,
                                           final IAddFilterForCoffeeHungry addFilterListener) {

        // Builds the add coffee/hungry filter URL. userInput, rating and serviceCategory are
        // appended unencoded.
        final String ReOrderCitiesWeatherConfigConfigForNearByRequestURL = URLtoGetAddConfigCoffee
                + sessionId + "&stationId=" + stationId + "&userInput=" + userInput
                + "&rating=" + rating + "&serviceCategory=" + serviceCategory;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " ReOrderCitiesWeatherConfigConfigForNearByRequestURL :: "
                + ReOrderCitiesWeatherConfigConfigForNearByRequestURL.replace("=" + sessionId + "&", "=***&"));

        final AddCofeeHungryFilterConfigNearByRequestRunnable
                addCofeeHungryFilterRunnable = new
                AddCofeeHungryFilterConfigNearByRequestRunnable(
                ReOrderCitiesWeatherConfigConfigForNearByRequestURL, addFilterListener);

        final Thread thread = new Thread(addCofeeHungryFilterRunnable);

        thread.start();
    }


    public void getConfigCofeeHungry(final String sessionId, final String stationId,
                                     final IGetCoffeeHungry getCoffeeHungry) {


        // No URL is built or logged here. The runnable receives the raw session id and station id.
        final GetConfigCofeeHungryRunnable getConfigRunnable
                = new GetConfigCofeeHungryRunnable(
                sessionId, stationId, getCoffeeHungry);

        final Thread thread = new Thread(getConfigRunnable);

        thread.start();
    }

    /**
     * This method is used to get the coffee/hungry preferences model object
     *
     * @param prefJsonString - the coffee/hungry configuration response
     */
    private GetCoffeeHungryFilterImpl getPreferencesForCoffeeHungryModel(
            final String prefJsonString) {
        // Returns null when the configuration response cannot be parsed. The JSONException is
        // logged only.
        GetCoffeeHungryFilterImpl res = null;
        try {
            final JSONObject jObject = new
                    JSONObject(prefJsonString);
            res = GetCoffeeHungryFilterImpl.fromJSONObject(jObject);
        } catch (final JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

    public void deleteCofeeHungryFilter(final String sessionId, final String stationId,
                                        final String userInput, final String rating, final
                                        IDeleteCoffeeHungryFilter deleteCoffeeListener) {

        // The delete URL carries userInput and rating but no serviceCategory.
        final String deleteCofeeHungryFilterForNearByRequestURL = URLtoDeleteCoffeeHungry
                + sessionId + "&stationId=" + stationId + "&userInput=" + userInput
                + "&rating=" + rating;
        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " deleteCofeeHungryFilterForNearByRequestURL :: "
                + deleteCofeeHungryFilterForNearByRequestURL.replace("=" + sessionId + "&", "=***&"));

        final DeleteCofeeHungryFilterForNearByRequestRunnable
                deleteCofeeHungryFilterRunnable = new
                DeleteCofeeHungryFilterForNearByRequestRunnable(
                deleteCofeeHungryFilterForNearByRequestURL, deleteCoffeeListener);

        final Thread thread = new Thread(deleteCofeeHungryFilterRunnable);

        thread.start();
    }


    public void updateCofeeHungryRatings(final String sessionId, final String stationId,
                                         final String userInput, final String rating,
                                         final String serviceCategory, final
                                         IUpdateCofeeHungryFilter updateCofeeHungryFilter) {

        // Same parameters as the add URL, sent to the update endpoint. The values are unencoded.
        final String updateCofeeHungryRatingsForNearByConfigURL =
                URLtoUpdateRatingsCoffeeHungry
                        + sessionId + "&stationId=" + stationId + "&userInput=" + userInput
                        + "&rating=" + rating + "&serviceCategory=" + serviceCategory;

        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " updateCofeeHungryRatingsForNearByConfigURL :: "
                + updateCofeeHungryRatingsForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));

        final UpdateCofeeHungryRatingsForNearByRequestRunnable
                updateCofeeHungryRatingsFilterRunnable = new
                UpdateCofeeHungryRatingsForNearByRequestRunnable(
                updateCofeeHungryRatingsForNearByConfigURL, updateCofeeHungryFilter);

        final Thread thread = new Thread(updateCofeeHungryRatingsFilterRunnable);

        thread.start();
    }


    /**
     * This runnable performs the update coffee/hungry rating http call.
     */
    private class UpdateCofeeHungryRatingsForNearByRequestRunnable implements
            Runnable {
        /**
         * The listener may be null. Every callback below is guarded, so a null listener just drops
         * the result.
         */
        private final String requestUrl;
        private final IUpdateCofeeHungryFilter iUpdateCofeeHungryFilter;

        UpdateCofeeHungryRatingsForNearByRequestRunnable(
                final String requestUrl,
                final IUpdateCofeeHungryFilter iUpdateFilter) {

            this.requestUrl = requestUrl;
            iUpdateCofeeHungryFilter = iUpdateFilter;

        }

        @Override
        public void run() {
            // The thread name marks this request in thread dumps and logs.
            Thread.currentThread()
                    .setName("updateCofeeHungryRatingsForNearByRequestRunnable");
            ALog.d("ProtocolTransactionManager",
                    "updateCofeeHungryRatingsForNearByRequestRunnable.run enter");
            String respString = null;
            JSONObject jsonObject = new JSONObject();
            String returnString = null;
            try {
                // The JSONObject sent here is always empty.
                respString = urlConnection.requestDataFromUrl(requestUrl,
                        jsonObject, 3);
                ALog.v("ProtocolTransactionManager",
                        " updateCofeeHungryRatingsForNearByRequestRunnable respString ="
                                + respString);
                // A null body, the literal "error", and an exception each lead to onError with a
                // different message. Any other body, even an error JSON, goes to onResponse
                // unchanged.
                if (respString == null) {
                    returnString = new String(
                            "  Error processing the request. Please try again later.");
                    if (iUpdateCofeeHungryFilter != null) {
                        iUpdateCofeeHungryFilter.onError(returnString);
                    }
                    ALog.i("ProtocolTransactionManager", returnString);
                    return;
                } else if (respString.equals("error")) {
                    ALog.w("ProtocolTransactionManager", ": Failed to updating rating a filter > "
                            + respString);
                    if (iUpdateCofeeHungryFilter != null) {
                        iUpdateCofeeHungryFilter
                                .onError(respString);
                    }
                    return;
                }
            } catch (final Exception e) {
                ALog.e("ProtocolTransactionManager",
                        " Exception occured while updating rating a filter :", e);
                if (iUpdateCofeeHungryFilter != null) {
                    iUpdateCofeeHungryFilter
                            .onError(" Exception occurred");
                }
                return;
            }
            // This callback is outside the try, so an exception it throws is not turned into
            // onError; it ends the thread instead.
            if (iUpdateCofeeHungryFilter != null) {
                iUpdateCofeeHungryFilter.onResponse(respString);

            }
        }
    }

    /**
     * This method is used to get the coffee/hungry filter actions.
     */

    public void getCoffeeHungryFilterActions(final String sessionId, final String stationId,
                                             final String cofeeHungryResponse, final String webRequest,
                                             final IGetFilterActions getFilterActions) {

        // cofeeHungryResponse is placed into the URL unencoded as the filterResults value, so it
        // must already be query-safe. Characters such as "&" or "#" would otherwise split or cut
        // the query.
        final String getCoffeeHungryFilterActionsForNearByConfigURL =
                URLtoGetCoffeeHungryFilterActions
                        + sessionId + "&stationId=" + stationId + "&filterResults="
                        + cofeeHungryResponse + "&WebRequest=" + webRequest;

        ALog.v("ProtocolTransactionManager", "stationId::" + stationId);
        ALog.v("ProtocolTransactionManager", " getCoffeeHungryFilterActionsForNearByConfigURL :: "
                + getCoffeeHungryFilterActionsForNearByConfigURL.replace("=" + sessionId + "&", "=***&"));

        final GetCoffeeHungryFilterActions
                getFilterActionsRunnable = new
                GetCoffeeHungryFilterActions(
                getCoffeeHungryFilterActionsForNearByConfigURL, getFilterActions);

        final Thread thread = new Thread(getFilterActionsRunnable);

        thread.start();
    }

    /**
     * This runnable performs the get coffee/hungry filter actions http call.
     */
    private class GetCoffeeHungryFilterActions implements Runnable {

        /**
         * Same outcome mapping as the rating update runnable: null body, "error" and exceptions go
         * to onError, and any other body goes to onResponse. The listener may be null.
         */
        private final String requestUrl;
        private final IGetFilterActions iGetFilterAction;

        GetCoffeeHungryFilterActions(
                final String requestUrl,
                final IGetFilterActions iGetFilterActions) {

            this.requestUrl = requestUrl;
            iGetFilterAction = iGetFilterActions;

        }

        @Override
        public void run() {
            Thread.currentThread()
                    .setName("GetCoffeeHungryFilterActions Runnable");
            ALog.d("ProtocolTransactionManager",
                    "GetCoffeeHungryFilterActions Runnable.run enter");
            String respString = null;
            JSONObject jsonObject = new JSONObject();
            String returnString = null;
            try {
                respString = urlConnection.requestDataFromUrl(requestUrl,
                        jsonObject, 3);
                ALog.v("ProtocolTransactionManager", " GetCoffeeHungryFilterActions respString ="
                        + respString);
                if (respString == null) {
                    returnString = new String(
                            "  Error processing the request. Please try again later.");
                    if (iGetFilterAction != null) {
                        iGetFilterAction.onError(returnString);
                    }
                    ALog.i("ProtocolTransactionManager", returnString);
                    return;
                } else if (respString.equals("error")) {
                    ALog.w("ProtocolTransactionManager",
                            ": Failed to performing GetCoffeeHungryFilterActions> "
                                    + respString);
                    if (iGetFilterAction != null) {
                        iGetFilterAction
                                .onError(respString);
                    }
                    return;
                }
            } catch (final Exception e) {
                ALog.e("ProtocolTransactionManager",
                        " Exception occured while performing GetCoffeeHungryFilterActions :",
                        e);
                if (iGetFilterAction != null) {
                    iGetFilterAction
                            .onError(" Exception occurred");
                }
                return;
            }
            // Outside the try, so an exception thrown by onResponse ends the thread rather than
            // reaching onError.
            if (iGetFilterAction != null) {
                iGetFilterAction.onResponse(respString);

            }

        }
    }

    public void reOrderCitiesWeatherConfig(final String sessionId, final String stationId,
                                           final String reOrderedCities, final IReOrderCity getCoffeeHungry) {

        // The URL is built inside the runnable, so a null session id is reported there as
        // "INVALID_SESSION" rather than failing here.
        final ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable reOrderCityRunnable = new
                ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable(sessionId, stationId,
                reOrderedCities, getCoffeeHungry);

        final Thread thread = new Thread(reOrderCityRunnable);

        thread.start();
    }

    /**
     * This runnable performs the reorder weather cities http call.
     */
    public class ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable implements Runnable {
        /**
         * Unlike the runnables above, this one calls mListener without a null check, so the
         * listener must be non-null.
         */
        private final String sessionID;
        private final String stationId;
        private final IReOrderCity mListener;
        String mSearchText;
        private final String citiesLists;

        ReOrderCitiesWeatherConfigConfigForNearByRequestRunnable(final String sessionID,
                                                                 final String stationId,
                                                                 final String citiesList,
                                                                 final IReOrderCity listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            citiesLists = citiesList;

        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "reOrderCitiesWeatherConfigConfigForNearByRequestRunnable.run enter");
            // A null session id skips the request and reports "INVALID_SESSION".
            if (sessionID != null) {

                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                // Example: sessionID "abc", stationId "7" and citiesList "3,1,2" give
                // "...reorderWeatherConfig?sessionId=abc&stationId=7&reorderedCityList=3,1,2".
                final StringBuffer buffer = new StringBuffer(
                        URLtoReorderCityList).append(sessionID).append('&')
                        .append("stationId").append('=')
                        .append(stationId).append('&')
                        .append("reorderedCityList").append('=')
                        .append(citiesLists);
                final StringBuffer finalBuffer = buffer;

                final String requestUrl = finalBuffer.toString();
                try {
                    String responseString = urlConnection.httpGet(requestUrl, 3);
                    if (responseString != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::"
                                + mSearchText + "::::::" + responseString);

                        if (responseString != null) {
                            // Inside the try, so an exception thrown by onResponse is caught below
                            // and reported to the same listener through onError.
                            mListener.onResponse(responseString);
                        } else {
                            ALog.i("ProtocolTransactionManager", "reOrderCitiesWeatherConfigConfigForNearByRequestRunnable is null for " + mSearchText);
                        }
                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        // responseString is null on this branch, so onError receives null rather
                        // than a message.
                        mListener
                                .onError(responseString);
                    }
                } catch (final Exception exception) {
                    mListener.onError("ERROR , Exception > " + exception);
                }

            } else {
                mListener.onError("INVALID_SESSION");
            }
        }
    }


    public void getTripAdvisorConfig(final String sessionId, final String stationId,
                                     final String keywordStr, final String deleteKeyword, final IHotelsListener getHotelsListener) {

        // The URL is built inside the runnable. A null keywordStr fails there on the background
        // thread, not here.
        final GetTripAdvisorConfigRunnable getTripAdvisorConfigRunnable = new
                GetTripAdvisorConfigRunnable(sessionId, stationId,
                keywordStr, deleteKeyword, getHotelsListener);

        final Thread thread = new Thread(getTripAdvisorConfigRunnable);

        thread.start();
    }

    /**
     * This runnable performs the get TripAdvisor hotels config http call.
     */
    public class GetTripAdvisorConfigRunnable implements Runnable {
        /**
         * Callbacks here are not null-checked, so the listener must be non-null.
         */
        private final String sessionID;
        private final String stationId;
        private final IHotelsListener mListener;
        private final String keywordStr;
        private final String deleteKeyword;

        GetTripAdvisorConfigRunnable(final String sessionID,
                                     final String stationId,
                                     final String keywordStr,
                                     final String deleteKeyword,
                                     final IHotelsListener listener) {
            this.stationId = stationId;
            this.sessionID = sessionID;
            mListener = listener;
            this.keywordStr = keywordStr;
            this.deleteKeyword = deleteKeyword;

        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "GetTripAdvisorConfigRunnable.run enter");
            // A null session id skips the request and reports "INVALID_SESSION".
            if (sessionID != null) {


                // categoryKey is always "hotels" for this request.
                final StringBuffer buffer = new StringBuffer(
                        URLtoGetTripAdvisorConfig).append(sessionID)
                        .append('&').append("stationId").append('=').append(stationId)
                        .append('&').append("categoryKey").append('=')
                        .append("hotels");
                // This check runs before the try, so a null keywordStr throws on the thread
                // without reaching the listener. keywordKey is left out only when keywordStr is
                // exactly one space; an empty string still adds "keywordKey=".
                if (!keywordStr.equals(" ")) {
                    buffer.append('&').append("keywordKey").append('=')
                            .append(keywordStr);
                }
                // deleteKeyword is always sent. A null value is appended as the text "null".
                buffer.append('&').append("deleteKeyword")
                        .append('=').append(deleteKeyword);
                final StringBuffer finalBuffer = buffer;

                try {
                    final String respString = urlConnection.httpGet(finalBuffer.toString(), 3);
                    if (respString != null) {
                        ALog.i("ProtocolTransactionManager",
                                "Success Response for GetTripAdvisorConfig:: " +
                                        respString);
                        final GetTripAdvisorConfigImpl hotelConfig;
                        hotelConfig = getPreferencesHotels(respString);
                        // When no model can be built, the listener gets neither onSuccess nor
                        // onError; the outcome is only logged.
                        if (hotelConfig != null) {
                            // An exception thrown by onSuccess is caught below, so the listener
                            // can receive onError("ERROR") after onSuccess.
                            mListener.onSuccess(respString, hotelConfig);
                        } else {
                            ALog.i("ProtocolTransactionManager",
                                    "getTripAdvisorConfig is null");
                        }
                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for GetTripAdvisorConfig");
                        mListener.onError("INVALID_RESPONSE");
                    }
                } catch (final Exception exception) {
                    mListener.onError("ERROR");
                }
            } else {
                mListener.onError("INVALID_SESSION");
            }
        }
    }


    /**
     * This method is used to get GetTripAdvisorConfigImpl model object .
     *
     * @param prefJsonString - the TripAdvisor configuration response
     */
    private GetTripAdvisorConfigImpl getPreferencesHotels(
            final String prefJsonString) {
        // Returns null on a JSONException. GetTripAdvisorConfigRunnable then makes no listener
        // callback for that response.
        GetTripAdvisorConfigImpl res = null;
        try {
            final JSONObject jObject = new
                    JSONObject(prefJsonString);
            res = GetTripAdvisorConfigImpl.fromJSONObject(jObject);
        } catch (final JSONException je) {
            ALog.e("ProtocolTransactionManager", "", je);
        }
        return res;
    }

}
