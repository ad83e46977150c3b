/*
 * Loads banner images with Glide, centre-cropped, and skips the load when the context is null or
 * its activity is finishing or destroyed.
 */
package com.veldevel.sanlink.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.veldevel.sanlink.manager.GlideApp;
import com.veldevel.sanlink.view.BannerLayout;

public class GlideImageLoader implements BannerLayout.ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        // The cast requires the context to be an Activity.
        if (context == null
                || isActivityDestory((Activity) context)) {
            return;
        }
        GlideApp.with(context).load(path)
                .centerCrop()
                .into(imageView);
    }

    public static boolean isActivityDestory(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
    }
}
