/*
 * Read-only view of one content item as parsed from JSON: identifiers, text, URLs, provider
 * details, rating, timing values, location, contact details, custom parameters, action definitions
 * and weather-related fields. Boxed return types let an absent value come back as null, and in
 * ContentModelImpl every getter except getCustomParams can return null.
 */
package com.tallatix.java.sdk.model;

import java.util.HashMap;
import java.util.List;

/**
 * IContentModel
 */
public interface IContentModel{

    // contentId
    String getContentId();

    // title
    String getTitle();

    // description1
    String getDescription1();

    // description2
    String getDescription2();

    // relevanceInfo
    String getRelevanceInfo();

    // contentURL
    String getContentUrl();

    // contentType
    String getContentType();

    // imageURL
    String getImageUrl();

    // contentProviderLogoURL
    String getContentProviderLogoUrl();

    // contentProviderName
    String getContentProviderName();

    // contentProviderImageURL
    String getContentProviderImageUrl();

    // contentProviderURL
    String getContentProviderUrl();

    // contentRating
    Double getContentRating();

    // contentReviewCount
    Long getContentReviewCount();

    // moreDetailsURL
    String getMoreDetailsUrl();

    // duration
    Long getDuration();

    // elapsedTime
    Long getElapsedTime();

    // elapsedBytes
    Long getElapsedBytes();

    // elapsedTimestamp
    Long getElapsedTimestamp();

    // time
    Long getTime();

    // color
    String getColor();

    // expiration
    Long getExpiration();

    // cachePolicy
    String getCachePolicy();

    // canPrefetch
    Boolean isCanPrefetch();

    // explicit
    Boolean isExplicit();

    // sourceSmId
    String getSourceSmId();

    // lat
    Double getLatitude();

    // lon
    Double getLongitude();

    // phone
    String getPhone();

    // streetAddress
    String getStreetAddress();

    // likeStatus
    String getLikeStatus();

    // customParams
    HashMap getCustomParams();

    /**
     * Untyped list; ContentModelImpl fills it with one ActionDefinitionImpl.fromJSONObject result
     * per element of the actionDefs array, and returns null if that key was never parsed or set.
     */
    List getActionDefs();

    Boolean getErrorContent();

    String getMyAhaCategory();

    String getMyAhaCategoryId();

    /**
     * ContentModelImpl fills this and getCity from the same city key, so after parsing both return
     * the same text.
     */
    String getCityName();

    String getStationGroup();

    Boolean isLastWeatherContent();

    String getCity();

    String getDay();

    String getDate();
}
