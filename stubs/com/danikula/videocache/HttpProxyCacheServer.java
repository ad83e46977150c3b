/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache), a local proxy
 * that caches streamed video, which no registry serves. The app only builds it with a cache
 * size; this keeps the cache folder and size it is given.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final long maxCacheSize;

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
    }

    public static final class Builder {

        private final File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024L;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            cacheRoot.mkdirs();
            return new HttpProxyCacheServer(cacheRoot, maxCacheSize);
        }
    }
}
