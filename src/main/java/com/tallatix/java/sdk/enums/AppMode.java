/*
 * Two mode tokens that hold no data and differ only by identity.
 */
package com.tallatix.java.sdk.enums;

public class AppMode {
    public static final AppMode NORMAL                  = new AppMode();
    public static final AppMode BINARY_PROTOCOL         = new AppMode();

    private AppMode() {
    };
}
