/*
 * Blocking API call; reply length and bytes return through caller-supplied holders.
 */
package com.quavorio.smartlink.apptalk.GenClient;

import com.quavorio.smartlink.apptalk.ArrayHolder;

public interface IGenServiceProxy {
    public int callApi(short inMsgLen, byte[] inMsg, short[] outMesglen, ArrayHolder outMesg);
}
