/*
 * Mutable holder for mirroring settings: frame rate, bit rate, I-frame value, profile and level,
 * plus flags for profile, level and packet separator use. Each field is set on its own through its
 * setter, with no range or consistency checks between them.
 */
package com.quavorio.smartlink.apptalk.mirroring;

public class CMirrorConfig {
    /**
     * All fields start at 0 or false until their setters are called.
     */
    private int mirrorFps; //frame rate frames per second
    private int mirrorBitRate;
    private int mirrorIframe;
    private int mirrorProfile;
    private int mirrorLevel;
    /**
     * Profile and level values are kept apart from these enable flags, so a nonzero profile or
     * level can sit alongside a false flag.
     */
    private boolean profileEnabled;
    private boolean levelEnabled;
    private boolean isPacketSeparatorEnabled;

    public int getMirrorBitRate() {
        return mirrorBitRate;
    }

    public void setMirrorBitRate(int mirrorBitRate) {
        this.mirrorBitRate = mirrorBitRate;
    }

    public int getMirrorFps() {
        return mirrorFps;
    }

    public void setMirrorFps(int mirrorFps) {
        this.mirrorFps = mirrorFps;
    }

    public int getMirrorIframe() {
        return mirrorIframe;
    }

    public void setMirrorIframe(int mirrorIframe) {
        this.mirrorIframe = mirrorIframe;
    }

    public boolean isProfileEnabled() {
        return profileEnabled;
    }

    public void setProfileEnabled(boolean profileEnabled) {
        this.profileEnabled = profileEnabled;
    }

    public boolean isLevelEnabled() {
        return levelEnabled;
    }

    public void setLevelEnabled(boolean levelEnabled) {
        this.levelEnabled = levelEnabled;
    }

    public int getMirrorProfile() {
        return mirrorProfile;
    }

    public void setMirrorProfile(int mirrorProfile) {
        this.mirrorProfile = mirrorProfile;
    }

    public int getMirrorLevel() {
        return mirrorLevel;
    }

    public void setMirrorLevel(int mirrorLevel) {
        this.mirrorLevel = mirrorLevel;
    }

    public boolean isPacketSeparatorEnabled() {
        return isPacketSeparatorEnabled;
    }

    public void setPacketSeparatorEnabled(boolean packetSeparatorEnabled) {
        isPacketSeparatorEnabled = packetSeparatorEnabled;
    }
}
