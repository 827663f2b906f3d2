/*
 * Parses one JSON alert definition into read-only fields with getters. messageId, showCount,
 * actionOnce, alertType, title and message are required, and the other fields are optional. Button
 * titles and actions are kept only as a pair of equal, non-empty lists. isInitialized reports
 * whether parsing succeeded. NO_MESSAGE is the shared instance for having no alert.
 */
package com.tallatix.android.app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionAlertMessage {

    /**
     * Built from null, so every field keeps its default and isInitialized returns false.
     */
    public static final SessionAlertMessage NO_MESSAGE
            = new SessionAlertMessage(null);

    private static final String MESSAGE_ID = "messageId";
    private static final String SHOW_COUNT = "showCount";
    private static final String ACTION_ONCE = "actionOnce";
    private static final String ALERT_TYPE = "alertType";
    private static final String SKIP_COUNT = "skipCount";
    private static final String CANCEL_TITLE = "cancelTitle";
    private static final String CANCEL_ACTION = "cancelAction";
    private static final String BUTTON_TITLES = "buttonTitles";
    private static final String BUTTON_ACTIONS = "buttonActions";
    private static final String DESTRUCTIVE_TITLE = "destructiveTitle";
    private static final String DESTRUCTIVE_ACTION = "destructiveAction";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";

    /**
     * Empty immutable lists until a matching pair of button arrays is parsed, so the getters never
     * return null.
     */
    private List<String> buttonTitles = Collections.emptyList();
    private List<String> buttonActions = Collections.emptyList();
    private boolean initialized = false;
    private int messageId;
    private int showCount;
    private int mSkipCount;
    private String title;
    private String msg;
    private String cancelTitle;
    private String cancelAction;
    private String destructiveTitle;
    private String destructiveAction;
    private boolean actionOnce;
    private int alertType;

    public SessionAlertMessage(JSONObject jsonObj) {
        // With null input, initialized stays false.
        if (jsonObj == null) {
            return;
        }
        try {
            // getInt, getBoolean and getString throw JSONException when a key is missing or cannot
            // be converted, which sends control to the catch and marks the message uninitialized.
            messageId = jsonObj.getInt(MESSAGE_ID);
            showCount = jsonObj.getInt(SHOW_COUNT);
            actionOnce = jsonObj.getBoolean(ACTION_ONCE);
            alertType = jsonObj.getInt(ALERT_TYPE);
            // The opt calls never throw. An absent key gets the library default, for example 0 for
            // skipCount.
            mSkipCount = jsonObj.optInt(SKIP_COUNT);
            cancelTitle = jsonObj.optString(CANCEL_TITLE);
            cancelAction = jsonObj.optString(CANCEL_ACTION);
            title = jsonObj.getString(TITLE);
            msg = jsonObj.getString(MESSAGE);
            destructiveTitle = jsonObj.optString(DESTRUCTIVE_TITLE);
            destructiveAction = jsonObj.optString(DESTRUCTIVE_ACTION);

            JSONArray titles = jsonObj.optJSONArray(BUTTON_TITLES);
            JSONArray actions = jsonObj.optJSONArray(BUTTON_ACTIONS);
            // Button lists are optional; without both of them no buttons are shown
            if (titles == null || actions == null) {
                initialized = true;
                return;
            }
            // Both arrays must have the same non-zero length. Example: 2 titles and 3 actions
            // leave both lists empty, but the message still counts as initialized.
            int end = titles.length();
            if (actions.length() != end || end == 0) {
                initialized = true;
                return;
            }
            buttonTitles = new ArrayList<>(end);
            buttonActions = new ArrayList<>(end);
            for (int a = 0; a < end; a++) {
                // Titles and actions are paired by index. An element that cannot be read as a
                // string throws and leaves the message uninitialized.
                buttonTitles.add(titles.getString(a));
                buttonActions.add(actions.getString(a));
            }
            initialized = true;
        } catch (JSONException e) {
            // Fields read before the failure keep their values, so callers should check
            // isInitialized before using any getter.
            initialized = false;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getShowCount() {
        return showCount;
    }

    public boolean isActionOnce() {
        return actionOnce;
    }

    public int getAlertType() {
        return alertType;
    }

    public int getSkipCount() {
        return mSkipCount;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return msg;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }

    public String getCancelAction() {
        return cancelAction;
    }

    public List<String> getButtonTitles() {
        return buttonTitles;
    }

    public List<String> getButtonActions() {
        return buttonActions;
    }

    public String getDestructiveTitle() {
        return destructiveTitle;
    }

    public String getDestructiveAction() {
        return destructiveAction;
    }
}
