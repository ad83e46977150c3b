package com.veldevel.sanlink.manager;

import android.content.Context;

import com.bumptech.glide.Glide;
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
}
