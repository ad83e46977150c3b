/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): a recommended category.
 */
package com.ximalaya.ting.android.opensdk.model.category;

public class HumanRecommendCategory {
    private long categoryId;
    private String categoryName;
    private int orderNum;

    public HumanRecommendCategory(long categoryId, String categoryName, int orderNum) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.orderNum = orderNum;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getOrderNum() {
        return orderNum;
    }
}
