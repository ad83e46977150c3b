package com.veldevel.sanlink.manager;

import android.content.Context;

import com.c.a.c.b.b.d_2;
import com.c.a.c.b.b.g_2;
import com.c.a.e.a_2;
import com.c.a.f_2;

import java.io.File;

public class QHGlideModule extends a_2 {
	@Override
	public void applyOptions(Context context, f_2 builder) {
		// One eighth of the heap limit, e.g. 256 MB gives 32 MB.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int memoryMax = maxMemory / 8;
		builder.a(new g_2(memoryMax));
		File cacheDir = context.getExternalCacheDir();
		// This option is only added when external cache storage is available.
		if (cacheDir != null) {
			builder.a(new d_2(cacheDir.getPath(), "glide", 30 * 1024 * 1024));
		}
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return false;
	}

}
