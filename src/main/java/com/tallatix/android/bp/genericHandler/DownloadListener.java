/*
 * Callbacks that report a download's failure with its cause, its completion and an integer
 * progress value.
 */
package com.tallatix.android.bp.genericHandler;

public interface DownloadListener {
    /**
     * 下载失败
     */
    public void downloadFailed(Throwable cause);

    public void downloadCompleted();

    /**
     * 下载进度回调
     */
    public void downloadProgress(int progress);
}
