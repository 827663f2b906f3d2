package com.ralvivia.displayaudio.system.security.wheel;

/**
 * Static utilities of {@link StackTraceElement}.
 */
public class StackTrace {
    protected StackTrace() {}
    /**
     * Returns an element at {@code index} away from the top of the call stack.
     * @param index index in call stack. 0 for "me", 1 for "caller".
     * @return the stack trace element.
     */
    public static StackTraceElement at(int index) {
        // Frame 0 of a new Throwable is this method itself.
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        // Indexes count from the method that calls at(). For example, caller() calls at(2), which
        // reads stack[3]: the code that called the method that invoked caller().
        int lookup = index + 1;     // patch for this method.
        return (lookup >= 0 && lookup < stack.length) ?
            stack[lookup] : new StackTraceElement("?", "?", "?", 0);
    }
    /**
     * Returns "me" element.
     * @return the stack trace element.
     */
    public static StackTraceElement me() {
        return at(1);
    }
    /**
     * Returns "caller" element.
     * @return the stack trace element.
     */
    public static StackTraceElement caller() {
        return at(2);
    }

    /**
     * Returns a class of the {@link StackTraceElement}, or {@code null}
     * if no target class is found.
     * @param e the stack trace element.
     * @return the corresponding class or {@code null}.
     */
    public static Class<?> classOf(StackTraceElement e) {
        return classOf(e.getClassName());
    }
    /**
     * Returns a class of {@code namespace}, or {@code null}
     * if no target class is found.
     * @param namespace name space.
     * @return the corresponding class or {@code null}.
     */
    public static Class<?> classOf(String namespace) {
        try {
            // Class.forName also runs the static initialisers of the named class if they have not
            // yet run.
            return Class.forName(namespace);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
