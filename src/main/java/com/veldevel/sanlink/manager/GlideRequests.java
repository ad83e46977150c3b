package com.veldevel.sanlink.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's request manager, as Glide's generated API names it. Glide makes it through the
 * request manager factory of com.bumptech.glide.GeneratedAppGlideModuleImpl, so that GlideApp.with
 * can hand it back.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
