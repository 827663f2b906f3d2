/*
 * Connects mirroring to the service layer: when a secondary screen is reported, it asks the
 * MirroringController singleton to mirror the activity recorded in MirroringActivityState. It
 * always reports one standard and one bulk channel and the name "BasicMirroringService". Every
 * other callback is an empty body.
 */
package com.quavorio.smartlink.apptalk;

import android.content.Context;
import android.view.MotionEvent;

import com.quavorio.smartlink.apptalk.mirroring.CHeadUnitMeta;
import com.quavorio.smartlink.apptalk.mirroring.MirroringActivityState;

public class BasicMirroringSrvc implements CServiceConnInterface {
	
	//variable Declaration
	private Context mContext = null;
	private String m_serviceName = "BasicMirroringService";
	/**
	 * One standard-mode and one bulk-mode channel; GetConnectionInfo returns this same instance on
	 * every call.
	 */
	private CConnInfo m_servInfo = new CConnInfo((short)1,(short)1);
	
	
	public BasicMirroringSrvc()
	{
		
	}
	
	public void setContext(Context context) {
		this.mContext  = context;
	}
	
	@Override
	public void connected(CConnInfo connection) {
	}
	@Override
	public void disconnected(CConnInfo connection) {	
	}
	@Override
	public void notifySrvcAvlblity(Boolean pAvlbl){		
	}
	
	@Override
	public void notifyDeviceAvlblity(Boolean pAvlbl,
			String pModelname,String pversion) {		
	}
	@Override
	public void notifySecondaryScreenAvailability(CHeadUnitMeta meta) {
		// Uses the presentation class and activity held in MirroringActivityState's static fields
		// at the moment of the callback, with true as the third argument.
		MirroringController.getInstance().MirrorThis(MirroringActivityState.presentationClass, MirroringActivityState.activity,true);
		
	}
	@Override
	public void notifySecondaryScreenDisconnect() {		
	}
	@Override
	public void notifySecondaryScreenMotionEvent(MotionEvent motionEvent) {		
	}
	
	@Override
	public CConnInfo GetConnectionInfo() {
		return this.m_servInfo;
	}
	@Override
	public void notifyError(EnumError error) {	
	}
	
	@Override
	public String GetServiceClass() {
		return this.m_serviceName;
	}
}
