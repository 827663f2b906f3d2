package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.IAssociatedAccountUnlinkListener;
import com.tallatix.java.sdk.ICallBackAuthenticateService;
import com.tallatix.java.sdk.ICallBackPINAuthService;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import org.json.JSONObject;

/*
 * Nested runnables that send account and sharing requests to the server and pass the
 * parsed results to listeners.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants {

    /* Attributes */
	public String URLtoAhaServer;
	private final URLConnection urlConnection;

    /**
     * Sends one share request and only logs the outcome; it has no listener, so a failure never
     * reaches the caller. postLocationFlag picks between a location share (lat/lon, optional url
     * and status) and a content share (contentId only).
     */
    private class ShareTransactionRunnable implements Runnable {
        public boolean postLocationFlag = true;
		public String serviceId;
        public String contentId;
        public String url;
        public String status;
        public PlatformGeoLocation location;
        public String sessionId;

        /**
         * Location share: postLocationFlag is true, so contentId stays empty and is never sent.
         */
        ShareTransactionRunnable(String sessionId, String serviceId, PlatformGeoLocation location, 
				String url, String status) {
            this.serviceId = serviceId;
            this.contentId = new String("");
            this.url = url;
            this.status = status;
            this.location = location;
            this.postLocationFlag = true;
            this.sessionId = sessionId;
        }
        
        /**
         * Content share: location, url and status stay null and are never read because
         * postLocationFlag is false.
         */
        ShareTransactionRunnable(String sessionId, String serviceId, String contentId) {
            this.serviceId = serviceId;
            this.contentId = contentId;
            this.url = null;
            this.status = null;
            this.location = null;
            this.postLocationFlag = false;
            this.sessionId = sessionId;
        }

		@Override
		public void run() {
			ALog.d("ProtocolTransactionManager", "ShareTransactionRunnable.run enter");
			JSONObject dataObject   = new JSONObject();
			JSONObject innerObject  = new JSONObject();

			try {
				// The inner object is attached before it is filled; org.json keeps the reference,
				// so the fields added below still end up inside "share".
				dataObject.put("share", innerObject);
				innerObject.put("sessionId", getSessionId());
				innerObject.put("serviceId", serviceId);
				
				if (postLocationFlag) {
					if (location != null) {
					    innerObject.put("lat", location.getLatitude());
					    innerObject.put("lon", location.getLongitude());
					} else {
			            // Without a location, coordinates 0.0/0.0 are still sent, so lat and lon
			            // are always present in a location share.
			            innerObject.put("lat", 0.0);
			            innerObject.put("lon", 0.0);				    
					}

					if (url != null) {
						innerObject.put("url", url);
					}
					if (status != null) {
						innerObject.put("status", status);
					}
				} else {
					innerObject.put("contentId", contentId);
				}
				String respString = urlConnection.requestDataFromUrl(URLtoAhaServer, dataObject, 3);
				// A null response ends the run silently, with no log entry.
				if (respString == null) {
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				JSONObject shareResponse    = responseObject.optJSONObject("shareResponse");
				
				if (shareResponse == null) {
				    ALog.w("ProtocolTransactionManager", "Share Transaction Failed");
				    return; 
				}
				
				// A shareResponse without "status" throws here and is only logged by the catch
				// below.
				JSONObject statusObject     = shareResponse.getJSONObject("status");
				StatusType type             = StatusType.valueOf(statusObject.optInt("type"));
				StatusCode code             = StatusCode.valueOf(statusObject.optInt("code"));

				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to process share. Type: "+type.toString() +" Code: "+code.toString());
				} 
				return;
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception on Share request :", e);
				return;
			}
		}        
    }

	/**
	 * Unlinks an associated account and reports through the listener exactly once: onErrorResponse
	 * for a null reply, an error status type or an exception; onResponse otherwise.
	 */
	private class UnlinkAssociatedAccountRunnable implements Runnable {
		private final String dataObject;
		private final IAssociatedAccountUnlinkListener listener;

		UnlinkAssociatedAccountRunnable(String dataObject, IAssociatedAccountUnlinkListener listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_UnlinkAccount");
			ALog.d("ProtocolTransactionManager", "SendEventRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			// code and resp are assigned only inside the try; every catch path returns, so they
			// are definitely set when read after the block.
			int code;
			String resp;
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				// This reply carries type, code and msg at the top level, not inside a nested
				// status object.
				StatusType type             = StatusType.valueOf(responseObject.optInt("type"));
				code                        = responseObject.optInt("code");
				resp						= responseObject.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+responseObject.optInt("type") +" Code: "+responseObject.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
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

			// The listener call sits outside the try, so an exception thrown by the listener is
			// not turned into an onErrorResponse.
			if (listener != null) {
				// A non-error type is not enough for success; only ACCOUNTS_SIGNIN_SUCCESS yields
				// true, and any other code yields false with the server message.
				if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
					listener.onResponse(true, resp);
				} else {
					listener.onResponse(false, resp);
				}
			}
		}

	}

	/**
	 * Queries the PIN authorization status and reports it as a boolean plus the server's
	 * authStatusMessage.
	 */
	private class AccountPinAuthStatusRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackPINAuthService listener;

		AccountPinAuthStatusRequestRunnable(String dataObject, ICallBackPINAuthService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsPinAuthStatus");
			ALog.d("ProtocolTransactionManager", "AccountPinAuthStatusRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}
				JSONObject responseObject   = new JSONObject(respString);
				JSONObject authTknResp  	= responseObject.optJSONObject("authTokenResponse");
				// If authTokenResponse is absent, optJSONObject gives null, this call throws, and
				// the catch reports "Exception occurred".
				JSONObject status			= authTknResp.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				status.optInt("code");
				String resp					= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				// optInt defaults to 0, so a reply without authStatus reads as authorized.
				int authStatus  = authTknResp.optInt("authStatus");
				String authStatusMsg = authTknResp.optString("authStatusMessage");

				// onResponse runs inside the try; an exception thrown by the listener is caught
				// below and followed by onErrorResponse.
				if (listener != null) {
					// an auth status of 0 means the PIN was authorized
					if (authStatus == 0) {
						listener.onResponse(true, authStatusMsg);
					} else {
						listener.onResponse(false, authStatusMsg);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Requests a PIN auth code; on success the result carries the OAuth request token, its secret
	 * and the verification URL.
	 */
	private class AccountPinAuthAuthenticateServiceRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountPinAuthAuthenticateServiceRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsPINAuth");
			ALog.d("ProtocolTransactionManager", "AccountPinAuthAuthenticateServiceRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				JSONObject pinAuthResp  	= responseObject.optJSONObject("pinAuthCodeResponse");
				JSONObject status			= pinAuthResp.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				int code                    = status.optInt("code");
				String resp					= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				String verifyUrl  = pinAuthResp.optString("verificationWebURL");
				String oAuthReqToken 	= pinAuthResp.optString("oAuthReqToken");
				String oAuthReqTokenSecret	= pinAuthResp.optString("oAuthReqTokenSecret");

				if (listener != null) {
					AccountPinAuthResultImpl result = new AccountPinAuthResultImpl();
					// On any other non-error code, only the status and message are set and the
					// token fields stay unset.
					if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
						result.setOAuth2RequestStatus(true);
						result.setMessage(resp);
						result.setOAuthReqToken(oAuthReqToken);
						result.setOAuthReqTokenSecret(oAuthReqTokenSecret);
						result.setVerificationURL(verifyUrl);
						listener.onResponse(result);
					} else {
						result.setOAuth2RequestStatus(false);
						result.setMessage(resp);
						listener.onResponse(result);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Requests a client token; like the unlink reply, status fields sit at the top level of the
	 * response.
	 */
	private class AccountClientTokenServiceRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountClientTokenServiceRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsClientToken");
			ALog.d("ProtocolTransactionManager", "AccountClientTokenServiceRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				StatusType type             = StatusType.valueOf(responseObject.optInt("type"));
				int code                    = responseObject.optInt("code");
				String resp					= responseObject.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+responseObject.optInt("type") +" Code: "+responseObject.optInt("code")
							+ " response:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				if (listener != null) {
					if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
						listener.onResponse(true, resp);
					} else {
						listener.onResponse(false, resp);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Starts a device-code OAuth flow; the result tells the caller where to send the user and how
	 * often and how long to poll.
	 */
	private class AccountOAuthAuthenticateServiceRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountOAuthAuthenticateServiceRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountsOAuth");
			ALog.d("ProtocolTransactionManager", "AccountOAuthAuthenticateServiceRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			try {
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 1);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				// A missing urlDeviceCodeResponse makes the next line throw, which ends as
				// onErrorResponse("Exception occurred").
				JSONObject deviceCodeResp  	= responseObject.optJSONObject("urlDeviceCodeResponse");
				JSONObject status			= deviceCodeResp.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				int code                    = status.optInt("code");
				String resp					= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}

				String authURL  		= deviceCodeResp.optString("verificationWebURL");
				// The mapping is crossed: userCode comes from the server's "deviceCode" field and
				// deviceCode from "authStatusRequestCode". Callers rely on the setters below
				// receiving these values.
				String userCode 		= deviceCodeResp.optString("deviceCode");
				String deviceCode		= deviceCodeResp.optString("authStatusRequestCode");
				// Missing interval_s or expires_in_s read as 0, which gives a 0 ms interval or
				// expiry.
				int interval  			= deviceCodeResp.optInt("interval_s");
				int expiryTime			= deviceCodeResp.optInt("expires_in_s");

				if (listener != null) {
					AccountOAuth2ResultImpl result = new AccountOAuth2ResultImpl();
					if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
						result.setOAuth2RequestStatus(true);
						result.setMessage(resp);
						result.setAuthURL(authURL);
						result.setDeviceCode(deviceCode);
						result.setUserCode(userCode);
						// Seconds become milliseconds, e.g. interval_s 5 becomes 5000 and
						// expires_in_s 600 becomes 600000. int arithmetic overflows above about
						// 2,147,483 seconds.
						result.setInterval(interval*1000);
						result.setExpiryTime(expiryTime*1000);
						listener.onResponse(result);
					} else {
						result.setOAuth2RequestStatus(false);
						result.setMessage(resp);
						listener.onResponse(result);
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
			}
		}

	}

	/**
	 * Logs in with account credentials; code and resp are used after the try, as in the unlink
	 * runnable.
	 */
	private class AccountCredentialsLoginRequestRunnable implements Runnable {
		private final String dataObject;
		private final ICallBackAuthenticateService listener;

		AccountCredentialsLoginRequestRunnable(String dataObject, ICallBackAuthenticateService listener) {
			this.dataObject = dataObject;
			this.listener = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AccountCredentialsLogin");
			ALog.d("ProtocolTransactionManager", "AccountCredentialsLoginRequestRunnable.run enter");
			JSONObject request      = new JSONObject();
			JSONObject respObject   = new JSONObject();
			int code;
			String resp;
			try {
				// This call passes 3 as its last argument where the other account requests pass 1.
				String respString = urlConnection.requestDataFromUrl(dataObject, request, 3);
				ALog.v("ProtocolTransactionManager", "respString =" + respString);
				if (respString == null) {
					String err = new String("Error processing the request. Please try again later.");
					if (listener != null) {
						listener.onErrorResponse(err);
					}
					ALog.i("ProtocolTransactionManager", err);
					return;
				}

				JSONObject responseObject   = new JSONObject(respString);
				JSONObject userCredentialRes = responseObject.optJSONObject("userCredentialResponse");
				JSONObject status			= userCredentialRes.getJSONObject("status");
				StatusType type             = StatusType.valueOf(status.optInt("type"));
				code                        = status.optInt("code");
				resp						= status.optString("msg");
				if (type == StatusType.STATUS_TYPE_ERROR) {
					ALog.w("ProtocolTransactionManager", ": Failed to signUp. "
							+ "Type: "+status.optInt("type") +" Code: "+status.optInt("code")
							+ " Message:"+resp);
					if (listener != null) {
						listener.onErrorResponse(resp);
					}
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception occured account credentials signIn :", e);
				if (listener != null) {
					listener.onErrorResponse("Exception occurred");
				}
				return;
			}

			if (listener != null) {
				AccountCredentialsResultImpl result = new AccountCredentialsResultImpl();
				if (StatusCode.ACCOUNTS_SIGNIN_SUCCESS == code) {
					result.setCredentialLoginStatus(true);
				} else {
					result.setCredentialLoginStatus(false);
				}
				// The message is set on both outcomes, so a failed login still carries the
				// server's msg.
				result.setMessage(resp);
				listener.onResponse(result);
			}
		}

	}

}
