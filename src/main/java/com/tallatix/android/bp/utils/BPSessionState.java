/*
 * Turns Session changes into Observable notifications carrying
 * NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE (261). Only the session from the first getInstance()
 * call is used and later arguments are ignored; if that first session is null, no listener is
 * added and nothing is ever sent.
 */
package com.tallatix.android.bp.utils;

import com.tallatix.java.sdk.AhaError;
import com.tallatix.java.sdk.Session;

import java.util.Observable;

public class BPSessionState extends Observable {

	private Session currentSession = null;

	static BPSessionState instance=null;

	private BPSessionState(Session session) {
		currentSession = session;
		
		if (currentSession != null) {
			currentSession.addListener(new Session.SessionListener() {
				
				@Override
				public void onSessionChange(Session session, AhaError reason) {
					setChanged();
					notifyObservers(IAhaBinaryConstants.NOTIFY_CLIENT_STATUS_UPDATE_COMMAND_CODE);	
				}
			});
		}
	}
	

	public static BPSessionState getInstance(Session session) {
		if (instance == null) {
			instance = new BPSessionState(session);
		}
		return instance;
	}


}
