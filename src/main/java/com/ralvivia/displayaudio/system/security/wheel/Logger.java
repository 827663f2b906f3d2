package com.ralvivia.displayaudio.system.security.wheel;

import android.text.TextUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ye olde "Log".
 */
public final class Logger extends StackTrace {
    /**
     * Starts true, so output is on until setUp turns it off. It is volatile so a setUp call on one
     * thread is seen by logging threads.
     */
    private static volatile boolean isDebuggable_ = true;
    /**
     * This tag is used for classes without a Tag annotation until setUp replaces it.
     */
    private static volatile String tag_ = "???";
    /**
     * A per-class switch for tag name style.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface NameStyle_ {
        NameStyle value();
    }
    /**
     * A styles of a tag.
     */
    public enum NameStyle {
        /**
         * Full class name.
         */
        FULL,
        /**
         * Abbreviated class name.
         */
        ABBREV,
        /**
         * The corresponding method name.
         */
        MINIMAL
    }
    /**
     * Applies to any calling class that has no NameStyle_ annotation.
     */
    static final NameStyle DEFAULT_NAMESTYLE = NameStyle.ABBREV;

    /**
     * A per-class option for log suppression.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Suppress { boolean value() default true; }
    /**
     * API to set up Logger(Log).
     * @param enabled  set true enable log print.
     * @param tag  tag for log.
     */
    public static void setUp(boolean enabled, String tag) {
        // The two fields are written separately, so a log call running at the same time may see
        // the new flag with the old tag.
        isDebuggable_= enabled;
        tag_ = tag;
    }
    /**
     * A per-class option for tag name.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Tag {
        String value();
    }

    private Logger() {}

    /**
     * Dump a message with "caller".
     */
    public static void v()                            { Log.v.out(caller()); }
    /**
     * Dump a message with "caller".
     * @param message message.
     */
    public static void v(String message)              { Log.v.out(caller(), message); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param e exception.
     */
    public static void v(Throwable e)                 { Log.v.out(caller(), e); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param message message.
     * @param e exception.
     */
    public static void v(String message, Throwable e) { Log.v.out(caller(), message, e); }

    /**
     * Dump a message with "caller".
     */
    public static void d()                            { Log.d.out(caller()); }
    /**
     * Dump a message with "caller".
     * @param message message.
     */
    public static void d(String message)              { Log.d.out(caller(), message); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param e exception.
     */
    public static void d(Throwable e)                 { Log.d.out(caller(), e); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param message message.
     * @param e exception.
     */
    public static void d(String message, Throwable e) { Log.d.out(caller(), message, e); }

    /**
     * Dump a message with "caller".
     */
    public static void i()                            { Log.i.out(caller()); }
    /**
     * Dump a message with "caller".
     * @param message message.
     */
    public static void i(String message)              { Log.i.out(caller(), message); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param e exception.
     */
    public static void i(Throwable e)                 { Log.i.out(caller(), e); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param message message.
     * @param e exception.
     */
    public static void i(String message, Throwable e) { Log.i.out(caller(), message, e); }

    /**
     * Dump a message with "caller".
     */
    public static void w()                            { Log.w.out(caller()); }
    /**
     * Dump a message with "caller".
     * @param message message.
     */
    public static void w(String message)              { Log.w.out(caller(), message); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param e exception.
     */
    public static void w(Throwable e)                 { Log.w.out(caller(), e); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param message message.
     * @param e exception.
     */
    public static void w(String message, Throwable e) { Log.w.out(caller(), message, e); }

    /**
     * Dump a message with "caller".
     */
    public static void e()                            { Log.e.out(caller()); }
    /**
     * Dump a message with "caller".
     * @param message message.
     */
    public static void e(String message)              { Log.e.out(caller(), message); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param e exception.
     */
    public static void e(Throwable e)                 { Log.e.out(caller(), e); }
    /**
     * Dump a message with "caller" (W/ stack trace).
     * @param message message.
     * @param e exception.
     */
    public static void e(String message, Throwable e) { Log.e.out(caller(), message, e); }

    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     */
    public static void assertTrue(boolean expr)                       { Log.assertTrue(caller(), expr, null, null); }
    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     * @param message message.
     */
    public static void assertTrue(boolean expr, String message)       { Log.assertTrue(caller(), expr, message, null); }
    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     * @param e exception.
     */
    public static void assertTrue(boolean expr, Throwable e)          { Log.assertTrue(caller(), expr, null, e); }
    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     * @param message message.
     * @param e exception.
     */
    public static void assertTrue(boolean expr, String message, Throwable e)  { Log.assertTrue(caller(), expr, message, e); }

    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     */
    public static void assertFalse(boolean expr)                { Log.assertTrue(caller(), !expr, null, null); }
    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     * @param e exception.
     */
    public static void assertFalse(boolean expr, Throwable e)   { Log.assertTrue(caller(), !expr, null, e); }
    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     * @param message message.
     */
    public static void assertFalse(boolean expr, String message)       { Log.assertTrue(caller(), !expr, message, null); }
    /**
     * Assertion (W/ stack trace).
     * @param expr expression.
     * @param message message.
     * @param e exception.
     */
    public static void assertFalse(boolean expr, String message, Throwable e)  { Log.assertTrue(caller(), !expr, message, e); }

    /**
     * Object reference assertions (W/ stack trace).
     * @param objects objects to be checked.
     */
    public static void assertNotNull(Object... objects) {
        // Taken once, before the loop, so every failure names the code that called assertNotNull.
        // Each public method must call caller() directly, because an extra helper frame would
        // shift the reported location by one.
        StackTraceElement e = caller();
        // An empty argument list checks nothing. A bare null argument is passed as a null array,
        // so the loop throws NullPointerException.
        for (Object obj : objects) {
            // The first null ends the loop by throwing, unless the caller's output is suppressed.
            Log.assertTrue(e, obj != null, "must not be null", null);
        }
    }
    /**
     * Object reference assertions (W/ stack trace).
     * @param objects objects to be checked.
     */
    public static void assertNull(Object... objects) {
        // Taken once, for the same reason as in assertNotNull.
        StackTraceElement e = caller();
        for (Object obj : objects) {
            Log.assertTrue(e, obj == null, "must be null", null);
        }
    }

    /**
     * Dump a 'failed' message with "caller" (W/ stack trace).
     */
    public static void fail()                   { Log.fail(caller(), null, null); }
    /**
     * Dump a 'failed' message with "caller" (W/ stack trace).
     * @param message message.
     */
    public static void fail(String message)     { Log.fail(caller(), message, null); }
    /**
     * Dump a 'failed' message with "caller" (W/ stack trace).
     * @param e exception.
     */
    public static void fail(Throwable e)        { Log.fail(caller(), null, e); }
    /**
     * Dump a 'failed' message with "caller" (W/ stack trace).
     * @param message message.
     * @param e exception.
     */
    public static void fail(String message, Throwable e)  { Log.fail(caller(), message, e); }

    /**
     * Suppression also disables assertTrue, assertFalse and fail, since they only log and throw
     * when this returns false.
     */
    private static boolean isSuppressed(StackTraceElement e) {
        // nothing is printed unless debuggable.
        if (!isDebuggable_) { return true;}
        final Suppress ann = classOf(e).getAnnotation(Suppress.class);
        // A bare Suppress annotation suppresses output; Suppress(false) keeps the class logging.
        return ann != null ? ann.value() : false;
    }
    private static String tag(StackTraceElement e) {
        // A Tag annotation on the calling class takes priority over the global tag.
        final Tag ann = classOf(e).getAnnotation(Tag.class);
        return ann != null ? ann.value() : tag_;
    }
    private static NameStyle nameStyle(Class<?> clazz) {
        final NameStyle_ ann = clazz.getAnnotation(NameStyle_.class);
        return ann != null ? ann.value() : DEFAULT_NAMESTYLE;
    }

    /**
     * This enum shadows android.util.Log inside Logger, so the platform class is always written
     * out in full here.
     */
    private enum Log {
        /**
         * Each constant carries the platform priority that println receives.
         */
        v(android.util.Log.VERBOSE),
        d(android.util.Log.DEBUG),
        i(android.util.Log.INFO),
        w(android.util.Log.WARN),
        e(android.util.Log.ERROR);
        private final int priority_;

        private Log(int priority) {
            priority_ = priority;
        }
        void out(StackTraceElement e)                     { out(e, null, null); }
        void out(StackTraceElement e, String message)     { out(e, message, null); }
        void out(StackTraceElement e, Throwable t)        { out(e, null, t); }
        void out(StackTraceElement e, String message, Throwable t) {
            // Checked on every call, so a later setUp takes effect at once.
            if (isSuppressed(e)) return;
            android.util.Log.println(priority_, tag(e), myMessage(e, message, t));
        }

        static void assertTrue(StackTraceElement e, boolean expr, String message, Throwable t) {
            assertTrue(e, expr, "*** assertion failed ***", message, t);
        }
        static void fail(StackTraceElement e, String message, Throwable t) {
            assertTrue(e, false, "*** failed ***", message, t);
        }

        /**
         * A null or empty message drops both the text and its trailing space. A throwable adds a
         * newline followed by its stack trace.
         */
        private static String myMessage(StackTraceElement e, String message, Throwable t) {
            return String.format(
            "%s[%s@%s %s]%s",
                TextUtils.isEmpty(message) ? "" : message + " ",
                myTid(), toString(e), e.getLineNumber(),
                t != null ? "\n"
                        + android.util.Log.getStackTraceString(t) : ""
            );
        }

        private static String myTid() {
            final int pid = android.os.Process.myPid();
            final int tid = android.os.Process.myTid();
            return tid != pid ? String.valueOf(tid) : "";
        }

        /**
         * Logs at error level first, then throws. The AssertionError message repeats the text
         * without the stack trace, and t is not attached as its cause.
         */
        private static void assertTrue(StackTraceElement e, boolean expr, String header, String message, Throwable t) {
            // While suppressed, nothing is logged or thrown, so a false expression passes
            // silently.
            if (!expr && !isSuppressed(e)) {
                // Example: header "*** failed ***" with message "x" gives "*** failed ***: x".
                final String msg = header + (TextUtils.isEmpty(message) ? "" : ": " + message);
                Log.e.out(e, msg, t);
                throw new AssertionError(myMessage(e, msg, null));
            }
        }
        private static String toString(StackTraceElement e) {
            return className(e) + "#" + e.getMethodName();
        }

        private static String className(StackTraceElement e) {
            String name = e.getClassName();
            switch (nameStyle(classOf(e))) {
                case FULL:      return name;
                // lastIndexOf returns -1 for a class in no package, so the whole name is kept.
                // Nested classes keep their "Outer$Inner" form, e.g. "a.b.Outer$Inner" becomes
                // "Outer$Inner".
                case ABBREV:    return name.substring(name.lastIndexOf('.') + 1);
                // With an empty class part the location reads "#method".
                case MINIMAL:   return "";
                // Only reached if a NameStyle constant is added without a case here.
                default:        throw new Error("can't happen...");
            }
        }
    }

}
