/*
 * Base callback whose single method receives an error message string.
 */
package com.veldevel.sanlink.view.viewcallback;

public interface Callback {
    /**
     * 错误
     */
    void onError(String errorMsg);
}
