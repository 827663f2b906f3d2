package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.impl.enums.StatusCode;
import com.tallatix.java.sdk.impl.enums.StatusType;
import com.tallatix.java.sdk.log.ALog;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs each station and myAha config request on its own Runnable and reports the outcome to that
 * runnable's listener. Every path through run ends in one listener call, except the myAha config
 * changes request when there is no session id.
 */
public class ProtocolTransactionManager implements IJsonFieldNameConstants {

	/**
	 * urlConnection reference.
	 */
	private final URLConnection urlConnection;

	/**
	 * Base URL for sending myAha config changes; the session id is appended to it directly, so it
	 * must already end where the id belongs.
	 */
	public String URlToMyAhaConfigDetails;
	
	/**
	 * Endpoint shared by the add, remove and reorder requests; those requests differ only in the
	 * "action" field they send.
	 */
	public String URLtoAhaStationManager;

	private class MyAhaConfigureDetailsRequestRunnable implements Runnable {
		public myAhaConfigDetailsInfoRequestListener listener;
		public String configDetailsInfoURL;

		MyAhaConfigureDetailsRequestRunnable(String configDetailsInfoURL,
				myAhaConfigDetailsInfoRequestListener MyAhaConfigureDetailsRequestListener) {
			this.configDetailsInfoURL = configDetailsInfoURL;
			this.listener = MyAhaConfigureDetailsRequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName(
					"SDK_MyAhaConfigureDetailsRequestRunnable");
			ALog.d("ProtocolTransactionManager",
					"MyAhaConfigureDetailsRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigureDetailsRequestRunnable="
					+ listener);
			JSONObject status = null;
			// Starts as OK so that a failure before any status is read still has a code to map
			// into an ErrorCode.
			StatusCode statusCode = StatusCode.STATUS_CODE_OK;
			JSONObject object;
			// Failure callbacks made inside this try must not throw; an exception there is caught
			// and reported again as a failure.
			try {
				String response = urlConnection.httpGet(configDetailsInfoURL,
						3);

				// A null response is always reported as the server being down for maintenance.
				if (response == null) {
					listener
							.configDetailsInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}

				object = new JSONObject(response);
				status = object.optJSONObject("status");
				// A response without a status object counts as success, and the whole object goes
				// to the listener.
				if (status != null) {
					// The code is read before the type, so an error type, or an exception thrown
					// later, is mapped from the server's own code. optInt yields 0 when the field
					// is absent.
					statusCode = StatusCode.valueOf(status
							.optInt("code"));
					StatusType type = StatusType.valueOf(status
							.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener
								.configDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting Preset Station SortTypes :",
						e);
				listener
						.configDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
				return;
			}
			// Reached only after the response has parsed, so object is always assigned here.
			listener
					.configDetailsInfoSuccessful(object);
		}
	}

	private class MyAhaConfigStationDetailsRequestRunnable implements Runnable {
		public String configDetailsInfoURL;
		public MyAhaConfigStationDetailsInfoRequestListener listener;

		MyAhaConfigStationDetailsRequestRunnable(String configDetailsInfoURL,
				MyAhaConfigStationDetailsInfoRequestListener MyAhaConfigStationDetailsRequestListener) {
			this.configDetailsInfoURL = configDetailsInfoURL;
			this.listener = MyAhaConfigStationDetailsRequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName(
					"SDK_MyAhaConfigStationDetailsRequestRunnable");
			ALog.d("ProtocolTransactionManager",
					"MyAhaConfigStationDetailsRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigStationDetailsRequestRunnable="
					+ listener);
			JSONObject status = null;
			// Stays null unless a status was parsed, so the exception path may pass a null
			// message.
			String errorMsg = null;
			StatusCode statusCode = StatusCode.STATUS_CODE_OK;
			JSONObject object;
			try {
				String response = urlConnection.httpGet(configDetailsInfoURL,
						3);

				if (response == null) {
					listener
							.configStationDetailsInfoUnsuccessful(
									ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE,
									"The server is down for maintenance");
					return;
				}

				object = new JSONObject(response);
				status = object.optJSONObject("status");
				if (status != null) {
					statusCode = StatusCode.valueOf(status
							.optInt("code"));
					StatusType type = StatusType.valueOf(status
							.optInt("type"));
					// optString yields an empty string, not null, when "msg" is absent.
					errorMsg = status.optString("msg");
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener
								.configStationDetailsInfoUnsuccessful(
										getErrorCodeFromServerStatusCode(statusCode),
										errorMsg);
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting Preset Station SortTypes :",
						e);
				listener
						.configStationDetailsInfoUnsuccessful(
								getErrorCodeFromServerStatusCode(statusCode),
								errorMsg);
				return;
			}
			listener
					.configStationDetailsInfoSuccessful(object);
		}
	}

	private class MyAhaConfigUpNextDetailsRequestRunnable implements Runnable {
		public String configDetailsInfoURL;
		public MyAhaConfigUpNextDetailsInfoRequestListener listener;

		MyAhaConfigUpNextDetailsRequestRunnable(String configDetailsInfoURL,
				MyAhaConfigUpNextDetailsInfoRequestListener MyAhaUpNextConfigRequestListener) {
			this.configDetailsInfoURL = configDetailsInfoURL;
			this.listener = MyAhaUpNextConfigRequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName(
					"SDK_MyAhaConfigUpNextDetailsRequestRunnable");
			ALog.d("ProtocolTransactionManager",
					"MyAhaConfigUpNextDetailsRequestRunnable.run enter");
			ALog.i("ProtocolTransactionManager", "********SDK_MyAhaConfigUpNextDetailsRequestRunnable="
					+ listener);
			JSONObject status = null;
			StatusCode statusCode = StatusCode.STATUS_CODE_OK;
			JSONObject object;
			try {
				String response = urlConnection.httpGet(configDetailsInfoURL,
						3);

				if (response == null) {
					listener
							.configUpNextDetailsInfoUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}

				object = new JSONObject(response);
				status = object.optJSONObject("status");
				if (status != null) {
					statusCode = StatusCode.valueOf(status
							.optInt("code"));
					StatusType type = StatusType.valueOf(status
							.optInt("type"));
					if (type == StatusType.STATUS_TYPE_ERROR) {
						listener
								.configUpNextDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
						return;
					}
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception getting UpNext Category List :", e);
				listener
						.configUpNextDetailsInfoUnsuccessful(getErrorCodeFromServerStatusCode(statusCode));
				return;
			}
			listener
					.configUpNextDetailsInfoSuccessful(object);
		}
	}

	/**
	 * Posts an empty JSON body to a caller-supplied URL. Here a missing status counts as failure,
	 * unlike the myAha config requests.
	 */
	private class StationsAddRequestRunnable implements Runnable {
		public AddStationRequestListener listener;
		public String addStationURL;

		StationsAddRequestRunnable(String stationAddUrl,
				AddStationRequestListener stationAddrequestListener) {
			this.addStationURL = stationAddUrl;
			this.listener = stationAddrequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_StationsAddRequest");
			ALog.d("ProtocolTransactionManager", "StationsAddRequestRunnable.run enter");
			JSONObject presetStationNode = new JSONObject();
			try {

				String response = urlConnection.requestDataFromUrl(
						addStationURL, presetStationNode, 3);

				if (response == null) {
					listener.addStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				// The add, remove, reorder and delete requests need a status object to report
				// success.
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				// Error statuses are reported as ERR_UNEXPECTED_RESPONSE_FORMAT; the server's code
				// is not read on this path.
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.addStationSuccessful();
		}

	}

	private class AddStationRequestRunnable implements Runnable {
		public AddStationRequestListener listener;
		public String stationId;

		AddStationRequestRunnable(String stationId,
				AddStationRequestListener stationAddrequestListener) {
			this.stationId = stationId;
			this.listener = stationAddrequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_AddStationRequest");
			ALog.d("ProtocolTransactionManager", "AddStationRequestRunnable.run enter");
			JSONObject AddStation = new JSONObject();
			try {
				AddStation.put("sessionId", getSessionId());
				// The single id is sent as a one-element array, the same shape the remove and
				// reorder requests use.
				JSONArray arrayStaionId = new JSONArray();

				arrayStaionId.put(stationId);
				AddStation.put("stationId", arrayStaionId);
				AddStation.put("action", "add");
				String response = urlConnection.requestDataFromUrl(
						URLtoAhaStationManager, AddStation, 3);

				if (response == null) {
					listener.addStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.addStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.addStationSuccessful();
		}

	}

	private class RemoveStationRequestRunnable implements Runnable {
		public RemoveStationRequestListener listener;
		public String stationId;

		RemoveStationRequestRunnable(String stationId,
				RemoveStationRequestListener reqListener) {
			this.stationId = stationId;
			listener = reqListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_RemoveStationsRequest");
			ALog.d("ProtocolTransactionManager", "RemoveStationRequestRunnable.run enter");
			JSONObject presetStation = new JSONObject();
			try {
				presetStation.put("sessionId", getSessionId());
				// Shorten the NEW/OLD prefixes of the station id
				String sation = stationId;
				sation = Util.replace(sation, "NEW", "n-");
				sation = Util.replace(sation, "OLD", "o-");
				JSONArray arrayStaionId = new JSONArray();
				arrayStaionId.put(sation);
				presetStation.put("stationId", arrayStaionId);
				presetStation.put("action", "delete");
				String response = urlConnection.requestDataFromUrl(
						URLtoAhaStationManager, presetStation, 3);

				if (response == null) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.RemoveStationSuccessful();
		}

	}

	private class ReorderStationRequestRunnable implements Runnable {
		public ReorderStationRequestListener listener;
		/**
		 * Raw List; each element is sent through toString, so any element type is accepted. A null
		 * element throws, and the catch reports it as ERR_UNEXPECTED_RESPONSE_FORMAT.
		 */
		public List stationId;

		ReorderStationRequestRunnable(List stationIds,
				ReorderStationRequestListener reqListener) {
			this.stationId = stationIds;
			this.listener = reqListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_ReorderStationsRequest");
			ALog.d("ProtocolTransactionManager", "RemoveStationRequestRunnable.run enter");
			JSONObject presetStation = new JSONObject();
			try {
				JSONArray arrayStaionId = new JSONArray();
				presetStation.put("sessionId", getSessionId());
				// The ids are sent in list order, and that order is the new order the "reorder"
				// action asks for. An empty list sends an empty array.
				for (int i = 0; i < stationId.size(); i++) {
					String sation = stationId.get(i).toString();
					sation = Util.replace(sation, "NEW", "n-");
					sation = Util.replace(sation, "OLD", "o-");
					arrayStaionId.put(sation);
				}
				presetStation.put("stationId", arrayStaionId);
				presetStation.put("action", "reorder");
				String response = urlConnection.requestDataFromUrl(
						URLtoAhaStationManager, presetStation, 3);
				if (response == null) {
					listener.ReorderStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "reorder preset station failed");
					listener.ReorderStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}

				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.ReorderStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.ReorderStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			if (this.listener != null) {
				listener.ReorderStationSuccessful();
			}
		}

	}

	private class MyAhaConfigChangesRequestRunnable implements Runnable {
		public List configChangesList;
		public SentMyAhaConfigChangesListener listener;

		MyAhaConfigChangesRequestRunnable(List configChangesList,
				SentMyAhaConfigChangesListener listener) {
			this.configChangesList = configChangesList;
			this.listener = listener;

		}

		@Override
		public void run() {

			Thread.currentThread().setName(
					"SDK_MyAhaConfigChangesRequestRunnable");
			ALog.d("ProtocolTransactionManager", "MyAhaConfigChangesRequestRunnable.run enter");
			String sessionId = getSessionId();
			ALog.i("ProtocolTransactionManager",
					"********MyAhaConfigChangesRequestRunnable=:::sessionId"
							+ sessionId);

			// With no session id the request is never sent and no listener method is called.
			if (sessionId == null) {
				return;
			}
			JSONObject presetStation = new JSONObject();
			JSONObject object;
			try {
				JSONObject aConfigPojo;
				JSONArray arrayConfig = new JSONArray();

				for (int i = 0; i < configChangesList.size(); i++) {
					aConfigPojo = new JSONObject();
					// Every element must be a MyAhaConfigInfoImpl; any other type throws
					// ClassCastException, which is reported as ERR_UNEXPECTED_RESPONSE_FORMAT.
					MyAhaConfigInfoImpl info2 = (MyAhaConfigInfoImpl) configChangesList
							.get(i);
					aConfigPojo.put("id", info2.getId());
					aConfigPojo.put("name", info2.getName());
					aConfigPojo.put("order", info2.getOrder());
					// "enabled" is sent only when it was explicitly set, so an unset flag is left
					// out rather than sent as false.
					if (info2.isEnableMentioned()){
						aConfigPojo.put("enabled", info2.isEnabled());
					}
					aConfigPojo.put("reorderable", info2.isReorderable());
					arrayConfig.put(aConfigPojo);
				}
				presetStation.put("myAhaConfig", arrayConfig);
				presetStation.toString();
				// The session id is appended with no separator; a base ending in "/" and id "abc"
				// gives "<base>/abc".
				StringBuffer urlBuilder = new StringBuffer(
						URlToMyAhaConfigDetails).append(sessionId);
				String response = urlConnection.requestDataFromUrl(
						urlBuilder.toString(), presetStation, 3);
				if (response == null) {
					listener.ConfigChangesAffectedUnSuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				// No status check is made here: any parseable JSON, including one carrying an
				// error status, goes to the success callback.
				object = new JSONObject(response);
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.ConfigChangesAffectedUnSuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			if (this.listener != null){
				listener.ConfigChangesAffectedSuccessful(object);
			}
		}

	}

	/**
	 * Posts an empty JSON body to a caller-supplied URL and reports through
	 * RemoveStationRequestListener, the same listener type the single-station remove uses.
	 */
	private class DeleteStationsRequestRunnable implements Runnable {
		public RemoveStationRequestListener listener;
		public String deleteStationsURL;

		DeleteStationsRequestRunnable(String deleteStationUrl,
				RemoveStationRequestListener deleteStationrequestListener) {
			this.deleteStationsURL = deleteStationUrl;
			this.listener = deleteStationrequestListener;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("SDK_DeleteStationsRequest");
			ALog.d("ProtocolTransactionManager", "DeleteStationRequestRunnable.run enter");
			JSONObject presetStationNode = new JSONObject();
			try {

				String response = urlConnection.requestDataFromUrl(
						deleteStationsURL, presetStationNode, 3);

				if (response == null) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_SERVER_DOWN_FOR_MAINTENANCE);
					return;
				}
				JSONObject object = new JSONObject(response);
				JSONObject status = object.optJSONObject("status");
				if (status == null) {
					ALog.w("ProtocolTransactionManager", "add preset station failed");
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
				StatusType type2 = StatusType.valueOf(status
						.optInt("type"));
				if (type2 == StatusType.STATUS_TYPE_ERROR) {
					listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
					return;
				}
			} catch (Exception e) {
				ALog.e("ProtocolTransactionManager", "Exception adding station :", e);
				listener.RemoveStationUnsuccessful(ErrorCode.ERR_UNEXPECTED_RESPONSE_FORMAT);
				return;
			}
			listener.RemoveStationSuccessful();
		}

	}
}
