/*
 * Records the chosen material type and hands a selection of materials to UploadingActivity for
 * upload. saveSucaiType writes a mapped type code to shared preferences. toUploadinPage either
 * opens the uploading screen straight away, or first checks the network, inserts each material
 * through MPSManager, stores the batch size in preferences and passes the list in the Intent. Both
 * navigation paths cast mContext to Activity and finish it, so the presenter must be built with an
 * Activity context.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传素材到多媒体平台类presenter
 */

public class MaterialUploadPresenter extends BasePresenter {
    private Context mContext;
    private IMaterialUploadView mIMaterialUploadView;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private MPSManager mMPSManager;

    public MaterialUploadPresenter(Context mContext, IMaterialUploadView iMaterialUploadView) {
        super(mContext);
        this.mContext = mContext;
        this.mIMaterialUploadView = iMaterialUploadView;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();

        mMPSManager = MPSManager.getInstance(mContext);
    }

    /**
     * 保存需要上传的素材类型 (1 保存为 6, 其他保存为 2)
     * @param type 选择的素材类型
     */
    public void saveSucaiType(int type) {
        mSharedPreferencesUtil.writeSharedPreferences(mContext);
        // Maps the selection to a stored code: type 1 is saved as 6, and any other value, such as
        // 0 or 2, is saved as 2.
        mSharedPreferencesUtil.putValue("sucaiType", type==1 ? 6 : 2);
        mSharedPreferencesUtil.commit();
    }


    /**
     * 添加数据到数据库 并跳转正在上传页面
     */
    public void toUploadinPage(int typeChoosed, List<Material> uploadList) {
        // A zero type with a null list means there is nothing new to add, so the uploading page
        // opens with only the from extra, with no bundle or list.
        if(typeChoosed == 0 && uploadList == null){
            // 跳转到正在上传视图
            Intent intent = new Intent(mContext, UploadingActivity.class);
            intent.putExtra("from", "MaterialUploadActivity");
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            return;
        }
        // 判断网络状态
        if(!NetworkUtil.isConnected(mContext)){
            // Returns before any insert, so a failed network check leaves no material written to
            // the store.
            mIMaterialUploadView.onFailed(mContext.getString(R.string.network_error));
            return;
        }
        // 将待上传的数据保存到数据库中
        for (int i = 0; i < uploadList.size(); i++) {
            Material bean = uploadList.get(i);
            Log.i("BasePresenter", "添加素材到数据库bean:" + bean.toString());

            // 类型为6的素材 记录当前时间
            if (bean.getFileType() == 6) {
                // Only materials with fileType 6 get a timestamp, formatted to the minute as
                // year-month-day hour:minute, before they are inserted.
                long time = System.currentTimeMillis();
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                bean.setTime(sf.format(time));
            }

            // Inserts run on the calling thread, one record per material, in list order, before
            // the Intent is built.
            mMPSManager.insertMpsRecord(bean);
        }

        // 跳转到正在上传视图
        Intent intent = new Intent(mContext, UploadingActivity.class);

        Bundle bundle = new Bundle();
        // The cast needs the caller to pass an ArrayList, and putParcelableArrayList needs
        // Material to be Parcelable.
        bundle.putParcelableArrayList("uploadList", (ArrayList<Material>) uploadList);

        mSharedPreferencesUtil.readSharedPreferences(mContext);
        mSharedPreferencesUtil.writeSharedPreferences(mContext);
        // The batch size is kept in preferences under uploadMaterialSize as well as being implied
        // by the bundled list.
        mSharedPreferencesUtil.putValue("uploadMaterialSize", uploadList.size());
        mSharedPreferencesUtil.commit();

        for (int j = 0; j < uploadList.size(); j++) {
            Log.i("xzy111", "bean:" + uploadList.get(j).toString());
        }
        // dataType carries typeChoosed unchanged, and the from extra names the launching screen
        // for the target activity.
        bundle.putInt("dataType", typeChoosed);
        intent.putExtra("mydata", bundle);

        intent.putExtra("from", "MaterialUploadActivity");

        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }
}
