/*
 * A plain holder for one course chapter and the text of its list row, with one getter and setter
 * per field and no checks. Purchase state (buy, state) and display fields (typeText,
 * rightDescription, rightArrow) are set separately, and this class does not derive one from the
 * other.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

/**
 * A chapter (lesson) of a course: its goods id and price, whether it is bought, and what its row shows.
 */
public class ChapterCatalog {
    private int id;
    private String title;
    private String author;
    private String description;
    /**
     * Spelled durcation here and in getDurcation and setDurcation; the int has no unit fixed by
     * this class.
     */
    private int durcation;
    private int size;
    /**
     * The underscore name carries over into getGoods_id and setGoods_id.
     */
    private int goods_id;
    /**
     * A double, so sums of prices are not exact in binary (0.1 + 0.2 is not exactly 0.3); round or
     * format before showing or comparing them.
     */
    private double price;
    /**
     * Stored apart from state, and nothing here keeps the two in agreement.
     */
    private boolean buy;
    private int state;
    private String typeText;
    private String rightDescription;
    /**
     * An int with no meaning fixed by this class; the row code decides what each value shows.
     */
    private int rightArrow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDurcation() {
        return durcation;
    }

    public void setDurcation(int durcation) {
        this.durcation = durcation;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public String getRightDescription() {
        return rightDescription;
    }

    public void setRightDescription(String rightDescription) {
        this.rightDescription = rightDescription;
    }

    public int getRightArrow() {
        return rightArrow;
    }

    public void setRightArrow(int rightArrow) {
        this.rightArrow = rightArrow;
    }
}
