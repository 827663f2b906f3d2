/*
 * Generic command handler that passes the int and string it gets, unchanged, to the AhaSWMProxy
 * singleton.
 */
package com.tallatix.android.bp.genericHandler;

public class AhaProxyHandler implements GenericCommandHandlerInterface {

public static final String TAG="AhaProxyHandler";
@Override
public void sendGenericCommand(int type, String data) {
		AhaSWMProxy.getInstance().sendGenericCommand(type, data);
		}
		}
