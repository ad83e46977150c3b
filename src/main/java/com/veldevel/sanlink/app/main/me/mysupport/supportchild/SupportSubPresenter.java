/*
 * Fills the support sub-menu screen from the launch intent and starts the detail screen for a
 * tapped row. doInit stores the position in the view first, because the title and subtitle lookups
 * use it as an index into constant arrays.
 */
package com.veldevel.sanlink.app.main.me.mysupport.supportchild;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.mysupport.supportsubchild.SupportChildActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.MySupportMenuItem;

import java.util.ArrayList;

public class SupportSubPresenter extends BasePresenter {
    private ISupportSubView mSubView;

    public SupportSubPresenter(Context mContext, ISupportSubView iSupportSubView) {
        super(mContext);
        mSubView = iSupportSubView;
    }

    public void doInit(Intent intent) {
        // Must come first, since both title steps read getPosition. A missing extra gives 0, so
        // the first entry of each array is used; a value past an array's end throws.
        readIntent(intent);
        initTitle();
        initSubTitle();
        initDataList();
    }

    private void initDataList() {
        ArrayList<MySupportMenuItem> dataList = new ArrayList<>();
        // Rows come from MY_SUPPORT_MODULE_VOICE whatever the position is; each row only gets its
        // menuName set.
        for (int i = 0; i < Constant.MY_SUPPORT_MODULE_VOICE.length; i++) {
            MySupportMenuItem item = new MySupportMenuItem();
            item.menuName = mContext.getString(Constant.MY_SUPPORT_MODULE_VOICE[i]);
            dataList.add(item);
        }
        mSubView.setDataList(dataList);
    }

    private void initSubTitle() {
        mSubView.getSubTitle().setText(mContext.getString(Constant.MY_SUPPORT_MODULE_SUB_TITLE[mSubView.getPosition()]));
    }

    private void readIntent(Intent intent) {
        mSubView.setPosition(intent.getIntExtra("position", 0));
    }

    private void initTitle() {
        mSubView.getTitleView().setText(mContext.getString(Constant.MY_SUPPORT_MODULE_TITLE[mSubView.getPosition()]));
        mSubView.getTitleView().setVisibility(View.VISIBLE);
    }


    public void goSubItem(int i) {
        Intent intent = new Intent(mContext, SupportChildActivity.class);
        // The row index, e.g. 2 for the third row, later indexes the MY_SUPPORT_MODULE_VOICE_*
        // arrays in SupportChildPresenter.
        intent.putExtra("position", i);
        mContext.startActivity(intent);
    }
}
