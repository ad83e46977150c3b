/*
 * Declares the view contract through which the keyword presenter reads the entered keyword.
 */
package com.veldevel.sanlink.app.main.life.retail.product.keyword;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IKeywordView extends IBaseView {
    String getText();
}
