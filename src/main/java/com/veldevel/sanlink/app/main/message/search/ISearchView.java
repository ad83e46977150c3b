package com.veldevel.sanlink.app.main.message.search;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

/**
 * Type values match SearchActivity.TYPE_ALL, TYPE_FRIEND and TYPE_CHAT. SearchPresenter passes
 * getCount of each kind as the second argument of that kind's query when loading more.
 */
public interface ISearchView extends IBaseView {

    /**
     * 获取显示类型
     *
     * @return 1.全部 2.好友 3.消息
     */
    int getType();

    /**
     * 获取搜索字段
     *
     * @return 关键字
     */
    String getText();

    /**
     * 获取已经显示数量
     *
     * @param kind 类型 (BaseChat or UserInfo)
     * @return 数量
     */
    int getCount(Class<?> kind);

    /**
     * 重新赋值设置适配器
     *
     * @param list 列表
     */
    void setAdapter(List<Object> list);

    /**
     * 添加适配器
     *
     * @param list 列表
     */
    void addAdapter(List<Object> list);

    /**
     * 修改位置
     *
     * @param position 下标
     */
    void notifyDataByPosition(int position);

    /**
     * 修改数据
     */
    void notifyData();

}
