/*
 * Result object that pairs fetched user details with a RESPONSE enum, whose int code and
 * description are exposed through getters. It starts as FAILURE_REASON_UNKNOWN (code -10). Because
 * setResponse ignores null, the response is never null. The setters are package-private and are
 * filled by UserInfoProvider.
 */
package com.quavorio.smartlink.apptalk;

public class UserInfo {

    public static final int DETAILS_FETCHED_SUCCESSFULLY = 1;
    public static final int DETAILS_UNKNOWN = 2;
    public static final int HTS_NOT_BOUND = -1;
    public static final int REASON_UNKNOWN = -10;


    public static final String DESC_DETAILS_FETCHED_SUCCESSFULLY = "DETAILS_FETCHED_SUCCESSFULLY";
    public static final String DESC_DETAILS_UNKNOWN = "DETAILS_UNKNOWN";
    public static final String DESC_HTS_NOT_BOUND = "FAILURE_HTS_NOT_BOUND";
    public static final String DESC_REASON_UNKNOWN = "FAILURE_REASON_UNKNOWN";

    /**
     * Each constant reuses the int and string constants above, giving codes 1, 2, -1 and -10.
     */
    public enum RESPONSE {
        SUCCESS(DETAILS_FETCHED_SUCCESSFULLY, DESC_DETAILS_FETCHED_SUCCESSFULLY),
        SUCCESS_NO_DATA(DETAILS_UNKNOWN, DESC_DETAILS_UNKNOWN),
        FAILURE_HTS_NOT_BOUND(HTS_NOT_BOUND, DESC_HTS_NOT_BOUND),
        FAILURE_REASON_UNKNOWN(REASON_UNKNOWN, DESC_REASON_UNKNOWN);

        private int code;
        private String description;

        RESPONSE(int code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    /**
     * Null until setUserDetails runs; UserInfoProvider sets it to null for failure responses.
     */
    private String userDetails;
    private RESPONSE responseEnum = RESPONSE.FAILURE_REASON_UNKNOWN;

    public String getUserDetails(){
        return userDetails;
    }

    void setUserDetails(String details) {
        this.userDetails = details;
    }

    public int getResponseCode() {
        return responseEnum.code;
    }

    void setResponse(RESPONSE response) {
        // Ignoring null keeps getResponseCode and getResponseDescription from dereferencing a null
        // enum.
        if (response != null) {
            this.responseEnum = response;
        }
    }

    public String getResponseDescription() {
        return responseEnum.description;
    }

}
