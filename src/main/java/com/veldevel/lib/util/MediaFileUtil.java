/*
 * Tells whether a path names an image by matching its text after the last dot against a fixed
 * list.
 */
package com.veldevel.lib.util;

import java.util.Locale;

/**
 * Tells a media file's kind from its name.
 */
public class MediaFileUtil {

    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    public static boolean isImageFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Lower-cased with Locale.ROOT, so "PHOTO.JPG" matches under any default locale; a
        // trailing dot gives an empty extension, which matches nothing.
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String type : IMAGE_TYPES) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
