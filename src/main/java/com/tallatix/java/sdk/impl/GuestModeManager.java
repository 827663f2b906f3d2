/*
 * Process-wide singleton, reached through Instance, holding a guest startup message and audio URL;
 * both start as null until a setter is called.
 */
package com.tallatix.java.sdk.impl;

public class GuestModeManager {


	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	public static final GuestModeManager Instance = new GuestModeManager();
	
	private GuestModeManager() {
		initialize();
	}

	private void initialize() {
		setGuestStartupMessage(null);
		setGuestStartupAudioUrl(null);
	}

	private String guestStartupMessage;
	public String getGuestStartupMessage() {
		return guestStartupMessage;
	}

	public void setGuestStartupMessage(String guestStartupMessage) {
		this.guestStartupMessage = guestStartupMessage;
	}

	
	private String guestStartupAudioUrl;
	public String getGuestStartupAudioUrl() {
		return guestStartupAudioUrl;
	}

	public void setGuestStartupAudioUrl(String guestStartupAudioUrl) {
		this.guestStartupAudioUrl = guestStartupAudioUrl;
	}
	
}
