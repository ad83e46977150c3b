/*
 * Single no-argument callback, onReloadMore, which returns nothing.
 */
package com.veldevel.sanlink.entity;

/**
 * 手动加载监听
 */
public interface ReloadMoreListener {
	void onReloadMore();
}
