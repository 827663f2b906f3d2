/*
 * Two platform tokens, ANDROID and JAVA, that carry no data.
 */
package com.tallatix.java.sdk.enums;

public class Platform {
    public static final Platform ANDROID = new Platform();
    public static final Platform JAVA = new Platform();
    private Platform() {
    };
}
