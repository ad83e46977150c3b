/*
 * Crop result callback: success delivers the Bitmap, failure an error message.
 */
package com.veldevel.sanlink.view.viewcallback;

import android.graphics.Bitmap;

public interface CropCallback extends Callback {
    void onSuccess(Bitmap bitmap);

    @Override
    void onError(String errorMsg);
}
