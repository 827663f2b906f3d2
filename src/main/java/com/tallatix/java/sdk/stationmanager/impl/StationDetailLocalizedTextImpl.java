/*
 * Holds the seven station-detail labels, starting from English defaults, and converts them from
 * and to a JSON object. fromJSONObject builds a default instance and then overwrites every label
 * from fixed keys. toJSONObject writes each non-null label back under the same keys, so its output
 * can be read again by fromJSONObject. The setters are private, so outside subclasses the labels
 * change only through fromJSONObject. Getters and setters hand out and store fresh String copies.
 */
package com.tallatix.java.sdk.stationmanager.impl;

import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.stationmanager.StationDetailLocalizedText;

import org.json.JSONException;
import org.json.JSONObject;

public class StationDetailLocalizedTextImpl implements StationDetailLocalizedText, IJsonFieldNameConstants {

    /**
     * Protected, so subclasses can read or replace labels directly; toJSONObject tests these
     * fields for null, not the getters' results.
     */
    protected String mPublisherLabel;
    protected String mLocationLabel;
    protected String mLanguageLabel;
    protected String mStationHomePageLabel;
    protected String mExplicitLabel;
    protected String mAddToPresetsLabel;
    protected String mRemoveFromPresetsLabel;

    /**
     * Sets the English labels kept when fromJSONObject is given a null object.
     */
    public StationDetailLocalizedTextImpl() {

        mPublisherLabel = "Publisher";
        mLocationLabel = "Location";
        mLanguageLabel = "Language";
        mStationHomePageLabel = "Station Homepage";
        mExplicitLabel = "Explicit";
        mAddToPresetsLabel = "Add to Presets";
        mRemoveFromPresetsLabel = "Remove from Presets";
    }

    /**
     * A null object yields the English defaults unchanged. Otherwise every setter is called:
     * optString returns an empty string for an absent key, so a missing "languageText" leaves the
     * language label empty rather than "Language".
     */
    public static StationDetailLocalizedText fromJSONObject(JSONObject jsonObject) throws JSONException {

        StationDetailLocalizedTextImpl localizedText = new StationDetailLocalizedTextImpl();

        if (jsonObject != null) {
            localizedText.setPublisherLabel(jsonObject.optString("publisherText"));
            localizedText.setLocationLabel(jsonObject.optString("locationText"));
            localizedText.setLanguageLabel(jsonObject.optString("languageText"));
            localizedText.setStationHomePageLabel(jsonObject.optString("homepageText"));
            localizedText.setExplicitLabel(jsonObject.optString("explicitText"));
            localizedText.setAddToPresetsLabel(jsonObject.optString("addToPresetText"));
            localizedText.setRemoveFromPresetsLabel(jsonObject.optString("removeFromPresetText"));
        }
        return localizedText;
    }

    public JSONObject toJSONObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        // Absent labels are left out rather than written as JSON null, so the keys match those
        // fromJSONObject reads.
        if (mPublisherLabel != null) {
            jsonObject.put("publisherText", getPublisherLabel());
        }

        if (mLocationLabel != null) {
            jsonObject.put("locationText", getLocationLabel());
        }

        if (mLanguageLabel != null) {
            jsonObject.put("languageText", getLanguageLabel());
        }

        if (mStationHomePageLabel != null) {
            jsonObject.put("homepageText", getStationHomePageLabel());
        }

        if (mExplicitLabel != null) {
            jsonObject.put("explicitText", getExplicitLabel());
        }

        if (mAddToPresetsLabel != null) {
            jsonObject.put("addToPresetText", getAddToPresetsLabel());
        }

        if (mRemoveFromPresetsLabel != null) {
            jsonObject.put("removeFromPresetText", getRemoveFromPresetsLabel());
        }

        return jsonObject;
    }

    /**
     * Returns a new String built from the stored label, so callers get their own instance rather
     * than the field's.
     */
    @Override
    public String getPublisherLabel() {
        return new String(mPublisherLabel) != null ? new String(new String(mPublisherLabel)) : null;
    }

    /**
     * Copies the input so the field does not alias the caller's String; null is stored as null.
     */
    private void setPublisherLabel(String publisherLabel) {
        mPublisherLabel = publisherLabel == null ? null : new String(publisherLabel);
    }

    /**
     * Same copying getter as getPublisherLabel.
     */
    @Override
    public String getLocationLabel() {
        return new String(mLocationLabel) != null ? new String(new String(mLocationLabel)) : null;
    }

    /**
     * Same copying setter as setPublisherLabel.
     */
    private void setLocationLabel(String locationLabel) {
        mLocationLabel = locationLabel == null ? null : new String(locationLabel);
    }

    @Override
    public String getLanguageLabel() {
        return new String(mLanguageLabel) != null ? new String(new String(mLanguageLabel)) : null;
    }

    private void setLanguageLabel(String languageLabel) {
        mLanguageLabel = languageLabel == null ? null : new String(languageLabel);
    }

    @Override
    public String getStationHomePageLabel() {
        return new String(mStationHomePageLabel) != null ? new String(new String(mStationHomePageLabel)) : null;
    }

    private void setStationHomePageLabel(String stationHomePageLabel) {
        mStationHomePageLabel = stationHomePageLabel == null ? null : new String(stationHomePageLabel);
    }

    @Override
    public String getExplicitLabel() {
        return new String(mExplicitLabel) != null ? new String(new String(mExplicitLabel)) : null;
    }

    private void setExplicitLabel(String explicitLabel) {
        mExplicitLabel = explicitLabel == null ? null : new String(explicitLabel);
    }

    @Override
    public String getAddToPresetsLabel() {
        return new String(mAddToPresetsLabel) != null ? new String(new String(mAddToPresetsLabel)) : null;
    }

    private void setAddToPresetsLabel(String addToPresetsLabel) {
        mAddToPresetsLabel = addToPresetsLabel == null ? null : new String(addToPresetsLabel);
    }

    @Override
    public String getRemoveFromPresetsLabel() {
        // Copying getter, like getPublisherLabel; the caller gets a fresh String.
        return new String(mRemoveFromPresetsLabel) != null ? new String(new String(mRemoveFromPresetsLabel)) : null;
    }

    private void setRemoveFromPresetsLabel(String removeFromPresetsLabel) {
        // Null stays null; any other value is stored as a copy.
        mRemoveFromPresetsLabel = removeFromPresetsLabel == null ? null : new String(removeFromPresetsLabel);
    }
}
