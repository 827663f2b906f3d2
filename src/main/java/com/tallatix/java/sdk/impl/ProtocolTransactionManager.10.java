package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.ICategoryWidgetRequestListener;
import com.tallatix.java.sdk.IGetGasPricesConfig;
import com.tallatix.java.sdk.IGetShortcutsAppInfo;
import com.tallatix.java.sdk.IResetPassword;
import com.tallatix.java.sdk.ISearchSuggestionListener;
import com.tallatix.java.sdk.IStationDetailWidgetRequestListener;
import com.tallatix.java.sdk.IStationInfoRequestListener;
import com.tallatix.java.sdk.IWidgetListRequestListener;
import com.tallatix.java.sdk.NewUserData;
import com.tallatix.java.sdk.enums.MeasureUnits;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.SortType;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.CategoryWidget;
import com.tallatix.java.sdk.stationmanager.impl.CategoryWidgetImpl;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business layer class to handle the requests processing and server calls.
 * 
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants {
    public String URLtoWidgetList;

    public String URLtoAhaServer;
    
    public String URlToSortPresetStations;
    
    private final URLConnection urlConnection;

    private Locale locale;
    
    private String username = null;

    private class GetGasPricesConfigForNearByRequestRunnable implements Runnable {
        private final String requestUrl;
        private final IGetGasPricesConfig iGetgasPricesConfig;
        private String staionId;

        GetGasPricesConfigForNearByRequestRunnable(String requestUrl, String staionId,
                IGetGasPricesConfig iGetgasPricesConfig) {
            this.requestUrl = requestUrl;
            this.iGetgasPricesConfig = iGetgasPricesConfig;
            this.staionId = staionId;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("GetGasPricesConfigForNearByRequest");
            ALog.d("ProtocolTransactionManager", " GetGasPricesConfigForNearByRequestRunnable.run enter");
            getFuelConfigDetails(requestUrl, staionId, iGetgasPricesConfig);
        }
    }

    private class SortStationRequestRunnable implements Runnable {
        public int sortType;
        public SortStationRequestListener listener;

        SortStationRequestRunnable(int sortType, SortStationRequestListener listener) {
            this.sortType = sortType;
            this.listener = listener;
        }

        public void run() {
            Thread.currentThread().setName("SDK_SortStationsRequest");
            ALog.d("ProtocolTransactionManager", "SortStationRequestRunnable.run enter");

            String sortTypejo;
            List<String> stations = null;
            try {
                StringBuffer url = new StringBuffer(URlToSortPresetStations);
                url.append("setPresetSortingOrder?sessionId=").append(getSessionId()).append("&sortType=")
                        .append(SortType.valueOf(sortType).getStatusTypeInString());
                String responseString = urlConnection.httpGet(url.toString(), 3);

                if (responseString == null) {
                    listener.sortStationUnSuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
                    return;
                }

                JSONObject jo = new JSONObject(responseString);
                JSONObject status = jo.optJSONObject("status");
                sortTypejo = jo.optString("sortType");
                JSONArray sortstationsJsonObj = jo.optJSONArray("stationOrder");

                if (null != sortstationsJsonObj) {
                    stations = new ArrayList<String>();
                    for (int i = 0; i < sortstationsJsonObj.length(); i++) {
                        stations.add(sortstationsJsonObj.getString(i));
                    }
                }

                if (status == null) {
                    ALog.w("ProtocolTransactionManager", "Sorting preset station failed");
                    listener.sortStationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }

                StatusType type = StatusType.valueOf(status.optInt("type"));
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    listener.sortStationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception sorting station :", e);
                listener.sortStationUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
                return;
            }

            if (null != listener) {
                listener.sortStationSuccessful(sortTypejo, stations);
            }
        }
    }

    private class SearchSuggestionRunnable implements Runnable {
        String mSearchText;
        ISearchSuggestionListener mISearchSuggestionListener;

        SearchSuggestionRunnable(String searchString, ISearchSuggestionListener mISearchSuggestionListener) {
            mSearchText = searchString;
            this.mISearchSuggestionListener = mISearchSuggestionListener;
        }

        @Override
        public void run() {
            ALog.d("ProtocolTransactionManager", "SearchSuggestionRunnable.run enter");

            if (null != getSessionId()) {
                ALog.i("ProtocolTransactionManager", "Requested String::" + mSearchText);
                StringBuffer requestURL = new StringBuffer(URLtoWidgetList);
                requestURL.append("AutoSuggestionResults");
                requestURL.append('?').append("sessionId=").append(getSessionId());
                requestURL.append('&').append("searchTerm").append('=');
                try {
                    String encodeSearchString = URLEncoder.encode(mSearchText, "UTF-8");
                    requestURL.append(encodeSearchString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    String resultStringResponse = urlConnection.httpGet(requestURL.toString(), 3);
                    if (resultStringResponse != null) {
                        ALog.i("ProtocolTransactionManager", "Success Response for Search String::" + mSearchText + "::::::"
                                + resultStringResponse);
                        mISearchSuggestionListener.onSuccessResponse(resultStringResponse);
                    } else {
                        ALog.i("ProtocolTransactionManager", "Response is null for " + mSearchText);
                        mISearchSuggestionListener.onErrorResponse(mSearchText, "INVALID_RESPONSE");
                    }

                } catch (Exception e) {
                    mISearchSuggestionListener.onErrorResponse(mSearchText, "ERROR");
                }
            }

            else {
                mISearchSuggestionListener.onErrorResponse(mSearchText, "INVALID_SESSION");
            }
        }
    }

    private class SendVerificationEmailRunnable implements Runnable {
        public NewUserData user;
        public EmailVerificationRequestListener callback;

        SendVerificationEmailRunnable(NewUserData user, EmailVerificationRequestListener callback) {
            this.user = user;
            this.callback = callback;
        }

        public void run() {
            ALog.d("ProtocolTransactionManager", "SendVerificationEmailRunnable.run enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();
            try {
                sendJsonObj.put("emailConfirmationRequest", jo);

                String url = URLtoAhaServer;

                long ts = System.currentTimeMillis() / 1000;
                String md5InnerHash = Util.md5(user.password + Util.PKEY);
                String md5Hash = Util.md5(ts + md5InnerHash + Util.PKEY);
                jo.put("userId", user.username);
                jo.put("password", md5Hash);
                jo.put("timestamp", ts);

                String responseString = urlConnection.requestDataFromUrl(url, sendJsonObj, 1);
                if (responseString == null) {
                    callback.emailVerificationRequestFail();
                    return;
                }

                JSONObject resonseJo = new JSONObject(responseString);
                JSONObject response = resonseJo.optJSONObject("emailConfirmationResponse");

                if (response == null) {

                    callback.emailVerificationRequestFail();
                    return;
                }
                StatusType type = StatusType.valueOf(response.getJSONObject("status").optInt("type"));
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    callback.emailVerificationRequestFail();
                    return;
                }

                if (type == StatusType.STATUS_TYPE_OK) {
                    callback.emailVerificationRequestSuccess();
                    return;
                }

            } catch (Exception e) {
                ALog.w("ProtocolTransactionManager", "Session verification email request failed.", e);
            }
        }
    }

    private class GetShortcutsAppInfoRunnable implements Runnable {
        private final String dataObject;
        private final IGetShortcutsAppInfo listener;

        GetShortcutsAppInfoRunnable(String dataObject, IGetShortcutsAppInfo listener) {
            this.dataObject = dataObject;
            this.listener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("GetShortcuts");
            ALog.d("ProtocolTransactionManager", "GetShortcutsAppInfoRunnable enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();
            int code;
            String message;
            try {
                String responseString = urlConnection.requestDataFromUrl(dataObject, sendJsonObj, 3);
                ALog.v("ProtocolTransactionManager", "respString =" + responseString);
                if (responseString == null) {
                    String err = new String("Error processing the request. Please try again later.");
                    if (listener != null) {
                        listener.onErrorResponse(err);
                    }
                    ALog.i("ProtocolTransactionManager", err);
                    return;
                }

                jo = new JSONObject(responseString);
                StatusType type = StatusType.valueOf(jo.optInt("type"));
                code = jo.optInt("code");
                message = jo.optString("msg");
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    ALog.w("ProtocolTransactionManager", ": Failed to signUp. Type: " + jo.optInt("type") + " Code: "
                            + jo.optInt("code") + " Message:" + message);
                    if (listener != null) {
                        listener.onErrorResponse(message);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception occured account unlinking :", e);
                if (listener != null) {
                    listener.onErrorResponse("Exception occurred");
                }
                return;
            }
            if (listener != null) {
                if (com.tallatix.java.sdk.impl.enums.StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
                    listener.onResponse(jo, message);
                } else {
                    listener.onResponse(jo, message);
                }
            }
        }
    }

    private class ResetPasswordRequestRunnable implements Runnable {
        private final String resetObject;
        private final IResetPassword iResetPasswordlistener;

        ResetPasswordRequestRunnable(String resetObject, IResetPassword iResetPasswordlistener) {
            this.resetObject = resetObject;
            this.iResetPasswordlistener = iResetPasswordlistener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Reset_Password_AHA");
            ALog.d("ProtocolTransactionManager", " ResetPasswordRequestRunnable.run enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();
            int statuscode;
            String message;
            try {
                String responseString = urlConnection.requestDataFromUrl(resetObject, sendJsonObj, 3);
                ALog.v("ProtocolTransactionManager", " Aha reset password respString =" + responseString);
                if (responseString == null) {
                    String err = new String("  Error processing the request. Please try again later.");
                    if (iResetPasswordlistener != null) {
                        iResetPasswordlistener.onErrorResponse(err);
                    }
                    ALog.i("ProtocolTransactionManager", err);
                    return;
                }
                jo = new JSONObject(responseString);

                StatusType type = StatusType.valueOf(jo.optInt("type"));

                statuscode = jo.optInt("code");

                message = jo.optString("msg");

                if (type == StatusType.STATUS_TYPE_ERROR) {
                    ALog.w("ProtocolTransactionManager", ": Failed to signUp. Type: " + jo.optInt("type") + " Code: "
                            + jo.optInt("code") + " Message:" + message);
                    if (iResetPasswordlistener != null) {
                        iResetPasswordlistener.onErrorResponse(message);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", " Exception occured account unlinking :", e);
                if (iResetPasswordlistener != null) {
                    iResetPasswordlistener.onErrorResponse(" Exception occurred");
                }
                return;
            }

            if (iResetPasswordlistener != null) {

                if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == statuscode) {
                    iResetPasswordlistener.onResponse(jo, message);
                } else {
                    iResetPasswordlistener.onResponse(jo, message);
                }
            }
        }
    }

    private class StationInfoDetailRequestRunnable implements Runnable {
        private final String mCategoryPath;
        private final String mStationId;
        private final IStationInfoRequestListener mListener;

        StationInfoDetailRequestRunnable(String categoryPath, String stationId, IStationInfoRequestListener listener) {
            mCategoryPath = categoryPath;
            mStationId = stationId;
            mListener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_StationInfo");
            ALog.d("ProtocolTransactionManager", "StationDetailWidgetRequestRunnable.run enter");
            getStationInfoDiscovery(mCategoryPath, mStationId, mListener);
        }
    }

    private class SendWeatherRequestRunnable implements Runnable {
        private final double latitude;
        private final double longitude;
        private final MeasureUnits measureUnits;
        private final int detail;
        private final WeatherRequestListener listener;

        SendWeatherRequestRunnable(double lat, double lon, MeasureUnits units, int det,
                WeatherRequestListener listener) {
            latitude = lat;
            longitude = lon;
            measureUnits = units;
            detail = det;
            this.listener = listener;
        }

        public void run() {
            ALog.d("ProtocolTransactionManager", "SendWeatherRequestRunnable.run enter");
            JSONObject sendJsonObj = new JSONObject();
            JSONObject jo = new JSONObject();

            try {
                sendJsonObj.put("weatherRequest", jo);

                if (null != getSessionId()) {
                    jo.put("sessionId", getSessionId());
                }
                jo.put("lat", String.valueOf(latitude));
                jo.put("lon", String.valueOf(longitude));
                jo.put("measureUnits", measureUnits.getMeasureUnitString());
                jo.put("language", locale.getLanguage());
                jo.put("detail", String.valueOf(detail));

                String responseString = urlConnection.requestDataFromUrl(URLtoAhaServer, sendJsonObj, 3);
                if (responseString == null) {
                    listener.weatherRequestUnsuccessful();
                } else {
                    ProtocolTransactionManager.Status status = new ProtocolTransactionManager.Status(responseString);
                    if (status.type != StatusType.STATUS_TYPE_OK) {
                        listener.weatherRequestUnsuccessful();
                    } else {
                        JSONObject responseObj = new JSONObject(responseString);
                        JSONObject weatherResponseObj = responseObj.optJSONObject("weatherResponse");
                        if (null == weatherResponseObj) {
                            listener.weatherRequestUnsuccessful();
                        } else {
                            listener.weatherRequestSuccessful(weatherResponseObj);
                        }
                    }
                }
            } catch (Exception e) {
                listener.weatherRequestUnsuccessful();
            }
        }
    }

    public class WidgetListRequestRunnable implements Runnable {
        private final String mServerKey;
        private final IWidgetListRequestListener mListener;

        WidgetListRequestRunnable(String serverKey, IWidgetListRequestListener listener) {
            mServerKey = serverKey;
            mListener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_RSM");
            requestWidgetDataForRSM(mServerKey, mListener);
        }

    }

    private class CategoryWidgetRequestRunnable implements Runnable {
        private final String mCategoryPath;
        private final ICategoryWidgetRequestListener mListener;

        CategoryWidgetRequestRunnable(String categoryPath, ICategoryWidgetRequestListener listener) {
            mCategoryPath = categoryPath;
            mListener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_CategoryWidgetRequest");
            ALog.d("ProtocolTransactionManager", "CategoryWidgetRequestRunnable.run enter");
            if (null != getSessionId()) {
                StringBuffer url = new StringBuffer(URLtoWidgetList);
                url.append(mCategoryPath).append('&').append("sessionId=").append(getSessionId());
                try {
                    String responseString = urlConnection.httpGet(url.toString(), 3);
                    if (responseString != null) {
                        CategoryWidget categoryDetailWidget = CategoryWidgetImpl.fromJSONObject(new JSONObject(
                                responseString));
                        ((CategoryWidgetImpl) categoryDetailWidget).setServerKey(mCategoryPath);
                        mListener.onResponse(categoryDetailWidget);
                    } else {
                        mListener.onErrorResponse(mCategoryPath);
                    }
                } catch (Exception e) {
                    mListener.onErrorResponse(mCategoryPath);
                }
            } else {
                mListener.onErrorResponse(mCategoryPath);
            }
        }
    }

    private class StationDetailWidgetRequestRunnable implements Runnable {
        private final String mCategoryPath;
        private final String mStationId;
        private final IStationDetailWidgetRequestListener mListener;

        StationDetailWidgetRequestRunnable(String categoryPath, String stationId,
                IStationDetailWidgetRequestListener listener) {
            mCategoryPath = categoryPath;
            mStationId = stationId;
            mListener = listener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_StationDetailWidget");
            ALog.d("ProtocolTransactionManager", "StationDetailWidgetRequestRunnable.run enter");
            getStationDetailForRSM(mCategoryPath, mStationId, mListener);
        }

        private boolean isOk(String jsonStr) {
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                JSONObject status = jObj.optJSONObject("status");
                return (status == null);
            } catch (JSONException e) {
                return false;
            }
        }
    }

    private class StationDetailSendActionRunnable implements Runnable {
        private final String stationId;
        private final String userStationId;
        private final StationImpl stationObj;
        private final JSONObject actionRequests;
        private final BeaconManager.AsynchronousActionResultListener mListener;

        StationDetailSendActionRunnable(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests,
                BeaconManager.AsynchronousActionResultListener listener) {
            this.stationId = stationId;
            this.userStationId = userStationId;
            this.actionRequests = actionRequests;
            mListener = listener;
            this.stationObj = stationObj;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_StationDetail");
            ALog.d("ProtocolTransactionManager", "StationDetailSendActionRunnable.run enter");
            sendStationDetailActionRequests(stationId, userStationId, stationObj, actionRequests, mListener);
        }
    }

    private class StationDetailSendActionSyncRunnable implements Runnable {
        private final String stationId;
        private final String userStationId;
        private final JSONObject actionRequests;
        private final StationImpl.PlayerSyncActionListener mListener;
        private final StationImpl stationObj;

        StationDetailSendActionSyncRunnable(String stationId, String userStationId, StationImpl stationObj, JSONObject actionRequests,
                StationImpl.PlayerSyncActionListener listener) {
            this.stationId = stationId;
            this.userStationId = userStationId;
            this.actionRequests = actionRequests;
            mListener = listener;
            this.stationObj = stationObj;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_StationDetailSync");
            ALog.d("ProtocolTransactionManager", "StationDetailSendActionSyncRunnable.run enter");
            sendStationDetailSyncActionRequests(stationId, userStationId, stationObj, actionRequests, mListener);
        }
    }

    protected class Status {
        protected StatusType type;
        protected StatusCode code;
        protected String message;

        protected Status(String jsonObj) {
            String searchKey = "status";
            int index = jsonObj.indexOf(searchKey);
            if (index < 0) {
                type = StatusType.STATUS_TYPE_OK;
                code = StatusCode.STATUS_CODE_OK;
                message = "";
            }
            if (index < 0) {
                searchKey = "error";
                index = jsonObj.indexOf(searchKey);
                if (index < 0) {
                    type = StatusType.STATUS_TYPE_OK;
                    code = StatusCode.STATUS_CODE_OK;
                    message = "";
                }
            }
            ALog.i("ProtocolTransactionManager", "status code position " + index);
            try {
                index = jsonObj.indexOf('{', index);
                JSONObject statusObj = new JSONObject(jsonObj.substring(index));
                type = StatusType.valueOf(statusObj.optInt("type"));
                code = StatusCode.valueOf(statusObj.optInt("code"));
                message = statusObj.optString("msg");
            } catch (Exception e) {
                type = StatusType.STATUS_TYPE_ERROR;
                message = e.toString();
            }
        }
    }

}
