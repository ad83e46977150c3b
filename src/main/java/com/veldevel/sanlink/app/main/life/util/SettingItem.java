/*
 * Every field has a getter and setter and nothing is checked, so ids, time and resource ids are
 * stored as given. The row's colour can be held in two forms: an int with a non-zero default and
 * an optional ColorStateList. Nothing in this class chooses between the two forms.
 */
package com.veldevel.sanlink.app.main.life.util;

import android.content.res.ColorStateList;

/** One row of a settings list: its layout, texts, icons, colours and switch state. */
public class SettingItem {

    /**
     * id and layoutId are separate ints; neither is checked against or derived from the other.
     */
    private int id;
    private int layoutId;
    private String key;
    private String title;
    private String text;
    private String des;
    private int time;
    /**
     * Starts non-zero, unlike the other int fields, which start at 0 until set.
     */
    private int color = 0xFF333333;
    /**
     * Null until set; it is held beside color, and nothing here prefers one over the other.
     */
    private ColorStateList colorStateList;
    /**
     * imageId and imageArrowId stay 0 until set.
     */
    private int imageId;
    private int imageArrowId;
    /**
     * canChecked and checked are independent; setChecked stores its value without looking at
     * canChecked.
     */
    private boolean canChecked;
    private boolean checked;
    /**
     * A plain flag that is set directly; it is not derived from title, text or any other field.
     */
    private boolean empty;
    private boolean needIndexNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ColorStateList getColorStateList() {
        return colorStateList;
    }

    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageArrowId() {
        return imageArrowId;
    }

    public void setImageArrowId(int imageArrowId) {
        this.imageArrowId = imageArrowId;
    }

    public boolean isCanChecked() {
        return canChecked;
    }

    public void setCanChecked(boolean canChecked) {
        this.canChecked = canChecked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isNeedIndexNumber() {
        return needIndexNumber;
    }

    public void setNeedIndexNumber(boolean needIndexNumber) {
        this.needIndexNumber = needIndexNumber;
    }
}
