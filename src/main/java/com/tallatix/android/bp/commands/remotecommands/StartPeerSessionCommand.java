/*
 * Parses a head unit's start-peer-session request, records what the head unit reports about
 * itself, sets up or reuses a user session, and answers with a status code plus a payload
 * describing this phone. execute reads fixed-offset fields first, then a chain of length-prefixed
 * strings whose offsets each depend on the previous length, with more fields read only for higher
 * protocol versions. The parsed values go into shared static state on BPService, UserSettings,
 * HeadUnitSettings, AppGlobals and DeviceInformation before the SDK session is initialized, since
 * that initialization is handed DeviceInformation.Instance. The reply is built by
 * Utility.packageResponse and sent with BPService.writeToHTM, after which the head-unit session
 * listeners are kept or removed depending on the final code.
 */
package com.tallatix.android.bp.commands.remotecommands;

import android.os.Build;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.AppGlobals;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.util.StringUtils;
import com.tallatix.android.bp.commands.clientcommands.NotifyClientStatusUpdate;
import com.tallatix.android.bp.commands.clientcommands.NotifyPendingRequest;
import com.tallatix.android.bp.genericHandler.AhaSWMProxy;
import com.tallatix.android.bp.genericHandler.HeadUnitSettings;
import com.tallatix.android.bp.service.BPService;
import com.tallatix.android.bp.utils.BPGeo;
import com.tallatix.android.bp.utils.BPSessionState;
import com.tallatix.android.bp.utils.Utility;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.DeviceInformation;
import com.tallatix.java.sdk.enums.SessionState;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.util.NetworkUtils;

import java.io.UnsupportedEncodingException;

/**
 * @ClassName: StartPeerSessionCommand
 * @Description: Used for handling the StartPeerSession Command
 */
public class StartPeerSessionCommand implements RemoteCommandInterface {
	private static final String TAG = "AHA_BINARY-" + StartPeerSessionCommand.class.getSimpleName();

	/**
	 * Creates a new {@link StartPeerSessionCommand}.
	 *
	 * @return {@link StartPeerSessionCommand} instance.
	 */
	public static StartPeerSessionCommand getInstance() {
		return new StartPeerSessionCommand();
	}

	
	/**
	 * Handles the StartPeerSession request packet of the HU and sends the
	 * response back to it.
	 * 
	 * @param packetData
	 *            request packet
	 * @param sessionId
	 *            id of the request being answered
	 */
	@Override
	public void execute(final byte[] packetData, final int sessionId) {
		// Response payload after the status code. It starts as one byte, which later holds the
		// location-service flag; if the request is not answered with success or NETWORK_ERROR it
		// goes out as this single zero byte.
		byte[] uintbyte = new byte[1];
		int errorCode;
		boolean pauseOnConnect = false;
		ALog.d(TAG, "StartPeerSessionCommand called.");
		String version = AhaApplication.getVersionName();
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		int startIndex = 0;
		final byte[] dataPkt;
		// Parsing works on a private copy of the request, so later reads see fixed contents
		// whatever the caller does with its array.
		if (packetData != null) {
			dataPkt = new byte[packetData.length];
			System.arraycopy(packetData, 0, dataPkt, 0, packetData.length);
		} else {
			dataPkt = null;
		}
		ALog.o(TAG, "Request Packet >>>" + Utility.hexString(dataPkt));
		int PROTOCOL_VERSION_Int = 0;
		// Fixed layout at the front of the packet: protocol version as two bytes at offset 10,
		// session flags at 12, maximum response length as two bytes at 14, and the make string's
		// length byte at 16.
		final int PROTOCOL_VERSION_INDEX = startIndex + 10;
		int PROTOCOL_VERSION_LENGTH = 2;
		// With a 12-byte packet, fitsInPacket(dataPkt, 10, 2) holds because 10 <= 12 - 2, so the
		// version is read; with 11 bytes it fails and the version stays 0, which also turns off
		// every later version-gated field and response section.
		if (fitsInPacket(dataPkt, PROTOCOL_VERSION_INDEX, PROTOCOL_VERSION_LENGTH)) {
			PROTOCOL_VERSION_Int = (Integer) Utility.getUnSignedIntVal(dataPkt, PROTOCOL_VERSION_INDEX, PROTOCOL_VERSION_LENGTH);
			// Set as soon as it is read because the check against 11207 further down reads
			// BPService.lastKnownProtVersion rather than the local value.
			BPService.lastKnownProtVersion = PROTOCOL_VERSION_Int;
			ALog.d(TAG, "Received Protocol Version :" + PROTOCOL_VERSION_Int);
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring PROTOCOL_VERSION.");
		}
		boolean disableClientUI = false;
		final int SESSION_FLAGS_INDEX = startIndex + 12;
		boolean reqGPSUpdate = false;
		boolean muteSound = false;
		// Bits 0 to 3 of the flags byte are read independently; each flag stays false when the
		// packet is too short to hold this byte.
		if (SESSION_FLAGS_INDEX < dataPkt.length) {
			byte sessionFlags = dataPkt[SESSION_FLAGS_INDEX];
			disableClientUI = Utility.getBit(sessionFlags, 0);
			pauseOnConnect = Utility.getBit(sessionFlags, 1);
			reqGPSUpdate = Utility.getBit(sessionFlags, 2);
			muteSound = Utility.getBit(sessionFlags, 3);
			ALog.d(TAG, "Received Session Flag :" + (int) sessionFlags);
			ALog.d(TAG, "disableClientUI Flag is " + disableClientUI);
			ALog.d(TAG, "pauseOnConnect Flag is " + pauseOnConnect);
			ALog.d(TAG, "reqGPSUpdate Flag is " + reqGPSUpdate);
			ALog.d(TAG, "muteSound flag is " + muteSound);
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring SESSION_FLAGS.");
		}
		final int MAX_RESPONSE_LENGTH_INDEX = startIndex + 14;
		int MAX_RESPONSE_LENGTH_LENGTH = 2;
		if (fitsInPacket(dataPkt, MAX_RESPONSE_LENGTH_INDEX, MAX_RESPONSE_LENGTH_LENGTH)) {
			// The maximum response length is only logged; nothing below limits the size of the
			// response by it.
			Integer MAX_RESPONSE_LENGTH = (Integer) Utility.getUnSignedIntVal(dataPkt, MAX_RESPONSE_LENGTH_INDEX, MAX_RESPONSE_LENGTH_LENGTH);
			ALog.d(TAG, "Received MAX_RESPONSE_LENGTH :" + MAX_RESPONSE_LENGTH);
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring MAX_RESPONSE_LENGTH.");
		}
		// Length bytes are signed Java bytes, so a string is read only when its length is between
		// 1 and 127.
		byte MAKE_STRING_LENGTH = 0;
		final int MAKE_STRING_LENGTH_INDEX = startIndex + 16;
		if (MAKE_STRING_LENGTH_INDEX < dataPkt.length) {
			MAKE_STRING_LENGTH = dataPkt[MAKE_STRING_LENGTH_INDEX];
			ALog.d(TAG, "Received MAKE_STRING_LENGTH :" + MAKE_STRING_LENGTH);
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring MAKE_STRING_LENGTH.");
		}
		final int MAKE_STRING_INDEX = startIndex + 17;
		String HU_MAKE = null;
		if (MAKE_STRING_INDEX < dataPkt.length) {
			// A string is read only when its length is positive and the whole run of bytes lies
			// inside the packet; the make is stored in HeadUnitSettings only when the decoded text
			// is not empty.
			if (MAKE_STRING_LENGTH > 0 && fitsInPacket(dataPkt, MAKE_STRING_INDEX, MAKE_STRING_LENGTH)) {
				HU_MAKE = Utility.getString(dataPkt, MAKE_STRING_INDEX, MAKE_STRING_LENGTH);
			}
			if (HU_MAKE != null) {
				if (!HU_MAKE.isEmpty()) {
					HeadUnitSettings.saveConnectedHuMake(HU_MAKE);
				}
				ALog.d(TAG, "Received MAKE_STRING :" + HU_MAKE);
			}
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring MAKE_STRING.");
		}
		byte MODEL_STRING_LENGTH = 0;
		// Each following length byte sits straight after the previous string, and its offset uses
		// the declared length even if that string was not read. With a make length of 4 the make
		// occupies 17 to 20, so the model length byte is at 21 and the model text starts at 22.
		final int MODEL_STRING_LENGTH_INDEX = MAKE_STRING_INDEX + MAKE_STRING_LENGTH;
		if (fitsInPacket(dataPkt, MODEL_STRING_LENGTH_INDEX, 1)) {
			MODEL_STRING_LENGTH = dataPkt[MODEL_STRING_LENGTH_INDEX];
			ALog.d(TAG, "Received MODEL_STRING_LENGTH :" + MODEL_STRING_LENGTH);
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring MODEL_STRING_LENGTH.");
		}
		final int MODEL_STRING_INDEX = MODEL_STRING_LENGTH_INDEX + 1;
		String HU_MODEL = null;
		if (MODEL_STRING_INDEX < dataPkt.length) {
			if (MODEL_STRING_LENGTH > 0 && fitsInPacket(dataPkt, MODEL_STRING_INDEX, MODEL_STRING_LENGTH)) {
				HU_MODEL = Utility.getString(dataPkt, MODEL_STRING_INDEX, MODEL_STRING_LENGTH);
			}
			if (HU_MODEL != null) {
				if (!HU_MODEL.isEmpty()) {
					HeadUnitSettings.saveConnectedHuModel(HU_MODEL);
				}
				ALog.d(TAG, "Received MODEL_STRING :" + HU_MODEL);
			}
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring MODEL_STRING.");
		}
		byte SERIAL_NUMBER_LENGTH = 0;
		final int SERIAL_NUMBER_LENGTH_INDEX = MODEL_STRING_INDEX + MODEL_STRING_LENGTH;
		if (fitsInPacket(dataPkt, SERIAL_NUMBER_LENGTH_INDEX, 1)) {
			SERIAL_NUMBER_LENGTH = dataPkt[SERIAL_NUMBER_LENGTH_INDEX];
			ALog.d(TAG, "Received SERIAL_NUMBER_LENGTH :" + SERIAL_NUMBER_LENGTH);
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring SERIAL_NUMBER_LENGTH.");
		}
		final int SERIAL_NUMBER_INDEX = SERIAL_NUMBER_LENGTH_INDEX + 1;
		String SERIAL_NUMBER = null;
		if (SERIAL_NUMBER_INDEX < dataPkt.length) {
			if (SERIAL_NUMBER_LENGTH > 0 && fitsInPacket(dataPkt, SERIAL_NUMBER_INDEX, SERIAL_NUMBER_LENGTH)) {
				SERIAL_NUMBER = Utility.getString(dataPkt, SERIAL_NUMBER_INDEX, SERIAL_NUMBER_LENGTH);
			}
			if (SERIAL_NUMBER != null) {
				if (!SERIAL_NUMBER.isEmpty()) {
					// The serial number is hashed with dumbHashFunction only for logging; the raw
					// serial still goes into DeviceInformation further down.
					String uniqueSerialNumber = dumbHashFunction(SERIAL_NUMBER);
					ALog.d(TAG, "Unique Serial Number :" + uniqueSerialNumber);
				}
				ALog.d(TAG, "Received SERIAL_NUMBER :" + SERIAL_NUMBER);
			}
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring SERIAL_NUMBER.");
		}
		byte TRACK_DELAY = 0;
		// The track-delay byte follows the serial number. It is applied later as the station
		// player's content playback delay when a session is available.
		final int TRACK_DELAY_INDEX = SERIAL_NUMBER_INDEX + SERIAL_NUMBER_LENGTH;
		if (fitsInPacket(dataPkt, TRACK_DELAY_INDEX, 1)) {
			TRACK_DELAY = dataPkt[TRACK_DELAY_INDEX];
			ALog.d(TAG, "Received TRACK_DELAY :" + TRACK_DELAY);
		} else {
			ALog.d(TAG, "Bad PacketData length- Ignoring TRACK_DELAY.");
		}
		// Additional Session could have following parameters-

		String huNewModel = null;
		String carModelYear = null;
		String VEHICLE_ID_NUMBER = null;
		boolean isTrafficSupportedByHU = false;
		boolean isACPOTAAvailable = false;

		// From protocol 11200 on, more fields follow the track delay: a second head-unit model
		// string, a car model year string and a vehicle ID string, each preceded by a length byte,
		// then a two-byte mileage.
		if (PROTOCOL_VERSION_Int >= 11200) {

			byte HEADUNIT_MODEL_LENGTH = 0;
			final int HEADUNIT_MODEL_LENGTH_INDEX = TRACK_DELAY_INDEX + 1;
			if (fitsInPacket(dataPkt, HEADUNIT_MODEL_LENGTH_INDEX, 1)) {
				HEADUNIT_MODEL_LENGTH = dataPkt[HEADUNIT_MODEL_LENGTH_INDEX];
				ALog.d(TAG, "Received HEADUNIT_MODEL_LENGTH :" + HEADUNIT_MODEL_LENGTH);
			} else {
				ALog.d(TAG, "Bad PacketData length- Ignoring HEADUNIT_MODEL_LENGTH.");
			}
			final int HEADUNIT_MODEL_INDEX = HEADUNIT_MODEL_LENGTH_INDEX + 1;
			if (HEADUNIT_MODEL_INDEX < dataPkt.length) {
				if (HEADUNIT_MODEL_LENGTH > 0 && fitsInPacket(dataPkt, HEADUNIT_MODEL_INDEX, HEADUNIT_MODEL_LENGTH)) {
					huNewModel = Utility.getString(dataPkt, HEADUNIT_MODEL_INDEX, HEADUNIT_MODEL_LENGTH);
				}
				if (huNewModel != null) {
					if (!huNewModel.isEmpty()) {
						ALog.d(TAG, "HU New Model::" + huNewModel);
						HeadUnitSettings.saveConnectedHuNewModel(huNewModel);
					}
					ALog.d(TAG, "Received HEADUNIT_MODEL :" + huNewModel);
				}
			} else {
				ALog.d(TAG, "Bad PacketData length- Ignoring HEADUNIT_MODEL.");
			}
			byte CAR_MODEL_YEAR_LENGTH = 0;
			final int CAR_MODEL_YEAR_LENGTH_INDEX = HEADUNIT_MODEL_INDEX + HEADUNIT_MODEL_LENGTH;
			if (fitsInPacket(dataPkt, CAR_MODEL_YEAR_LENGTH_INDEX, 1)) {
				CAR_MODEL_YEAR_LENGTH = dataPkt[CAR_MODEL_YEAR_LENGTH_INDEX];
				ALog.d(TAG, "Received CAR_MODEL_YEAR_LENGTH :" + CAR_MODEL_YEAR_LENGTH);
			} else {
				ALog.d(TAG, "Bad PacketData length- Ignoring CAR_MODEL_YEAR_LENGTH.");
			}
			final int CAR_MODEL_YEAR_INDEX = CAR_MODEL_YEAR_LENGTH_INDEX + 1;
			if (CAR_MODEL_YEAR_INDEX < dataPkt.length) {
				if (CAR_MODEL_YEAR_LENGTH > 0 && fitsInPacket(dataPkt, CAR_MODEL_YEAR_INDEX, CAR_MODEL_YEAR_LENGTH)) {
					carModelYear = Utility.getString(dataPkt, CAR_MODEL_YEAR_INDEX, CAR_MODEL_YEAR_LENGTH);
				}
				ALog.d(TAG, "Received CAR_MODEL_YEAR :" + carModelYear);
			} else {
				ALog.d(TAG, "Bad PacketData length- Ignoring CAR_MODEL_YEAR.");
			}
			byte LEN_VISN = 0;
			final int LEN_VISN_INDEX = CAR_MODEL_YEAR_INDEX + CAR_MODEL_YEAR_LENGTH;
			if (fitsInPacket(dataPkt, LEN_VISN_INDEX, 1)) {
				LEN_VISN = dataPkt[LEN_VISN_INDEX];
				ALog.d(TAG, "Received LEN_VIN :" + LEN_VISN);
			} else {
				ALog.d(TAG, "Bad PacketData length- Ignoring LEN_VIN.");
			}

			final int VEHICLE_ID_NUMBER_INDEX = LEN_VISN_INDEX + 1;
			int VISN_LEN = LEN_VISN;
			String VISN = null;
			if (VEHICLE_ID_NUMBER_INDEX < dataPkt.length) {
				// VISN_LEN keeps the signed length byte, so the mileage offset below moves back by
				// the same amount the ID offset would have moved forward.
				if (LEN_VISN > 0 && fitsInPacket(dataPkt, VEHICLE_ID_NUMBER_INDEX, VISN_LEN)) {
					VISN = Utility.getString(dataPkt, VEHICLE_ID_NUMBER_INDEX, VISN_LEN);
					VEHICLE_ID_NUMBER = VISN;
				}
				ALog.d(TAG, "Received VEHICLE_ID_NUMBER :" + VISN);
			} else {
				ALog.d(TAG, "Bad PacketData length- Ignoring VEHICLE_ID_NUMBER.");
			}

			final int VEHICLE_MILEAGE_INDEX = VEHICLE_ID_NUMBER_INDEX + VISN_LEN;
			int VEHICLE_MILEAGE_LENGTH = 2;
			if (fitsInPacket(dataPkt, VEHICLE_MILEAGE_INDEX, VEHICLE_MILEAGE_LENGTH)) {
				// Mileage is only logged and is not stored anywhere.
				int odo = (Integer) Utility.getUnSignedIntVal(dataPkt, VEHICLE_MILEAGE_INDEX, VEHICLE_MILEAGE_LENGTH);
				ALog.d(TAG, "Received VEHICLE_MILEAGE :" + odo);
			} else {
				ALog.d(TAG, "Bad PacketData length- Ignoring VEHICLE_MILEAGE.");
			}

			// The shout format byte sits right after the two mileage bytes and is read only from
			// protocol 11205 on; the value goes to BPService.setShoutType.
			final int SHOUT_FORMAT_TYPE_INDEX=VEHICLE_MILEAGE_INDEX+2;
			if ( PROTOCOL_VERSION_Int >= 11205 ) {
				if ( fitsInPacket(dataPkt, SHOUT_FORMAT_TYPE_INDEX, 1) ) {
					byte shoutFormat = dataPkt[SHOUT_FORMAT_TYPE_INDEX];
					BPService.setShoutType( shoutFormat );
					ALog.d(TAG, "Received SHOUT_FORMAT [0 = 3GP, 1 = PCM, 2 = MP3, 3 = AAC, 4 = OGG] : " + shoutFormat);
				} else{
					ALog.d(TAG, "Bad PacketData length- Ignoring SHOUT_FORMAT.");
				}
			}

			// The notification interval byte is only present from protocol 11400 on
			int NOTIFICATION_INTERVAL_INDEX = SHOUT_FORMAT_TYPE_INDEX;
			if ( PROTOCOL_VERSION_Int >= 11400 ) {
				NOTIFICATION_INTERVAL_INDEX += 1;
				if ( fitsInPacket(dataPkt, NOTIFICATION_INTERVAL_INDEX, 1) ) {
					byte playbackProgressNotifInterval = dataPkt[NOTIFICATION_INTERVAL_INDEX];
					// Stored on BPService as the interval for playback progress notifications,
					// taken unchanged from the signed byte.
					BPService.sPlaybackProgressNotificationInterval = playbackProgressNotifInterval;
					ALog.d(TAG, "Recieved Playback progress NOTIFICATION_INTERVAL : " + playbackProgressNotifInterval);
				} else {
					ALog.d(TAG, "Bad PacketData length- Ignoring playback progress NOTIFICATION_INTERVAL.");
				}
			}

			// Exact match on protocol 11207 stores a vehicle-specific flag in UserSettings.
			if (BPService.lastKnownProtVersion == 11207){
				ALog.i(TAG, "Protocol version is 11207. So enable porsche vehicle settings");
				UserSettings.saveIsPorscheConnected(1);
			}
			byte isExtFlagSupport = 0;
			// The handler flags byte comes after the interval byte. If the shout format is at
			// offset 50, then at protocol 11500 and up the interval is at 51 and the flags at 52.
			NOTIFICATION_INTERVAL_INDEX += 1;
			// Bit 0 of the handler flags marks ACP/OTA support and bit 1 marks traffic support.
			// The traffic bit is saved both in AppGlobals and as 1 or 0 in UserSettings.
			if ( PROTOCOL_VERSION_Int >= 11500 ) {
				if(fitsInPacket(dataPkt, NOTIFICATION_INTERVAL_INDEX, 1)){
					isExtFlagSupport = dataPkt[NOTIFICATION_INTERVAL_INDEX];

					ALog.i(TAG, "Received Handler Flag :::11500:::"+isExtFlagSupport );
					isACPOTAAvailable = Utility.getBit(isExtFlagSupport, 0);
					isTrafficSupportedByHU = Utility.getBit(isExtFlagSupport, 1);
					AppGlobals.Instance.isTrafficBitEnabled = isTrafficSupportedByHU;
					if(isTrafficSupportedByHU){
						UserSettings.saveIsTrafficSupportedByHU(1);
					} else{
						UserSettings.saveIsTrafficSupportedByHU(0);
					}
					ALog.i(TAG, "Is ACP/OTA support available for this HU::"+isACPOTAAvailable);
					ALog.i(TAG, "Is Traffic support available for this HU::"+isTrafficSupportedByHU);

				} else{
					ALog.d(TAG, "Bad PacketData length- Ignoring Handler Flags.");
				}
			}

			// Protocol 11207 is below 11400, so no interval byte was counted. Here the flags byte
			// sits right after the shout format, at offset 51 in the example above, and only the
			// traffic bit is read.
			if(PROTOCOL_VERSION_Int == 11207){

				if(fitsInPacket(dataPkt, NOTIFICATION_INTERVAL_INDEX, 1)){
					isExtFlagSupport = dataPkt[NOTIFICATION_INTERVAL_INDEX];
					ALog.i(TAG, "Received Handler Flag :::11207:::"+isExtFlagSupport );
					isTrafficSupportedByHU = Utility.getBit(isExtFlagSupport, 1);
					AppGlobals.Instance.isTrafficBitEnabled = isTrafficSupportedByHU;
					if(isTrafficSupportedByHU){
						UserSettings.saveIsTrafficSupportedByHU(1);
					}else{
						UserSettings.saveIsTrafficSupportedByHU(0);
					}
					ALog.i(TAG, "Is Traffic support available for this HU::"+isTrafficSupportedByHU);
				} else{
					ALog.d(TAG, "Bad PacketData length- Ignoring Handler Flags.");
				}

			}

			// When the ACP/OTA bit is set, a vehicle-specific flag is saved and the download
			// service is started, before any session work.
			if(isACPOTAAvailable){
				ALog.i(TAG, "Subaru HU is connected and extended flag support also available. So make changes in vehicle settings page");
				UserSettings.saveIsSubaruConnected(true);

				AhaSWMProxy.getInstance().startDownloadService();
			}

		}

		ALog.d(TAG, "BPService - Protocol Version : " + BPService.lastKnownProtVersion);
		// Overwritten with the parsed value whatever was stored before, so a packet too short to
		// hold the version leaves lastKnownProtVersion at 0.
		BPService.lastKnownProtVersion = PROTOCOL_VERSION_Int;
		ALog.d(TAG, "BPService - Protocol Version : " + BPService.lastKnownProtVersion);
		ProtocolTransactionManager.getInstance();
		// The policy flag is cleared before the SDK is initialized with the new device
		// information.
		ProtocolTransactionManager.isPolicyAppliedFromSession = false;
		// DeviceInformation.Instance is replaced on every request. Fields that were not read stay
		// null, and the constructor and setSubModel get them as they are.
		DeviceInformation.Instance = new DeviceInformation(HU_MAKE, HU_MODEL, carModelYear,
				SERIAL_NUMBER, VEHICLE_ID_NUMBER);
		DeviceInformation.Instance.setSubModel(huNewModel);

		String userName = BPService.application.getUserName();
		String userPaswd = BPService.application.getPassword();
		// Stored preferences are reloaded when either credential is empty, so the credential check
		// below sees saved values.
		if(StringUtils.isEmpty(userPaswd) || StringUtils.isEmpty(userName)){
			BPService.application.loadPreferences();
		}
		ALog.i(TAG, "getting username from BPservice ....  Username==>"+BPService.application.getUserName()  );
		if(SessionImpl.getInstance()!=null)
			ALog.i(TAG, "Session State:::"+ SessionImpl.getInstance().getSessionState());
		ALog.i(TAG, "Guest Mode Enabled::"+ UserSettings.isGuestModeEnabled());

		// Session choice, in this order: an already connected session is reused; otherwise stored
		// credentials, then a saved token type, start SDK initialization; otherwise a SAL
		// connection whose hardware type contains HWTYPE_SR1 gets an automatic guest session;
		// otherwise NOT_LOGGED_IN.
		if(SessionImpl.getInstance()!= null && SessionImpl.getInstance().getSessionState() == SessionState.CONNECTED){


			ALog.i(TAG, "Logged In As : "+UserSettings.getTokenType());
			// With no network the connected session is not initialized again and the
			// no-connectivity code is recorded, which is mapped to NETWORK_ERROR below.
			if (!NetworkUtils.isNetworkAvailable()) {
				errorCode = ErrorCode.ERR_NO_NETWORK_CONNECTIVITY.getErrorCode();
			} else {
				errorCode =BPService.ahaSDKInitialization(DeviceInformation.Instance,pauseOnConnect);
			}
			ALog.d(TAG, "With Existing Session SDK initialization with ErrorCode :" + errorCode);
		}else if (StringUtils.isNotEmpty(BPService.application.getPassword()) &&
				StringUtils.isNotEmpty(BPService.application.getUserName())) {

			if(PROTOCOL_VERSION_Int >= 11205){
				// Before the slower SDK initialization, the head unit is told the request is
				// pending, but only when it speaks protocol 11205 or later.
				NotifyPendingRequest.getInstance().send((short)sessionId, (short)10);
				ALog.d(TAG, "StartPeerSessionRequest has been queued up.");
			}else{
				ALog.d(TAG, "NotifyPendingRequest could not be sent as protocol version lowered than 11205.");
			}

			errorCode =BPService.ahaSDKInitialization(DeviceInformation.Instance,pauseOnConnect);
			ALog.d(TAG, "SDK initialization with ErrorCode :" + errorCode);
		}else if(UserSettings.getTokenType()!=null){

			ALog.i(TAG, UserSettings.getTokenType()+" enabled. But session ended. So recreate session");

			if(PROTOCOL_VERSION_Int >= 11205){
				NotifyPendingRequest.getInstance().send((short)sessionId, (short)10);
				ALog.d(TAG, "StartPeerSessionRequest has been queued up.");
			}else{
				ALog.d(TAG, "NotifyPendingRequest could not be sent as protocol version lowered than 11205.");
			}

			errorCode =BPService.ahaSDKInitialization(DeviceInformation.Instance,pauseOnConnect);
			ALog.d(TAG, "SDK initialized for "+UserSettings.getTokenType()+" with ErrorCode :" + errorCode);

		}else if(BPService.getInstance().getSALConnState() && BPService.getInstance().getSalHwType().contains("HWTYPE_SR1")){

			if(PROTOCOL_VERSION_Int >= 11205){
				NotifyPendingRequest.getInstance().send((short)sessionId, (short)10);
				ALog.d(TAG, "StartPeerSessionRequest has been queued up.");
			}else{
				ALog.d(TAG, "NotifyPendingRequest could not be sent as protocol version lowered than 11205.");
			}

			ALog.i(TAG, "MSIL user, Automatic GuestLogin");
			// The guest token type is saved before sessionCreator(true), and the outcome is judged
			// right after from the session state: any state other than DISCONNECTED counts as
			// success (code 0).
			UserSettings.saveTokenType("guest");
			BPService.getInstance().sessionCreator(true);
			ALog.i(TAG, "Guest Session request finished");
			if(SessionImpl.getInstance()!=null && SessionImpl.getInstance().getSessionState()!=SessionState.DISCONNECTED){
				ALog.i(TAG, "Guest Session request success");
				errorCode = 0;
			}else{
				// When the guest session fails, the code depends on connectivity: LOGIN_FAILED
				// with internet, NETWORK_ERROR without it. LOGIN_FAILED is then mapped to
				// NOT_LOGGED_IN below.
				if(BPService.getInstance().getInternetAvailable()){
					ALog.i(TAG, "Guest Session request failed but internet available");
					errorCode = LOGIN_FAILED;	
				}else{
					ALog.i(TAG, "Guest Session request failed due to no internet");
					errorCode = NETWORK_ERROR;
				}
			}
		} else {
			ALog.i(TAG, "User name and password is not available.So send error code 7");
			errorCode = NOT_LOGGED_IN;
		}

		// No-connectivity, a network lost at this moment and a session still being created all
		// become NETWORK_ERROR. Success keeps code 0 only while the network is up.
		if(errorCode == ErrorCode.ERR_NO_NETWORK_CONNECTIVITY.getErrorCode() || !NetworkUtils.isNetworkAvailable() || errorCode == SESSION_CREATION_IN_PROGRESS){
			errorCode = NETWORK_ERROR;
		}

		// NETWORK_ERROR is treated like success: the head unit gets the full payload and player
		// setup even with no connected session, so it can keep the link while the network is down.
		if (errorCode == 0 || errorCode==NETWORK_ERROR) {
			if ((SessionImpl.getInstance() != null && SessionImpl
					.getInstance().getSessionState() == SessionState.CONNECTED) || errorCode==NETWORK_ERROR) {
				AhaApplication.setIsBPServiceConnected(true);
				BPService.getInstance().stopAhaPhoneUI();
				BPService.addPlayerAndStationManagerListener();

				// Player and station listeners are added first, then the explicit-content setting
				// and the track delay are pushed to the player instances that exist.
				if (NewStationPlayerImpl.getInstance() != null) {
					NewStationPlayerImpl.getInstance()
							.setIsExplicitContentAllowed(
									UserSettings.isExplicitContentAllowed());
				}

				if (SessionImpl.getInstance() != null
						&& SessionImpl.getInstance().getStationPlayer() != null) {
					SessionImpl.getInstance().getStationPlayer()
							.setContentPlaybackDelay(TRACK_DELAY);
				}

				// The pause-on-connect flag from the request pauses the current station player
				// right away.
				if (pauseOnConnect) {
					if (SessionImpl.getInstance() != null
							&& SessionImpl.getInstance().getStationPlayer() != null) {
						SessionImpl.getInstance().getStationPlayer()
								.requestPlayerPauseAction(null);
					}
				}

				// Byte 0 of the payload is 1 when the GPS provider is enabled in user settings and
				// 0 otherwise.
				uintbyte[0] = UserSettings.isGPSProviderEnabled() ? (byte) 0x01 : (byte) 0x00;
				ALog.o(TAG,"Response to HU - ACCESS_TO_LOC_SERVICE : NO (0)- YES (1) :: " + uintbyte[0]);
				// The session observer is added only when BPSessionState gives an instance; the
				// geo observer is always added.
				BPSessionState sessionStateHandler = BPSessionState.getInstance(SessionImpl.getInstance());
				if (sessionStateHandler != null) {
					BPService.getInstance().addSessionObserver(sessionStateHandler);
				}

				BPService.getInstance().addGeoObserver(BPGeo.getInstance());

				// From protocol 11204 on, three strings follow byte 0, each as a two-byte length
				// and then UTF-8 bytes: app version, device model, OS release. A 3-byte version
				// puts its length at 1 to 2 and the text at 3 to 5, so versionPos becomes 6 and
				// the model length goes at 6 to 7.
				if (PROTOCOL_VERSION_Int >= 11204) {
					try {
						uintbyte = Utility.expandByteArray(uintbyte, 2);
						ALog.d(TAG, "Response to HU - APP_VERSION_LENGTH :" + version.length());
						ALog.d(TAG, "Response to HU - APP_VERSION :" + version);
						final byte[] APP_VERSION = (version != null && version.length() > 0) ? version.getBytes("UTF-8"): null;
						int VERSION_LENGTH = (APP_VERSION != null) ? APP_VERSION.length : 0;
						int versionPos = 3;
						// An empty or null version still writes a zero length, so the model
						// section always starts two bytes after the version length.
						if(VERSION_LENGTH > 0){
							Utility.ushort2Byte(uintbyte, VERSION_LENGTH, 1, 2);
							uintbyte = Utility.expandByteArray(uintbyte, VERSION_LENGTH);
							System.arraycopy(APP_VERSION, 0, uintbyte, versionPos, APP_VERSION.length);
							versionPos = versionPos + APP_VERSION.length;
						}else{
							Utility.ushort2Byte(uintbyte, 0, 1, 2);
						}
						uintbyte = Utility.expandByteArray(uintbyte, 2);
						ALog.d(TAG, "Response to HU - DEVICE_MODEL_LENGTH :" + model.length());
						ALog.d(TAG, "Response to HU - DEVICE_MODEL_LENGTH :" + model.length());
						ALog.d(TAG, "Response to HU - DEVICE_MODEL :" + model);
						final byte[] DEVICE_MODEL = (model != null
								&& model.length() > 0) ? model.getBytes("UTF-8")
								: null;
						int DEVICE_MODEL_LENGTH = (DEVICE_MODEL != null) ? DEVICE_MODEL.length
								: 0;
						// modelPos ends one byte past the model text. With a 5-byte model starting
						// at 8 it becomes 13, where the OS length is written.
						int modelPos = versionPos+2;
						if(DEVICE_MODEL_LENGTH > 0){
							Utility.ushort2Byte(uintbyte, DEVICE_MODEL_LENGTH, versionPos, 2);
							uintbyte = Utility.expandByteArray(uintbyte,DEVICE_MODEL_LENGTH);
							System.arraycopy(DEVICE_MODEL, 0, uintbyte, modelPos,DEVICE_MODEL.length);
							modelPos = modelPos + DEVICE_MODEL.length;
						}else{
							Utility.ushort2Byte(uintbyte, 0, versionPos, 2);
							modelPos = versionPos + 2;
						}
						uintbyte = Utility.expandByteArray(uintbyte, 2);
						ALog.d(TAG, "Response to HU - DEVICE_SW_VERSION_LENGTH :" + osVersion.length());
						ALog.d(TAG, "Response to HU - DEVICE_SW_VERSION :"+ osVersion);
						// The OS version is sent whenever it is not empty. For example, "14" is
						// sent as length 2 followed by its bytes.
						final byte[] DEVICE_SW_VERSION = (osVersion != null && osVersion.length() > 0) ? osVersion.getBytes("UTF-8") : null;																										
						int DEVICE_SW_VERSION_LENGTH = (DEVICE_SW_VERSION != null) ? DEVICE_SW_VERSION.length : 0;
						// swVersion tracks the first free offset after the OS string, so any
						// optional byte and the username are placed there.
						int swVersion = modelPos + 2;
						if(DEVICE_SW_VERSION_LENGTH>0){
							Utility.ushort2Byte(uintbyte,DEVICE_SW_VERSION_LENGTH,modelPos,2);
							uintbyte = Utility.expandByteArray(uintbyte, DEVICE_SW_VERSION_LENGTH);
							swVersion = swVersion + DEVICE_SW_VERSION.length;
							System.arraycopy(DEVICE_SW_VERSION, 0, uintbyte, modelPos + 2, DEVICE_SW_VERSION_LENGTH);
						}else{
							Utility.ushort2Byte(uintbyte, 0, modelPos, 2);
							swVersion = modelPos + 2;
						}
						if(PROTOCOL_VERSION_Int >= 11500){
							ALog.i(TAG, "Protocol Version is Greater than or equal to 11500::"+ PROTOCOL_VERSION_Int);
							// At 11500 and up, one more byte is added when the head unit reports
							// traffic support and the user setting is not 2, or when ACP/OTA is
							// available; its value is 1 only when ACP/OTA is available.
							if((isTrafficSupportedByHU && UserSettings.isTrafficSupportFlagEnabled()!=2) || isACPOTAAvailable){
								uintbyte = Utility.expandByteArray(uintbyte, 1);
								byte trafficByte;
								if (isACPOTAAvailable) {
									trafficByte = 0x01;
								} else {
									trafficByte = 0x00;
								}
								uintbyte[swVersion] = 0x01;
								uintbyte[swVersion] = trafficByte;
								swVersion = swVersion + 1;
								ALog.i(TAG, "Response to HU for SPS:: Traffic Support::: " + isTrafficSupportedByHU);
								ALog.i(TAG, "Response to HU for SPS:: ACP/OTA Support::: " + isACPOTAAvailable);
							}
						}

						// At exactly 11207 the extra byte carries the traffic choice instead: 1
						// when the head unit supports traffic and the user setting is not 2, else
						// 0.
						if(PROTOCOL_VERSION_Int == 11207){
							ALog.i(TAG, "Traffic support enabled/disabled::"+isTrafficSupportedByHU);
							ALog.i(TAG, "Protocol Version is equal to 11207::"+ PROTOCOL_VERSION_Int);
							ALog.i(TAG, "Traffic Support Enabled/Disabled:::(0=NA 1=Y 2=N):"+UserSettings.isTrafficSupportFlagEnabled());
							byte trafficBit = 0;
							if(isTrafficSupportedByHU && UserSettings.isTrafficSupportFlagEnabled()!=2){
								trafficBit = 0x01;
							}else{
								trafficBit = 0x00;
							}

							int len = swVersion;
							uintbyte = Utility.expandByteArray(uintbyte, 1);
							uintbyte[len] = trafficBit;
							ALog.i(TAG, "Response to HU for SPS:: Traffic Support::: " + isTrafficSupportedByHU);
						}
						// From protocol 11611 on the username is added. It comes from the first
						// source that applies: "Guest" in guest mode, then a single-sign-on name,
						// then the session settings' username, then the saved username.
						if (PROTOCOL_VERSION_Int >= 11611) {
							String userNameToSendToHeadUnit;
							if (UserSettings.isGuestModeEnabled()) {
								userNameToSendToHeadUnit = "Guest";
							} else if (UserSettings.isFacebookSSOEnabled()) {
								userNameToSendToHeadUnit = UserSettings.getFacebookSSOUserName();
							} else if (UserSettings.isGooglePlusSSOEnabled()) {
								userNameToSendToHeadUnit = UserSettings.getGooglePlusSSOUserName();
							} else if (SessionImpl.getInstance() != null) {
								if (SessionImpl.getInstance().getSettings() != null) {
									userNameToSendToHeadUnit = SessionImpl.getInstance().getSettings().getUsername();
								} else {
									userNameToSendToHeadUnit = UserSettings.getUserName();
								}
							} else {
								userNameToSendToHeadUnit = UserSettings.getUserName();
							}

							ALog.d(TAG, "Response to HU - USER_NAME :" + userNameToSendToHeadUnit);
							if (userNameToSendToHeadUnit != null) {
								ALog.d(TAG, "Response to HU - USER_NAME_LENGTH :" + userNameToSendToHeadUnit.length());
							}
							// An empty or null username adds nothing, not even a zero length, so
							// the head unit sees the payload end after the previous section.
							if (userNameToSendToHeadUnit != null
									&& userNameToSendToHeadUnit.length() > 0) {
								uintbyte = Utility.expandByteArray(uintbyte, 2);
								byte[] username = userNameToSendToHeadUnit.getBytes("UTF-8");
								int Length = username.length;
								Utility.ushort2Byte(uintbyte, Length, swVersion, 2);
								uintbyte = Utility.expandByteArray(uintbyte, Length);
								System.arraycopy(username, 0, uintbyte,(swVersion + 2), username.length);
							}
						}
					} catch (UnsupportedEncodingException e) {
						ALog.e(TAG,
								"Exception writing string to response byte array: "
										+ e.getLocalizedMessage());
					}
				}
			}
		}else if (errorCode == ErrorCode.ERR_EMAIL_REQUIRES_VALIDATION
				.getErrorCode())
		 {
			ALog.d(	TAG,"returning LOGIN_FAILED because ERR_EMAIL_REQUIRES_VALIDATION");
			errorCode = LOGIN_FAILED;
		} else if (errorCode == ErrorCode.ERR_NO_NETWORK_CONNECTIVITY
				.getErrorCode())
		 {
			ALog.d(TAG, "returning LOGIN_FAILED because NO_NETWORK_CONNECTIVITY");
			errorCode = NETWORK_ERROR;
		} else if (errorCode == ErrorCode.ERR_BAD_LOGIN_CREDENTIALS.getErrorCode())
		 {
			ALog.d(TAG, "returning NOT_LOGGED_IN because ERR_BAD_LOGIN_CREDENTIALS");
			errorCode = NOT_LOGGED_IN;
		} else if(errorCode == LOGIN_FAILED){
			ALog.i(TAG, "Not able create guest session");
			errorCode = NOT_LOGGED_IN;
		} else if(errorCode == SESSION_CREATION_IN_PROGRESS){
			ALog.i(TAG, "Session creation delayed due to network error");
			errorCode = NETWORK_ERROR;
		}else{
			ALog.i(TAG, "returning user not logged in");
			// For any other code, a missing internet connection is reported as NETWORK_ERROR and
			// otherwise NOT_LOGGED_IN.
			if(!BPService.getInstance().getInternetAvailable()){
				errorCode = NETWORK_ERROR;
			}else{
				errorCode = NOT_LOGGED_IN; // user not logged in 
			}
			
		}
		final byte[] responsePkt;
		ALog.d(TAG, "ERROR code : " + errorCode);
		// The response pairs the request's sessionId with the final code and the payload built
		// above.
		responsePkt = Utility.packageResponse(sessionId, errorCode, uintbyte);
		ALog.d(TAG, "Response Packet <<< " + Utility.hexString(responsePkt));
		BPService.writeToHTM(responsePkt);
		ALog.d(TAG,"Send CommandResponse for requestId : " + String.valueOf(sessionId));

		/* if no session could be provided to the HU,
		 * remove the HU session listeners.
		 */
		if (errorCode == 0 || errorCode==NETWORK_ERROR) {
			// After a reply of success or NETWORK_ERROR, the head-unit session is marked as
			// created and a connection event is sent. A client status update follows only when the
			// code is 0 and the network is up.
			BPService.getInstance().setIsSessionCreatedWithHU(true);
			BPService.getInstance().sendHuConnectionEventToHU();
			boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
			ALog.i(TAG,"Network Status-->"+isNetworkAvailable);
			if(isNetworkAvailable && errorCode==0){

				NotifyClientStatusUpdate.getInstance().send(0);
			}
			// On NETWORK_ERROR the player listeners are added and the phone UI is stopped again
			// through the service instance.
			if(errorCode == NETWORK_ERROR){
				BPService.getInstance().addPlayerAndStationManagerListener();
				BPService.getInstance().stopAhaPhoneUI();
			}
		} else {
			ALog.e(TAG, "Not able to provide session. So remove session created listener");
			BPService.getInstance().removeSessionInvalidatedListenerForHU();
			BPService.getInstance().removeSessionCreatedListenerForHU();

		}

	}


	/**
	 * True when length bytes starting at index lie inside data. The subtraction form cannot
	 * overflow once length is non-negative; index 10 with length 2 fits a 12-byte array because 10
	 * <= 12 - 2.
	 */
	private static boolean fitsInPacket(byte[] data, int index, int length) {
		return index >= 0 && length >= 0 && index <= data.length - length;
	}

	/**
	 * Polynomial string hash seeded with 7 and multiplied by 31 per character, with long
	 * arithmetic that wraps on overflow. "AB" gives 7*31+65 = 282, then 282*31+66 = 8808. A null
	 * or empty input returns "7".
	 */
	private String dumbHashFunction(String inputStr) {
		long hash = 7;
		int inputStrSize = (inputStr != null) ? inputStr.length() : 0;
		for(int i = 0; i<inputStrSize; i++){
			hash = hash*31+inputStr.charAt(i);
		}
		return Long.toString(hash);
	}

}
