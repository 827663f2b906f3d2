/*
 * Receives callback payloads: postData for short-length packets, postBulkData for int-length bulk
 * ones.
 */
package com.quavorio.smartlink.apptalk.GenClient;

import com.quavorio.smartlink.apptalk.CServiceConnInterface;

public interface IGenCallback extends CServiceConnInterface {

    public void postData(short sz, byte[]data);
    public void postBulkData(int sz, byte[]data);
}
