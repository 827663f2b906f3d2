package com.tallatix.java.sdk.impl;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
