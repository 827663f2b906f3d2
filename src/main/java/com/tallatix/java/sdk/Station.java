package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.ContentListType;
import com.tallatix.java.sdk.enums.ContentType;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationAuthState;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Station represents the SDK representation of station on the service.
 * To open, close, or play a Station use StationPlayer. Station methods
 * only represent Stations on the service rather than acting on 
 * them as objects.
 */
public interface Station {
	/**
	 * Completion callback for requestPlayerPlayPositionAction
	 */
	public interface CallbackPlayerPlayPositionAction{		
		void onPlayerPlayPositionActionResponse(Station station, ResponseStatus responseStatus);		
	}

	public interface CallbackPostMessageAction{		
		void onPostMessageActionResponse(Station station, ResponseStatus responseStatus);
	}

	public interface CallbackStationClose{		
		/**
		 * Completion callback for requestStationClose.
		 */
		void onStationCloseResponse(Station station, ResponseStatus responseStatus);
	}

	public interface CallbackStationOpen{		
		/**
		 * Completion callback for requestStationOpen.
		 */
		void onStationOpenResponse(Station station, ResponseStatus responseStatus);
	}

	public interface CallbackStationRequestMoreData{		
		void onStationMoreDataResponse(Station station, ResponseStatus responseStatus);
	}


	/**
	 * Interface for content changes
	 *
	 */
	public interface CallbackMoreContent {
		/**
		 * Shared by requestMorePreviousContent and requestMoreNextContent, so the response alone
		 * does not say which direction was requested.
		 */
		void onMoreContentResponse(Station station, ResponseStatus responseStatus);
	}

	/**
	 * Interface for station state change notification.
	 */
	public interface StationListener {
		/**
		 * Notification callback informing that station state has changed.
		 * 
		 * @param station - the station whose state has changed.
		 * @param error - error in case operation failed. null otherwise. 
		 */
		void onStationChange(Station station, AhaError error);

		/**
		 * Notification callback informing that station's content list has been changed.
		 * 
		 * @param station - station whose content list has changed.
		 * @param error - error in case operation was unsuccessfull. null otherwise
		 */
		void onContentListChange(Station station, AhaError error);

		/**
		 * Notification callback informing that content's details have been changed.
		 * 
		 * @param content - content whose details have been changed.
		 */
		void onContentDetailsChanged(Content content);

		/**
		 * Notification callback informing that content has been deleted.
		 */
		void onContentDeleted(Station station, String contentId, long timestamp);
	}

	/**
	 * Adds a listener for StationListeners.
	 * 
	 * @param listener the listener callback to listen for station changes.
	 */
	void addListener(StationListener listener);

	/**
	 * Removes a listener added by addListener from the list of listeners.
	 * 
	 * @param listener the listener callback to listen for station changes.
	 */
	void removeListener(StationListener listener);

	String getStationId();
	String getStationManagerId();
	StationClass getStationClass();	
	StationState getStationState();

	long getStateVersion();

	List getStationViewModes(); //Returns the list containing views the station supports, i.e. what viewMode values in Content are 
	//possible.

	StationAction[] getAvailableActions()  ;

	/**
	 * Takes one StationAction value, such as one of those returned by getAvailableActions.
	 */
	ActionDefinition getActionDefinition(StationAction action) ;	

	StationDescription getStationDescription();

	List getPhoneticNames();

	Map getCustomProperties();

	String getStatus();

	/**
	 * The timestamp is a long; it pairs with getLastPlayedContentId below.
	 */
	long getlastPlayedContentTimestamp();

	String getLastPlayedContentId();

	ContentListType getContentListType();

	boolean isMoreNextContentAvailable();

	boolean isMorePreviousContentAvailable() ;

	/**
	 * This is a raw List, so callers cast each content element.
	 */
	List getContentList();

	int getContentListCount();

	URL getConfigUrl();

	String getRefsToParentID();

	/**
	 * The only setter in this interface apart from listener registration.
	 */
	void setRefsToParentID(String parentID);

	int getPresetIndex();

	long getUniqueThirdPartyId();

	String getExtAppUrl();

	StationAuthState getExternalAppState();

	String getExtAppStatus();

	URL getExternalAppUrl();

	URL getStationProviderImageUrl();

	ResponseWaiter requestMorePreviousContent(CallbackMoreContent callback);

	ResponseWaiter requestMoreNextContent(CallbackMoreContent callback);

	ResponseWaiter requestStationOpen(CallbackStationOpen callback);   

	/**
	 * Takes a contentId in addition to the callback, unlike requestStationOpen.
	 */
	ResponseWaiter requestStationClose(CallbackStationClose callback, String contentId);

	ResponseWaiter requestPostMessageAction(String input, String subtype, Date timestamp, PlatformGeoLocation geoLocation,
			CallbackPostMessageAction callback);

	/**
	 * The audio goes in as raw bytes, with its encoding given separately as a ContentType. It
	 * shares its callback type with requestPostMessageAction, so one implementation can serve
	 * both.
	 */
	ResponseWaiter requestPostAudioAction(byte [] audioData, ContentType audioEncoding, ContentImpl content, String subtype, 
			Date timestamp, PlatformGeoLocation geoLocation, CallbackPostMessageAction callback);

}
