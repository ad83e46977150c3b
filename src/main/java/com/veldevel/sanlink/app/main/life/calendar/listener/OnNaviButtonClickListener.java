package com.veldevel.sanlink.app.main.life.calendar.listener;

/**
 * 导航按钮点击监听器
 */

public interface OnNaviButtonClickListener {
    /**
     * 点击导航按钮时调用
     *
     * @param button 被点击的按钮
     */
    void onNaviClick(int button);
}
