/*
 * Presenter for the device detail screen whose one action opens the upload screen. The launch uses
 * the context given at construction and tags the intent with where it came from.
 */
package com.veldevel.sanlink.app.main.me.mps.main.detail;

import android.content.Context;
import android.content.Intent;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;

public class MPSDeviceDetailPresenter extends BasePresenter {

    private static final String TAG = "IMPSDeviceDetailPresenter";
    private IMPSDeviceDetailView mIMPSDeviceDetailView;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private Context mContext;

    /**
     * The context must be able to start activities; the detail activity passes itself for both
     * arguments.
     */
    public MPSDeviceDetailPresenter(Context context, IMPSDeviceDetailView iMPSDeviceDetailView) {
        super(context);
        this.mContext = context;
        this.mIMPSDeviceDetailView = iMPSDeviceDetailView;
    }

    /**
     * 进入上传页面
     */
    public void toUploadingPage() {
        Intent intent = new Intent(mContext, UploadingActivity.class);
        // Tags the launch with its origin under the "from" key so the upload screen can tell which
        // page opened it.
        intent.putExtra("from", "MpsDeviceDetailActivity");
        mContext.startActivity(intent);
    }
}
