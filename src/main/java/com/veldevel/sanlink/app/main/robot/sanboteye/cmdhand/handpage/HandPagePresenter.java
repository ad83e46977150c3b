/*
 * Builds one page of hand-action command beans from the constant arrays and sends a chosen action
 * to the robot as a settings request. Both paths do their work on an io thread and deliver results
 * on the main thread. Each subscription is added to mDisposable from BasePresenter. The view
 * supplies the page window and device callback, and receives the built list.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand.handpage;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.HandPageBean;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HandPagePresenter extends BasePresenter {
    private IHandPageView mHandView;
    /**
     * Sequence number passed with every hand-action settings request.
     */
    public static final int SEND_ACTIOND_CMD_SEQ = 0x3001;
    public HandPagePresenter(Context context, IHandPageView handView) {
        super(context);
        this.mHandView = handView;
    }

    public void doInit() {
        setHandList();
    }

    /**
     * Example: with 20 descriptions, start 16 and page size 8 give endIndex 24, which is clamped
     * to 20, producing 4 beans for indices 16 to 19. A start at or past the length gives an empty
     * list. The code array is indexed with the same i, so it must be at least as long as the
     * description array.
     */
    private void setHandList() {
        mDisposable.add(Flowable.just(1)
                //直接返回list
                .map(new Function<Integer, ArrayList<HandPageBean>>() {
                    @Override
                    public ArrayList<HandPageBean> apply(Integer integer) throws Exception {
                        ArrayList<HandPageBean> list = new ArrayList<>();

                        int length = Constant.CMD_HAND_OPTIONS_DESCRIBE.length;
                        // The view getters are read here on the io thread, so the window must
                        // already be set when doInit is called.
                        int endIndex = mHandView.getDataStartIndex() + (mHandView.getDataPageSize());
                        endIndex = endIndex > length ? length  : endIndex; //比较下一页数据是否超出范围

                        for(int i = mHandView.getDataStartIndex(); i < endIndex; i++){
                            HandPageBean bean = new HandPageBean();
                            bean.cmdName = Constant.CMD_HAND_OPTIONS_DESCRIBE[i];
                            bean.cmdCode = Constant.CMD_HAND_OPTIONS_CODE[i];
                            list.add(bean);
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<HandPageBean>>() {
                   @Override
                   public void accept(ArrayList<HandPageBean> list) throws Exception {
                       // Runs on the main thread: the list is copied into the view first, then the
                       // adapter is told to redraw.
                       mHandView.setHandList(list);
                       mHandView.notifyData();
                   }
                })
        );
    }

    public void sendToRobot(final int cmd) {
        // Both the callback and its device info are required; otherwise nothing is sent and only
        // the log line below records which one was missing.
        if(mHandView.getCallBack() != null && mHandView.getCallBack().getDeviceInfo() != null){
            mDisposable.add(Flowable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer integer) throws Exception {
                            String mParams = "";
                            Map<String, Object> maps = new HashMap<>();
                            // These four entries become the JSON params: control carries the
                            // tapped command code, and the other three are fixed values.
                            maps.put("control",cmd);
                            maps.put("hand", 0x03);
                            maps.put("emotion_show", 1);
                            maps.put("speech_text","");
                            // The map always holds four entries here, so mParams always ends up as
                            // the JSON text.
                            if(!maps.isEmpty()){
                                JSONObject obj = new JSONObject(maps);
                                mParams = obj.toString();
                            }
                            Settings s = new Settings();
                            s.setParams(mParams);
                            s.setType(0x100862);
                            s.setUid(mHandView.getCallBack().getDeviceInfo().getUid());
                            s.setCompanyId(RobotMainActivity.mCompanyId);
                            s.setCompanyMode(1);
                            Log.i("BasePresenter","发送组合动作命令请求参数:"+s.toString());
                            // The returned code drives the subscriber below, where 0 means the
                            // send succeeded.
                            return NetApi.getInstance().onSendSettingCMD(s, HandPagePresenter.SEND_ACTIOND_CMD_SEQ);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            // Any nonzero code is turned into a readable message by
                            // ErrorMsgManager and shown as a short toast.
                            if(integer != 0){
                                ToastUtil.show(mContext, ErrorMsgManager.getString(mContext,integer), Toast.LENGTH_SHORT);
                            }
                        }
                    })
            );
        }else {
            LogUtils.e(null,"未获取到当前设备!! device="+ (mHandView.getCallBack() == null ? "callback null" :"device null"));
        }
    }
}
