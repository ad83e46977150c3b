package com.veldevel.sanlink.manager;

public class GlideCircleTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
}
