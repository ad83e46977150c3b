/*
 * Stand-in for the Phoenix picker's entry point (com.guoxiaoxing.phoenix.picker.Phoenix), which
 * no registry serves: config() is the app-wide option (its image loader), with() a new pick, and
 * result() the picked media of the answer that Android's content picker returned.
 */
package com.guoxiaoxing.phoenix.picker;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Phoenix {

    private static final PhoenixOption CONFIG = new PhoenixOption();

    public static PhoenixOption config() {
        return CONFIG;
    }

    public static PhoenixOption with() {
        return new PhoenixOption().imageLoader(CONFIG.getImageLoader());
    }

    /** The picked files of a picker answer; empty when nothing was picked. */
    public static ArrayList<MediaEntity> result(Intent data) {
        ArrayList<MediaEntity> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                add(list, clip.getItemAt(i).getUri());
            }
        } else {
            add(list, data.getData());
        }
        return list;
    }

    private static void add(List<MediaEntity> list, Uri uri) {
        if (uri == null) {
            return;
        }
        String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null
                ? uri.getPath() : uri.toString();
        File file = new File(path);
        list.add(new MediaEntity(path, file.exists() ? file.length() : 0));
    }
}
