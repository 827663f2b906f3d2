/*
 * Posts a JSON object as the body of an HTTP POST through ConnectionProxy and returns the response
 * body as one string, or null when the status is not 200. A single instance is created when the
 * class loads and is reached through getInstance. postToApi just forwards to requestDataFromUrl,
 * and the class keeps no state between calls.
 */
package com.tallatix.java.sdk.impl.api.util;

import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.net.ConnectionProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

final class AhaApiHttpUtil {
    private static final String TAG = "AhaApiHttpUtil";
    private static final AhaApiHttpUtil INSTANCE = new AhaApiHttpUtil();

    private AhaApiHttpUtil() {
    }

    static AhaApiHttpUtil getInstance() {
        return INSTANCE;
    }


    /**
     * @param urlStr
     * @param postObject
     * @return returns raw JSON that came back
     */
    public String postToApi(final String urlStr, final JSONObject postObject) throws ClientProtocolException, IOException {
        return this.requestDataFromUrl(urlStr, postObject);
    }

    public String requestDataFromUrl(final String url, final JSONObject postObject) throws ClientProtocolException, IOException {
        // A null postObject fails here with NullPointerException before any network call is made.
        final String escapedPostString = Util.replace(postObject.toString(), "\\/", "/");
        final StringEntity postEntity = new StringEntity(escapedPostString);

        postEntity.setContentType("application/jsonrequest");
        final HttpResponse response = ConnectionProxy.doPost(url, postEntity, null);
        final int statusCode = response.getStatusLine().getStatusCode();
        // Only exactly 200 counts as success; a 201 or 204, for example, takes the error path and
        // yields null.
        if (statusCode == 200) {
            final InputStream is = response.getEntity().getContent();
            final InputStreamReader isr = new InputStreamReader(is);
            final BufferedReader buffReader = new BufferedReader(isr, 16 * 1024);
            final StringBuffer stringBuff = new StringBuffer();
            String line = null;
            // readLine drops line endings, so a body sent as two lines "{" and "}" comes back as
            // "{}". The reader uses the platform default charset.
            while ((line = buffReader.readLine()) != null) {
                stringBuff.append(line);
            }
            return stringBuff.toString();
        }
        // Error condition
        if (response.getEntity() != null) {
            // Draining the entity lets HttpClient release the underlying connection.
            response.getEntity().consumeContent();
        }
        ALog.w(TAG, " requestDataFromUrl Status code returned:  " + statusCode);
        return null;
    }
}
