/*
 * Load result callback: success carries no data, failure passes an error message.
 */
package com.veldevel.sanlink.view.viewcallback;

public interface LoadCallback extends Callback {
    /**
     * 成功
     */
    void onSuccess();

    @Override
    void onError(String errorMsg);
}
