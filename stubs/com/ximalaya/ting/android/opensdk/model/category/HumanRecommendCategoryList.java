/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): the recommended categories.
 */
package com.ximalaya.ting.android.opensdk.model.category;

import java.util.List;

public class HumanRecommendCategoryList {
    private List<HumanRecommendCategory> categories;

    public HumanRecommendCategoryList(List<HumanRecommendCategory> categories) {
        this.categories = categories;
    }

    public List<HumanRecommendCategory> getCategories() {
        return categories;
    }
}
