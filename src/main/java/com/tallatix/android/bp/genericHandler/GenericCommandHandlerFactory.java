/*
 * Maps a command flag to a handler: 0 selects the AhaProxyHandler name and 1 the TrafficHandler
 * name. The class of that name in this package is created by reflection, which needs a public
 * no-argument constructor, and is cached per name, so later calls reuse the instance. Null is
 * returned if loading or creating it fails.
 */
package com.tallatix.android.bp.genericHandler;

import com.tallatix.java.sdk.log.ALog;

import java.util.HashMap;
import java.util.Map;

public class GenericCommandHandlerFactory {

    private Map<String, GenericCommandHandlerInterface> mGenericCommandHandlerInterfaceMap=new HashMap<String, GenericCommandHandlerInterface>();


    /**
     * Kept between calls, so a flag other than 0 or 1 reuses the last chosen type. Before any such
     * flag it is null, loading fails and null is returned.
     */
    String handlerType=null;

    public GenericCommandHandlerInterface getFactoryHandlerMethod(byte command) {
        ALog.i("GenericCommandHandlerFactory","Flag:: "+command);
        if(command == 0) {
            ALog.i("GenericCommandHandlerFactory", "getFactoryHandlerMethod Called with handler Flag::0. ");
            handlerType = CommandTypes.AhaProxyHandler.name();
        }
        if(command == 1) {
            ALog.i("GenericCommandHandlerFactory", "getFactoryHandlerMethod Called with handler Flag::1 . ");
            handlerType = CommandTypes.TrafficHandler.name();
        }
        GenericCommandHandlerInterface interfaceObject = mGenericCommandHandlerInterfaceMap.get(handlerType);

        if(interfaceObject != null)
            return interfaceObject;

        try {
            // Handler class is looked up by its enum name in this package
            interfaceObject = (GenericCommandHandlerInterface)Class.forName(GenericCommandHandlerInterface.class.getPackage().getName() + "." + handlerType).newInstance();
            mGenericCommandHandlerInterfaceMap.put(handlerType, interfaceObject);
            return interfaceObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ALog.e ( "GenericCommandHandlerFactory", "Returning as null" );

        return null;
        }


}
