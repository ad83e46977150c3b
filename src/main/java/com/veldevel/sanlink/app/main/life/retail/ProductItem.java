/*
 * Holds one retail product as plain fields: id, name, price and description, a cover, a state and
 * a media type, plus its keyword tags and media entries, with no checks on any value.
 */
package com.veldevel.sanlink.app.main.life.retail;

import com.veldevel.sanlink.app.main.life.retail.product.KeywordItem;

import java.util.ArrayList;
import java.util.List;

public class ProductItem {
    int id;
    String name;
    /**
     * Price is kept as text, so no parsing, arithmetic or rounding happens in this class.
     */
    String price;
    String describ;
    String cover;
    int state;
    int mediaType;
    /**
     * Both lists start empty and have no setters, so code adds to them through the same list
     * objects the getters return.
     */
    List<KeywordItem> keywordlist = new ArrayList<>();
    List<String> mediaList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescrib() {
        return describ;
    }

    public void setDescrib(String describ) {
        this.describ = describ;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public List<KeywordItem> getKeywordlist() {
        return keywordlist;
    }

    public List<String> getMediaList() {
        return mediaList;
    }
}
