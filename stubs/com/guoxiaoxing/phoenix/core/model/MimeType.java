/*
 * Stand-in for the Phoenix picker's MimeType (com.guoxiaoxing.phoenix.core.model), which no
 * registry serves: the kinds of media a pick offers.
 */
package com.guoxiaoxing.phoenix.core.model;

public final class MimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** The mime type of the media kind for a content pick. */
    public static String toMime(int type) {
        return type == ofImage() ? "image/*" : type == ofVideo() ? "video/*" : "*/*";
    }
}
