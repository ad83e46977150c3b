/*
 * Stand-in for the Ximalaya open SDK and its audio catalogue server (neither can be had here).
 * It answers catalogue requests from the catalogue it holds, which starts empty: each answer comes
 * on another thread through the callback, paged by the request's "page" and the default page size.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonRequest {
    private static final CommonRequest INSTANCE = new CommonRequest();
    private static final List<HumanRecommendCategory> CATEGORIES = new ArrayList<>();
    private static final Map<String, List<Album>> ALBUMS = new HashMap<>();
    private static final Map<String, List<Track>> TRACKS = new HashMap<>();
    private int mPageSize = 20;

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    public void init(Context context, String appSecret) {
    }

    public void setDefaultPagesize(int size) {
        mPageSize = size;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> params) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(params.get("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int size = INSTANCE.mPageSize;
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static <T> void answer(final IDataCallBack<T> callBack, final T result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        }).start();
    }

    public static void getRecommendCategory(Map<String, String> params, IDataCallBack<HumanRecommendCategoryList> callBack) {
        List<HumanRecommendCategory> list = new ArrayList<>(CATEGORIES);
        if ("desc".equals(params.get("sort"))) {
            Collections.reverse(list);
        }
        answer(callBack, new HumanRecommendCategoryList(list));
    }

    public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        String categoryId = params.get("category_id");
        List<Album> all = ALBUMS.containsKey(categoryId) ? ALBUMS.get(categoryId) : new ArrayList<Album>();
        answer(callBack, new AlbumList(categoryId, page(all, params)));
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        List<Track> all = new ArrayList<>(TRACKS.containsKey(params.get("album_id")) ? TRACKS.get(params.get("album_id")) : new ArrayList<Track>());
        if ("desc".equals(params.get("sort"))) {
            Collections.reverse(all);
        }
        answer(callBack, new TrackList(page(all, params)));
    }
}
