package com.veldevel.sanlink.app.main.life.visitor.add;

import android.view.View;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

/**
 * Contract between AddVisitorPresenter and AddVisitorActivity, whose getters return trimmed text.
 */
public interface IAddVisitorView extends IBaseView {
    /**
     * 初始化数据
     */
    void initViewData();

    /**
     * 获取别名
     *
     * @return 别名
     */
    String getAlias();

    /**
     * 获取电话号码
     *
     * @return 电话号码
     */
    String getTel();

    /**
     * 获取备注
     *
     * @return 备注
     */
    String getReremarks();

    /**
     * 设置备注
     *
     * @param reremarks 备注
     */
    void setRemarks(String reremarks);

    /**
     * 设置别名
     *
     * @param alias 别名
     */
    void setAlias(String alias);

    /**
     * 设置电话号码
     *
     * @param tel 电话号码
     */
    void setTel(String tel);

    /**
     * 获取Logo图像
     *
     * @return Logo图像
     */
    CircleImageView getLogoIv();

    /**
     * 获取点名语言适配器
     */
    InputAdapter getAdapter();

    /**
     * 设定点名语言
     *
     * @param inputItems 点名列表
     */
    void setAdapter(List<InputItem> inputItems);

    void showLoadding();

    void hideLoadding();

    /**
     * In AddVisitorActivity this is the activity itself, whose onClick also handles take_photo,
     * open_album and cancel.
     */
    View.OnClickListener getClickListener();
}
