/*
 * Gson model for a response with a title and a "data" array of ZhiyinResult items. The Java field
 * is named list, so the @SerializedName("data") annotation alone binds it to the JSON key. The
 * no-argument constructor lets Gson create instances before filling the fields.
 */
package com.veldevel.sanlink.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Zhiyin {
    @SerializedName("title")
    private String title;

    @SerializedName("data")
    private List<ZhiyinResult> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ZhiyinResult> getList() {
        return list;
    }

    public void setList(List<ZhiyinResult> list) {
        this.list = list;
    }

    public Zhiyin(String title, List<ZhiyinResult> list) {

        this.title = title;
        this.list = list;
    }

    public Zhiyin() {
    }
}
