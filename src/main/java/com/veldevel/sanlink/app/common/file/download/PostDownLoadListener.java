/*
 * Download event sink; DownloadExecutor implements it by relaying each event to DownLoadListener
 * on the main thread.
 */
package com.veldevel.sanlink.app.common.file.download;

public interface PostDownLoadListener {
    
    void postStart(String url);
    
    void postDownloading(String url, long progress);
    
    void postFinish(String path);
    
    void postError(String url);
}
