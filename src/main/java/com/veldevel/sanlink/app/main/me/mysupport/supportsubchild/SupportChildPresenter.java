/*
 * Fills the support detail screen. doInit stores the intent's position in the view, then uses it
 * as one index into three parallel constant arrays for the title, subtitle and content strings.
 */
package com.veldevel.sanlink.app.main.me.mysupport.supportsubchild;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;

public class SupportChildPresenter extends BasePresenter {
    private ISupportChildView mChildView;

    public SupportChildPresenter(Context mContext, ISupportChildView iSupportChildView) {
        super(mContext);
        mChildView = iSupportChildView;
    }


    public void doInit(Intent intent) {
        // Must come first. Position 1, for example, selects entry 1 of
        // MY_SUPPORT_MODULE_VOICE_TITLE, _SUBTITLE and _TITLE_CONTENT; an index past the end of
        // any of those arrays throws.
        readIntent(intent);
        initTitle();
        initSubTitle();
        initContent();
    }


    private void readIntent(Intent intent) {
        mChildView.setPosition(intent.getIntExtra("position", 0));
    }

    private void initTitle() {
        mChildView.getTitleView().setText(mContext.getString(Constant.MY_SUPPORT_MODULE_VOICE_TITLE[mChildView.getPosition()]));
        mChildView.getTitleView().setVisibility(View.VISIBLE);
    }

    private void initSubTitle() {
        mChildView.getSubTitle().setText(mContext.getString(Constant.MY_SUPPORT_MODULE_VOICE_SUBTITLE[mChildView.getPosition()]));
    }

    private void initContent() {
        mChildView.getContentTv().setText(mContext.getString(Constant.MY_SUPPORT_MODULE_VOICE_TITLE_CONTENT[mChildView.getPosition()]));
    }
}
