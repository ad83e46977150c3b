/*
 * Generic result callback: onSuccess receives the typed result, and onFailed receives the
 * Throwable.
 */
package com.veldevel.sanlink.entity;

public interface ResponseListener<T> {
	void onSuccess(T result);
	void onFailed(Throwable ex);
}
