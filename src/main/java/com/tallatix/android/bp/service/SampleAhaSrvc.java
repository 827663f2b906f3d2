/*
 * Bridges a SAL service connection to BPService. connected() builds the Sal input and output
 * streams, hands the output stream to BPService and starts its reader thread, and callApi()
 * forwards incoming bytes to BPService.loadMsg(). disconnected() and a device-unavailable notice
 * both run a teardown that drops the SAL state, clears some current stations, resets SDK
 * initialization, reopens the phone UI and restarts the connection.
 */
package com.tallatix.android.bp.service;

import android.util.Log;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.log.ALog;
import com.quavorio.smartlink.apptalk.ArrayHolder;
import com.quavorio.smartlink.apptalk.CConnInfo;
import com.quavorio.smartlink.apptalk.SALConnectionController;
import com.quavorio.smartlink.apptalk.SALSrvc;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SampleAhaSrvc extends SALSrvc  {
	private static final String TAG = "AHA_BINARY " + SampleAhaSrvc.class.getSimpleName();
    SalOutputStream mOutputStream;
    SalInputStream mInputStream;
	/**
	 * Holds the last callApi input as concatenated decimal byte values; it is static, so every
	 * instance writes and reads the same string.
	 */
	public static String info =null;
	/**
	 * Only the one-argument constructor sets this; with the no-argument constructor it stays null,
	 * and connected(), disconnected() and notifyDeviceAvlblity(false) throw NullPointerException
	 * at their first mSrvc call.
	 */
	BPService mSrvc;

	public SampleAhaSrvc(BPService srvc) {
		mSrvc=srvc;
	}
	
	public SampleAhaSrvc() {
		super();
	}

	/**
	 * Reports status 0 through ApiSts[0] and returns 0, and leaves OutData unwritten. Only the
	 * first InDataLen bytes feed info, but loadMsg receives the whole InData array.
	 */
	public int callApi(short InDataLen, byte[] InData, short[] ApiSts,ArrayHolder OutData) {
		ALog.i(TAG, "Call Api Started ");
		ALog.i(TAG,"InDataLen : "+InDataLen);
		StringBuilder issueText = new StringBuilder();
		ApiSts[0]=0;		
		ALog.i(TAG,"In Data "+Arrays.toString(InData));
		// Bytes are appended as signed decimals with no separator, so {1, -2, 3} gives "1-23"; an
		// InDataLen above InData.length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i <InDataLen; i++) {
			issueText.append(InData[i]);
		}
		info=issueText.toString();
		BPService.getInstance().loadMsg(InData);
		ApiSts[0]=0;
		Log.d(TAG, "Call Api Ended ");
		return 0;
	}
  
	/**
	 * Both streams are wired first (input back to this service, output to the connection
	 * controller), before BPService receives the output stream and starts its reader thread.
	 */
	public void connected(CConnInfo ConInfo) 
	{
		ALog.i(TAG, "connected() called - start");
		mInputStream = new SalInputStream();
        mInputStream.setAhaSrvc(this);
        mOutputStream = new SalOutputStream();
        mOutputStream.setSALConnectionController(SALConnectionController.getInstance());
        mSrvc.setSALConnState(true);
		mSrvc.closeConnection2();
		mSrvc.setOutputStream(mOutputStream);
		// Resets BPService's static connection-started flag and clears any discovery-at-disconnect
		// flag left by an earlier disconnect.
		BPService.bConnectionStarted = false;
		if (BPService.getInstance() != null)
			BPService.getInstance().setIsDiscoverStationPlayingAtDisconnect(false);
		mSrvc.startReaderThread();
		ALog.i(TAG, "connected() called - end");
	}
	
	

	public void disconnected(CConnInfo ConInfo) 
	{
		ALog.i(TAG, "disconnected() called");
		if (AhaApplication.isBPServiceConnected()) {
			AhaApplication.setIsBPServiceConnected(false);			
		}
		
		if (mSrvc.getSALConnState()) {
			
			StationImpl currentStation = CurrentStation.Instance.getStation();
			if (currentStation != null && currentStation.isDiscoveryStation())
				BPService.getInstance().setIsDiscoverStationPlayingAtDisconnect(true);
			mSrvc.setSALConnState(false);
			// Unlike the device-availability path, this clears a discovery station from the player
			// as well as an LBS one.
			if (currentStation != null && ( StationClass.LBS.equals(currentStation.getStationClass()) || currentStation.isDiscoveryStation())) {
				NewStationPlayerImpl.getInstance().setStation(null, false);
			}
			
			BPService.getInstance().setSdkInitializeState(false);
			BPService.startAhaPhoneUI();
			mSrvc.RestartConnection();
		}
	}

	public String GetServiceClass() {
		ALog.i(TAG, "SAL - Service name : SampleAhaSrvc");
		return "SampleAhaSrvc";
	}
	
	/**
	 * Both streams stay null until connected() has run.
	 */
	public InputStream getInputStream() {
		return mInputStream;
	}
	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	@Override
	public void notifySrvcAvlblity(Boolean availability) {
		ALog.i(TAG, "SAL - notifySrvAvlblity: " + availability);
	}

	@Override
	public void notifyDeviceAvlblity(Boolean availability, String devMac,
			String devIp) {
		ALog.i(TAG, "SAL - notifyDeviceAvlblity: " + availability);	
		if (!availability) {
			// This is the same teardown as in disconnected(), but here only an LBS station is
			// cleared from the player.
			if (mSrvc.getSALConnState()) {
				AhaApplication.setIsBPServiceConnected(false);
				StationImpl currentStation = CurrentStation.Instance.getStation();
				// Recorded before setSALConnState(false), whose onDisconnect reads the flag.
				if (currentStation != null && currentStation.isDiscoveryStation())
					BPService.getInstance().setIsDiscoverStationPlayingAtDisconnect(true);
				mSrvc.setSALConnState(false);
				if (currentStation != null && StationClass.LBS.equals(currentStation.getStationClass())) {
					NewStationPlayerImpl.getInstance().setStation(null, false);
				}
				BPService.getInstance().setSdkInitializeState(false);
				BPService.startAhaPhoneUI();
				mSrvc.RestartConnection();
			}
		}
	}

	class BPCommandAnalyser {
		/**
		 * Frames shorter than 10 bytes are logged as not a BP command; for longer frames, bytes 0
		 * and 1 must both be 0xB6 before bytes 4 and 5 are read.
		 */
		void parsePrint1(byte[] data) {
			if (data.length < 10) {
				ALog.i(BPCommandAnalyser.class.getSimpleName(), "Not a BP command");
			} else if (data[0] == (byte) 0xB6 && data[1] == (byte) 0xB6) {
			    byte lengthMSB = data[4];
			    byte lengthLSB = data[5];
			}
		}
	}
}
