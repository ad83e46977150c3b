/*
 * Declares a wheel-picker contract over items of type T: implementations take grouped item lists
 * and wheel views to join, an adapter, a visible count, loop and click flags, and the item list
 * itself, with defaults of three visible items, no looping and no clicks.
 */
package com.veldevel.sanlink.app.main.life.view;

import com.veldevel.sanlink.app.main.life.adapter.BaseWheelAdapter;

import java.util.HashMap;
import java.util.List;

public interface IWheelView<T> {
    int WHEEL_SIZE = 3;
    boolean LOOP = false;
    boolean CLICKABLE = false;

    //设置轮子的列表
    void joinDatas(HashMap<String, List<T>> year);

    //把轮子加入到容器中去
    void join(WheelView view);

    //设置轮子adapter
    void setWheelAdapter(BaseWheelAdapter<T> tBaseWheelAdapter);

    //设置轮子显示的个数
    void setWheelSize(int size);

    //设置是否循环使用
    void setLoop(boolean loop);

    //添加数据源
    void setWheelData(List<T> items);

    //设置轮子是否可以点击
    void setWheelClickable(boolean clickable);
}
