/*
 * Stand-in for the Phoenix picker's PhoenixOption (com.guoxiaoxing.phoenix.core), which no
 * registry serves: the options of one pick. start() hands the pick to Android's own content
 * picker (ACTION_GET_CONTENT for the chosen media kind, several items when more than one may be
 * picked); Phoenix.result reads the answer. Options that shape the library's own screen (theme,
 * columns, preview, camera, sounds, compression) have no effect there.
 */
package com.guoxiaoxing.phoenix.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MimeType;

public class PhoenixOption {

    public static final int THEME_BLUE = 1;

    private int fileType = MimeType.ofAll();
    private int maxPickNumber = 1;
    private ImageLoader imageLoader;

    public PhoenixOption imageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public PhoenixOption theme(int theme) {
        return this;
    }

    public PhoenixOption fileType(int type) {
        fileType = type;
        return this;
    }

    public PhoenixOption maxPickNumber(int number) {
        maxPickNumber = number;
        return this;
    }

    public PhoenixOption minPickNumber(int number) {
        return this;
    }

    public PhoenixOption spanCount(int count) {
        return this;
    }

    public PhoenixOption enablePreview(boolean enable) {
        return this;
    }

    public PhoenixOption enableCamera(boolean enable) {
        return this;
    }

    public PhoenixOption enableAnimation(boolean enable) {
        return this;
    }

    public PhoenixOption enableCompress(boolean enable) {
        return this;
    }

    public PhoenixOption enableClickSound(boolean enable) {
        return this;
    }

    public PhoenixOption enableGif(boolean enable) {
        return this;
    }

    public PhoenixOption compressPictureFilterSize(int kb) {
        return this;
    }

    public PhoenixOption compressVideoFilterSize(int kb) {
        return this;
    }

    public PhoenixOption thumbnailHeight(int height) {
        return this;
    }

    public PhoenixOption thumbnailWidth(int width) {
        return this;
    }

    public PhoenixOption videoFilterTime(int seconds) {
        return this;
    }

    public PhoenixOption recordVideoTime(int seconds) {
        return this;
    }

    public PhoenixOption mediaFilterSize(int kb) {
        return this;
    }

    /** Opens the picker; the answer comes to the activity's onActivityResult under requestCode. */
    public void start(Context context, int type, int requestCode) {
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("the picker needs an activity");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(MimeType.toMime(fileType));
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPickNumber > 1);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
