/*
 * Contract for generic command handlers: one method that takes an int and a string.
 */
package com.tallatix.android.bp.genericHandler;

public interface GenericCommandHandlerInterface {

     void sendGenericCommand(int requestId, String trafficUrlRequestData);
     }
