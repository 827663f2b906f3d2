/*
 * Declares an empty public class with no fields or methods.
 */
package com.tallatix.java.sdk.impl;

public class StationPlayerJavaImpl {
}
