/*
 * Integer event severity levels, 0 through 6, plus 10 for server events. As compile-time constants
 * they are copied into callers, which must be rebuilt after a value changes.
 */
package com.tallatix.java.sdk.impl.enums;

public interface IEventSeverity {
	/* severity events */
	public static final int EVENT_SEVERITY_EMERGENCY = 0;
	public static final int EVENT_SEVERITY_CRITICAL = 1;
	public static final int EVENT_SEVERITY_ERROR = 2;
	public static final int EVENT_SEVERITY_WARNING = 3;
	public static final int EVENT_SEVERITY_DEBUG = 4;
	public static final int EVENT_SEVERITY_INFO = 5;
	public static final int EVENT_SEVERITY_NOTIFY = 6;
	public static final int EVENT_SEVERITY_SERVER = 10;
}
