/*
 * Represents a three-part version number, built from integers or from dot-separated text, and
 * orders versions by major, then minor, then release. A part of -1 means unset: the string
 * constructor leaves it there when a token is missing or not a number, and compareTo stops
 * comparing at the first level where either side is unset.
 */
package com.tallatix.java.sdk.version;

import com.tallatix.java.sdk.log.ALog;

import java.util.StringTokenizer;

public class Version implements Comparable {

    private static final String TAG = "Version";
    private int major;
    private int minor;
    private int release;

    public Version(int major, int minor, int release) {
        this.major = major;
        this.minor = minor;
        this.release = release;
    }

    public Version(String version) {
        major = -1;
        minor = -1;
        release = -1;
        if (version != null) {
            StringTokenizer stringTokenizer = new StringTokenizer(version, ".");
            for (int i = 0; i < 3 && stringTokenizer.hasMoreTokens(); i++) {
                String token = stringTokenizer.nextToken();
                try {
                    int value = Integer.parseInt(token);
                    switch (i) {
                        case 0: {
                            major = value;
                            break;
                        }
                        case 1: {
                            minor = value;
                            break;
                        }
                        default: {
                            release = value;
                            break;
                        }
                    }
                } catch (NumberFormatException e) {
                    // A bad token only leaves its own part at -1; later tokens are still read, so
                    // "x.4" gives -1, 4, -1.
                    ALog.w(TAG, "Unrecognized number unable to identify version", e);
                }
            }
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRelease() {
        return release;
    }

    /**
     * Runs a less-than pass and then a greater-than pass, each descending only while parts are
     * equal and set, and returns 0 if neither decides; for example 1.2.3 against 1.2.5 returns -1,
     * while 2.-1.-1 against 2.3.0 returns 0 because the unset minor halts both passes.
     */
    @Override
    public int compareTo(Object versionObject) {
        // Any argument that is not a Version fails this cast with a ClassCastException.
        Version version = (Version) versionObject;

        if (getMajor() == -1 || version.getMajor() == -1) {
            // nothing to do
        } else {
            // first compare major release number
            if (getMajor() < version.getMajor()) {
                return -1;
            } else if (getMajor() == version.getMajor()) {
                // if the major numbers are the same compare minor numbers
                if (getMinor() == -1 || version.getMinor() == -1) {
                    // do nothing
                } else {
                    if (getMinor() < version.getMinor()) {
                        return -1;
                    } else if (getMinor() == version.getMinor()) {
                        // if the minor numbers are the same then compare
                        // release numbers
                        if (getRelease() != -1 && version.getRelease() != -1) {
                            if (getRelease() < version.getRelease()) {
                                return -1;
                            }
                        }
                    }
                }
            }
        }
        // check the greater than case, skipping unset (-1) parts
        if (getMajor() == -1 || version.getMajor() == -1) {
            // nothing to do
        } else {
            // first compare major release number
            if (getMajor() > version.getMajor()) {
                return 1;
            } else if (getMajor() == version.getMajor()) {
                // if the major numbers are the same compare minor numbers
                if (getMinor() == -1 || version.getMinor() == -1) {
                    // do nothing
                } else {
                    if (getMinor() > version.getMinor()) {
                        return 1;
                    } else if (getMinor() == version.getMinor()) {
                        // if the minor numbers are the same then compare
                        // release numbers
                        if (getRelease() != -1 && version.getRelease() != -1) {
                            if (getRelease() > version.getRelease()) {
                                return 1;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // Joins the parts with colons, not dots, so version "1.2.3" prints as "1:2:3" and unset
        // parts print as -1.
        String versionString = this.major + ":" + this.minor + ":" + this.release;
        return versionString;
    }
}
