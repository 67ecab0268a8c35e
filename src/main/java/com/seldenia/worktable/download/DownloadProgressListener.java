/*
 * Callback through which a downloader reports the downloaded byte count.
 */
package com.seldenia.worktable.download;

/**
 * 定义下载事件的监听器
 */
public interface DownloadProgressListener {
    public void onDownloadSize(int size);
}
