/*
 * Download lifecycle callbacks for start, progress, the finished file's path and failure.
 */
package com.veldevel.sanlink.app.common.file.download;

public interface DownLoadListener {
    
    void start(String url);
    
    void downloading(String url, long progress);
    
    void finish(String path);
    
    void error(String url);
}
