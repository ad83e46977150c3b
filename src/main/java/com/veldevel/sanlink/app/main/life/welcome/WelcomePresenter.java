/*
 * Runs a screen that configures a robot's welcome broadcast. It keeps the broadcast type,
 * duration, slide interval and video-mute values, shows them through IWelcomeView, and sends get
 * and set commands through NetApi, each tagged with a sequence number from getSeq. handlerResponse
 * matches each reply to its pending sequence, and doMsgReq routes it into dealParamSet or a status
 * message. A save runs uploadFiles, then onActivityResultCrop for each new media item, then
 * uploadFileResponse, doUpload and uploadFileFinishRequest, and uploadFileResult passes each
 * outcome to the view; DealResponse tallies the per-item states and calls setData once every item
 * has been uploaded. One bottom popup is refilled by showPopWindow, and selectPosition handles the
 * choice according to mCurrentType.
 */
package com.veldevel.sanlink.app.main.life.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.net.UploadFile;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.FileInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePresenter extends BasePresenter {

    /**
     * Receives every UI update; the item list and the adapter are read back from the view, so the
     * list state lives there, not in the presenter.
     */
    private IWelcomeView iWelcomeView;

    /**
     * Used only in the constructor, to load the robot record for the current company and uid.
     */
    private CompanyRobotDBManager companyRobotDBManager;

    /**
     * Top-level command type written into every Settings sent; doMsgReq ignores replies whose type
     * differs from it.
     */
    private int MAIN_CMD = 0x300100;
    //设置广播功能是否启用
    private int SET_ENABLED_WELCOME = 0x20088A;

    //广播功能是否启用
    private int GET_ENABLED_WELCOME = 0x20088B;

    //获取广播参数
    private int GET_PARAM_WELCOME = 0x20088C;

    //设置广播参数
    private int SET_PARAM_WELCOME = 0x20088D;
    /**
     * Last enabled flag read from the robot; 1 selects the "on" switch image.
     */
    private int enabled_welcome = 0;
    /**
     * Broadcast duration, sent as "time_interval" and shown with the seconds label in the
     * constructor.
     */
    private int broadcast_time = 15;
    /**
     * 1-based index into resid: 1 picture, 2 video, 3 animation. Type 2 makes openChooseDialog
     * pick videos instead of images.
     */
    private int broadcast_type = 1;
    /**
     * Slide interval, kept in milliseconds for picture type (200 to 10000 in the popup) and in
     * seconds for animation (1 to 10); setData converts seconds back to milliseconds.
     */
    private int switch_time = 200;
    /**
     * 1 pairs with the first videoResid entry and 0 with the second; selectPosition and
     * dealParamSet both keep this mapping.
     */
    private int video_mute = 0;
    /**
     * Created once and reused for every bar; showPopWindow replaces its entries before each
     * display.
     */
    private CommBottomPopWindow mUserPopupWindow;
    /**
     * Id of the bar that opened the popup, or -1 when the view matched none; selectPosition
     * switches on it.
     */
    private int mCurrentType;
    /**
     * Robot account from the local database; while null, sendCmd sends nothing and returns -1.
     */
    private UserInfo userInfo;

    /**
     * Indexed by broadcast_type - 1.
     */
    private int[] resid = new int[]{R.string.broadcast_type_picture, R.string.broadcast_type_video, R.string.broadcast_type_animation};
    /**
     * Indexed either by popup position or by the mute flag.
     */
    private int[] videoResid = new int[]{R.string.boradcast_video_enabled, R.string.boradcast_video_disabled};

    /**
     * Values behind the switch-time popup rows, rebuilt on each opening so a row position maps
     * straight to a value.
     */
    private List<Integer> timeList = new ArrayList<>();

    /**
     * Looks up the robot for the current company and uid, then pushes the default values to the
     * view; with the defaults the type label is the picture string and the time is "15" plus the
     * seconds label.
     */
    public WelcomePresenter(IWelcomeView iWelcomeView, Context context) {
        super(context);
        this.iWelcomeView = iWelcomeView;
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
        DBCompanyRobot dbCompanyRobot = companyRobotDBManager.queryByRobotId(LifeConstant.CURRENT_COMPANY, LifeConstant.CURRENT_UID);

        if (dbCompanyRobot != null) {
            userInfo = dbCompanyRobot.getUserInfo();
        }

        iWelcomeView.setBroadcastType(mContext.getString(resid[broadcast_type - 1]));
        iWelcomeView.setBroadcastTime("" + broadcast_time + mContext.getString(R.string.broadcast_time_second));
        iWelcomeView.setBroadcastType(broadcast_type);
        iWelcomeView.setVideoMuteText(mContext.getString(R.string.boradcast_video_disabled));
        iWelcomeView
                .setSwitchTime(switch_time);
        initPopWindow();
    }

    /**
     * Sends an empty JSON query; a nonzero result means the command was not sent and is shown at
     * once, otherwise loading stays up until handlerResponse hides it.
     */
    public void getEnabled() {
        String param = "{}";
        int result = sendCmd(GET_ENABLED_WELCOME, param, getSeq());

        if (result != 0) {
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            iWelcomeView.showLoadding();
        }
    }

    public int getBroadcast_type() {
        return broadcast_type;
    }

    /**
     * The two starting entries are replaced by showPopWindow before the popup is first shown; the
     * dismiss listener restores the window alpha that showPopWindow dims to 0.7.
     */
    public void initPopWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<Object>(mContext);
            List<Object> objectList = new ArrayList<>();
            objectList.add(mContext.getString(R.string.add_from_contact));
            objectList.add(mContext.getString(R.string.add_from_company_member));

            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(objectList));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isSelectAll) {
                    // The choice is applied before dismissing, and dismissing triggers the alpha
                    // reset.
                    selectPosition(position);
                    mUserPopupWindow.dismiss();
                }
            });

        }
    }

    /**
     * Index of the item whose menu was opened, or -1; selectPosition deletes at this index and
     * openChooseDialog limits the pick to one file while it is set.
     */
    private int currentSelectPosition = -1;

    /**
     * Applies a popup choice to the matching field and view label, then resyncs the speech texts
     * and re-sets the list so the view redraws.
     */
    private void selectPosition(int position) {
        switch (mCurrentType) {
            case R.id.add_btn:
                //点击了添加，进入图片选择页面
                if (position == 0) {
                    iWelcomeView.showChooseDialog();
                } else {
                    iWelcomeView.getContentList().remove(currentSelectPosition);
                    FileAdapter adapter = iWelcomeView.getAdapter();
                    if (adapter != null) {
                        adapter.removeText(currentSelectPosition);
                    }
                }
                break;
            case R.id.broadcat_time_bar:
                break;
            case R.id.broadcast_type_bar:
                //修改广播类型
                broadcast_type = position + 1;
                iWelcomeView.setBroadcastType(broadcast_type);
                iWelcomeView.setBroadcastType(mContext.getString(resid[broadcast_type - 1]));
                // Keeps the interval in the new type's unit: switching to animation with 200 ms
                // gives 1 s, and switching to picture with 5 s gives 200 ms. Video type leaves the
                // value as it is.
                if (broadcast_type == 3 && switch_time > 10) {
                    switch_time = 1;
                } else if (broadcast_type == 1 && switch_time < 100) {
                    switch_time = 200;

                }
                iWelcomeView.setSwitchTime(switch_time);
                break;
            case R.id.switch_time_bar:
                // The position indexes timeList, filled by the same showPopWindow call that built
                // these rows, so the two stay aligned.
                iWelcomeView.setSwitchTime((timeList.get(position)));
                switch_time = timeList.get(position);
                break;
            case R.id.video_bar:
                // Row 0 gives 1 and any other row gives 0.
                video_mute = position != 0 ? 0 : 1;
                iWelcomeView.setVideoMuteText(mContext.getString(videoResid[position]));
                break;

        }
        // Every choice, even one that changes nothing, copies the adapter's texts into the items
        // before the list is re-set.
        getAdvertise();
        List<WelcomeItemInfo> nextList = iWelcomeView.getContentList();
        iWelcomeView.setContentList(nextList);
    }

    public void setCurrentSelectPosition(int currentSelectPosition) {
        this.currentSelectPosition = currentSelectPosition;
    }

    public int getCurrentSelectPosition() {
        return currentSelectPosition;
    }

    /**
     * Fills the shared popup according to the tapped bar, remembers the bar in mCurrentType, and
     * shows the popup anchored to the view.
     */
    public void showPopWindow(View v) {
        mCurrentType = -1;
        List<Object> objectList = new ArrayList<>();
        switch (v.getId()) {
            case R.id.broadcast_type_bar:
                mCurrentType = R.id.broadcast_type_bar;
                objectList.add(mContext.getString(R.string.broadcast_type_picture));
                objectList.add(mContext.getString(R.string.broadcast_type_video));
                objectList.add(mContext.getString(R.string.broadcast_type_animation));
                break;
            // Adds no rows, and selectPosition does nothing for this bar.
            case R.id.broadcat_time_bar:
                mCurrentType = R.id.broadcat_time_bar;


                break;
            case R.id.switch_time_bar:
                mCurrentType = R.id.switch_time_bar;
                // Picture type gives 10 rows: 200, 400, 600, 800 and 1000 ms, then 2000 to 10000
                // ms; any other type gives 1 to 10 seconds.
                timeList.clear();
                if (broadcast_type == 1) {

                    for (int i = 2; i <= 10; i += 2) {
                        objectList.add(String.format("%d%s", (i * 100), mContext.getString(R.string.broadcast_time_milli_second)));
                        timeList.add((i * 100));
                    }
                    for (int i = 2; i <= 10; i += 2) {
                        objectList.add(String.format("%d%s", (i * 1000), mContext.getString(R.string.broadcast_time_milli_second)));
                        timeList.add((i * 1000));
                    }
                } else {

                    for (int i = 1; i <= 10; i++) {
                        objectList.add(String.format("%d%s", i, mContext.getString(R.string.broadcast_time_second)));
                        timeList.add(i);
                    }
                }
                break;
            case R.id.video_bar:
                mCurrentType = R.id.video_bar;
                objectList.add(mContext.getString(R.string.boradcast_video_enabled));
                objectList.add(mContext.getString(R.string.boradcast_video_disabled));
                break;
        }

        // A WelcomeItemInfo stored under this tag key marks a media item, which overrides any bar
        // match and offers change or delete.
        Object tag = v.getTag(R.string.app_name);
        if (tag instanceof WelcomeItemInfo) {
            mCurrentType = R.id.add_btn;
            WelcomeItemInfo welcomeItemInfo = (WelcomeItemInfo) tag;
            objectList.add(mContext.getString(R.string.boradcast_change_object));
            objectList.add(mContext.getString(R.string.boradcast_delete_object));
        }
        mUserPopupWindow.clearAll();
        mUserPopupWindow.initPopItem(objectList);

        // The soft keyboard is hidden and the window dimmed before showing; the dismiss listener
        // undoes the dimming.
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mUserPopupWindow.show(v);
    }


    /**
     * Always sends enabled 0; the result is handled the same way as in getEnabled.
     */
    public void setEnabled() {
        String param = "{\"enabled\":0}";
        int result = sendCmd(SET_ENABLED_WELCOME, param, getSeq());

        if (result != 0) {
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            iWelcomeView.showLoadding();
        }
    }

    /**
     * Syncs the speech texts, then sorts the non-placeholder items. Items with a positive file id
     * are already uploaded (state 1). Items with any other id except -1 are marked uploading
     * (state 3) and sent. Items with id -1 are neither counted nor sent.
     */
    public void uploadFiles() {
        iWelcomeView.showLoadding();
        getAdvertise();
        List<WelcomeItemInfo> itemInfos = iWelcomeView.getContentList();

        int successCount = 0;
        boolean isUpload = false;
        for (WelcomeItemInfo info : itemInfos) {
            if (info.getFileId() > 0 && !info.isAdd()) {
                info.setUploadState(1);
                successCount++;
            } else if (!info.isAdd() && info.getFileId() != -1) {
                info.setUploadState(3);
                onActivityResultCrop(info);
                successCount++;
                isUpload = true;
            }

        }

        iWelcomeView.setContentList(itemInfos);
        // With no countable media the save stops with an error. When nothing needed uploading,
        // setData runs now; otherwise it waits for DealResponse.
        if (successCount <= 0) {
            iWelcomeView.hideLoadding();
            iWelcomeView.onFailed(R.string.boradcast_media_empty);

        } else if (!isUpload) {
            setData();
        }


    }

    /**
     * Builds the SET_PARAM JSON from the current fields, the view's broadcast text and every
     * non-placeholder item, then sends it.
     */
    public void setData() {

        int time_interval = switch_time;

        // animation intervals are kept in seconds locally but sent in milliseconds
        if (broadcast_type == 3 && time_interval < 1000) {
            // For example, 5 becomes 5000, while a value already at 1000 or more is sent
            // unchanged.
            time_interval = time_interval * 1000;
        }

        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("time_interval", broadcast_time);
        objectMap.put("broadcast_type", broadcast_type);
        objectMap.put("switch_interval", time_interval);
        objectMap.put("video_mute", video_mute);
        objectMap.put("text_speech", iWelcomeView.getBroadcastContent());

        // When the view returns null, the "files" key is left out entirely rather than sent empty.
        List<WelcomeItemInfo> itemInfos = iWelcomeView.getContentList();
        if (itemInfos != null) {
            List<Object> objectList = new ArrayList<>();
            for (WelcomeItemInfo itemInfo : itemInfos) {
                if (itemInfo.isAdd())
                    continue;

                Map<String, Object> itemObject = new HashMap<>();
                itemObject.put("file_id", itemInfo.getFileId());
                itemObject.put("text_speech", itemInfo.getSpeechText());
                itemObject.put("name", itemInfo.getName());
                objectList.add(itemObject);
            }
            Log.i("BasePresenter", "setData list:" + objectList);
            objectMap.put("files", objectList);
        }
        String param = new JSONObject(objectMap).toString();
        // A nonzero result means the command was not sent, so loading is hidden here; on success
        // loading stays up until the reply arrives.
        int result = sendCmd(SET_PARAM_WELCOME, param, getSeq());

        if (result != 0) {
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
            iWelcomeView.hideLoadding();
        } else {
            iWelcomeView.showLoadding();
        }
    }

    /**
     * Copies each row's text from the adapter into its item, looked up by the item's position;
     * without an adapter the items are left unchanged.
     */
    public void getAdvertise() {
        List<WelcomeItemInfo> itemInfos = iWelcomeView.getContentList();
        FileAdapter adapter = iWelcomeView.getAdapter();
        for (WelcomeItemInfo info : itemInfos) {
            if (adapter != null)
                info.setSpeechText(adapter.getItemString(info.getPosition()));

        }
    }


    /**
     * Requests the stored parameters; the reply reaches dealParamSet through handlerResponse and
     * doMsgReq.
     */
    public void queryData() {
        String param = "{}";

        int result = sendCmd(GET_PARAM_WELCOME, param, getSeq());
        if (result != 0) {
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            iWelcomeView.showLoadding();
        }
    }

    /**
     * Returns -1 without sending when there is no user info. The target package name depends on
     * the robot type checks, with a default for any other type, and company mode is 1 whenever the
     * company id is nonzero. The return value is NetApi's immediate result; the reply comes later,
     * matched by seq.
     */
    private int sendCmd(int subCmd, String param, long seq) {
        int result = -1;
        String name = "com.qihancloud.usher.xuanjiao";
        if (userInfo == null) {
            return result;
        }
        if (MatchUtil.isRobotE(userInfo.getType())) {
            name = "com.qihancloud.usher.desk";
        } else if (MatchUtil.isRobotD(userInfo.getType())) {
            name = "com.qihancloud.usher.d";
        } else if (MatchUtil.isRobotB(userInfo.getType())) {
            name = "com.qihancloud.usher";
        }
        Settings settings = new Settings();
        settings.setPackageName(name);
        settings.setUid(LifeConstant.CURRENT_UID);
        settings.setCompanyId(LifeConstant.CURRENT_COMPANY);
        settings.setType(MAIN_CMD);
        settings.setSubCmd(subCmd);
        settings.setParams(param);
        settings.setCompanyMode(settings.getCompanyId() == 0 ? 0 : 1);
        result = NetApi.getInstance().onSendSettingCMD(settings, seq);

        return result;
    }


    /**
     * Loading is hidden before the check, so even a reply with an unknown seq clears it. The seq
     * is then removed, so a second reply with the same seq is dropped.
     */
    public void handlerResponse(JniResponse jni) {
        iWelcomeView.hideLoadding();
        Object obj = getObject(jni.getSeq());
        if (obj == null) {
            return;
        }
        removeKey(jni.getSeq());
        int result = jni.getResult();
        if (result != 0) {
            removeKey(jni.getSeq());
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
        } else {
            doMsgReq(jni.getObj());
        }
    }

    /**
     * A missing "result" counts as 1. Anything other than CMD_RET_SUCCESS or the two listed codes
     * is shown as an error and stops processing. Null params or unparsable JSON let processing
     * continue.
     */
    public boolean isNoError(SettingParams params) {
        if (null != params) {
            String paramsString = params.getParams();
            int result;
            try {
                JSONObject jsonObject = new JSONObject(paramsString);
                result = jsonObject.optInt("result", 1);

                if (result != LifeConstant.CMD_RET_SUCCESS && result != 0xA101 && result != 0xA001) {
                    iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
                    return false;
                }


            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    /**
     * Only MAIN_CMD replies are handled. A missing "sub_cmd" throws and is logged, so nothing is
     * updated. Replies to either set command show the success string through onFailed.
     */
    public void doMsgReq(Object objArr) {
        if (objArr == null) {
            return;
        }

        SettingParams params = (SettingParams) objArr;
        if (!isNoError(params)) {
            return;
        }

        if (params.getType() == MAIN_CMD) {
            try {
                JSONObject jsonObject = new JSONObject(params.getParams());
                int subCmd = jsonObject.getInt("sub_cmd");
                if (subCmd == GET_ENABLED_WELCOME) {
                    enabled_welcome = jsonObject.getInt("enabled");
                    iWelcomeView.setEnableButton(enabled_welcome == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
                } else if (subCmd == GET_PARAM_WELCOME) {
                    dealParamSet(jsonObject);
                } else if (subCmd == SET_PARAM_WELCOME || subCmd == SET_ENABLED_WELCOME) {
                    iWelcomeView.onFailed(R.string.qh_success_do);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * Loads the robot's stored settings into the fields, the labels and a fresh item list. For
     * animation, the interval arrives in milliseconds and is turned back into seconds with a
     * minimum of 1: 3000 becomes 3, and 500 becomes 0 and then 1.
     */
    private void dealParamSet(JSONObject jsonObject) {
        int interval = jsonObject.optInt("time_interval");
        broadcast_time = interval;


        // Defaults to picture when the key is absent.
        broadcast_type = jsonObject.optInt("broadcast_type", 1);
        switch_time = jsonObject.optInt("switch_interval");
        if (broadcast_type == 3) {
            switch_time /= 1000;
            if (switch_time < 1) {
                switch_time = 1;
            }
        }
        video_mute = jsonObject.optInt("video_mute");

        String text = jsonObject.optString("text_speech");


        iWelcomeView.setBroadcastContent(text);

        iWelcomeView.setBroadcastTime("" + broadcast_time);
        int[] resid = new int[]{R.string.broadcast_type_picture, R.string.broadcast_type_video, R.string.broadcast_type_animation};
        // An out-of-range type such as 0 or 4 is reset to 1 without setting the type label. The
        // interval conversion above has already used the original value.
        if ((broadcast_type - 1) < resid.length && (broadcast_type - 1) >= 0) {
            iWelcomeView.setBroadcastType(mContext.getString(resid[broadcast_type - 1]));
        } else {
            broadcast_type = 1;
        }

        iWelcomeView
                .setSwitchTime(switch_time);
        iWelcomeView.setBroadcastType(broadcast_type);
        // A nonzero mute flag selects the first videoResid entry.
        iWelcomeView.setVideoMuteText(mContext.getString(videoResid[video_mute != 0 ? 0 : 1]));
        // Each entry becomes a non-placeholder item carrying its server file id and no path;
        // downloadResponse fills in the path later by matching that id. A missing name gets a
        // generated JPG name.
        JSONArray jsonArray = jsonObject.optJSONArray("files");
        List<WelcomeItemInfo> dataList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                int file_id = object.optInt("file_id");
                String content = object.optString("text_speech", "");
                String filename = object.optString("name");
                if (TextUtils.isEmpty(filename)) {
                    filename = FileUtil.getJPGFileName();
                }
                WelcomeItemInfo info = new WelcomeItemInfo();
                info.setType(broadcast_type);
                info.setFileId(file_id);
                info.setName(filename);
                info.setAdd(false);
                info.setSpeechText(content);
                dataList.add(info);

            }

        }
        iWelcomeView.setContentList(dataList);
    }


    /**
     * The upload request runs on the io scheduler. It registers a FileInfo keyed by the item's
     * position under a new seq, so upload replies can be matched back to the item. An immediate
     * nonzero result is reported through uploadFileResult; an exception reports file id -1
     * straight to the view. On the main thread, any nonzero result hides loading and shows the
     * error.
     */
    public void onActivityResultCrop(final WelcomeItemInfo welcomeItemInfo) {
        if (welcomeItemInfo.isAdd()) {
            return;
        }

        iWelcomeView.showLoadding();
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        LogUtils.e(null, "裁剪完成");

                        String path = welcomeItemInfo.getPath();
                        int result = 0;
                        try {
                            File file = new File(path);
                            String md5 = AndroidUtil.getByteMD5(path);
                            UploadFile uploadFile = new UploadFile();
                            uploadFile.setMd5(md5);
                            uploadFile.setFileName(welcomeItemInfo.getName());
                            uploadFile.setFileType(0);
                            uploadFile.setDst_uid(CommonUtil.getUid(mContext));
                            uploadFile.setFileSize(file.length());
                            FileInfo info = new FileInfo();
                            info.setPath(path);
                            info.setType(0);
                            // DealResponse later finds the item by comparing this id with the
                            // item's position.
                            info.setId(welcomeItemInfo.getPosition());
                            long seq = getSeq(info);

                            Log.i("BasePresenter", uploadFile.getFileName() + " " + md5);

                            result = NetApi.getInstance().onUploadFiles(uploadFile, seq);
                            if (result != 0) {
                                uploadFileResult(result, 0, seq);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            result = -1;
                            FileInfo failedInfo = new FileInfo();
                            failedInfo.setPath(path);
                            failedInfo.setId(welcomeItemInfo.getPosition());
                            failedInfo.setFileId(-1);
                            iWelcomeView.dealResponse(failedInfo, result);
                        }

                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            iWelcomeView.hideLoadding();
                            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }


    /**
     * Video type picks videos and any other type picks images. Up to 9 files minus the existing
     * media items may be picked, so 4 items leave 5. Replacing one item (currentSelectPosition
     * set) allows exactly 1. An IllegalStateException from the picker is ignored.
     */
    public void openChooseDialog(Activity activity) {
        try {
            int mimeType = MimeType.ofImage();
            if (getBroadcast_type() == 2) {
                mimeType = MimeType.ofVideo();
            }
            final int photoCount = 9;

            int maxFilterCount = photoCount;
            List<WelcomeItemInfo> itemInfos = iWelcomeView.getContentList();
            if (itemInfos != null) {
                int count = 0;
                for (WelcomeItemInfo itemInfo : itemInfos) {
                    if(!itemInfo.isAdd())
                        count++;
                }
                maxFilterCount -= count;
            }

            maxFilterCount = getCurrentSelectPosition() != -1 ? 1 : maxFilterCount;
            Phoenix.with()
                    .theme(PhoenixOption.THEME_BLUE)// 主题
                    .fileType(mimeType)
                    .maxPickNumber(maxFilterCount)// 最大选择数量
                    .minPickNumber(0)// 最小选择数量
                    .spanCount(4)// 每行显示个数
                    .enablePreview(true)// 是否允许预览
                    .enableCamera(true)// 是否提供拍照功能
                    .enableAnimation(false)// 选择界面图片点击效果
                    .enableCompress(true)// 是否压缩图片
                    .compressPictureFilterSize(300)// 多少kb以下的图片不压缩
                    .compressVideoFilterSize(2018)//多少kb以下的视频不压缩
                    .thumbnailHeight(160)// 压缩后高度
                    .thumbnailWidth(160)// 压缩后宽度
                    .enableClickSound(false)// 是否开启点击声音
                    .videoFilterTime(0)//显示多少秒以内的视频
                    .mediaFilterSize(1024 * 1024 * 10)
                    .start(activity, 1, 1);// 请求码
        } catch (IllegalStateException e) {
        }
    }


    /**
     * True as soon as one placeholder item is found; an empty list gives false.
     */
    public boolean isAddItem(List<WelcomeItemInfo> itemInfos) {

        for (WelcomeItemInfo info : itemInfos) {
            if (info.isAdd()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replies with an unknown seq are ignored. When getExist is 0, the file is PUT to the returned
     * URL on the shared executor. Otherwise the server's file id is reported directly. A failed
     * result, or an unexpected object, reports file id -1.
     */
    public void uploadFileResponse(final int result, final Object object, final long seq) {
        final FileInfo fileInfo = (FileInfo) getObject(seq);
        if (fileInfo == null) {
            return;
        }

        if (result == 0 && object instanceof UploadFileResultInfo) {
            final UploadFileResultInfo uploadFileResultInfo = (UploadFileResultInfo) object;
            if (uploadFileResultInfo.getExist() == 0) {
                final String path = fileInfo.getPath();
                final String url = uploadFileResultInfo.getUploadUrl();
                CacheUtil.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        doUpload(url, path, result, seq, uploadFileResultInfo);

                    }
                });
            } else {
                uploadFileResult(result, uploadFileResultInfo.getFileIds(), seq);
            }
        } else {
            uploadFileResult(result, -1, seq);
        }
    }

    /**
     * Expects the seq to be registered still, since it is read but not removed here. It stores the
     * file id on the FileInfo and hands it to the view with the result.
     */
    private void uploadFileResult(int result, long fileId, long seq) {
        FileInfo fileInfo = (FileInfo) getObject(seq);
        fileInfo.setFileId(fileId);
        Log.e("BasePresenter", "position:" + fileInfo.getId() + " fileId:" + fileInfo.getFileId());
        iWelcomeView.dealResponse(fileInfo, result);

    }

    /**
     * Marks the item with the matching position as state 1 on success or 2 on failure, then counts
     * states across all non-placeholder items; an item with file id -1 counts as a success. With 3
     * media items plus a placeholder, setData runs once the success count reaches 3. If one of
     * them failed, the failed and succeeded counts add up to 3, so loading is hidden without
     * saving.
     */
    public void DealResponse(FileInfo fileInfo, int result) {

        List<WelcomeItemInfo> dataList = iWelcomeView.getContentList();

        int successCount = 0;
        int finishCount = 0;

        boolean hasAddItem = false;

        for (WelcomeItemInfo info : dataList) {
            if (info.isAdd()) {
                hasAddItem = true;
                continue;
            }

            if (info.getPosition() == fileInfo.getId()) {
                // A failed upload keeps the item's file id, not -1, so the next save uploads it
                // again instead of sending file id -1.
                if (result == 0) {
                    info.setFileId(fileInfo.getFileId());
                    info.setName(FileUtil.fileName(fileInfo.getPath()));
                }
                Log.i("BasePresenter", "uploadFileResult position:" + info.getPosition() + " fileId:" + info.getFileId());
                info.setUploadState(result == 0 ? 1 : 2);
            }

            if (info.getUploadState() == 2) {
                finishCount++;
            } else if (info.getUploadState() == 1 || info.getFileId() == -1) {
                successCount++;
            }


        }

        iWelcomeView.setContentList(dataList);
        // The placeholder is excluded from the required count only when one exists.
        if (hasAddItem && successCount == (dataList.size() - 1)) {
            setData();
        } else if (successCount == dataList.size()) {
            setData();
        } else {
            finishCount += successCount;
            if (finishCount == dataList.size() || (hasAddItem && finishCount == dataList.size() - 1))
                iWelcomeView.hideLoadding();
        }
    }


    /**
     * Runs on the executor thread. An empty path or URL, or a failed HTTP PUT, reports -1;
     * otherwise the finish request carries the file's MD5 and the same seq.
     */
    public void doUpload(String url, String path, int result, long seq, UploadFileResultInfo uploadFileResultInfo) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url) || !HttpUtil.uploadFileByHttpPut(url, path)) {
            uploadFileResult(-1, -1, seq);
            return;
        }

        File file = new File(path);

        uploadFileFinishRequest(uploadFileResultInfo.getReq_id(), uploadFileResultInfo.getFileType(), file.length(), AndroidUtil.getByteMD5(path), seq);
    }

    /**
     * The finish request is sent with cancel flag 0. A nonzero send result reports file id -1 at
     * once; otherwise uploadFileFinishResponse receives the reply.
     */
    private void uploadFileFinishRequest(String req_id, int fileType, long fileSize, String md5, long seq) {
        UploadFileFinish finish = new UploadFileFinish();
        finish.setFileType(fileType);
        finish.setCancelFlag(0);
        finish.setReq_id(req_id);
        finish.setMd5(md5);
        int result = NetApi.getInstance().onUploadFileFinish(finish, seq);
        if (result != 0) {
            uploadFileResult(result, -1, seq);
        }
    }

    /**
     * Replies with an unknown seq are ignored. Without a finish object the file id is -1, which
     * DealResponse treats as a failure only through the result.
     */
    public void uploadFileFinishResponse(int result, Object object, long seq) {
        FileInfo fileInfo = (FileInfo) getObject(seq);
        if (fileInfo == null) {
            return;
        }
        UploadFileFihishiInfo finishInfo = null;
        if (object instanceof UploadFileFihishiInfo) {
            finishInfo = (UploadFileFihishiInfo) object;
        }
        uploadFileResult(result, finishInfo != null ? finishInfo.getFileId() : -1, seq);
    }

    /**
     * Only file type 2 is handled, and only while an adapter exists. The long file id is narrowed
     * to int and the path is set on every item with that id, even when the download failed.
     * Success re-sets the list; failure shows the error.
     */
    public void downloadResponse(Intent intent) {
        int result = intent.getIntExtra("result", -1);
        int fileType = intent.getIntExtra("file_type", -1);

        int file_id = (int) intent.getLongExtra("file_id", -1L);
        String path = intent.getStringExtra("path");
        com.veldevel.lib.util.Log.i("", "mChatReceiver,result=" + result + ",fileType=" + fileType);
        FileAdapter adapter = iWelcomeView.getAdapter();
        if (fileType != 2 || adapter == null)
            return;

        List<WelcomeItemInfo> itemInfos = iWelcomeView.getContentList();

        for (WelcomeItemInfo welcomeItemInfo : itemInfos) {
            if (welcomeItemInfo.getFileId() == file_id) {
                welcomeItemInfo.setPath(path);
            }
        }


        if (result == 0) {
            iWelcomeView.setContentList(itemInfos);
        } else {
            iWelcomeView.onFailed(ErrorMsgManager.getString(mContext, result));
        }

    }


    /**
     * Sets the progress on the item whose path matches; the adapter is refreshed even when no item
     * matches.
     */
    public void updateState(String path, int progress) {

        FileAdapter adapter = iWelcomeView.getAdapter();
        if (adapter != null) {
            WelcomeItemInfo info = adapter.getItemFromPath(path);
            if (info != null) {
                info.setProgress(progress);

            }
            adapter.notifyDataSetChanged();
        }
    }


}
