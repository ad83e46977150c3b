/*
 * Moves download callbacks onto Android's main thread. Each post method wraps the matching
 * DownLoadListener call in a Runnable and hands it to an Executor that posts to a main-looper
 * Handler. The listener can therefore touch views even when a download reports from a worker
 * thread. Calls posted from one thread run in the order they were posted.
 */
package com.veldevel.sanlink.app.common.file.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class DownloadExecutor implements PostDownLoadListener {
    private Executor mExecutor;
    private DownLoadListener mDownLoadListener;
    
    public DownloadExecutor(DownLoadListener listener) {
        this.mDownLoadListener = listener;
        // The Handler is bound to the main Looper rather than to the constructing thread's Looper,
        // so this object can be built on any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mExecutor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }
    
    @Override
    public void postStart(final String url) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDownLoadListener.start(url);
            }
        });
    }
    
    @Override
    public void postDownloading(final String url, final long progress) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDownLoadListener.downloading(url, progress);
            }
        });
        
    }
    
    @Override
    public void postFinish(final String path) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDownLoadListener.finish(path);
            }
        });
    }
    
    @Override
    public void postError(final String url) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDownLoadListener.error(url);
            }
        });
    }
}
