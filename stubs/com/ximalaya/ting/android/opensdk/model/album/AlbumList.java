/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): one page of a category's albums.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumList {
    private String categoryId;
    private List<Album> albums = new ArrayList<>();

    public AlbumList(String categoryId, List<Album> albums) {
        this.categoryId = categoryId;
        this.albums = albums;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
