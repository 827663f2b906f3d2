/*
 * Outbound hook CMsgServer uses to forward EXTERNAL and ALL async messages.
 */
package com.quavorio.smartlink.framework;

public interface CRPCInterface {
    void sendExternalAsyncMsg(String s);
    String sendExternalSyncMsg(String message);
}
