package com.veldevel.sanlink.app.main.me.mps.businesslib.upload;

import android.content.Context;
import android.util.Log;
import android.view.View;

import c.a.d.a_2;
import c.a.d.d_2;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.entity.Constant;

import java.util.List;

import org.c.c_2;

/**
 * 视频列表 加载数据
 */

public class VideoPresenter extends BasePresenter {
    private static final String TAG = "AlbumPresenter";
    private Context mContext;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private IVideoView mIVideoView;

    private List<Material> mVideoList;
    private MPSManager mMPSManager;

    public VideoPresenter(Context context, IVideoView iVideoView) {
        super(context);
        this.mContext = context;
        this.mIVideoView = iVideoView;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mMPSManager = MPSManager.getInstance(mContext);
    }

    /**
     * 获取视频列表
     */
    public void getVideo() {
        // The list is loaded in the first callback; views are touched only in the run callback,
        // and the Throwable callback reports failure.
        mDisposable.a(c.a.d_2.b()
                .b(new d_2<c_2>() {
                    @Override
                    public void accept(c_2 event) throws Exception {
                        // 所有本地视频
                        mVideoList = MPSUtils.getAllLocalVideos(mContext, Constant.UID);
                    }
                })
                .b(c.a.h.a_2.d())
                .a(c.a.a.b.a_2.a())
                .a(new a_2() {
                    @Override
                    public void run() throws Exception {
                        // Called before either branch, so an empty result still counts as success.
                        mIVideoView.onSuccess();
                        // Null and empty are treated alike: the empty-state layout is shown and
                        // the list hidden.
                        if (mVideoList != null && mVideoList.size() > 0) {
                            mIVideoView.getNullLayout().setVisibility(View.GONE);
                            mIVideoView.getListView().setVisibility(View.VISIBLE);
                            // The fragment's list is only replaced when there is data; otherwise
                            // it keeps its previous contents.
                            mIVideoView.setVideoList(mVideoList);
                            mIVideoView.updateUI();
                        } else {
                            mIVideoView.getNullLayout().setVisibility(View.VISIBLE);
                            mIVideoView.getListView().setVisibility(View.GONE);
                            mIVideoView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
                            mIVideoView.getNullTv().setText(mContext.getString(R.string.data_is_null));
                        }
                    }
                })
                .a(new d_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 失败
                        mIVideoView.onFailed("获取手机视频数据异常");
                        // The message is only logged; the user sees the fixed text above.
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .f());
    }

    /**
     * Clears every checkbox and redraws; does nothing when the view has no list.
     */
    public void resetList(){
        List<Material> list = mIVideoView.getList();
        if (list == null) {
            return;
        }
        for (Material bean : list) {
            bean.setChecked(false);
        }

        mIVideoView.updateUI();
    }

}
