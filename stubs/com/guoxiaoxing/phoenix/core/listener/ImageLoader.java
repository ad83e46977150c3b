/*
 * Stand-in for the Phoenix picker's ImageLoader (com.guoxiaoxing.phoenix.core.listener), which
 * no registry serves: the app's way to draw a picture into a view.
 */
package com.guoxiaoxing.phoenix.core.listener;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(Context context, ImageView imageView, String imagePath, int maxWidth);
}
