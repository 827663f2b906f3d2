/*
 * Answers integer-keyed parameter queries about a station or a content item, and returns a boxed
 * Boolean, Long, Integer, Double or String as an Object. Each getParameter overload is one switch
 * on the id. Most cases derive their value from action availability, like status, the station
 * description or the loosely typed custom property maps. Missing data falls back to fixed defaults
 * such as false, 0, -1, "" or a default icon URL. Ids the switch does not handle yield null. Three
 * small methods at the end hand listener registration and station removal to the session object
 * and to the StationManagerImpl singleton.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.BinaryProtocolHelper;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.LatLongLocation;
import com.tallatix.java.sdk.Session;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.enums.StationAction;
import com.tallatix.java.sdk.enums.StationClass;
import com.tallatix.java.sdk.enums.StationViewMode;
import com.tallatix.java.sdk.impl.api.search.SearchContent;
import com.tallatix.java.sdk.impl.util.ContentImplHelper;
import com.tallatix.java.sdk.log.ALog;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds no instance fields, only constants. The SP_ and CP_ ids it switches on are not declared
 * here; they reach the class through the interfaces it implements. Results are plain values
 * computed on each call and are not cached, so every query re-reads the current station or content
 * state.
 */
public class BinaryProtocolHelperImpl implements BinaryProtocolHelper, IBinaryProtocolParameters, IJsonFieldNameConstants
{
    /**
     * Eagerly created shared instance. The class keeps no per-instance state, so one object can
     * serve every caller.
     */
    public static final BinaryProtocolHelperImpl Instance = new BinaryProtocolHelperImpl();

    /**
     * Log tag passed to ALog.d in the CP_ADD_TO_PRESET_STATE case.
     */
    private static final String TAG = "BinaryProtocolHelperImpl";


    /**
     * Returns Boolean for flag ids, Long for numeric ids and String for text ids, and null for any
     * id the switch does not handle. Text cases substitute "" or a default icon URL instead of
     * null, so callers can tell "unknown id" apart from "no data".
     */
    public Object getParameter( final Station station, final int parameterId )
    {
	// The cast runs before the switch, so passing a Station that is not a StationImpl throws
	// ClassCastException even for ids that would otherwise return null.
	final StationImpl station_priv = (StationImpl) station;

	switch( parameterId )
	{
	    // Both follow flags are constant false whatever the station holds.
	    case SP_CAN_FOLLOW:
                return ( Boolean.valueOf( false ) );

	    case SP_CAN_UNFOLLOW:
                return ( Boolean.valueOf( false ) );

	    case SP_LIKE_ALLOWED:
	    {
		// Under the new protocol liking is always allowed, and the description's custom params are
		// not consulted.
		if( station_priv.usingNewProtocol )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
		    // Any present value other than "false" (case-insensitive) allows liking. For example
		    // "yes" gives true, "FALSE" gives false, and an absent key gives false.
		    final String canLike = (String) station_priv.stationDescription.getCustomParams().get( "canLike" );
		    if( canLike != null && !canLike.equalsIgnoreCase( "false" ) )
		    {
                        return ( Boolean.valueOf( true ) );
		    }
		    else
		    {
                        return ( Boolean.valueOf( false ) );
		    }
		}
	    }
	    case SP_READ_ONLY:
	    {
		if( station_priv.getActionDefinition( StationAction.POST_AUDIO ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case SP_IS_PODCAST:
	    {
		boolean isPodCast = false;

                final boolean hasParent = ( station_priv.parentStation != null ) ? true : false;

		String podcast = (String) station_priv.getCustomProperties().get( "podcast" );

		// The parent is consulted only when the station has no "podcast" entry at all. A station
		// whose own value is "false" therefore stays false even if its parent says "true".
		if( ( podcast == null ) && hasParent )
		{
		    podcast = (String) station_priv.parentStation.getCustomProperties().get( "podcast" );
		}

		if( podcast != null && podcast.equalsIgnoreCase( "true" ) )
		{
		    isPodCast = true;
		}

                return ( isPodCast ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
	    }
	    case SP_TWITTER:
	    {
		boolean isPublicTwitter = false;

                final Object stationHint = station_priv.getCustomProperties().get( "stationHint" );
                final boolean hasParent = ( station_priv.parentStation != null ) ? true : false;

		String twitter = (String) station_priv.getCustomProperties().get( "twitter" );

		// Same inheritance rule as SP_IS_PODCAST. Either "stationHint" value, "PUBLIC_TWITTER" or
		// "TWITTER", also marks the station, even when the "twitter" property says otherwise.
		if( ( twitter == null ) && hasParent )
		{
		    twitter = (String) station_priv.parentStation.getCustomProperties().get( "twitter" );
		}

		if( twitter != null && twitter.equalsIgnoreCase( "true" ) )
		{
		    isPublicTwitter = true;
		}
		else if( "PUBLIC_TWITTER".equals( stationHint ) )
		{
		    isPublicTwitter = true;
		}
		else if( "TWITTER".equals( stationHint ) )
		{
		    isPublicTwitter = true;
		}

                return ( isPublicTwitter ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
	    }
	    case SP_LBS:
	    {
	        if( station.getStationClass() == StationClass.LBS )
	        {
                    return ( Boolean.valueOf( true ) );
	        }
	        else
	        {
                    return ( Boolean.valueOf( false ) );
	        }
	    }
	    case SP_TIME_SHIFT:
	    {
		boolean isFILESTREAM = false;

		// The new protocol decides from the TIMESHIFT action of the first content item alone. The
		// old protocol reads the "filestream" custom property, which must equal "true" ignoring
		// case.
		if( station_priv.usingNewProtocol )
		{
		    if( station_priv.getContentListCount() < 1 ) // make sure next line doesn't cause crash
		    {
			return ( Boolean.valueOf( false ) );
		    }

		    if( ( (ContentImpl) station_priv.getContentList().get( 0 ) ).getActionDefinition( ContentAction.TIMESHIFT ).getAvailability() != ActionAvailability.NA ) // if there is a time shift action then this
		    // station supports recording.
		    {
                        return ( Boolean.valueOf( true ) );
		    }
		    else
		    {
                        return ( Boolean.valueOf( false ) );
		    }
		}
		else
		{
		    final String filestream = (String) station_priv.getCustomProperties().get( "filestream" );

		    if( filestream != null && filestream.equalsIgnoreCase( "true" ) )
		    {
			isFILESTREAM = true;
		    }

                    return ( isFILESTREAM ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
		}
	    }
	    case SP_P_TWITTER:
	    {
		boolean isTWITTER_SEARCH = false;

		final String twitter = (String) station_priv.getCustomProperties().get( "twitter" );

		if( twitter != null && twitter.equalsIgnoreCase( "true" ) )
		{
		    // When "twitter" is "true", only the presence of "accStatus" matters: any non-null
		    // value gives true, its content is not inspected, and "stationHint" is ignored. For
		    // example, twitter="TRUE" with no accStatus gives false even if the hint is "TWITTER".
		    final String accStatus = (String) station_priv.getCustomProperties().get( "accStatus" );

		    if( accStatus != null )
		    {
			isTWITTER_SEARCH = true;
		    }

                    return ( isTWITTER_SEARCH ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
		}
		else
		{
		    // Only the "TWITTER" hint counts here. "PUBLIC_TWITTER", which SP_TWITTER accepts,
		    // yields false for this id.
		    final Object stationHint = station_priv.getCustomProperties().get( "stationHint" );

		    if( "TWITTER".equals( stationHint ) )
		    {
			isTWITTER_SEARCH = true;
		    }

                    return ( isTWITTER_SEARCH ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
		}
	    }
	    // This and the next two cases share one rule: the property must be the string "true"
	    // ignoring case. An absent key or any other value gives false. A non-String value would
	    // throw ClassCastException at the cast.
	    case SP_DYNAMIC:
	    {
		boolean isSearchStation = false;

		final String dynamic = (String) station_priv.getCustomProperties().get( "dynamic" );

		if( dynamic != null && dynamic.equalsIgnoreCase( "true" ) )
		{
		    isSearchStation = true;
		}

                return ( isSearchStation ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
	    }
	    case SP_ON_DEMAND_SEARCH:
	    {
		boolean isSpecialSearch = false;

		final String search = (String) station_priv.getCustomProperties().get( "search" );
		if( search != null && search.equalsIgnoreCase( "true" ) )
		{
		    isSpecialSearch = true;
		}

                return ( isSpecialSearch ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
	    }
	    case SP_CONFIG:
	    {
		boolean isGsi = false;

		final String config = (String) station_priv.getCustomProperties().get( "config" );

		if( config != null && config.equalsIgnoreCase( "true" ) )
		{
		    isGsi = true;
		}

                return ( isGsi ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
	    }
	    case SP_FACEBOOK:
	    {
		boolean isFacebookUserStation = false;

		final String facebook = (String) station_priv.getCustomProperties().get( "facebook" );

		if( facebook != null && facebook.equalsIgnoreCase( "true" ) )
		{
		    isFacebookUserStation = true;
		}
		else
		{
		    // The hint is checked only when "facebook" is absent or not "true", so either source
		    // alone marks the station.
		    final Object stationHint = station_priv.getCustomProperties().get( "stationHint" );

		    if( "FACEBOOK".equals( stationHint ) )
		    {
			isFacebookUserStation = true;
		    }
		}

                return ( isFacebookUserStation ? Boolean.valueOf( true ) : Boolean.valueOf( false ) );
	    }
	    case SP_POST_TEXT:
	    {
		if( station_priv.getActionDefinition( StationAction.POST_TEXT ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case SP_SIGNATURE:
	    {
		// The "tags" value is split on commas and each piece is compared with equals. Matching is
		// case-sensitive, so "Signature" does not count, while "news,signature" does.
		if( station.getCustomProperties().containsKey( "tags" ) )
		{
		    final String tags = (String) station.getCustomProperties().get( "tags" );

		    final String[] tagArray = Util.split( tags, "," );

		    for( int i = 0; i < tagArray.length; i++ )
		    {
			if( "signature".equals( tagArray[i] ) )
			    return Boolean.valueOf( true );
		    }
		}
		return Boolean.valueOf( false );
	    }
	    case SP_HIDE_LIST:
	    {
		// The result is inverted: it is true unless LIST appears among the view modes. A null or
		// empty mode list also gives true.
		final List<StationViewMode> smList = station.getStationViewModes();

		if( smList != null )
		{
		    for( int i = 0; i < smList.size(); i++ )
		    {
			if( smList.get( i ) == StationViewMode.LIST )
			{
                            return Boolean.valueOf( false );
			}
		    }
		}
                return Boolean.valueOf( true );
	    }
            case SP_FEATURED:
            {
                if( station_priv.getStationDescription().isFeatured() )
                {
                    return( Boolean.valueOf( true ) );
                }
                else
                {
                    return( Boolean.valueOf( false ) );
                }
            }
            case SP_FAVORITE:
            {
                // The station counts as a favorite only if its station manager id is in the preset
                // list cache held by the StationManagerImpl singleton.
                if( StationManagerImpl.Instance.getPresetStationListCache().contains( station_priv.getStationManagerId() ) )
                    return( Boolean.valueOf( true ) );
                else
                    return( Boolean.valueOf( false ) );
            }
	    // long types
	    case SP_TYPE :
	    {
		// The int codes from the description's type and subtype are widened into Long so every
		// numeric station id returns the same boxed type.
		return new Long( station_priv.stationDescription.mType.getStationType() );
	    }
	    case SP_SUB_TYPE :
	    {
		return new Long( station_priv.stationDescription.mSubtype.getStationSubtype() );
	    }
	    case SP_ROOM_ID :
	    {
		// The stored value must be an Integer, or the cast throws. An absent room id is reported
		// as 0.
		if( station_priv.getCustomProperties().get( "roomId" ) != null )
		{
		    return new Long( (Integer)station_priv.getCustomProperties().get( "roomId" ) );
		}
		else
		{
		    return new Long(0);
		}
	    }
	    case SP_RECORD_TIME :
	    {
	        final Object csp = station_priv.getCustomProperties().get( "recordTime" );
	        if( csp != null )
	        {
	            final Integer t = (Integer)csp;
	            // A stored Integer such as 30 is widened to Long 30. An absent entry falls back to
	            // 15.
	            return Long.valueOf( t );
	        }
	        else
	        {
	            return Long.valueOf( 15 ); // default to 15 if NA
	        }
	    }
	    // String types
	    case SP_ST_DESC :
	    {
		// This and the following three text cases turn a null description field into "", so these
		// ids never return null.
		if( station_priv.getStationDescription().getAbout() == null )
		{
		    return "";
		}
		else
		{
		    return station_priv.getStationDescription().getAbout();
		}
	    }
	    case SP_ST_ICON :
	    {
		if( station_priv.getStationDescription().getIconURL() == null )
		{
		    return "";
		}
		else
		{
		    return station_priv.getStationDescription().getIconURL();
		}
	    }
	    case SP_FULL_NAME :
	    {
		if( station_priv.getStationDescription().getName() == null )
		{
		    return "";
		}
		else
		{
		    return station_priv.getStationDescription().getName();
		}
	    }
	    case SP_SHORT_NAME :
	    {
		if( station_priv.getStationDescription().getTitleName() == null )
		{
		    return "";
		}
		else
		{
		    return station_priv.getStationDescription().getTitleName();
		}
	    }
	    case SP_PARTNER_URL :
	    {
		String stationProviderImageUrlString = "";
		// Returns the provider image URL as text, or "" when the station has none.
		final URL stationProviderImageUrl = station_priv.getStationProviderImageUrl();

		if( stationProviderImageUrl != null )
		{
		    stationProviderImageUrlString = stationProviderImageUrl.toString();
		    if( stationProviderImageUrlString == null || stationProviderImageUrlString.equals( "" ) )
		    {
			return "";
		    }

		    return stationProviderImageUrlString;
		}
		else
		{
		    return "";
		}
	    }
	    case SP_LIKE_U_URL:
	    {
		final StationDescriptionImpl stationdescription = (StationDescriptionImpl) station_priv.getStationDescription();
		// When the description yields no like icon URL, as judged by StringUtility.isEmpty, a
		// fixed default image URL is returned instead. The three cases below follow the same
		// pattern for the other icon states.
		final String likeImage = stationdescription.getLikeIconURL( station_priv );

		if( !StringUtility.isEmpty( likeImage ) )
		    return likeImage;
		else
		{
		    return new String( "http://static.example/action/like_unpressed_new.png" );
		}
	    }
	    case SP_DISLIKE_U_URL:
	    {
		final StationDescriptionImpl stationdescription = (StationDescriptionImpl) station_priv.getStationDescription();
		final String dislikeImage = stationdescription.getDislikeIconURL( station_priv );

		if( !StringUtility.isEmpty( dislikeImage ) )
		    return dislikeImage;
		else
		{
		    return new String( "http://static.example/action/dislike_unpressed_new.png" );
		}
	    }
	    case SP_LIKE_S_URL:
	    {
		final StationDescriptionImpl stationdescription = (StationDescriptionImpl) station_priv.getStationDescription();
		final String likeImage = stationdescription.getLikeSelectedIconURL( station_priv );

		if( !StringUtility.isEmpty( likeImage ) )
		    return likeImage;
		else
		{
		    return new String( "http://static.example/action/like_pressed_new.png" );
		}
	    }
	    case SP_DISLIKE_S_URL:
	    {
		final StationDescriptionImpl stationdescription = (StationDescriptionImpl) station_priv.getStationDescription();
		final String dislikeImage = stationdescription.getDislikeSelectedIconURL( station_priv );

		if( !StringUtility.isEmpty( dislikeImage ) )
		    return dislikeImage;
		else
		{
		    return new String( "http://static.example/action/dislike_pressed_new.png" );
		}
	    }
	    case SP_ST_ID_STRING:
	    {
		// Returns the station manager id, or "" when it is null or empty according to
		// StringUtility.
		final String smid = station_priv.getStationManagerId();
		if( StringUtility.isNotEmpty( smid ) )
		{
		    return smid;
		}
		else
		{
            return "";
		}
	    }
	    default:
		// Unhandled ids return null rather than throwing, so callers must null-check the result.
		return null;
	}
    }


    /**
     * Unlike the station overload, this method has no up-front cast. Only the cases that cast to
     * ContentImpl require that type, so other Content implementations work for the remaining ids.
     * Unhandled ids return null.
     */
    public Object getParameter( final Content content, final int parameterId )
    {
	switch( parameterId )
	{
	    // boolean values
	    case CP_LIKED:
	    {
		// CP_LIKED and CP_DISLIKED each test one LikeStatus value. Content in any other state
		// reports false for both.
		if( content.getLikeStatus() == LikeStatus.LIKE )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_PLAY:
	    {
		// Each capability case below treats any availability other than NA as "can". Which
		// availability value it is does not matter.
		if( content.getActionDefinition( ContentAction.PLAY ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_PAUSE:
	    {
		if( content.getActionDefinition( ContentAction.PAUSE ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_NEXT:
	    {
		if( content.getActionDefinition( ContentAction.FORWARD ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_BACK:
	    {
		if( content.getActionDefinition( ContentAction.REVERSE ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_CHANGE:
	    {
		if( content.getActionDefinition( ContentAction.CHANGE ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_TIMESHIFT:
	    {
		if( content.getActionDefinition( ContentAction.TIMESHIFT ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_LIKE:
	    {
		if( content.getActionDefinition( ContentAction.LIKE ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_DISLIKE:
	    {
		if( content.getActionDefinition( ContentAction.DISLIKE ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_CAN_UNVOTE:
	    {
		if( content.getActionDefinition( ContentAction.LIKE ).getAvailability() != ActionAvailability.NA )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_DISLIKED:
	    {
		if( content.getLikeStatus() == LikeStatus.DISLIKE )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_HIDE_PROGRESS_BAR:
	    {
		// This and the next two cases simply box the content's own boolean getters.
		if( content.getHideProgressBar() )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_IS_LAST_WEATHER_CONTENT:
	    {
		if( content.getIsLastWeatherContent() )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }
	    case CP_IS_ERROR_CONTENT:
	    {
		if( content.getErrorContent() )
		{
                    return ( Boolean.valueOf( true ) );
		}
		else
		{
                    return ( Boolean.valueOf( false ) );
		}
	    }

	    // Long values
	    case CP_TOTAL_LIKES :
	    {
		// The rating is truncated toward zero, so 4.7 is reported as 4.
		final long contentRating = (long) content.getContentRating();
		return new Long( contentRating );
	    }
	    case CP_TIMESTAMP :
	    {
		// Reads the publishedTime field of ContentImpl directly, so the cast fails for other
		// Content types.
		final long time = ( (ContentImpl) content ).publishedTime;
		return new Long( time );
	    }
	    case CP_NUM_REVIEWS :
	    {
		// A count of 0 is reported as -1 to mark "no reviews". Any other count, for example 12,
		// passes through unchanged.
		if( content.getContentReviewCount() == 0 )
		    return new Long( -1 );
		else
		    return new Long( content.getContentReviewCount() );
	    }

	    // Integer values
	    case CP_SPEED :
	    {
		if( content.getCustomProperties().get( "speed" ) != null )
		{
		    // The stored "speed" must be an Integer. An absent entry gives -1.
		    return (Integer) content.getCustomProperties().get( "speed" );
		}
		else
		{
                    return ( new Integer( -1 ) );
		}
	    }
	    case CP_NORMAL_SPEED :
	    {
		int avgSpeedMph = -1;
		final ContentImpl contentImpl = ( (ContentImpl) content );

		// The value stays -1 unless the content uses the new protocol and carries "averageSpeed",
		// which must be a Double.
		if( contentImpl.isUsingNewProtocol() )
		{
		    if( contentImpl.properties.get( "averageSpeed" ) != null )
		    {
			final double avgSpeedKph = ( (Double)contentImpl.properties.get( "averageSpeed" ) ).doubleValue();
			// The quotient is truncated by the int cast. For example, 10.0 / 0.44704 is about
			// 22.37, which gives 22.
			avgSpeedMph = (int)( avgSpeedKph / .44704 ); // 0.44704 is the mph to m/s factor
		    }
		}
		return new Integer( avgSpeedMph );
	    }
	    case CP_ADD_TO_PRESET_STATE:
	    {
            final ContentImpl contentItem = (ContentImpl)content;
	        // The parent station is dereferenced without a null check, so content without a parent
	        // throws here.
	        final StationImpl parentStation = contentItem.getParentStation();
	        final boolean isFeaturedStation = parentStation.isFeatured();
            final boolean canAddToPresets = contentItem.getCanAddToPresets();
            int value = 0;

            // The mapping is 0 when the parent is not featured, 1 when it is featured and the
            // content can be added to presets, and 2 when it is featured and cannot be added.
            if (isFeaturedStation && canAddToPresets)
            {
                value = 1;
            }
            else if (isFeaturedStation && !canAddToPresets)
            {
                value = 2;
            }
            ALog.d( TAG, "returned CAN_ADD_TO_PRESET_STATE value is : " + String.valueOf( value ) );
            return ( new Integer( value ) );
	    }
	    // Double values
	    case CP_LON :
	    {
		final LatLongLocation latLongLocation = content.getLatLongLocation();
		// Missing location reports 0.0 for both CP_LON and CP_LAT. Callers cannot tell this apart
		// from a real 0.0 coordinate.
		if( latLongLocation != null )
		{
		    final double doubleValue = latLongLocation.getLongitude();
		    return new Double( doubleValue );
		}
		else
		{
		    final double doubleValue = 0.0;
		    return new Double( doubleValue );
		}
	    }
	    case CP_LAT :
	    {
		final LatLongLocation latLongLocation = content.getLatLongLocation();
		if( latLongLocation != null )
		{
		    final double doubleValue = latLongLocation.getLatitude();
		    return new Double( doubleValue );
		}
		else
		{
		    final double doubleValue = 0.0;
		    return new Double( doubleValue );
		}
	    }
	    case CP_RATING :
	    {
		final double contentRating = content.getContentRating();
		// A rating of exactly 0 is reported as -1.0. Other values such as 3.5 pass through.
		if( contentRating == 0 )
		{
		    return new Double( -1.0 );
		}
		else
		{
		    return new Double( contentRating );
		}
	    }
	    // String values
	    case CP_AUDIO_URL :
	    {
		String url = "";
		// Text cases from here on return "" in place of a null value, so known ids never yield
		// null except as noted for CP_CONTENT_PROVIDER.
		if( content.getContentURL() != null )
		{
		    url = content.getContentURL().toString();
		}
		return url;
	    }
	    case CP_TITLE :
	    {
		String str = "";
		if( content.getTitle() != null )
		{
		    str = content.getTitle();
		}
		return str;
	    }
	    case CP_IMAGE_URL :
	    {
		String str = "";
		if( content.getContentImageURL() != null )
		{
		    str = content.getContentImageURL().toString();
		}
		return str;
	    }
	    case CP_LOC_STRING :
	    {
		String str = "";
		if( content.getDescription1() != null )
		{
		    str = content.getDescription1();
		}
		return str;
	    }
	    case CP_USERNAME :
	    {
		// The source name comes first, then the title, then "". A content with an empty source but
		// a title "Main St Cafe" returns the title.
		if( StringUtility.isNotEmpty( content.getSource() ) )
		{
		    return content.getSource();
		}
		else if ( StringUtility.isNotEmpty( content.getTitle() ) )
		{
		    return content.getTitle();
		}
		else
		{
                    return "";
		}
	    }
	    case CP_ZIP :
	    {
		if( StringUtility.isNotEmpty( content.getZip() ) )
	    {
                return content.getZip();
	    }
	    else
	    {
                return "";
	    }
	    }
	    case CP_ADDRESS1 :
	    {
		// The street address is preferred, and description1 is the fallback when it is empty.
		if( StringUtility.isNotEmpty( content.getStreetAddress() ) )
	    {
                return content.getStreetAddress();
	    }
	    else if ( StringUtility.isNotEmpty( content.getDescription1() ) )
	    {
                return content.getDescription1();
	    }
	    else
	    {
                return "";
	    }
	    }
	    case CP_STATE :
	    {
		if( StringUtility.isNotEmpty( content.getState() ) )
	    {
                return content.getState();
	    }
	    else
	    {
                return "";
	    }
	    }
	    case CP_CITY :
	    {
		if( StringUtility.isNotEmpty( content.getCity() ) )
	    {
                return content.getCity();
	    }
	    else
	    {
                return "";
	    }
	    }
	    case CP_PHONE :
	    {
		if( StringUtility.isNotEmpty( content.getPhone() ) )
	    {
                return content.getPhone();
	    }
	    else
	    {
                return "";
	    }
	    }
	    case CP_FULL_ADDRESS :
	    {
		if ( StringUtility.isNotEmpty( content.getFormattedAddress() ) )
		{
		    return content.getFormattedAddress();
		}
		else
		{
		    return "";
		}
	    }
	    case CP_ADDRESS2 :
	    {
		// CP_ADDRESS2 and CP_LANG_CODE are constants ("" and "en") whatever the content holds.
		return "";
	    }
	    case CP_COUNTRY_CODE :
	    {
		if ( StringUtility.isNotEmpty( content.getCountryCode() ) )
		{
		    return content.getCountryCode();
		}
		else
		{
		    // Falls back to "us" when the content has no country code.
		    return "us";
		}

	    }
	    case CP_LANG_CODE :
	    {
		return "en";
	    }
	    case CP_RATING_IMG_URL :
	    {
		String url = null;
		final ContentImpl contentItem = (ContentImpl)content;

		// Only content whose parent station is of class LBS gets a rating image. Every other
		// content gets "". The parent must be non-null here.
		if( contentItem.getParentStation().getStationClass() == StationClass.LBS )
		{
		    // A non-empty "ratingImage" custom property takes priority over everything else. The
		    // value must be a String, or the cast throws.
		    if( ( content.getCustomProperties().get("ratingImage" ) != null ) &&
		        ( !content.getCustomProperties().get( "ratingImage" ).equals("")) )
		    {
			    url = (String)content.getCustomProperties().get( "ratingImage" );
			    return url != null ? url : "";
		    }

		    final double contentRating = content.getContentRating();
		    // Without a stored image, a URL is produced only for a positive rating: first the
		    // content provider image URL, then a built URL if that is absent or empty.
		    if( contentRating > 0 )
		    {
			final URL rstTemp = contentItem.getContentProviderImageURL();
			if( rstTemp != null )
			{
			    url = rstTemp.toString();
			}
			if( url == null || "".equals( url.toString() ) )
			{
			    // The "#.0" pattern always keeps one decimal and drops a leading zero. For
			    // example, 4.0 gives "stars_4.0.png", 4.5 gives "stars_4.5.png" and 0.5 gives
			    // "stars_.5.png". DecimalFormat rounds half-even by default, so 4.25 gives
			    // "stars_4.2.png".
			    final DecimalFormat df = new DecimalFormat( "#.0" );
			    final String reviewImage = "stars_" + df.format( contentRating ) + ".png";
			    url  = "http://ratings.example:4321/button_img/yelp_" + reviewImage;
			}
		    }
		}
		return url != null ? url : "";
	    }
	    case CP_CONTENT_PROVIDER :
	    {
		// Search results report their "htmlAttributions" entry instead of a provider name, or ""
		// when it is missing. Other content uses the provider name, or "".
		if( content instanceof SearchContent )
		{
		    if( content.getCustomProperties() != null )
		    {
			if( content.getCustomProperties().containsKey( "htmlAttributions" ) )
			{
			    // The entry is returned as stored, without a String cast. It may be any object, or
			    // null if the key maps to null.
			    return content.getCustomProperties().get( "htmlAttributions" );
			}
		    }

		    return "";
		}

		if( StringUtility.isNotEmpty( content.getContentProviderName() ) )
		{
		    return content.getContentProviderName();
		}
		else
		{
                    return "";
		}
	    }
	    case CP_CONTENT_PROVIDER_URL :
	    {
		URL ul = null;
		// Returns the provider logo URL as text, or "".
		ul = content.getContentProviderLogoURL();
		if( ul != null )
		{
		    return ul.toString();
		}
		else
		{
		    return "";
		}
	    }
	    case CP_RELEVANCE_INFO :
	    {
		final ContentImpl contentItem = (ContentImpl)content;
		String extraText = "";

		// Relevance text is offered only for content of LBS stations. Other content always gets
		// "".
		if( contentItem.getParentStation().getStationClass() == StationClass.LBS )
		{
		    extraText = content.getRelevanceInfo();
		    final long timeStamp = content.getPublishedTime();
		    if( extraText != null )
		    {
			// When the text holds the "%TIME%" marker, the whole string is replaced with a
			// translation built from the protocol manager's locale and the published time. The
			// marker is not substituted in place.
			if( extraText.indexOf( "%TIME%" ) != -1 )
			{
			    extraText = ContentImplHelper.getTranslatedTimeRelevanceInfo( ProtocolTransactionManager.getInstance().getLocale(), timeStamp );
			}
		    }
		}

		if( StringUtility.isNotEmpty( extraText ) )
	    {
                return extraText;
	    }
	    else
	    {
                return "";
	    }
	    }
	    case CP_STATION_ID :
	    {
		    // Returns the id of the source station recorded on the ContentImpl, or "" when it is
		    // empty.
		    final String smid = ((ContentImpl)content).getSourceStationManagerId();
		    if( StringUtility.isNotEmpty( smid ) )
		    {
			return smid;
		    }
		    else
		    {
            return "";
		    }
	    }
	    case CP_LIKE_U_URL:
	    {
		// This and the three cases below return "" when there is no parent station or description.
		// Otherwise they return the parent's icon URL for that state, or the fixed default image
		// when the icon is empty.
		final StationImpl parentStation = ((ContentImpl)content).getParentStation();
		if( parentStation != null && parentStation.getStationDescription() != null )
		{
		    final String imageSrc = parentStation.getStationDescription().getLikeIconURL( parentStation );

		    if( StringUtility.isNotEmpty( imageSrc ) )
			return imageSrc;
		    else
		    {
			return new String( "http://static.example/action/like_unpressed_new.png" );
		    }
		}
		else
		{
		    return "";
		}
	    }
	    case CP_DISLIKE_U_URL:
	    {
		final StationImpl parentStation = ((ContentImpl)content).getParentStation();
		if( parentStation != null && parentStation.getStationDescription() != null )
		{
		    final String imageSrc = parentStation.getStationDescription().getDislikeIconURL( parentStation );

		    if( StringUtility.isNotEmpty( imageSrc ) )
			return imageSrc;
		    else
		    {
			return new String( "http://static.example/action/dislike_unpressed_new.png" );
		    }
		}
		else
		{
		    return "";
		}
	    }
	    case CP_LIKE_S_URL:
	    {
		final StationImpl parentStation = ((ContentImpl)content).getParentStation();
		if( parentStation != null && parentStation.getStationDescription() != null )
		{
		    final String imageSrc = parentStation.getStationDescription().getLikeSelectedIconURL( parentStation );

		    if( StringUtility.isNotEmpty( imageSrc ) )
			return imageSrc;
		    else
		    {
			return new String( "http://static.example/action/like_pressed_new.png" );
		    }
		}
		else
		{
		    return "";
		}
	    }
	    case CP_DISLIKE_S_URL:
	    {
		final StationImpl parentStation = ((ContentImpl)content).getParentStation();
		if( parentStation != null && parentStation.getStationDescription() != null )
		{
		    final String imageSrc = parentStation.getStationDescription().getDislikeSelectedIconURL( parentStation );

		    if( StringUtility.isNotEmpty( imageSrc ) )
			return imageSrc;
		    else
		    {
			return new String( "http://static.example/action/dislike_pressed_new.png" );
		    }
		}
		else
		{
		    return "";
		}
	    }
	    case CP_DESCRIPTION1:
	    {
		// The four cases below pass the content's own text through, with null turned into "".
		if( content.getDescription1() != null )
		{
		    return content.getDescription1();
		}
		else
		{
		    return "";
		}
	    }
	    case CP_DESCRIPTION2:
	    {
		if( content.getDescription2() != null )
		{
		    return content.getDescription2();
		}
		else
		{
		    return "";
		}
	    }
	    case CP_DATE:
	    {
		if( content.getDate() != null )
		{
		    return content.getDate();
		}
		else
		{
		    return "";
		}
	    }
	    case CP_DAY:
	    {
		if( content.getDay() != null )
		{
		    return content.getDay();
		}
		else
		{
		    return "";
		}
	    }
	    // Unhandled ids return null, so callers must null-check the result.
	    default:
		return null;
	}
    }


    /**
     * Both register methods store the listener on the session itself. The Session must be a
     * SessionImpl, or the cast throws.
     */
    @Override
    public void registerContentDeletedListener( final Session s, final ContentDeletedListener l )
    {
        ((SessionImpl)s).setContentDeletedListener( l );
    }

    @Override
    public void registerThirdPartyConnectivityListener( final Session s, final ThirdPartyConnectivityListener l )
    {
        ((SessionImpl)s).setThirdPartyConnectivityListener( l );
    }

    @Override
    public boolean removeStationByChannelId( final Session s, final String channelId )
    {
        // The session argument is not used. Removal goes straight to the StationManagerImpl
        // singleton, and its boolean result is returned unchanged.
        return( StationManagerImpl.Instance.removeStationByChannelId( channelId ) );
    }
}
