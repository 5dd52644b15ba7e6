/*
 * Callback contract for a download's lifecycle: start, progress updates, failure with an error
 * code, and completion.
 */
package com.renvanex.platform.util;

/**
 * 下载监听器。
 */
public interface DownloadListener
{
    public void onBegin(DownloadFile downloadFile);
    public void onError(int errCode, DownloadFile downloadFile);
    public void onUpdate(DownloadFile downloadFile);
    public void onComplete(DownloadFile downloadFile);
}
