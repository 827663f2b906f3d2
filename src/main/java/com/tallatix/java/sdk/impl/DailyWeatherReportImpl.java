/*
 * Holds one day of a weather forecast parsed from JSON and exposes it through the
 * DailyWeatherReport getters. This includes a list of ExpandedWeatherConditionsImpl built from the
 * nested array. Values only enter through parsing, since every setter is private. The JSONObject
 * constructor falls back to 32768 for missing temperatures and logs a bad conditions array.
 * fromJSONObject and initializeFromJSONObject use plain optDouble defaults and pass JSONException
 * on. toJSONObject writes the fields back, leaving out marker values.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.DailyWeatherReport;
import com.tallatix.java.sdk.log.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyWeatherReportImpl implements DailyWeatherReport, IJsonFieldNameConstants {
    private static final String TAG = "DailyWeatherReportImpl";

    private String mDayOfWeekString;
    private int mDayOfWeek;

    /**
     * 1 << 15 is 32768, used as the marker for a temperature missing in the constructor.
     * toJSONObject leaves a temperature out when it equals this value.
     */
    private final int DEFAULT_MAX_TEMP = (1 << 15);
    private final int DEFAULT_MIN_TEMP = (1 << 15);
    private int mMaxTemp;
    private int mMinTemp;
    private int mProbOfPrecipitation;

    private List mExpandedConditions;

    private String mIconUrl;
    private String mDescription;

    @Override
    public String getDay() {
        return mDayOfWeekString;
    }

    @Override
    public List getExpandedConditions() {
        return mExpandedConditions;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    @Override
    public int getMaxTemperature() {
        return mMaxTemp;
    }

    @Override
    public int getMinTemperature() {
        return mMinTemp;
    }

    @Override
    public int getProbabilityOfPrecipitation() {
        return mProbOfPrecipitation;
    }

    @Override
    public String getReportDescription() {
        return mDescription;
    }

    @Override
    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    private void setDayOfWeek(int day) {
        mDayOfWeek = day;
    }

    private void setDayOfWeekString(String day) {
        mDayOfWeekString = day;
    }

    /**
     * The cast truncates toward zero, so 21.7 becomes 21 and -3.9 becomes -3. NaN becomes 0 under
     * Java's conversion rules.
     */
    private void setMaxTemp(double maxTemp) {
        mMaxTemp = (int) maxTemp;
    }

    private void setMinTemp(double minTemp) {
        mMinTemp = (int) minTemp;
    }

    /**
     * A missing probability reads as NaN and is stored as 0 rather than -1, so toJSONObject writes
     * it out.
     */
    private void setProbOfPrecipitation(double prob) {
        mProbOfPrecipitation = (int) prob;
    }

    private void setDescription(String desc) {
        mDescription = desc;
    }

    private void setIconUrl(String iconURL) {
        mIconUrl = iconURL;
    }

    protected DailyWeatherReportImpl() {
        mExpandedConditions = new ArrayList();
    }

    protected DailyWeatherReportImpl(JSONObject object) {
        mExpandedConditions = new ArrayList();
        if (object != null) {
            setDayOfWeekString(object.optString("day"));
            setDayOfWeek(object.optInt("dayOfWeek"));
            setMaxTemp(object.optDouble("maxTemp", DEFAULT_MAX_TEMP));
            setMinTemp(object.optDouble("minTemp", DEFAULT_MIN_TEMP));
            setProbOfPrecipitation(object.optDouble("probabilityOfPrecipitation"));
            setDescription(object.optString("descr"));
            setIconUrl(object.optString("icon"));
            // The list field is replaced before its loop, so on a failure it keeps the conditions
            // added before the bad entry. Construction still completes.
            try {
                populatedExpandedWeatherConditionsList(object.optJSONArray("expandedConditions"));
            } catch (JSONException e) {
                ALog.e(TAG, "unable to fetch EXPANDED_CONDITIONS ", e);
            }
        }

    }

    /**
     * Unlike the constructor, a missing temperature becomes 0 rather than 32768. A JSONException
     * from the conditions array reaches the caller instead of being logged.
     */
    public void initializeFromJSONObject(JSONObject object) throws JSONException {
        if (object != null) {
            setDayOfWeekString(object.optString("day"));
            setDayOfWeek(object.optInt("dayOfWeek"));
            setMaxTemp(object.optDouble("maxTemp"));
            setMinTemp(object.optDouble("minTemp"));
            setProbOfPrecipitation(object.optDouble("probabilityOfPrecipitation"));
            setDescription(object.optString("descr"));
            setIconUrl(object.optString("icon"));
            populatedExpandedWeatherConditionsList(object.optJSONArray("expandedConditions"));
        }
    }

    /**
     * Always replaces the list. A null array gives an empty list, and elements that are not JSON
     * objects are skipped.
     */
    private void populatedExpandedWeatherConditionsList(JSONArray array) throws JSONException {
        mExpandedConditions = new ArrayList();
        if (array != null) {
            JSONObject object;
            ExpandedWeatherConditionsImpl expandedWeatherConditions;
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                object = array.optJSONObject(i);
                if (object != null) {
                    expandedWeatherConditions = (ExpandedWeatherConditionsImpl) ExpandedWeatherConditionsImpl.fromJSONObject(object);
                    mExpandedConditions.add(expandedWeatherConditions);
                }
            }
        }
    }

    /**
     * Builds with the no-argument constructor, so the list exists before initializeFromJSONObject
     * replaces it, and returns the interface type.
     */
    public static DailyWeatherReport fromJSONObject(JSONObject object) throws JSONException {
        DailyWeatherReportImpl dailyWeatherReport = new DailyWeatherReportImpl();
        dailyWeatherReport.initializeFromJSONObject(object);
        return dailyWeatherReport;
    }

    /**
     * Temperatures of 32768 (absent in the constructor) and other fields that are -1 or null are
     * left out. Absent keys read by initializeFromJSONObject give 0 or "", so those are written.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        if (mDayOfWeek != -1) {
            object.put("dayOfWeek", getDayOfWeek());
        }
        if (mDayOfWeekString != null) {
            object.put("day", getDay());
        }
        if (mMaxTemp != DEFAULT_MAX_TEMP) {
            object.put("maxTemp", getMaxTemperature());
        }
        if (mMinTemp != DEFAULT_MIN_TEMP) {
            object.put("minTemp", getMinTemperature());
        }
        if (mProbOfPrecipitation != -1) {
            object.put("probabilityOfPrecipitation", getProbabilityOfPrecipitation());
        }
        if (mDescription != null) {
            object.put("descr", getReportDescription());
        }
        if (mIconUrl != null) {
            object.put("icon", getIconUrl());
        }
        // Every constructor and the parser set a list, so this key is always written, as an empty
        // array when there are no conditions.
        if (mExpandedConditions != null) {
            JSONArray conditions = new JSONArray();
            for (int i = 0; i < mExpandedConditions.size(); i++) {
                // The cast holds because the parser only fills the list with
                // ExpandedWeatherConditionsImpl objects.
                conditions.put(((ExpandedWeatherConditionsImpl) mExpandedConditions.get(i)).toJSONObject());
            }
            object.put("expandedConditions", conditions);
        }
        return object;
    }

}
