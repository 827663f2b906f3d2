package com.tallatix.android.app.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** This class holds various attributes describing various messages. This ends up being used to
 * communicate with the UI to display an alert message. */
public class SessionAlertMessage {
    private static final String CANCEL_TITLE = "cancelTitle";
    private static final String CANCEL_ACTION = "cancelAction";
    private static final String DESTRUCTIVE_TITLE = "destructiveTitle";
    private static final String DESTRUCTIVE_ACTION = "destructiveAction";
    private static final String ACTION_ONCE = "actionOnce";
    private static final String ALERT_TYPE = "alertType";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTON_TITLES = "buttonTitles";
    private static final String BUTTON_ACTIONS = "buttonActions";
    private static final String MESSAGE_ID = "messageId";
    private static final String SKIP_COUNT = "skipCount";
    private static final String SHOW_COUNT = "showCount";

    private String cancelTitle;
    private String cancelAction;
    private String destructiveTitle;
    private String destructiveAction;
    /**
     * These are immutable empty lists, not null, when no valid button arrays are present.
     */
    private List<String> buttonTitles = Collections.emptyList(); 
    private List<String> buttonActions = Collections.emptyList();
    private String title;
    private String msg;
    private boolean actionOnce;
    private int alertType;
    private int messageId;
    private int mSkipCount;
    private int showCount;
    private boolean initialized = false;

    /** This message represents the absence of server-side message */
    public static final SessionAlertMessage NO_MESSAGE = new SessionAlertMessage(null);

    /** Constructs this message with values initialized from JSON. */
    public SessionAlertMessage(JSONObject message) {
        if (message != null) {
            try {
                // messageId, showCount, actionOnce, alertType, title and message are required. If
                // any is missing, a JSONException is thrown, initialized stays false, and the
                // fields read so far remain set.
                messageId = (message.getInt(MESSAGE_ID));
                showCount = (message.getInt(SHOW_COUNT));
                actionOnce = (message.getBoolean(ACTION_ONCE));
                alertType = (message.getInt(ALERT_TYPE));
                // Optional fields: a missing value gives 0 from optInt and "" from optString.
                mSkipCount = (message.optInt(SKIP_COUNT));
                cancelTitle = (message.optString(CANCEL_TITLE));
                cancelAction = (message.optString(CANCEL_ACTION));
                title = (message.getString(TITLE));
                msg = (message.getString(MESSAGE));
                destructiveTitle = (message.optString(DESTRUCTIVE_TITLE));
                destructiveAction = (message.optString(DESTRUCTIVE_ACTION));

                JSONArray bTitles = message.optJSONArray(BUTTON_TITLES);
                JSONArray bActions = message.optJSONArray(BUTTON_ACTIONS);
                int size = bTitles == null ? 0 : bTitles.length();
                // Buttons are kept only when both arrays exist, are non-empty and have equal
                // length. For example, 2 titles and 3 actions drop every button, yet the message
                // still counts as initialized.
                if (bActions != null && bActions.length() == size && size != 0) { //both lists must be of the same size
                    buttonTitles = new ArrayList<String>(size);
                    buttonActions = new ArrayList<String>(size);
                    for (int i = 0; i < size; ++i) {
                        // If an entry fails here, the lists stay partly filled and initialized is
                        // false.
                        buttonTitles.add(bTitles.getString(i));
                        buttonActions.add(bActions.getString(i));
                    }
                    initialized = true;
                } else {
                    // A message without buttons is still valid.
                    initialized = true;
                }
            } catch (JSONException e) {
                initialized = false;
            }
        }
    }


    /** Returns true if this message looks like a properly composed message. */
    public boolean isInitialized() {
        return initialized;
    }

    /** Returns a unique identifier for this message. */
    public int getMessageId() {
        return messageId;
    }

    /** Returns the number of times this message is requested to be displayed. */
    public int getShowCount() {
        return showCount;
    }

    /** Returns whether message UI action can be interpreted once. */
    public boolean isActionOnce() {
        return actionOnce;
    }

    /** Returns the alert type, interpretation of which is determined by the UI. */
    public int getAlertType() {
        return alertType;
    }

    /** Returns the skip count for this message. */
    public int getSkipCount() {
        return mSkipCount;
    }

    /** Returns the title of this message. */
    public String getTitle() {
        return title;
    }

    /** Returns the actual human readable message. */
    public String getMessage() {
        return msg;
    }

    /** Returns the cancel title, if present, will allow for additional button to be displayed to
     * confirm cancellation. */
    public String getCancelTitle() {
        return cancelTitle;
    }

    /** Returns the cancel action (if present) corresponding to the cancel title. */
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
