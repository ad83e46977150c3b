/*
 * Loads one page's expressions and sends a chosen expression to the robot. setImojiList builds
 * ImojiBeans on an IO thread from three parallel Constant arrays, using the slice the view
 * reports, and hands them to the view on the main thread. sendToRobot checks for device info,
 * builds a JSON command with the expression index, and sends it through NetApi on an IO thread.
 * Any nonzero result is shown as an error on the main thread. Both chains are added to mDisposable
 * from BasePresenter.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface.imojipage;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.ImojiBean;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ImojiPagePresenter extends BasePresenter {
    private IImojiPageView mPageView;
    /**
     * Command type written into Settings for every expression send.
     */
    public static final int MOTION_CMD=7340289;
    public ImojiPagePresenter(IImojiPageView view, Context context) {
        super(context);
        mPageView=view;
    }

    public void doInit(){
        setImojiList();
    }

    private void setImojiList(){
        // The emitted 1 only starts the chain, and map ignores its value.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, ArrayList<ImojiBean>>() {
            @Override
            public ArrayList<ImojiBean> apply(Integer integer) throws Exception {
                ArrayList<ImojiBean> list=new ArrayList<>();
                // The end is clamped to the array length. With 31 entries and a start of 30,
                // endIndex 45 becomes 31, so the last page gets a single item.
                int endIndex=mPageView.getDataStartIndex()+mPageView.getDataPageSize();
                int length= Constant.IMOJI_FACE_IMAGE.length;
                if(endIndex>length){
                    endIndex=length;
                }
                for(int i = mPageView.getDataStartIndex(); i < endIndex; i++){
                    ImojiBean imojiBean=new ImojiBean();
                    // The name and index arrays are read at the same i, so they must be at least
                    // as long as the image array.
                    imojiBean.mImojiImage= Constant.IMOJI_FACE_IMAGE[i];
                    imojiBean.mImojiName= Constant.IMOJI_FACE_NAME[i];
                    imojiBean.mImojiIndex= Constant.IMOJI_FACE_INDEX[i];
                    list.add(imojiBean);
                }
                return list;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<ImojiBean>>() {
            @Override
            public void accept(ArrayList<ImojiBean> imojiBeans) throws Exception {
                mPageView.setImojiList(imojiBeans);
                mPageView.notifyData();
            }
        }));
    }
    public void sendToRobot(final int imojiIndex){
        // Logs and returns without sending when either the callback or its device info is missing.
        if(mPageView.getCallBack()==null||mPageView.getCallBack().getDeviceInfo()==null){
            LogUtils.e(null,"未获取到当前设备!! device="+(mPageView.getCallBack()==null?"callback null":"device null"));
            return;
        }
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // For index 5 this yields {"text":"", "emotion":5}. Locale.US keeps the number in
                // ASCII digits.
                String cmd=String.format(Locale.US,"{\"text\":\"%s\", \"emotion\":%d}","", imojiIndex);
                Settings settings=new Settings();
                settings.setUid(mPageView.getCallBack().getDeviceInfo().getUid());
                settings.setType(MOTION_CMD);
                settings.setParams(cmd);
                settings.setCompanyId(RobotMainActivity.mCompanyId);
                settings.setCompanyMode(1);
                // The sequence number is recorded in SeqManager before sending, and the same value
                // is passed to onSendSettingCMD.
                long seq= AndroidUtil.getSEQ();
                SeqManager.getInstance().mFaceCmdSeq=seq;
                DataStatisticsUtil.writeFunctionToDB(7, 1797,mContext);
                return NetApi.getInstance().onSendSettingCMD(settings,seq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Zero shows nothing. Any other code is turned into text by ErrorMsgManager and
                // shown after the send-error string.
                if(integer!=0){
                    mPageView.show(mContext.getString(R.string.cmd_send_error)+"："+ ErrorMsgManager.getString(mContext,integer));
                }
            }
        }));
    }
}
