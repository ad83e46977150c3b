/*
 * A plain data holder for one tile: each field has a getter and a setter except itemMark, which
 * has only a setter, and nothing is checked or derived.
 */
package com.veldevel.sanlink.app.main.life;

/** One tile of the life page: a built-in app, an installed robot app or a reminder. */
public class LifeAppItem {

    private long itemId;
    private int itemType;
    private long itemMark;
    private int position;
    private String title;
    private String description;
    /**
     * Unrelated to an Android Context: a string stored and returned as given.
     */
    private String context;
    /**
     * imageResId and textResId stay 0 until set, and 0 is never a valid Android resource id.
     */
    private int imageResId;
    private int textResId;
    /**
     * An image can be given as a resource id or as imageUrl; both are kept side by side and
     * setting one does not clear the other.
     */
    private String imageUrl;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItemMark(long itemMark) {
        this.itemMark = itemMark;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
