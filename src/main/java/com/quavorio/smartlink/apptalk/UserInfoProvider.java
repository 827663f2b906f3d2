/*
 * Builds a UserInfo from CApptalk's OEM-specific auth details string, mapping the string to a
 * RESPONSE.
 */
package com.quavorio.smartlink.apptalk;

import android.util.Log;

public class UserInfoProvider {

    private static final String TAG = UserInfoProvider.class.getSimpleName();

    protected UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();

        // With no CApptalk instance, the result is FAILURE_HTS_NOT_BOUND with null details.
        if (CApptalk.getInstance() != null) {
            Log.d(TAG, "getAuthData: returning response");
            String details = CApptalk.getInstance().getOemSpecificAuthDetails();
            UserInfo.RESPONSE response = UserInfo.RESPONSE.SUCCESS;
            if (details != null) {
                // For example, "NOT_BINDED" gives FAILURE_HTS_NOT_BOUND with details cleared, any
                // other non-null string such as "abc" stays SUCCESS with that string, and null
                // gives SUCCESS_NO_DATA.
                switch (details) {
                    case "HTS_NOT_AVAILABLE":
                    case "NOT_BINDED":
                        response = UserInfo.RESPONSE.FAILURE_HTS_NOT_BOUND;
                        details = null;
                }
            } else {
                response = UserInfo.RESPONSE.SUCCESS_NO_DATA;
            }
            userInfo.setUserDetails(details);
            userInfo.setResponse(response);
        } else {
            Log.d(TAG, "getAuthData: returning null");
            userInfo.setResponse(UserInfo.RESPONSE.FAILURE_HTS_NOT_BOUND);
        }
        return userInfo;
    }
}
