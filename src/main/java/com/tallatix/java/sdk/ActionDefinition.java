package com.tallatix.java.sdk;

import com.tallatix.java.sdk.enums.ActionAvailability;

import java.net.URL;
import java.util.Map;

/**
 * The ActionDefinition interface contains the definition of a single Action
 * applicable to a Content, including the icon (URLs), the title, the
 * availability and the parameters that should be provided when the action is
 * invoked.
 */
public interface ActionDefinition {

    URL getIconURL();

    URL getIconURLPressed();

    String getTitle();

    ActionAvailability getAvailability();


    /**
     * Raw Map, so key and value types are left to the implementation.
     */
    Map getParameters();

}
