/*
 * Fixed set of three source types, each known by a string. getSourceType maps a string back to the
 * shared instance, and equals compares by that string.
 */
package com.tallatix.android.sdk.playerservice;

public class SourceType {
    public static final SourceType STREAM = new SourceType("STREAM");
    public static final SourceType AAC_STREAM = new SourceType("AAC");
    public static final SourceType FILE = new SourceType("FILE");

    private String mValue;

    private SourceType(String value) {
        this.mValue = value;
    }

    public boolean equals(Object other) {
        if (other instanceof SourceType) {
            SourceType otherSource = (SourceType) other;
            return this.mValue.equals(otherSource.getString());
        } else if (other instanceof String) {
            String s = (String) other;
            return this.mValue.equals(s);
        } else {
            return false;
        }
    }

    public String getString() {
        return this.mValue;
    }

    public static SourceType getSourceType(String s) {
        SourceType returnSource;
        // Example: "AAC" gives AAC_STREAM; null or any other string gives null.
        if (STREAM.getString().equals(s)) {
            returnSource = STREAM;
        } else if (AAC_STREAM.getString().equals(s)) {
            returnSource = AAC_STREAM;
        } else if (FILE.getString().equals(s)) {
            returnSource = FILE;
        } else {
            returnSource = null;
        }
        return returnSource;
    }
}
