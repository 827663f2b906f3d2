package com.tallatix.java.sdk.impl;
import com.tallatix.java.sdk.IAccountsRequestListener;
import com.tallatix.java.sdk.IAccountsSignUpServiceListener;
import com.tallatix.java.sdk.enums.AccountAuthType;
import com.tallatix.java.sdk.enums.AccountServiceName;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.impl.util.TextUtil;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.stationmanager.WidgetListItemData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolTransactionManager implements IJsonFieldNameConstants
{
    public String URLtoAccountsSignUp;
    private final URLConnection  urlConnection;

    private class AccountsSignUpRequestRunnable implements Runnable {
        private String mUsername = null;
        private String mEmail = null;
        private String mPassword = null;
        private String mGender = null;
        private String mBirthYear = null;
        private String mBirthDate = null;
        private String mZipCode = null;
        private AccountServiceName mServiceName = null;
        private String mExplicitContentRequired = null;
        private String mEmailUpdatesAllowed = null;
        private String mIsTermsAccepted = null;
        private final IAccountsSignUpServiceListener listener;

        AccountsSignUpRequestRunnable(AccountServiceName serviceName, Map attributeMap,
                                      String explicitContent, String emailUpdates, String termsAccepted,
                                      IAccountsSignUpServiceListener signUpListener) {
            mServiceName = serviceName;
            Object obj1 = attributeMap.get("userName");
            Object obj2 = attributeMap.get("email");
            Object obj3 = attributeMap.get("password");
            Object obj4 = attributeMap.get("gender");
            Object obj5 = attributeMap.get("birthYear");
            Object obj6 = attributeMap.get("zipcode");
            Object obj7 = attributeMap.get("dob");

            if (obj1 != null)
                mUsername = obj1.toString();
            if (obj2 != null)
                mEmail = obj2.toString();
            if (obj3 != null)
                mPassword = obj3.toString();
            if(obj4 != null)
                mGender = obj4.toString();
            if(obj5 != null)
                mBirthYear = obj5.toString();
            if(obj6 != null)
                mZipCode = obj6.toString();
            if(obj7 != null)
                mBirthDate = obj7.toString();
            mExplicitContentRequired = explicitContent;
            mEmailUpdatesAllowed = emailUpdates;
            mIsTermsAccepted = termsAccepted;
            listener = signUpListener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_AccountsSignUpRequest");
            ALog.d("ProtocolTransactionManager", "AccountsSignUpRequestRunnable.run enter");
            String ssID = getSessionId();
            if(ssID == null)
            {
                if (listener != null)
                    listener.onErrorResponse("There is no session");
                return;
            }
            String aesKey = Util.md5(mEmail + mServiceName.getAccountServiceName() + ssID + Util.PKEY);
            String encryptedPwd = null;
            try {
                if( aesKey != null && aesKey.length() >= 16)
                    aesKey = aesKey.substring(0,16);

                if (aesKey != null && !TextUtil.isEmpty(aesKey))
                    encryptedPwd = encryptTokenInAESFormat(mPassword, aesKey.getBytes());
            }catch (Exception e){
                ALog.d("ProtocolTransactionManager","accountCredentialsLoginRequest - Exception while Encrypting Token - " + e.getMessage());
                e.printStackTrace();
            }

            JSONObject accountsReqParamJsonObj = new JSONObject(), resultObject = null;
            int code = 0;
            String message = null;
            try {
                accountsReqParamJsonObj.put("accountName", mServiceName.getAccountServiceName());
                if(mUsername != null)
                    accountsReqParamJsonObj.put("userName", mUsername);
                if(mEmail != null)
                    accountsReqParamJsonObj.put("email", mEmail);
                if(mPassword != null)
                    accountsReqParamJsonObj.put("password", encryptedPwd);
                if(mGender != null)
                    accountsReqParamJsonObj.put("gender", mGender);
                if(mBirthYear != null)
                    accountsReqParamJsonObj.put("birthYear", mBirthYear);
                if(mZipCode != null)
                    accountsReqParamJsonObj.put("zipcode", mZipCode);
                if(mBirthDate != null)
                    accountsReqParamJsonObj.put("dob", mBirthDate);
                accountsReqParamJsonObj.put("explicitContent",mExplicitContentRequired);
                accountsReqParamJsonObj.put("emailUpdates",mEmailUpdatesAllowed);
                accountsReqParamJsonObj.put("tosAccepted",mIsTermsAccepted);

                String dataUrl = URLtoAccountsSignUp + ssID;
                String respString = urlConnection.requestDataFromUrl(dataUrl, accountsReqParamJsonObj, 3);
                ALog.v("ProtocolTransactionManager", "respString ="+respString);
                if (respString == null) {
                    String mess = new String("Error processing the request. Please try again later.");
                    if (listener != null)
                        listener.onErrorResponse(mess);
                    ALog.i("ProtocolTransactionManager", mess);
                    return;
                }
                //Parsing response code
                resultObject = new JSONObject(respString);
                StatusType type = StatusType.valueOf(resultObject.optInt("type"));
                code = resultObject.optInt("code");
                message = resultObject.optString("msg");
                if (type == StatusType.STATUS_TYPE_ERROR) {
                    ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
                            + "Type: "+ resultObject.optInt("type")+" Code: "+ resultObject.optInt("code")+" Message:" + message);
                    if (listener != null) {
                        if (code > StatusCode.ACCOUNTS_SIGN_UP_NOT_SUCCESS)
                            listener.onErrorResponse(message);
                        else if (message != null)//Error response
                            listener.onErrorResponse(message);
                        else
                            listener.onErrorResponse(null);
                    }
                    return;
                }
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception occured account signUp :", e);
                if (listener != null)
                    listener.onErrorResponse("Exception occurred");
                return;
            }
            if (listener != null) {
                if (code > StatusCode.ACCOUNTS_SIGN_UP_NOT_SUCCESS) {
                    listener.onResponse(false, message);
                } else if (StatusCode.ACCOUNTS_SIGNUP_SUCCESS == code) {
                    listener.onResponse(true, message);
                }
                else if (message != null)//Custom response
                    listener.onResponse(false, message);
                else
                    listener.onErrorResponse(null);
            }
        }
    }

    private class GetAccountListRequestRunnable implements Runnable {
        private final String dataObject ;
        private final IAccountsRequestListener listener;

        GetAccountListRequestRunnable(String dataUrl, IAccountsRequestListener accountsRequestListener) {
            dataObject = dataUrl;
            listener = accountsRequestListener;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("SDK_AccountListRequest");
            ALog.d("ProtocolTransactionManager", "GetAccountListRequestRunnable.run enter");
            JSONObject communicationParams = new JSONObject(), resultObject = null;
            try {
                String respString = urlConnection.requestDataFromUrl(dataObject, communicationParams, 3);
                if (respString == null) {
                    listener.onErrorResponse();
                    return;
                }

                //Parsing response code
                resultObject = new JSONObject(respString);

                JSONArray associatedAccountsInfoArray = resultObject.optJSONArray("associatedAccountsInfo");

                List accountList = new ArrayList<>();

                for(int i = 0; i < associatedAccountsInfoArray.length(); i++)
                {
                    AccountImpl accountInfo = new AccountImpl();
                    JSONObject accountObj = associatedAccountsInfoArray.getJSONObject(i);
                    String accServiceName = accountObj.optString("accountName");
                    accountInfo.setAccountServiceName(accServiceName);
                    JSONObject dataObj = accountObj.optJSONObject("data");
                    if (dataObj != null) {
                        accountInfo.setAccountName(dataObj.optString("displayName"));

                        accountInfo.setSmID(dataObj.optString("smid"));

                        String accountURL = dataObj.optString("webVerificationUrl");
                        accountInfo.setAccountURL(accountURL);

                        boolean isSignUpSupported = dataObj.optBoolean("signUpSupported");
                        accountInfo.setSignUpSupported(isSignUpSupported);

                        JSONObject signUpInfoObj = dataObj.optJSONObject("accountSignUpInfo");
                        if (signUpInfoObj != null)
                        {
                            JSONArray accountSignUpParamKeyArray = signUpInfoObj.optJSONArray("accountSignUpParamKeyList");

                            List signUpParamsList = new ArrayList<>();
                            for(int j = 0; j < accountSignUpParamKeyArray.length(); j++)
                            {
                                SignUpInfoImpl signUpInfo = new SignUpInfoImpl();
                                JSONObject signUpObj = accountSignUpParamKeyArray.getJSONObject(j);
                                signUpInfo.setParamKeyName(signUpObj.optString("paramKeyName"));
                                signUpInfo.setIfMandatory(signUpObj.optBoolean("isMandatory"));
                                signUpInfo.setRegExValidation(signUpObj.optString("regExValidation"));
                                signUpInfo.setValidationCriteria(signUpObj.optString("validationCriteria"));
                                signUpInfo.setMinLength(signUpObj.optInt("minLength"));
                                signUpInfo.setMaxLength(signUpObj.optInt("maxLength"));
                                signUpParamsList.add(signUpInfo);
                            }
                            accountInfo.setSignUpParamsList(signUpParamsList);

                            String tOSurl = signUpInfoObj.optString("tosPageUrl");
                            accountInfo.setTOSPageUrl(tOSurl);
                        }

                        String imageURL = dataObj.optString("iconUrl");
                        accountInfo.setImageURL(imageURL);

                        String accountID = dataObj.optString("loginId");

                        if (!TextUtil.isEmpty(accountID)) {
                            accountInfo.setAccountID(accountID);
                        }
                        else
                            accountInfo.setAccountID("");

                        boolean isAssociated = dataObj.optBoolean("associationStatus");
                        if (isAssociated)
                            accountInfo.setIsAccountAssociated(isAssociated);
                        else
                            accountInfo.setIsAccountAssociated(false);

                        String message = dataObj.optString("description");
                        if (message != null)
                            accountInfo.setMessage(message);
                        else
                            accountInfo.setMessage("");

                        JSONObject authenticationModeObj = dataObj.optJSONObject("authenticationModes");
                        if (authenticationModeObj != null)
                        {
                            List<AccountAuthType> authTypeModes = new ArrayList<>();
                            if (authenticationModeObj.optBoolean("oauth2Device")) {
                                authTypeModes.add(AccountAuthType.OAUTH2DEVICE);
                            }
                            if (authenticationModeObj.optBoolean("oauth2webPage")) {
                                authTypeModes.add(AccountAuthType.OAUTH2WEBPAGE);
                            }
                            if (authenticationModeObj.optBoolean("clientToken")) {
                                authTypeModes.add(AccountAuthType.CLIENTTOKEN);
                            }
                            if (authenticationModeObj.optBoolean("userCredential")) {
                                authTypeModes.add(AccountAuthType.CREDENTIALS);
                            }
                            if (authenticationModeObj.optBoolean("pinAuthForDevice")) {
                                authTypeModes.add(AccountAuthType.PINAUTH);
                            }
                            accountInfo.setAuthTypeModes(authTypeModes);
                        }
                        //For Start Station String
                        StringBuffer startStation = new StringBuffer(dataObj.optString("pageBaseUrl"));
                        if(!TextUtil.isEmpty(startStation))
                            startStation.append("?");
                        if(!TextUtil.isEmpty(startStation))
                            startStation.append(dataObj.optString("queryString"));
                        WidgetListItemData widgetItem = new WidgetListItemData();
                        widgetItem.setTitle(accServiceName);
                        widgetItem.setSubTitle("");
                        widgetItem.setWidgetListItemID(startStation.toString());
                        widgetItem.setImageURL(imageURL);
                        List<WidgetListItemData> widgetList = new ArrayList<>();
                        widgetList.add(widgetItem);
                        accountInfo.setWidgetList(widgetList);
                    }
                    accountList.add(accountInfo);
                }
                listener.onResponse(accountList);
            } catch (Exception e) {
                ALog.e("ProtocolTransactionManager", "Exception occurred"+e);
                listener.onErrorResponse();
            }
        }
    }
}
