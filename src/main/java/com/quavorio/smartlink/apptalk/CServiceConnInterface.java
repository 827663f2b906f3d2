/*
 * Callbacks a service receives about its connection, device and service availability, errors and a
 * secondary screen. GenericApptalkListener calls disconnected with null when its service also
 * implements this interface.
 */
package com.quavorio.smartlink.apptalk;

import android.view.MotionEvent;

import com.quavorio.smartlink.apptalk.mirroring.CHeadUnitMeta;

public interface CServiceConnInterface {

	public abstract String GetServiceClass();
	
	public abstract void connected(CConnInfo connInfo);
	
	public abstract void disconnected(CConnInfo connInfo);
	
	public abstract void notifyError(EnumError error); 	
	
	public abstract void notifyDeviceAvlblity(Boolean bAvalable, String DeviceName, String nPort);

	public abstract void notifySrvcAvlblity(Boolean bAvalable);
	
	public abstract CConnInfo GetConnectionInfo();

	public abstract void notifySecondaryScreenAvailability(CHeadUnitMeta headUnitMeta);

	public abstract void notifySecondaryScreenMotionEvent(MotionEvent ev);

	public abstract void notifySecondaryScreenDisconnect();
 
}
