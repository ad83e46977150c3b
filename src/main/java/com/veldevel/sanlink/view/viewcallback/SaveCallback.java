/*
 * Save result callback: success passes the saved image's Uri, failure an error message.
 */
package com.veldevel.sanlink.view.viewcallback;

import android.net.Uri;

public interface SaveCallback extends Callback {
    /**
     * 成功
     *
     * @param uri 本地保存图片的Uri
     */
    void onSuccess(Uri uri);

    @Override
    void onError(String errorMsg);
}
