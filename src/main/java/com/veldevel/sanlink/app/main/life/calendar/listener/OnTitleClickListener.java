/*
 * Callback with no arguments, called when the calendar title is clicked.
 */
package com.veldevel.sanlink.app.main.life.calendar.listener;

/**
 * 标题点击监听器
 */

public interface OnTitleClickListener {
    void onClick();
}
