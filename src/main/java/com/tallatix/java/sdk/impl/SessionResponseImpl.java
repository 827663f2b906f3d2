/*
 * Parses the create-session response on top of the shared status, stations and conVer handling. It
 * reads the session id, host, server version, resume and activation flags, last played station and
 * date, a services list and settings. Parsing also forwards the last played station to
 * BookmarkingManager.Instance as a side effect. toJSONObject writes back the scalar fields and
 * settings, but not services, stations or status.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.model.impl.StationModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionResponseImpl extends ServerResponseBase implements IJsonFieldNameConstants
{
    protected String mSessionId;
    protected String mHost;
    protected boolean mIsActivated;
    protected boolean mIsResuming;
    protected String mLastPlayedStation;
    protected long mLastPlayedStationDate;
    protected String mServerVersion;
    /**
     * Null unless the response carried a services array; getServices returns this list itself, not
     * a copy.
     */
    protected List mServices;
    /**
     * Null unless a "settings" object was present.
     */
    protected SettingsImpl mSettings;

    private void setSessionId(String sessionId)
    {
        this.mSessionId = StringUtility.createCopy(sessionId);
    }

    private void setHost(String host)
    {
        this.mHost = StringUtility.createCopy(host);
    }

    private void setIsActivated(boolean isActivated)
    {
        this.mIsActivated = isActivated;
    }

    private void setIsResuming(boolean isResuming)
    {
        this.mIsResuming = isResuming;
    }

    private void setLastPlayedStation(String lastPlayedStation)
    {
        this.mLastPlayedStation = StringUtility.createCopy(lastPlayedStation);
    }

    private void setLastPlayedStationDate(long lastPlayedStationDate)
    {
        this.mLastPlayedStationDate = lastPlayedStationDate;
    }

    private void setServerVersion(String serverVersion)
    {
        this.mServerVersion = StringUtility.createCopy(serverVersion);
    }

    public SettingsImpl getSettings()
    {
        return mSettings;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public String getHost()
    {
        return mHost;
    }

    public boolean isActivated()
    {
        return mIsActivated;
    }

    public boolean isResuming()
    {
        return mIsResuming;
    }

    public String getLastPlayedStation()
    {
        return mLastPlayedStation;
    }

    public long getLastPlayedStationDate()
    {
        return mLastPlayedStationDate;
    }

    public String getServerVersion()
    {
        return mServerVersion;
    }

    public List getServices()
    {
        return mServices;
    }

    public void initializeFromJSONObject(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject != null)
        {
            // The base fields are read first, then this class's keys from the same object.
            super.initializeFromJSONObject(jsonObject);
            setSessionId(jsonObject.optString("sessionId"));
            setHost(jsonObject.optString("host"));
            setServerVersion(jsonObject.optString("serverVersion"));
            setLastPlayedStation(jsonObject.optString("lastPlayedStation"));
            // optLong and optBoolean give 0 and false for absent or unparsable values, matching
            // the defaults of fresh fields.
            setLastPlayedStationDate(jsonObject.optLong("lastPlayedStationDate"));
            setIsResuming(jsonObject.optBoolean("resuming"));
            setIsActivated(jsonObject.optBoolean("activated"));

            // Services come as station entries, parsed like the stations of the base class.
            JSONArray jsonServices = jsonObject.optJSONArray(SERVICES);
            if (jsonServices != null)
            {
                mServices = new ArrayList();
                for (int i = 0; i < jsonServices.length(); i++)
                {
                    // Elements are not null-checked; a non-object entry makes getJSONObject throw
                    // JSONException, which aborts the whole parse.
                    mServices.add(StationModelImpl.fromJSONObject(jsonServices.getJSONObject(i)));
                }
            }

            JSONObject jsonSettings = jsonObject.optJSONObject("settings");
            if (jsonSettings != null)
            {
                // setSessionId has already run above, so the settings receive the parsed session
                // id; moving this call earlier would pass the unset field instead.
                mSettings = SettingsImpl.fromJSONObject(jsonSettings, getSessionId());
            }

            // Pass the last played station on to the bookmarking manager
            if (jsonObject.has("lastPlayedStation"))
            {
                // The check is on presence, not value: a present but empty station is still
                // forwarded, while a missing one leaves the manager untouched. The date is
                // forwarded only when both keys exist.
                BookmarkingManager.Instance.setLastPlayedStationId(jsonObject.optString("lastPlayedStation"));
                if (jsonObject.has("lastPlayedStationDate"))
                {
                    BookmarkingManager.Instance.setLastPlayedStationDate(jsonObject.optLong("lastPlayedStationDate"));
                }
            }
        }
    }

    /**
     * Builds a fresh instance and fills it; a null argument yields an instance with every field at
     * its default.
     */
    public static SessionResponseImpl fromJSONObject(JSONObject jsonSessionResponse) throws JSONException
    {
        SessionResponseImpl sessionResponse = new SessionResponseImpl();
        sessionResponse.initializeFromJSONObject(jsonSessionResponse);
        return sessionResponse;
    }

    
    public JSONObject toJSONObject() throws JSONException
    {
        // Starts from the base object, so conVer is included when set.
        JSONObject jsonSessionResponse = super.toJSONObject();
        
        if (mSessionId != null)
            jsonSessionResponse.put("sessionId", getSessionId());
        if (mHost != null)
            jsonSessionResponse.put("host", getHost());
        if (mServerVersion != null)
            jsonSessionResponse.put("serverVersion", getServerVersion());
        
        // mIsActivated, mIsResuming are always written; they default to false
        jsonSessionResponse.put("activated", isActivated());
        jsonSessionResponse.put("resuming", isResuming());
        
        if (mLastPlayedStation != null)
            jsonSessionResponse.put("lastPlayedStation", getLastPlayedStation());
        
        // mLastPlayedStationDate is a long with a default value of 0
        jsonSessionResponse.put("lastPlayedStationDate", getLastPlayedStationDate());
        
        // Settings are nested through their own toJSONObject; when settings are absent, the key is
        // left out.
        if (mSettings != null)
            jsonSessionResponse.put("settings", mSettings.toJSONObject());
        
        return jsonSessionResponse;
    }

}
