/*
 * Callback that shows a short hint text as a toast.
 */
package com.veldevel.sanlink.view;

/**
 * Toast 实现弹窗
 */
public interface ShowToastImpl {
    void show(String hint);
}
