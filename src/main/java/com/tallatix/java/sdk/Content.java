package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.AppMode;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ContentColor;
import com.tallatix.java.sdk.enums.LikeStatus;
import com.tallatix.java.sdk.impl.CustomParams;

import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * The Content interface includes all information about a certain piece of
 * content being sent to or sent from the client. The content could contain
 * multiple action definitions.
 */
public interface Content {

    public java.lang.String getContentId();

    /**
     * Return all actions that a user can perform on this content.
     * Examples are "Call business", "Navigate to POI", "Follow Friend", "Share
     * Content", "Like", "Dislike" etc.
     *
     * @return The array of available actions.
     */
    public ContentAction[] getAvailableActions();

    /**
     * ActionDefinition is the definition of an  available action.
     *
     * @param action
     * @return The action definition for the given action.
     */
    public ActionDefinition getActionDefinition(ContentAction action);

    /**
     * Returns all custom properties of the content as a Map.
     *
     * @return map of custom content properties
     */
    public Map getCustomProperties();


    public String getTitle();

    public String getDescription1();

    public String getDescription2();

    public URL getContentURL();

    public String getSource();

    public String getContentProviderName();

    public URL getContentProviderURL();

    public URL getContentProviderImageURL();

    public URL getContentProviderLogoURL();

    public URL getContentImageURL();

    public URL getMoreDetailsURL();

    /**
     * A double rating, with the review count kept separately as an int.
     */
    public double getContentRating();

    public int getContentReviewCount();

    /**
     * Returns a Date, while getPublishedTime returns a long.
     */
    public Date getExpirationTime();

    public String getFormattedAddress();

    public String getPhone();

    public String getStreetAddress();

    public String getCity();

    public String getState();

    public String getZip();

    public String getDate();

    public String getDay();

    public String getCountryCode();

    public String getCityName();

    /**
     * The action requests take an AppMode, except share, and each result comes through its own
     * callback type.
     */
    public ResponseWaiter requestContentViewWebUrlAction(AppMode appMode, CallbackContentViewWebUrlAction callback);

    public ResponseWaiter requestContentCallAction(AppMode appMode, CallbackContentCallAction callback);

    public ResponseWaiter requestContentNavigateAction(AppMode appMode, CallbackContentNavigateAction callback);

    public ResponseWaiter requestContentShareAction(CallbackContentShareAction callback);

    /**
     * One callback interface per action, each receiving the content it acted on.
     */
    interface CallbackContentFollowAction {
        void onContentFollowActionResponse(Content content, ResponseStatus status);
    }

    interface CallbackContentBookmarkAction {
        void onContentBookmarkActionResponse(Content content, ResponseStatus status);
    }

    /**
     * Like, dislike and unlike are separate requests, each with its own callback.
     */
    interface CallbackContentLikeAction {
        void onContentLikeActionResponse(Content content, ResponseStatus status);
    }

    interface CallbackContentDislikeAction {
        void onContentDislikeActionResponse(Content content, ResponseStatus status);
    }

    interface CallbackContentUnLikeAction {
        void onContentUnLikeActionResponse(Content content, ResponseStatus status);
    }

    interface CallbackContentViewWebUrlAction {
        void onContentViewWebUrlActionResponse(Content content, ResponseStatus status);
    }

    interface CallbackContentCallAction {
        void onContentCallActionResponse(Content content, ResponseStatus status);
    }

    interface CallbackContentNavigateAction {
        void onContentNavigateActionResponse(Content content, ResponseStatus status);
    }

    interface CallbackContentShareAction {
        void onContentShareActionResponse(Content content, ResponseStatus status);
    }

    public String getRelevanceInfo();

    public boolean getCanAddToPresets();

    public String getMyAhaCategoryId();

    public String getMyAhaCategory();

    public java.lang.String getContentTextMessage();

    public ContentColor getColor();

    public java.lang.String getRenderedContentInfo();

    /**
     * Line-split forms of the rendered info, alongside getRenderedContentInfo.
     */
    public String getRenderedContentInfoLine1();

    public String getRenderedContentInfoLine2();

    public String getRenderedContentInfoLine3();

    /**
     * Returns a long, while getExpirationTime returns a Date.
     */
    public long getPublishedTime();

    public boolean getIsExplicit();

    public CustomParams getContentCustomParams();

    public LikeStatus getLikeStatus();

    public LatLongLocation getLatLongLocation();

    public boolean getErrorContent();

    public boolean getIsLastWeatherContent();

    public long getUniqueThirdPartyId();

    /**
     * There is no public modifier here, but interface methods are public anyway.
     */
    ResponseWaiter requestContentFollowAction(CallbackContentFollowAction callback);

    ResponseWaiter requestContentLikeAction(CallbackContentLikeAction callback);

    public boolean getHideProgressBar();

    ResponseWaiter requestContentDislikeAction(CallbackContentDislikeAction callback);

    ResponseWaiter requestContentUnLikeAction(CallbackContentUnLikeAction callback);
}
