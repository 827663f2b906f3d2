package com.tallatix.java.sdk.enums;

public class TargetServer {

    // -----------------------------------------------
    // Deployment targets
    // -----------------------------------------------
    public static final TargetServer PRODUCTION = new TargetServer(0);
    /**
     * IDs do not follow the names: IP is 3 and STAGING3 is 4.
     */
    public static final TargetServer STAGING1 = new TargetServer(1);
    public static final TargetServer STAGING2 = new TargetServer(2);
    public static final TargetServer IP = new TargetServer(3);
    public static final TargetServer STAGING3 = new TargetServer(4);


    /**
     * Package-private and not final, so code in this package can reassign a constant's ID.
     */
    int targetServerID;

    /**
    * Private constructor so that only the predefined targets exist.
    * @param targetServerID unique integer ID of the target
    */
    private TargetServer(int targetServerID) {
        this.targetServerID = targetServerID;
    }

    public int getTargetServerID() {
        return targetServerID;
    }
}
