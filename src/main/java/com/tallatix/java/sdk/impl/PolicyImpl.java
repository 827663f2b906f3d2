/*
 * Holds a content policy read from a JSON object and writes it back in the same key layout.
 * fromJSONObject builds an instance and fills it through initializeFromJSONObject, which turns the
 * comma-separated include, exclude and excludeTags strings into lists via createList. toJSONObject
 * reverses this with join. The counts and indexed getters read those lists, so they rely on a
 * non-null JSON object having been parsed first; toStringFormatted gives a multi-line text dump.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyImpl implements Policy, IJsonFieldNameConstants
{
    private static final String TAG = "PolicyImpl";
    private String mImagePackBaseUrl;
    private String mLockImageUrl;
    /**
     * Station ids parsed from the comma-separated "include" value; like the two lists below, it
     * stays null unless initializeFromJSONObject received a non-null object.
     */
    private List mIncludeStationIds;
    private List mExcludeStationIds;
    private List mExcludeTags;
    private String mDiscoveryHomeURL;
    private String mStationIdToPauseAfterLastContent;
    
    /**
     * Defaults to "true" for instances built without JSON; parsing overwrites it with whatever
     * "discoverMode" holds.
     */
    private String mDiscoverModeStatus = "true";

    public void setDiscoverModeStatus(String mDiscoverModeStatus)
    {
        this.mDiscoverModeStatus = mDiscoverModeStatus;
    }
    
    public static PolicyImpl fromJSONObject(JSONObject jsonPolicy) throws JSONException
    {
        PolicyImpl policy = new PolicyImpl();
        policy.initializeFromJSONObject(jsonPolicy);
        return policy;
    }

    /**
     * Each key is written only when its value is non-empty or its list has entries, so an empty
     * policy gives {}. A JSONException is logged, and the object built so far is returned instead
     * of the exception propagating.
     */
    public JSONObject toJSONObject()
    {
        JSONObject policy = new JSONObject();
        try
        {
            if (!StringUtility.isEmpty(getLockImageUrl()))
            {
                policy.putOpt("lockImageURL", getLockImageUrl());
            }
            if (!StringUtility.isEmpty(getImagePackBaseUrl()))
            {
                policy.putOpt("imagePackBaseUrl", getImagePackBaseUrl());
            }
            // Lists are written back as one comma-joined string, the same form that
            // initializeFromJSONObject splits.
            if (getIncludeStationCount() > 0)
            {
                policy.putOpt("include", join(mIncludeStationIds, ","));
            }
            if (getExcludeStationCount() > 0)
            {
                policy.putOpt("exclude", join(mExcludeStationIds, ","));
            }
            if (getExcludeProviderCount() > 0)
            {
                policy.putOpt("excludeTags", join(mExcludeTags, ","));
            }
            if (!StringUtility.isEmpty(getDiscoveryHomeURL()))
            {
                policy.putOpt("discoveryHomeURL", getDiscoveryHomeURL());
            }
            if (!StringUtility.isEmpty(getStationIdToPauseAfterLastContent()))
            {
                policy.putOpt("pauseAfterLastContentForStation", getStationIdToPauseAfterLastContent());
            }
            if (!StringUtility.isEmpty(getDiscoverModeStatus()))
            {
                policy.putOpt("discoverMode", getDiscoverModeStatus());
            }
        }
        catch (JSONException e)
        {
            ALog.e(TAG, "Unable to create a json object", e);
        }
        return policy;
    }

    /**
     * optString yields an empty string for absent keys, so a policy without "discoverMode" loses
     * the "true" default, and toJSONObject then leaves that key out. A null argument leaves every
     * field unset.
     */
    private void initializeFromJSONObject(JSONObject jsonPolicy) throws JSONException
    {
        if (jsonPolicy != null)
        {
            setLockImageUrl(jsonPolicy.optString("lockImageURL"));
            setImagePackBaseUrl(jsonPolicy.optString("imagePackBaseUrl"));
            mIncludeStationIds = createList(jsonPolicy.optString("include"), ",");
            mExcludeTags = createList(jsonPolicy.optString("excludeTags"), ",");
            mExcludeStationIds = createList(jsonPolicy.optString("exclude"), ",");
            setDiscoveryHomeURL(jsonPolicy.optString("discoveryHomeURL"));
            setStationIdToPauseAfterLastContent(jsonPolicy.optString("pauseAfterLastContentForStation"));
            setDiscoverModeStatus(jsonPolicy.optString("discoverMode"));
        }
    }

    /**
     * Puts the delimiter only between elements: [a, b, c] with "," gives "a,b,c", a single element
     * gives just that element, and an empty list gives an empty string.
     */
    private String join(List values, String delimiter)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, length = values.size(); i < length; i++)
        {
            buffer.append(values.get(i));
            if (i + 1 < length)
            {
                buffer.append(delimiter);
            }
        }
        return buffer.toString();
    }

    private List createList(String values, String delimiter)
    {
        // A null result from Util.split is treated as zero elements, giving an empty list rather
        // than null.
        String[] array = Util.split(values, delimiter);
        int length = array == null ? 0 : array.length;
        List list = new ArrayList(length);
        for (int i = 0; i < length; i++)
        {
            list.add(array[i]);
        }
        return list;
    }

    public String getLockImageUrl()
    {
        return mLockImageUrl;
    }

    private void setLockImageUrl(String lockImageUrl)
    {
        mLockImageUrl = StringUtility.createCopy(lockImageUrl);
    }

    public String getImagePackBaseUrl()
    {
        return mImagePackBaseUrl;
    }

    private void setImagePackBaseUrl(String imagePackBaseUrl)
    {
        mImagePackBaseUrl = StringUtility.createCopy(imagePackBaseUrl);
    }

    public int getIncludeStationCount()
    {
        return mIncludeStationIds.size();
    }

    /**
     * The index must be in 0..getIncludeStationCount()-1, or List.get throws
     * IndexOutOfBoundsException; the same holds for the two indexed getters below.
     */
    public String getIncludeStationId(int index) throws IndexOutOfBoundsException
    {
        return (String) mIncludeStationIds.get(index);
    }

    public int getExcludeStationCount()
    {
        return mExcludeStationIds.size();
    }

    public String getExcludeStationId(int index) throws IndexOutOfBoundsException
    {
        return (String) mExcludeStationIds.get(index);
    }

    /**
     * Counts the entries parsed from "excludeTags", the list written back under that key.
     */
    public int getExcludeProviderCount()
    {
        return mExcludeTags.size();
    }

    public String getExcludeProvider(int index) throws IndexOutOfBoundsException
    {
        return (String) mExcludeTags.get(index);
    }
    
    /**
     * Every list entry is followed by ", ", including the last, so two include ids a and b render
     * as "IncludeStationCount: 2 - a, b, " and then a newline.
     */
    public String toStringFormatted()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("LockImageUrl: ");
        buffer.append(getLockImageUrl());
        buffer.append("\n");
        buffer.append("ImagePackBaseUrl: ");
        buffer.append(getImagePackBaseUrl());
        buffer.append("\n");
        buffer.append("IncludeStationCount: ");
        buffer.append(getIncludeStationCount() + " - ");
        for (int i = 0; i < getIncludeStationCount(); i++)
        {
            buffer.append(getIncludeStationId(i) + ", ");
        }
        buffer.append("\n");
        buffer.append("ExcludeStationCount: ");
        buffer.append(getExcludeStationCount() + " - ");
        for (int i = 0; i < getExcludeStationCount(); i++)
        {
            buffer.append(getExcludeStationId(i) + ", ");
        }
        buffer.append("\n");
        buffer.append("ExcludeProvider: ");
        buffer.append(getExcludeProviderCount() + " - ");
        for (int i = 0; i < getExcludeProviderCount(); i++)
        {
            buffer.append(getExcludeProvider(i) + ", ");
        }
        buffer.append("\n");
        return buffer.toString();
    }

    @Override
    public String getDiscoveryHomeURL()
    {
        return mDiscoveryHomeURL;
    }

    /**
     * Stores the reference directly, unlike the URL setters, which go through
     * StringUtility.createCopy; setStationIdToPauseAfterLastContent and setDiscoverModeStatus do
     * the same.
     */
    public void setDiscoveryHomeURL(String mDiscoveryHomeURL)
    {
        this.mDiscoveryHomeURL = mDiscoveryHomeURL;
    }

    @Override
    public String getStationIdToPauseAfterLastContent()
    {
        return mStationIdToPauseAfterLastContent;
    }
    
    @Override
    public String getDiscoverModeStatus()
    {
        return this.mDiscoverModeStatus;
    }

    public void setStationIdToPauseAfterLastContent(String stationIdToPauseAfterLastContent)
    {
        this.mStationIdToPauseAfterLastContent = stationIdToPauseAfterLastContent;
    }
    
    
}
