/*
 * Describes an action by its ID type, action id, availability, title, icon tag and custom params.
 * An instance is built either by a constructor or by fromJSONObject, which calls
 * initializeFromJSONObject, and toJSONObject writes it back out. Icon URLs are not kept as fields:
 * getIconURL and getIconURLPressed ask ImagePackUrlBuilder to build them from this object and an
 * unpressed or pressed state. isEqualTo compares type, id, availability and params, and ignores
 * the title and icon tag.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.ActionDefinition;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.impl.enums.ActionDefinitionType;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionDefinitionImpl implements ActionDefinition, IJsonFieldNameConstants {
    protected ActionDefinitionType ID;
    protected ActionAvailability mAvailability;
    protected HashMap mParams;
    protected String mTitle;
    protected String mActionId;
    protected String mIconTag;

    /**
     * This package-private constructor leaves every field null; fromJSONObject uses it and then
     * fills the fields from JSON.
     */
    ActionDefinitionImpl() {
    }

    public ActionDefinitionImpl(ActionDefinitionType type,
                                String actionId,
                                ActionAvailability availability) {
        // Delegates to the four-argument constructor with a null icon tag, so getIconTag returns
        // null and toJSONObject leaves out iconTag.
        this(type,
                actionId,
                null,
                availability);
    }

    public ActionDefinitionImpl(ActionDefinitionType type,
                                String actionId,
                                String iconTag,
                                ActionAvailability availability) {
        ID = type;
        mActionId = actionId;
        mAvailability = availability;
        mIconTag = iconTag;
    }

    /**
     * The match is exact and case-sensitive: "SYNC" and "ASYNC" map to their values, and anything
     * else gives NA, for example "sync", "" or null.
     */
    protected void setActionAvailability(String strAvailability) {
        if ("SYNC".equals(strAvailability))
            mAvailability = ActionAvailability.SYNC;
        else if ("ASYNC".equals(strAvailability))
            mAvailability = ActionAvailability.ASYNC;
        else
            mAvailability = ActionAvailability.NA;
    }

    protected void setTitle(String title) {
        mTitle = StringUtility.createCopy(title);
    }

    /**
     * ID is rebuilt from the copied id each time, so getActionId and getActionDefinitionType
     * always come from the same string.
     */
    protected void setActionId(String actionId) {
        mActionId = StringUtility.createCopy(actionId);
        ID = new ActionDefinitionType(mActionId);
    }

    protected void setIconURLPressed(String url) {
    }

    protected void setIconURL(String url) {
    }

    @Override
    public ActionAvailability getAvailability() {
        return mAvailability;
    }

    @Override
    public URL getIconURL() {
        ImagePackUrlBuilder imagePackUrlBuilder =
                ImagePackUrlBuilder.Instance;
        return imagePackUrlBuilder.createImagePackURL(ImagePackUrlBuilder.DEFAULT,
                this,
                ImagePackUrlBuilder.STATE_UNPRESSED);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public ActionDefinitionType getActionDefinitionType() {
        return ID;
    }

    @Override
    public URL getIconURLPressed() {
        ImagePackUrlBuilder imagePackUrlBuilder =
                ImagePackUrlBuilder.Instance;
        return imagePackUrlBuilder.createImagePackURL(ImagePackUrlBuilder.DEFAULT,
                this,
                ImagePackUrlBuilder.STATE_PRESSED);
    }

    public String getIconTag() {
        return mIconTag;
    }

    protected void setIconTag(String iconTag) {
        mIconTag = StringUtility.createCopy(iconTag);
    }

    @Override
    public Map getParameters() {
        // With no params this returns a new empty HashMap. Otherwise it returns a read-only view
        // of mParams, so callers cannot change the stored map through it, though later changes to
        // mParams still show through.
        return (mParams == null) ? new HashMap() : Collections.unmodifiableMap(mParams);
    }

    /**
     * The given map is stored as it is, so later changes by the caller affect this action and the
     * result of isEqualTo.
     */
    public void setParameters(HashMap params) {
        mParams = params;
    }

    public String getActionId() {
        return mActionId;
    }

    public void initializeFromJSONObject(JSONObject json) throws JSONException {
        if (json != null) {
            // optString returns "" for a missing key, so absent fields become empty strings rather
            // than null; for example, a missing availability becomes NA. A null json leaves the
            // object unchanged.
            setActionId(json.optString("actionId"));
            setTitle(json.optString("title"));
            setIconTag(json.optString("iconTag"));
            setActionAvailability(json.optString("availability"));

            setIconURL(json.optString("iconURL"));
            setIconURLPressed(json.optString("iconURLPressed"));

            // Only a JSON object under "params" is used; a missing or non-object value leaves
            // mParams as it was.
            JSONObject params = json.optJSONObject("params");
            if (params != null) {
                populateCustomParamsAsMap(params);
            }
        }
    }

    /**
     * Helper method to create a custom params hash map from a JSON parameter object.
     * <p>
     * NOTE - String values are copied; other values are stored as they are.
     *
     * @throws JSONException
     */
    private void populateCustomParamsAsMap(JSONObject params) throws JSONException {
        // A params object that is present but empty still gives an empty, non-null map, so
        // toJSONObject later writes "params": {}.
        mParams = new HashMap();
        if (params.length() != 0) {
            JSONArray keys = params.names();
            String key;
            Object value;
            for (int i = 0; i < keys.length(); i++) {
                // Keys come from names(), so each key is looked up again with opt; a value that is
                // not a String, such as a number, a nested object or JSON null, is stored as it
                // is.
                key = StringUtility.createCopy(keys.get(i).toString());
                value = params.opt(key);
                if (value instanceof String) {
                    mParams.put(key, StringUtility.createCopy((String) value));
                } else {
                    mParams.put(key, value);
                }
            }
        }
    }

    /**
     * If json is null, the returned action keeps every field null, as the no-arg constructor left
     * it.
     */
    public static ActionDefinitionImpl fromJSONObject(JSONObject json)
            throws JSONException {
        ActionDefinitionImpl action = new ActionDefinitionImpl();
        action.initializeFromJSONObject(json);
        return action;
    }

    /**
     * Writes only non-null fields. availability is put as the ActionAvailability object and params
     * as a JSON object of the map.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (mActionId != null)
            json.put("actionId", getActionId());
        if (mAvailability != null)
            json.put("availability", getAvailability());
        if (mIconTag != null)
            json.put("iconTag", getIconTag());
        if (mTitle != null)
            json.put("title", getTitle());
        // This goes through getParameters, so the JSON object is built from the read-only view of
        // mParams.
        if (mParams != null)
            json.put("params", new JSONObject(getParameters()));
        return json;
    }

    private static boolean isParamsEqual(HashMap lhs, HashMap rhs) {
        // The same reference, including both null, counts as equal, while a null lhs against a
        // non-null rhs is unequal. Otherwise HashMap.equals compares the entries, and a non-null
        // lhs against a null rhs gives false.
        return (lhs == rhs ? true :
                ((lhs == null) ? false : lhs.equals(rhs)));
    }

    public boolean isEqualTo(ActionDefinitionImpl rhs) {
        // This object's ID, mActionId and mAvailability are dereferenced, so all three must be
        // non-null or the call throws NullPointerException. A null rhs returns false before any of
        // them is read.
        boolean result = (rhs != null &&
                ID.equals(rhs.ID) &&
                mActionId.equals(rhs.mActionId) &&
                mAvailability.equals(rhs.mAvailability));
        result = result && isParamsEqual(mParams, rhs.mParams);
        return result;
    }
}
