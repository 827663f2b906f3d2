/*
 * Each constant's name is also the simple class name that the handler factory loads from this
 * package.
 */
package com.tallatix.android.bp.genericHandler;

public enum CommandTypes {
    AhaProxyHandler,TrafficHandler
    }
