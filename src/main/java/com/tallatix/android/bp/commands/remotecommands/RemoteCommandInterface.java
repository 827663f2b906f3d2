package com.tallatix.android.bp.commands.remotecommands;

import com.tallatix.android.bp.utils.IAhaBinaryConstants;

/**
 * All the command objects which execute remote command, has to implement {@link RemoteCommandInterface}
 *
 */
public interface RemoteCommandInterface  extends IAhaBinaryConstants{

    /**
     *  Executes business logic based upon the BP command dataPacket and sends the response back to the head unit
     *
     * @param dataPacket - Datapacket in BP command format
     * @param requestId id of the request
     */
    void execute(byte dataPacket[],int requestId);
}
