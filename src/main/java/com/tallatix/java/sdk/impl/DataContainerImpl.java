package com.tallatix.java.sdk.impl;

import java.io.File;

/**
 * Pairs a file with its MIME type. Both fields are public and stay null until assigned.
 */
public class DataContainerImpl
{
    /**
     * a File reference to the data
     */
    public File file;
    public String mimeType;
}
