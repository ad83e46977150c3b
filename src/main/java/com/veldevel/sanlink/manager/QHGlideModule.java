/*
 * Configures Glide's caches. The in-memory cache gets one eighth of the maximum heap, e.g. a 256
 * MiB heap gives 32 MiB, and a 30 MiB disk cache goes in a "glide" folder under external cache
 * storage when that directory exists.
 */
package com.veldevel.sanlink.manager;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

public class QHGlideModule extends AppGlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int memoryMax = maxMemory / 8;
		builder.setMemoryCache(new LruResourceCache(memoryMax));
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir != null) {
			builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getPath(), "glide", 30 * 1024 * 1024));
		}
	}

	@Override
	public boolean isManifestParsingEnabled() {
		// Glide then does not look for modules declared in the manifest.
		return false;
	}

}
