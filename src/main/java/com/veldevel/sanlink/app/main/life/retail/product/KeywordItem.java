/*
 * Holds one keyword tag: its title text, a position and two flags, add and name. The flags are
 * only stored and read back in this class, and nothing derives one field from another.
 */
package com.veldevel.sanlink.app.main.life.retail.product;

public class KeywordItem {
    String title;
    int position;
    boolean add;
    boolean name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public boolean isName() {
        return name;
    }

    public void setName(boolean name) {
        this.name = name;
    }
}
