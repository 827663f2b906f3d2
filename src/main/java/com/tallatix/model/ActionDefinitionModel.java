/*
 * Carries one action definition as a Gson-mapped object and converts lists of them to and from
 * JSON text. Instances come either from Gson or from an ActionDefinitionImpl, whose availability
 * and icon tag are stored as their string forms.
 */
package com.tallatix.model;

import com.tallatix.java.sdk.impl.ActionDefinitionImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionDefinitionModel {

    private static final boolean DEBUG = false;
    private static final String TAG = "ActionDefinitionModel";
    /**
     * The TypeToken subclass keeps the generic element type so Gson builds ActionDefinitionModel
     * objects instead of plain maps.
     */
    private static final Type sJsonCollectionType = new TypeToken<ArrayList<ActionDefinitionModel>>(){}.getType();

    @SerializedName("params")
    private Map<String,Object> mParams;
    @SerializedName("actionId")
    private String mActionId;
    @SerializedName("availability")
    private String mAvailability;

    /**
     * Has no SerializedName, so Gson reads and writes it under the field name mIconTag itself.
     */
    private String mIconTag;

    public static List<ActionDefinitionModel> asListFromJson(String asJsonText) {
        Gson gson = new GsonBuilder().create();
        List<ActionDefinitionModel> actionDefList = gson.fromJson(asJsonText, sJsonCollectionType);
        return actionDefList;
    }

    public static String asJsonText(List<ActionDefinitionModel> actionDefModelList) {
        Gson gson = new GsonBuilder().create();
        String jsonText = gson.toJson(actionDefModelList);
        return jsonText;
    }

    public ActionDefinitionModel() {

    }

    public ActionDefinitionModel(ActionDefinitionImpl impl) {
        mActionId = impl.getActionId();
        mAvailability = impl.getAvailability().toString();
        mIconTag = impl.getIconTag().toString();
        // The unmodifiable wrapper is a read-only view of the impl's map, so later changes to that
        // map still show through getParams.
        mParams = Collections.unmodifiableMap(impl.getParameters());
    }

    public String getIconTag() {
        return mIconTag;
    }

    public void setIconTag(String iconTag) {
        mIconTag = iconTag;
    }

    public String getAvailability() {
        return mAvailability;
    }

    public void setAvailability(String availability) {
        mAvailability = availability;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    /**
     * Any HashMap set here is stored as given and stays modifiable through getParams.
     */
    public void setParams(HashMap<String,Object> params) {
        mParams = params;
    }

    public String getActionId() {
        return mActionId;
    }

    public void setActionId(String actionId) {
        mActionId = actionId;
    }

    private static void log(String msg) {
    }
}
