/*
 * Forwards Glide's option, component and manifest hooks unchanged to one QHGlideModule and
 * supplies a factory whose request managers are GlideRequests. Apart from that factory, this class
 * adds only an empty exclusion set.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.veldevel.sanlink.manager.GlideRequests;
import com.veldevel.sanlink.manager.QHGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's module (the build runs no annotation
 * processing): Glide finds this class by name, applies QHGlideModule's options and makes
 * GlideRequests as its request managers.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * A single instance created with this object receives all three forwarded calls, so any state
     * it keeps is shared between them.
     */
    private final QHGlideModule appGlideModule = new QHGlideModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Nothing is excluded; whether manifest modules are read at all depends on
        // isManifestParsingEnabled above.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Each manager this factory builds is a GlideRequests holding the same glide,
                // lifecycle, tree node and context it was given.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
