/*
 * Validates the keyword held by an IKeywordView. saveData reports the retail_keyword_goods message
 * when getText() is empty; otherwise it calls the view's onSuccess, which returns the result and
 * closes the screen.
 */
package com.veldevel.sanlink.app.main.life.retail.product.keyword;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;

public class KeywordPresenter extends BasePresenter {
    private IKeywordView keywordView;

    public KeywordPresenter(Context context, IKeywordView keywordView) {
        super(context);
        this.keywordView = keywordView;
    }

    //保存数据
    public void saveData() {
        if (TextUtils.isEmpty(keywordView.getText())) {
            keywordView.onFailed(R.string.retail_keyword_goods);
            return;
        }
        keywordView.onSuccess();
    }
}
