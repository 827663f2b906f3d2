package com.tallatix.java.sdk.log;

/**
 * log
 */

public interface ILog {
    /**
     * 追踪日志,
     *
     * @param tag 标签
     * @param o   对象
     */
    void t(String tag, Object o);

    /**
     * 追踪日志,
     *
     * @param tag 标签
     * @param o   对象
     * @param e   异常
     */
    void t(String tag, Object o, Throwable e);

    /**
     * 数据日志
     *
     * @param tag  标签
     * @param data 文本数据
     * @param o    对象数据/数组数据
     */
    void data(String tag, Object data, Object o);

    /**
     * 数据日志
     *
     * @param tag  标签
     * @param data 文本数据
     * @param o    对象数据/数组数据
     * @param e    异常
     */
    void data(String tag, Object data, Object o, Throwable e);

    /**
     * d日志
     *
     * @param tag 标签
     * @param o   对象
     */
    void d(String tag, Object o);

    /**
     * d日志
     *
     * @param tag 标签
     * @param o   对象
     * @param e   异常
     */
    void d(String tag, Object o, Throwable e);


    /**
     * i调试日志
     *
     * @param tag 标签
     * @param o   对象
     */
    void i(String tag, Object o);

    /**
     * i调试日志
     *
     * @param tag 标签
     * @param o   对象
     * @param e   异常
     */
    void i(String tag, Object o, Throwable e);


    /**
     * w异常日志
     *
     * @param tag 标签
     * @param o   对象
     */
    void w(String tag, Object o);

    /**
     * w异常日志
     *
     * @param tag 标签
     * @param o   对象
     * @param e   异常
     */
    void w(String tag, Object o, Throwable e);

    /**
     * e异常日志
     *
     * @param tag 标签
     * @param o   对象
     */
    void e(String tag, Object o);

    /**
     * e异常日志
     *
     * @param tag 标签
     * @param o   对象
     * @param e   异常
     */
    void e(String tag, Object o, Throwable e);

    /**
     * 致命异常日志
     *
     * @param tag 标签
     * @param o   对象信息
     */
    void f(String tag, Object o);

    /**
     * 致命异常日志
     *
     * @param tag 标签
     * @param o   对象信息
     * @param e   异常
     */
    void f(String tag, Object o, Throwable e);

    /**
     * v调试日志
     *
     * @param tag 标签
     * @param o   对象
     */
    void v(String tag, Object o);

    /**
     * v调试日志
     *
     * @param tag 标签
     * @param o   对象
     * @param e   异常
     */
    void v(String tag, Object o, Throwable e);

    /**
     * json日志
     *
     * @param tag 标签
     * @param o   对象
     */
    void o(String tag, Object o);

    /**
     * json日志
     *
     * @param tag 标签
     * @param o   对象
     * @param e   异常
     */
    void o(String tag, Object o, Throwable e);
}
