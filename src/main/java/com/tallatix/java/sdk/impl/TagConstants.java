/*
 * Holds three protected string names used as tag keys: tags, policyBased and signature.
 */
package com.tallatix.java.sdk.impl;

public class TagConstants {
    protected static String TAGS = "tags";
    
    protected static String POLICY_BASED_TAG = "policyBased";
    
    protected static String SIGNATURE_TAG = "signature";
}
