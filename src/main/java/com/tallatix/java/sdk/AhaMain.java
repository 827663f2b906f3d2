/*
 * Command-line entry point that only calls SDKInfo.getSDKInfo and ignores both its arguments and
 * the return value.
 */
package com.tallatix.java.sdk;

import com.tallatix.java.sdk.version.SDKInfo;

public class AhaMain {
    public static void main(String[] args) {
        SDKInfo.getSDKInfo();
    }
}
