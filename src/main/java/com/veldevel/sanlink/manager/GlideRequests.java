package com.veldevel.sanlink.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's request manager, as Glide's annotation processor would write it beside GlideApp
 * (the build runs no annotation processing); GeneratedAppGlideModuleImpl makes it.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /** load(String) under the name some callers use for it. */
    public RequestBuilder<Drawable> load_4(String string) {
        return load(string);
    }
}
