/*
 * Parses a flat set of per-item options from JSON and writes a subset back. The options include
 * flags, media type, average speed, travel time and a station hint. fromJSONObject builds an empty
 * instance and fills it through initializeFromJSONObject, and toJSONObject reads the same fields.
 * The station hint also sets one of three social flags, and those flags decide whether the hint is
 * written out again.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomParams implements IJsonFieldNameConstants {
    private static final String TAG = "CustomParams";
    private boolean mIsFeatured;
    private boolean mIsDynamic;
    private boolean mCanAudioPause;
    private boolean mCanResume;
    private boolean mShouldHideProgressBar;
    private String mMediaType;
    private boolean mIsStream;
    /**
     * -1 here and in mTravelTime means no value. Parsing falls back to it for a missing key, and
     * toJSONObject then leaves the key out.
     */
    private double mAverageSpeed = -1;
    private int mTravelTime = -1;
    private boolean mIsFacebookStation;
    private boolean mIsTwitterStation;
    private boolean mIsPublicTwitterStation;
    private String mStationHint;
    private String mCategory;
    private String mTimeValue;

    /**
     * A null object yields an instance with all defaults: flags false, strings null, and speed and
     * travel time -1.
     */
    public static CustomParams fromJSONObject(JSONObject object) throws JSONException {
        CustomParams customParams = new CustomParams();
        customParams.initializeFromJSONObject(object);
        return customParams;
    }

    /**
     * Missing keys give false for flags, an empty string for strings, and -1 for speed and travel
     * time. A null object leaves every field as it was. The three social flags are only ever set
     * to true here, so reinitializing an instance keeps any flag set earlier.
     */
    public void initializeFromJSONObject(JSONObject object) throws JSONException {

        if (object != null) {
            setIsFeatured(object.optBoolean("featured"));
            setIsDynamic(object.optBoolean("dynamic"));
            setCanAudioPause(object.optBoolean("audiopause"));
            setCanResume(object.optBoolean("resume"));
            setShouldHideProgressBar(object.optBoolean("hideProgressBar"));
            setMediaType(object.optString("mediaType"));
            setIsStream(object.optBoolean("stream"));
            setAverageSpeed(object.optDouble("averageSpeed", -1));
            setTravelTime(object.optInt("travelTime", -1));
            setStationHint(object.optString("stationHint"));
            setCategory(object.optString("category"));
            setTimeValue(object.optString("timeValue"));

            // The hint is compared ignoring case, so "twitter" sets only the Twitter flag. Any
            // other value sets none of the three.
            if (!StringUtility.isEmpty(mStationHint)) {
                if ("FACEBOOK".equalsIgnoreCase(mStationHint)) {
                    setIsFacebook(true);
                } else if ("TWITTER".equalsIgnoreCase(mStationHint)) {
                    setIsTwitter(true);
                } else if ("PUBLIC_TWITTER".equalsIgnoreCase(mStationHint)) {
                    setIsPublicTwitter(true);
                }
            }
        }

    }

    /**
     * Category and time value are never written, so they are lost in a round trip. After parsing,
     * a missing mediaType is an empty string rather than null, so the key is still written.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("dynamic", isDynamic());
        object.put("featured", isFeatured());
        object.put("audiopause", canAudioPause());
        object.put("hideProgressBar", shouldHideProgressBar());
        object.put("resume", canResume());
        object.put("stream", isStream());
        if (mMediaType != null) {
            object.put("mediaType", getMediaType());
        }

        // Exact comparison works because -1 is stored unchanged. A parsed travel time or speed of
        // exactly -1 is left out as well.
        if (-1 != mTravelTime) {
            object.put("travelTime", getTravelTime());
        }

        if (-1 != mAverageSpeed) {
            object.put("averageSpeed", getAverageSpeed());
        }

        // A hint that set none of the three flags, such as an unknown value, is dropped on output.
        if (isFacebook() || isTwitter() || isPublicTwitter()) {
            object.put("stationHint", getStationHint());
        }

        return object;
    }

    public boolean isFeatured() {
        return mIsFeatured;
    }

    public void setIsFeatured(boolean isFeatured) {
        mIsFeatured = isFeatured;
    }

    public boolean canAudioPause() {
        return mCanAudioPause;
    }

    public void setCanAudioPause(boolean canAudioPause) {
        mCanAudioPause = canAudioPause;
    }

    public boolean shouldHideProgressBar() {
        return mShouldHideProgressBar;
    }

    public void setShouldHideProgressBar(boolean shouldHideProgressBar) {
        mShouldHideProgressBar = shouldHideProgressBar;
    }

    public boolean canResume() {
        return mCanResume;
    }

    public void setCanResume(boolean canResume) {
        mCanResume = canResume;
    }

    public boolean isDynamic() {
        return mIsDynamic;
    }

    public void setIsDynamic(boolean isDynamic) {
        mIsDynamic = isDynamic;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public void setIsStream(boolean isStream) {
        mIsStream = isStream;
    }

    public boolean isStream() {
        return mIsStream;
    }

    public void setAverageSpeed(double averageSpeed) {
        mAverageSpeed = averageSpeed;
    }

    public double getAverageSpeed() {
        return mAverageSpeed;
    }

    public void setTravelTime(int travelTime) {
        mTravelTime = travelTime;
    }

    public int getTravelTime() {
        return mTravelTime;
    }

    public void setIsFacebook(boolean isFacebook) {
        mIsFacebookStation = isFacebook;
    }

    public boolean isFacebook() {
        return mIsFacebookStation;
    }

    public void setIsTwitter(boolean isTwitter) {
        mIsTwitterStation = isTwitter;
    }

    public boolean isTwitter() {
        return mIsTwitterStation;
    }

    public void setIsPublicTwitter(boolean isPublicTwitter) {
        mIsPublicTwitterStation = isPublicTwitter;
    }

    public boolean isPublicTwitter() {
        return mIsPublicTwitterStation;
    }

    public void setStationHint(String stationHint) {
        mStationHint = stationHint;
    }

    public String getStationHint() {
        return mStationHint;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setTimeValue(String time) {
        mTimeValue = time;
    }

    public String getTimeValue() {
        return mTimeValue;
    }
}
