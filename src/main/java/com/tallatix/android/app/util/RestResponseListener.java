/*
 * Callback that receives a REST response payload as an untyped Object.
 */
package com.tallatix.android.app.util;

public interface RestResponseListener {
    void onRestResponse(Object data);
}
