/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): the answer to a catalogue
 * request.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
