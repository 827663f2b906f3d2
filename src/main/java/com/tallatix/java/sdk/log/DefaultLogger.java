/*
 * Implements every ILog method with an empty body, so each tag, message, data object and throwable
 * handed to it is dropped. ALog holds an instance of it until setLogger receives a non-null
 * logger, and since the class is package-private, outside code reaches it only through that
 * default.
 */
package com.tallatix.java.sdk.log;

/**
 * default log, discards everything
 */

class DefaultLogger implements ILog {

    /**
     * No argument is read, so null values cause no error and the message's toString is never
     * called.
     */
    @Override
    public void t(String tag, Object o) {

    }

    @Override
    public void t(String tag, Object o, Throwable e) {

    }

    @Override
    public void data(String tag, Object o, Object o2) {

    }

    @Override
    public void data(String tag, Object o, Object o2, Throwable e) {

    }

    @Override
    public void d(String tag, Object o) {

    }

    @Override
    public void d(String tag, Object o, Throwable e) {

    }

    @Override
    public void i(String tag, Object o) {

    }

    @Override
    public void i(String tag, Object o, Throwable e) {

    }

    @Override
    public void w(String tag, Object o) {

    }

    @Override
    public void w(String tag, Object o, Throwable e) {

    }

    @Override
    public void e(String tag, Object o) {

    }

    @Override
    public void e(String tag, Object o, Throwable e) {

    }

    @Override
    public void f(String tag, Object o) {

    }

    @Override
    public void f(String tag, Object o, Throwable e) {

    }

    @Override
    public void v(String tag, Object o) {

    }

    @Override
    public void v(String tag, Object o, Throwable e) {

    }

    @Override
    public void o(String tag, Object o) {

    }

    @Override
    public void o(String tag, Object o, Throwable e) {

    }
}
