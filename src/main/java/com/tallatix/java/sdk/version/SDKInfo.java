/*
 * Loads the SDK version and release-candidate version from a properties resource on the classpath
 * and exposes them as Version objects through one lazily created shared instance. Each getter
 * reads the file only while its cached field is null, so a missing file is retried on every call,
 * while a successful read fills both fields at once.
 */
package com.tallatix.java.sdk.version;

import com.tallatix.java.sdk.log.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDKInfo {

    private static final String TAG = "SDKInfo";
    private static final String PROPERTY_FILE = "/aha.properties";
    private static final String PROPERTY_SDK_VERSION = "sdk.version";
    private static final String PROPERTY_SDK_RC_VERSION = "sdk.rc.version";

    private static SDKInfo konaInfo = null;
    private Version ahaVersion = null;
    private Version ahaRCVersion = null;

    private SDKInfo() {
    }

    public static SDKInfo getSDKInfo() {
        if (konaInfo == null) {
            konaInfo = new SDKInfo();
        }
        return konaInfo;
    }

    private void readKonaProperties() {
        InputStream inputStream = null;
        try {
            // The leading slash makes the path absolute from the classpath root instead of
            // relative to this class's package.
            inputStream = SDKInfo.class.getResourceAsStream(PROPERTY_FILE);
            if (inputStream != null) {
                Properties properties = new Properties();
                properties.load(inputStream);
                inputStream.close();
                String version = properties.getProperty(PROPERTY_SDK_VERSION);
                // A missing key gives a null string, which Version turns into -1:-1:-1 rather than
                // leaving the field null.
                ahaVersion = new Version(version);
                String ahaRCVersionString = properties.getProperty(PROPERTY_SDK_RC_VERSION);
                ahaRCVersion = new Version(ahaRCVersionString);
            } else {
                ALog.e(TAG, "Cannot find aha.properties file");
            }
        } catch (IOException e) {
            ALog.w(TAG, "Could not read aha.properties", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException io) {
                    ALog.w(TAG, "Failed to close stream", io);
                }
            }
        }
    }

    public Version getVersion() {
        if (ahaVersion == null) {
            readKonaProperties();
        }
        return ahaVersion;
    }

    public Version getRCVersion() {
        if (ahaRCVersion == null) {
            readKonaProperties();
        }
        return ahaRCVersion;
    }
}
