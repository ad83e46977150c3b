/*
 * Stand-in for the Ximalaya open SDK and its audio catalogue server (neither can be had here).
 * It serves the catalogue in catalogue.txt beside this class on the class path (categories, their
 * albums and the albums' tracks), looked up by the request's category or album id and paged by its
 * "page" (from 1) and "count" (else the default page size). Each answer comes through the callback
 * after the call returns, on the main thread, where the callers touch their views; a missing or
 * unknown id is an error.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonRequest {
    /** A request without a valid id, page or count. */
    private static final int ERR_PARAMS = 400;
    /** No category or album has the id. */
    private static final int ERR_NOT_FOUND = 404;

    private static final CommonRequest INSTANCE = new CommonRequest();
    private static List<HumanRecommendCategory> sCategories;
    /** A category's albums by its id. */
    private static Map<String, List<Album>> sAlbums;
    /** An album's tracks by its id, an entry for every album. */
    private static Map<String, List<Track>> sTracks;
    private int mPageSize = 20;

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    public void init(Context context, String appSecret) {
    }

    public void setDefaultPagesize(int size) {
        mPageSize = size;
    }

    /** Reads the catalogue once: one entry a line, its fields tab-separated. */
    private static synchronized void load() {
        if (sCategories != null) {
            return;
        }
        List<HumanRecommendCategory> categories = new ArrayList<>();
        List<String[]> albums = new ArrayList<>();
        Map<String, List<Track>> tracks = new HashMap<>();
        InputStream in = CommonRequest.class.getResourceAsStream("catalogue.txt");
        if (in == null) {
            throw new IllegalStateException("catalogue.txt is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if ("category".equals(f[0])) {
                    categories.add(new HumanRecommendCategory(Long.parseLong(f[1]), f[3], Integer.parseInt(f[2])));
                } else if ("album".equals(f[0])) {
                    albums.add(f);
                    tracks.put(f[1], new ArrayList<Track>());
                } else if ("track".equals(f[0])) {
                    tracks.get(f[1]).add(new Track(f[4], Integer.parseInt(f[2]), Long.parseLong(f[3])));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sAlbums = new HashMap<>();
        for (HumanRecommendCategory category : categories) {
            sAlbums.put(String.valueOf(category.getCategoryId()), new ArrayList<Album>());
        }
        for (String[] f : albums) {
            sAlbums.get(f[2]).add(new Album(Long.parseLong(f[1]), f[4], f[5], f[6], Long.parseLong(f[3]), tracks.get(f[1]).size()));
        }
        sTracks = tracks;
        sCategories = categories;
    }

    /** The request's page of all, or null when its page or count is not a positive number. */
    private static <T> List<T> page(List<T> all, Map<String, String> params) {
        int page;
        int size;
        try {
            page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
            size = params.containsKey("count") ? Integer.parseInt(params.get("count")) : INSTANCE.mPageSize;
        } catch (NumberFormatException e) {
            return null;
        }
        if (page < 1 || size < 1) {
            return null;
        }
        int from = (int) Math.min(all.size(), (long) (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static <T> void answer(final IDataCallBack<T> callBack, final T result, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onError(code, message);
                }
            }
        });
    }

    public static void getRecommendCategory(Map<String, String> params, IDataCallBack<HumanRecommendCategoryList> callBack) {
        load();
        List<HumanRecommendCategory> list = new ArrayList<>(sCategories);
        if ("desc".equals(params.get("sort"))) {
            Collections.reverse(list);
        }
        answer(callBack, new HumanRecommendCategoryList(list), 0, null);
    }

    public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        load();
        String categoryId = params.get("category_id");
        if (!sAlbums.containsKey(categoryId)) {
            answer(callBack, null, categoryId == null ? ERR_PARAMS : ERR_NOT_FOUND, "no category " + categoryId);
            return;
        }
        List<Album> page = page(sAlbums.get(categoryId), params);
        answer(callBack, page == null ? null : new AlbumList(categoryId, page), ERR_PARAMS, "bad page or count");
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        load();
        String albumId = params.get("album_id");
        if (!sTracks.containsKey(albumId)) {
            answer(callBack, null, albumId == null ? ERR_PARAMS : ERR_NOT_FOUND, "no album " + albumId);
            return;
        }
        List<Track> all = new ArrayList<>(sTracks.get(albumId));
        if ("desc".equals(params.get("sort"))) {
            Collections.reverse(all);
        }
        List<Track> page = page(all, params);
        answer(callBack, page == null ? null : new TrackList(page), ERR_PARAMS, "bad page or count");
    }
}
