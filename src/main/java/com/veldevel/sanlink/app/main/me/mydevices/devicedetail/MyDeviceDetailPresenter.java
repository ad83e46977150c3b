/*
 * Drives a device detail screen through an IMyDeviceDetailView. It takes a device from the
 * launching Intent, shows its icon and name, and asks for the device's sub-device list through
 * NetApi setting commands. Each request runs on an I/O thread, and its immediate return code is
 * checked on the main thread. The actual outcome arrives later as a JniResponse, which is routed
 * by its sequence number. Saving first validates the main name and the edited sub-device names,
 * then sends the main remark if it changed. After that it renames each changed sub-device in turn,
 * each response triggering the next request. Deleting stores the chosen bean and position, asks
 * for confirmation, and removes the bean from both lists only once the reply succeeds.
 */
package com.veldevel.sanlink.app.main.me.mydevices.devicedetail;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RemarkInfo;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceDetailPresenter extends BasePresenter {

    private IMyDeviceDetailView mDetailView;
    private FriendDBManager mFriendManager;
    /**
     * Local result codes that the save validation step returns through the same Integer channel as
     * NetApi return values. They are negative so they never collide with 0, which
     * solveDeviceRemarkResult treats as "request sent".
     */
    public static final int MODIFY_NULL_INPUT = -200;
    public static final int MODIFY_THE_SAME_INPUT = -201;
    public static final int ONLY_MODIFY_SMART_DEVICE = -202;
    public static final int EMOJI_INPUT = -203;
    /**
     * Sequence tags are computed once at class load from 900000 plus AndroidUtil.getSEQ(). The
     * solve* methods compare a response's getSeq() against these to decide which handler applies.
     */
    public static final long SEQ_GET_SMART_DEVICE = 900000L + AndroidUtil.getSEQ();
    public static final int TYPE_SMART_DEVICE_GETLIST = 1049856;
    public static final int TYPE_SMART_DEVICE_MODIFY = 1049859;
    public static final int TYPE_SMART_DEVICE_DELETE = 1049861;
    public static final long SEQ_MODIFY_SMART_DEVICE = 900000L + AndroidUtil.getSEQ();
    public static final long SEQ_DELETE_SMART_DEVICE = 900000L + AndroidUtil.getSEQ();
    public static final long SEQ_MODIFY_DEVICE_REMARK = 900000L + AndroidUtil.getSEQ();
    /**
     * Filled by smartListNameTheSame with the edited beans whose names differ from the originals.
     * It is then walked one entry per modify response, using mSmartModifyIndex as the cursor.
     */
    private ArrayList<DeviceBean> mNeedModifySmartDevices;
    private int mSmartModifyIndex = 0;
    /**
     * mParentId, mDeletedBean and mPosition are set by showDeviceDeleteDialog. They are read later
     * by the dialog's click listener and by solveDeleteSmartDevice, so they describe the most
     * recently chosen delete target.
     */
    private int mParentId;
    private com.veldevel.sanlink.view.RemindDialog mDeleteDialog;
    private DeviceBean mDeletedBean;
    private int mPosition;

    /**
     * mContext comes from BasePresenter, and mDisposable, used by every request below, is also
     * inherited from it.
     */
    public MyDeviceDetailPresenter(Context context, IMyDeviceDetailView view){
        super(context);
        mDetailView = view;
        mFriendManager = FriendDBManager.getInstance(mContext);
        mNeedModifySmartDevices = new ArrayList<>();
    }

    /**
     * The title is set before the Intent is read, and reading the Intent may immediately start the
     * sub-device list request.
     */
    public void doInit(Intent intent) {
        initTitleView();
        readIntent(intent);
    }

    /**
     * If the Intent has no extras or no "deviceinfo" parcelable, nothing is shown and no request
     * is sent. The parcelable is cast to UserInfo without a type check.
     */
    private void readIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            Parcelable deviceInfo = bundle.getParcelable("deviceinfo");
            if(deviceInfo != null){
                mDetailView.setDevice((UserInfo) deviceInfo);
                LogUtils.e(null, "device info=" + mDetailView.getDevice().toString());
                setPhotoView();
                setDeviceName();
                // Loading the sub-devices is started here, keyed by the main device's uid.
                getSmartDeviceList(mDetailView.getDevice().getUid());
            }
        }
    }

    /**
     * Sends a get-list command for one page of sub-devices. The list itself is handled in
     * solveGetSmartDevice when the matching response arrives.
     */
    public void getSmartDeviceList(final int deviceId){

        // The single dummy value only starts the chain, so that the NetApi call inside map runs on
        // Schedulers.io() and its return code is delivered on the main thread.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {
                    //初始化本地Settings类为获取列表，并带参
                    Map<String, Integer> params = new HashMap<String, Integer>();
                    // Only page 1 with 20 entries is requested, so a device with more sub-devices
                    // shows only the first 20. The params JSON carries the keys page=1 and
                    // page_size=20.
                    params.put("page", 1);
                    params.put("page_size", 20);
                    JSONObject jsonObject = new JSONObject(params);
                    String s = jsonObject.toString();
                    Settings set = new Settings();
                    set.setUid(deviceId);
                    set.setParams(s);
                    set.setType(TYPE_SMART_DEVICE_GETLIST);
                    // The returned int is the send status, not the list, and 0 means accepted.
                    return NetApi.getInstance().onSendSettingCMD(set,SEQ_GET_SMART_DEVICE);
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    // Only a nonzero send status is reported here; success is handled when the
                    // response with SEQ_GET_SMART_DEVICE arrives.
                    if (integer != 0) {
                        mDetailView.show(mContext.getString(R.string.get_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, integer));//"获取扩展设备列表失败
                    }
                }
            }));
    }


    /**
     * Sends a rename command for one sub-device, identified by item_id and MAC, under the parent
     * device uid. It is called once per entry by beginModifySmartDevice.
     */
    public void modifySmartDevice(final String name,final String mac,final int item_id,final int uid){
        LogUtils.e(null, "modify ： name=" + name + "，mac=" + mac + "，item_id=" + item_id + "，deviceId=" + uid);

        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Map<String, Object> params = new HashMap<>();
                // The params JSON carries item_id, mac_addr and the new device_name.
                params.put("item_id", item_id);
                params.put("mac_addr", mac);
                params.put("device_name", name);
                JSONObject jsonObject = new JSONObject(params);
                String s = jsonObject.toString();
                Settings set = new Settings();
                set.setUid(uid);
                set.setParams(s);
                set.setType(TYPE_SMART_DEVICE_MODIFY);
                return NetApi.getInstance().onSendSettingCMD(set,SEQ_MODIFY_SMART_DEVICE);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A send failure dismisses the progress dialog that saveRemark opened. No
                        // response will arrive, so the rename chain stops here.
                        if (integer != 0) {
                            mDetailView.dismissDialog();
                            mDetailView.show(mContext.getString(R.string.modify_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }


    /**
     *
     * @param deviceId 设备id
     */
    public void deleteSmartDevice(final int deviceId, final String macAddr, final int itemId){

        // Sends a delete command for one sub-device, selected by itemId and macAddr, under the
        // parent deviceId. The list update happens later in solveDeleteSmartDevice.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {
                    Map<String, Object> params = new HashMap<>();
                    params.put("item_id", itemId);
                    params.put("mac_addr", macAddr);
                    JSONObject jsonObject = new JSONObject(params);
                    String s = jsonObject.toString();
                    Settings set = new Settings();
                    set.setUid(deviceId);
                    set.setParams(s);
                    set.setType(TYPE_SMART_DEVICE_DELETE);
                    return NetApi.getInstance().onSendSettingCMD(set, SEQ_DELETE_SMART_DEVICE);
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    // Only a send failure is shown here; the deletion result comes back with
                    // SEQ_DELETE_SMART_DEVICE.
                    if (integer != 0) {
                        mDetailView.show(mContext.getString(R.string.delete_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                    }
                }
            }));
    }

    /**
     * The icon is chosen by MatchUtil from the device's type.
     */
    private void setPhotoView() {
        mDetailView.getPhotoView().setImageResource(MatchUtil.getRobotIcon(mDetailView.getDevice().getType()));
    }

    /**
     * Shows the remark if one is set, otherwise the nickname. The same text goes into the
     * read-only label and the editor, with the cursor placed at its end.
     */
    private void setDeviceName() {
        String deviceName = mDetailView.getDevice().getRemark();
        // An empty remark, whether null or "", falls back to the nickname.
        if(TextUtils.isEmpty(deviceName)) deviceName = mDetailView.getDevice().getNickname();
        mDetailView.getNickNameView().setText(deviceName);
        mDetailView.getRemarkEt().setText(deviceName);
        mDetailView.getRemarkEt().setSelection(deviceName.length());
    }

    /**
     * Builds filesDir + "/qhlink/" + the current user uid + "/logo" and creates the directory tree
     * when it is absent. For a user uid of 42, the path ends in "/qhlink/42/logo".
     */
    private StringBuilder getLogoPath() {
        StringBuilder logoFilePath = new StringBuilder("");
        logoFilePath.append(mContext.getApplicationContext().getFilesDir() + "/qhlink/");
        logoFilePath.append(CommonUtil.getUid(mContext));
        logoFilePath.append("/logo");
        // A failure from mkdirs is not checked, so the returned path may not exist.
        File file = new File(logoFilePath.toString());
        if (!file.exists())
            file.mkdirs();

        return logoFilePath;
    }


    /**
     * Save stays invisible until showSaveBtn switches the screen into edit mode.
     */
    private void initTitleView() {
        mDetailView.getTitleTv().setText(mContext.getString(R.string.device_detail));
        mDetailView.getTitleTv().setVisibility(View.VISIBLE);
        mDetailView.getSaveBtn().setVisibility(View.INVISIBLE);
    }


    /**
     * Enters edit mode by hiding the name label and modify row and showing the editor and Save
     * button. modifySuccess and hideModify undo exactly these changes.
     */
    public void showSaveBtn() {
        mDetailView.setModifyMode(true);
        mDetailView.getModifyLayout().setVisibility(View.GONE);
        mDetailView.getSaveBtn().setVisibility(View.VISIBLE);
        mDetailView.getNickNameView().setVisibility(View.GONE);
        mDetailView.getRemarkEt().setVisibility(View.VISIBLE);
    }


    /**
     * 保存设置
     */
    public void saveRemark() {
        // The progress dialog opened here is dismissed by whichever branch ends the save: a
        // validation message, a send failure, the remark response, or the last sub-device rename.
        mDetailView.showDialog();
        // Validation and the remark request both run on the I/O thread. The return value is either
        // one of the local codes above or the NetApi send status, and solveDeviceRemarkResult maps
        // it to UI on the main thread.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                //判断是否为空
                if (deviceNameNull() || smartListNameHasNull()){//主设备或子设备昵称为空
                    return MODIFY_NULL_INPUT;
                }
                // Emoji are checked only in the main device name, not in the sub-device names.
                if(AndroidUtil.isEmojiString(mDetailView.getRemarkEt().getText().toString())){
                    return EMOJI_INPUT;
                }

                // The list is cleared before smartListNameTheSame runs, because that method
                // appends every changed bean. Both checks are evaluated before branching, so the
                // list is always refilled even when the main name is unchanged.
                mNeedModifySmartDevices.clear();
                boolean deviceNameTheSame = deviceNameTheSame();
                boolean smartListNameTheSame =  smartListNameTheSame();
                // If neither the main name nor any sub-device name changed, nothing is sent. If
                // only sub-devices changed, the remark request is skipped and the chain starts
                // directly.
                if(deviceNameTheSame && smartListNameTheSame)//都没有修改
                    return MODIFY_THE_SAME_INPUT;
                else if(deviceNameTheSame && !smartListNameTheSame)//只修改子设备
                    return ONLY_MODIFY_SMART_DEVICE;


                // This point is reached only when the main name changed. The sub-device renames
                // follow after the remark response succeeds.
                RemarkInfo remarkInfo = new RemarkInfo();
                remarkInfo.setRemark(mDetailView.getRemarkEt().getText().toString());
                remarkInfo.setUid(mDetailView.getDevice().getUid());
                LogUtils.e(null, "remark=" + remarkInfo.toString());
                return NetApi.getInstance().onSetRemark(remarkInfo, SEQ_MODIFY_DEVICE_REMARK);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        solveDeviceRemarkResult(integer);
                    }
                }));



    }

    /**
     * Maps the save step's return value to UI. Validation codes dismiss the dialog with a message,
     * and ONLY_MODIFY_SMART_DEVICE starts the rename chain with the dialog still open. Any other
     * nonzero value is a remark send failure, while 0 waits for solveDeviceRemarkModify.
     */
    private void solveDeviceRemarkResult(int integer) {
        if (integer == MODIFY_NULL_INPUT) {//主设备或子设备昵称为空
            mDetailView.dismissDialog();
            mDetailView.show(mContext.getString(R.string.input_remark));
        }else if(integer == EMOJI_INPUT){
            mDetailView.dismissDialog();
            mDetailView.show(mContext.getString(R.string.emoji_string));
        }
        else if (integer == MODIFY_THE_SAME_INPUT) {//都没有修改
            hideModify();
            mDetailView.dismissDialog();
            mDetailView.show(mContext.getString(R.string.remark_the_same));
        }
        else if(integer == ONLY_MODIFY_SMART_DEVICE){//只修改子设备
            LogUtils.e(null, "ONLY_MODIFY_SMART_DEVICE");
            // The cursor is reset so the chain starts at the first changed sub-device.
            mSmartModifyIndex = 0;
            beginModifySmartDevice();
        }
        else if (integer != 0){
            mDetailView.dismissDialog();
            mDetailView.show(mContext.getString(R.string.set_info_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
        }
    }

    /**
     * Only space characters are stripped before the emptiness test. For example, "   " counts as
     * empty, but a string of tabs does not.
     */
    private boolean deviceNameNull() {
        if(mDetailView.getRemarkEt().getText() == null ||
                TextUtils.isEmpty(mDetailView.getRemarkEt().getText().toString().replace(" ", ""))
                )
            return true;
        else
            return false;
    }

    /**
     * Compares the edited text with the label's current text, which holds the last shown or last
     * saved name.
     */
    private boolean deviceNameTheSame() {
        if(mDetailView.getRemarkEt().getText().toString().equals(mDetailView.getNickNameView().getText()))
            return true;
        else
            return false;
    }

    /**
     * Returns true as soon as any edited sub-device name is empty after removing spaces. An empty
     * list yields false.
     */
    private boolean smartListNameHasNull() {
        boolean hasNull = false;
        ArrayList<DeviceBean> changeList = mDetailView.getSmartDeviceList();
        int length = changeList.size();
        // With no sub-devices there is nothing to validate.
        if(length == 0) return false;
        for(int i = 0; i < length; i++){
            if(TextUtils.isEmpty(changeList.get(i).getDevice_name().replace(" ", ""))){
                hasNull = true;
                break;
            }
        }
        return hasNull;
    }


    /**
     * Returns whether every edited sub-device name equals the original at the same index. As a
     * side effect, it appends each differing bean to mNeedModifySmartDevices, so it must run after
     * that list is cleared.
     */
    private boolean smartListNameTheSame() {
        boolean theSame = true;
        ArrayList<DeviceBean> changeList = mDetailView.getSmartDeviceList();
        ArrayList<DeviceBean> originList = mDetailView.getOriginDataList();
        int length = changeList.size();
        // If either list is empty, the names count as unchanged and nothing is queued.
        if(length == 0 || originList.size() == 0) return true;

        for(int i = 0; i< length; i++){
            LogUtils.e(null, "changeList.get("
                    + i+").getDevice_name()="
                    + changeList.get(i).getDevice_name()
                    + "，originList.get("+i+").getDevice_name()="
                    + originList.get(i).getDevice_name() );
            if( ! changeList.get(i).getDevice_name().equals( originList.get(i).getDevice_name())){
                theSame = false;
                break;
            }
        }

        // The second pass collects all differing entries, while the first pass stops at the first
        // difference. For example, if names at indexes 1 and 3 differ, theSame is false and two
        // beans are queued.
        for(int i = 0; i< length; i++){
            if( !changeList.get(i).getDevice_name().equals( originList.get(i).getDevice_name())){
                //NOT THE SAME
                mNeedModifySmartDevices.add( changeList.get(i));
            }
        }
        return theSame;
    }


    /**
     * Ends a successful save by showing the message, copying the editor text into the label, and
     * returning to view mode. Because the label now holds that text, an immediate second save
     * without changes compares equal.
     */
    private void modifySuccess() {
        mDetailView.dismissDialog();
        mDetailView.show(mContext.getString(R.string.set_account_info_success));
        mDetailView.getRemarkEt().setVisibility(View.GONE);
        // Updates the label with the saved name.
        mDetailView.getNickNameView().setText(mDetailView.getRemarkEt().getText().toString());
        // 更新标题昵称
        mDetailView.getNickNameView().setVisibility(View.VISIBLE);
        mDetailView.getSaveBtn().setVisibility(View.INVISIBLE);
        mDetailView.getModifyLayout().setVisibility(View.VISIBLE);
        mDetailView.setModifyMode(false);
    }

    /**
     * Leaves edit mode without a message or label change; it is used when nothing was modified.
     */
    private void hideModify() {
        mDetailView.getModifyLayout().setVisibility(View.VISIBLE);
        mDetailView.getRemarkEt().setVisibility(View.GONE);
        mDetailView.getNickNameView().setVisibility(View.VISIBLE);
        mDetailView.getSaveBtn().setVisibility(View.INVISIBLE);
        mDetailView.setModifyMode(false);
    }

    /**
     * 收起软键盘
     */
    public void hideSoftKeyBoard() {
        // isActive is read only for the log line, and the hide call below is made regardless of
        // its value.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        LogUtils.e(null, "isOpen="+isOpen);
        // Hides the keyboard directly, so a closed keyboard is not opened.
        imm.hideSoftInputFromWindow(mDetailView.getRemarkEt().getWindowToken(), 0);
    }

    /**
     * Entry point for sub-device responses. The sequence tag selects get, modify or delete
     * handling, and a response with any other sequence is ignored.
     */
    public void solveSmartDeviceResult(JniResponse jniResponse) {
        if(jniResponse.getSeq() == SEQ_GET_SMART_DEVICE){
            solveGetSmartDevice(jniResponse);
        }else if(jniResponse.getSeq() == SEQ_MODIFY_SMART_DEVICE){
            solveModifySmartDevice(jniResponse);
        }else if(jniResponse.getSeq() == SEQ_DELETE_SMART_DEVICE){
            solveDeleteSmartDevice(jniResponse);
        }
    }

    /**
     * Handles the main device remark response and ignores responses with any other sequence. On
     * success it stores the new remark locally and then starts the sub-device rename chain.
     */
    public void solveDeviceRemarkModify(JniResponse jniResponse) {
        if(jniResponse.getSeq() != SEQ_MODIFY_DEVICE_REMARK) return;
        mDetailView.dismissDialog();
        // On success the friend database entry for this device uid gets the text that is currently
        // in the editor.
        if (jniResponse.getResult() == 0) {//成功
            LogUtils.e(null, "主设备昵称修改成功");
            mFriendManager.updateFriendRemark(mDetailView.getDevice().getUid(), mDetailView.getRemarkEt().getText().toString());
            // If no sub-devices changed, beginModifySmartDevice calls modifySuccess right away.
            mSmartModifyIndex = 0;
            beginModifySmartDevice();

        }else{//失败
            mDetailView.show(mContext.getString(R.string.set_info_failed) + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
        }
    }

    /**
     * Sends one rename per call, for the entry at mSmartModifyIndex. The next call comes from
     * solveModifySmartDevice after a successful response, so renames run strictly one at a time.
     */
    private void beginModifySmartDevice() {
        // Once past the last entry, the chain ends with modifySuccess. With two queued beans, it
        // sends for index 0, then index 1, then finishes when the index reaches 2.
        if(mSmartModifyIndex >= mNeedModifySmartDevices.size()) {
            modifySuccess();
            return;
        }
        // Every rename uses the main device uid as the parent.
        DeviceBean bean = mNeedModifySmartDevices.get(mSmartModifyIndex);
        modifySmartDevice(bean.getDevice_name(), bean.getMacaddr(), bean.getItem_id(), mDetailView.getDevice().getUid());
    }


    /**
     * Handles the sub-device list reply. Success needs a transport result of 0, a SettingParams
     * payload, non-empty JSON whose "result" equals 1, and a "list" array. Each failed check shows
     * an error and leaves both lists unchanged.
     */
    private void solveGetSmartDevice(JniResponse jniResponse) {
        if(jniResponse.getResult() != 0){
            mDetailView.show(mContext.getString(R.string.get_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            return;
        }
        // The payload must be a SettingParams to get the JSON string; any other object type is
        // treated as an error.
        if(jniResponse.getObj() == null || ! (jniResponse.getObj() instanceof SettingParams)){
            mDetailView.show(mContext.getString(R.string.get_outter_device_error));
            return;
        }

        SettingParams param = (SettingParams) jniResponse.getObj();
        String jsonStr = param.getParams();
        if(TextUtils.isEmpty(jsonStr)){
            mDetailView.show(mContext.getString(R.string.get_outter_device_error));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt yields 0 when "result" is missing, so a reply without it counts as a failure,
            // just like any value other than 1.
            int result = jsonObject.optInt("result");
            if(result != 1){
                mDetailView.show(mContext.getString(R.string.get_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, result));
                return;
            }
            // optJSONArray returns null for a missing or non-array "list".
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray == null) {
                mDetailView.show(mContext.getString(R.string.get_outter_device_error));
                return;
            }
            Gson gson = new Gson();
            // Gson maps the array into DeviceBean objects, and this same list becomes the editable
            // list shown in the view.
            ArrayList<DeviceBean> deviceBeen  = gson.fromJson(jsonArray.toString(), new TypeToken<List<DeviceBean>>(){}.getType());
            if (deviceBeen != null) {
                // The originals are rebuilt as separate DeviceBean copies, so edits to the shown
                // beans leave them unchanged. smartListNameTheSame relies on this to detect
                // renames.
                mDetailView.getOriginDataList().clear();
                for(DeviceBean bean : deviceBeen){
                    mDetailView.getOriginDataList().add(copyDeviceBean(bean, new DeviceBean()));
                }
            }
            mDetailView.setSmartDeviceList(deviceBeen);

        } catch (JSONException e) {
            // A malformed JSON string is only printed, and no message is shown to the user.
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Copies each listed field from src into target and returns target. Fields not listed here
     * keep target's defaults.
     */
    private DeviceBean copyDeviceBean(DeviceBean src, DeviceBean target){
        target.setDevice_name(src.getDevice_name());
        target.setDevice_sub_type(src.getDevice_sub_type());
        target.setDevice_type(src.getDevice_type());
        target.setDeviceDetialBeen(src.getDeviceDetialBeen());
        target.setEnd_point_count(src.getEnd_point_count());
        target.setItem_id(src.getItem_id());
        target.setMacaddr(src.getMacaddr());
        target.setOnline(src.getOnline());
        return target;
    }



    /**
     * A failed rename stops the chain and does not advance the cursor, so the remaining queued
     * beans are not sent. A success updates the matching original and moves on to the next entry.
     */
    private void solveModifySmartDevice(JniResponse jniResponse) {
        if (jniResponse.getResult() != 0) {
            mDetailView.dismissDialog();
            mDetailView.show(mContext.getString(R.string.modify_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
        } else {
            // The bounds check guards the lookup; the cursor still advances either way.
            if (mSmartModifyIndex < mNeedModifySmartDevices.size()) {
                DeviceBean done = mNeedModifySmartDevices.get(mSmartModifyIndex);
                // The original is found by MAC address, and its name is updated so a later save
                // sees this sub-device as unchanged. Originals with a null MAC are never matched.
                for (DeviceBean origin : mDetailView.getOriginDataList()) {
                    if (origin.getMacaddr() != null && origin.getMacaddr().equals(done.getMacaddr())) {
                        origin.setDevice_name(done.getDevice_name());
                        break;
                    }
                }
            }
            // Advancing the cursor and then calling beginModifySmartDevice either sends the next
            // rename or finishes with modifySuccess.
            mSmartModifyIndex++;
            beginModifySmartDevice();
        }
    }


    /**
     * Handles the delete reply. Success requires a transport result of 0, a SettingParams payload,
     * and JSON "result" equal to 1. Only then is the stored bean removed from both lists and the
     * view told which position went away.
     */
    private void solveDeleteSmartDevice(JniResponse jniResponse) {
        if(jniResponse.getResult() != 0){
            mDetailView.show(mContext.getString(R.string.delete_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            return;
        }
        if(jniResponse.getObj() == null || ! (jniResponse.getObj() instanceof SettingParams)){
            mDetailView.show(mContext.getString(R.string.delete_outter_device_error));
            return;
        }

        SettingParams param = (SettingParams) jniResponse.getObj();

        // The default stays at -1 when the JSON fails to parse or lacks "result", so those cases
        // are reported as a delete failure.
        int result = -1;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(param.getParams());
            result = jsonObject.getInt("result");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Like the list reply, this payload uses 1 for success, while the transport result uses 0.
        if(result != 1){
            mDetailView.show(mContext.getString(R.string.delete_outter_device_error) + "：" + ErrorMsgManager.getString(mContext, result));
            return;
        }
        // The bean and position are the ones stored by the last showDeviceDeleteDialog call.
        if(mDeletedBean != null){
            removeObjWhenDelete(mDetailView.getSmartDeviceList(), mDeletedBean);
            mDetailView.removeOriginObj(mDeletedBean);
            mDetailView.notifyDelete(mPosition);
        }
        mDetailView.show(mContext.getString(R.string.delete_succ));
        return;
    }

    /**
     * Removes the first bean whose MAC equals the deleted bean's MAC. Beans with a null MAC are
     * skipped, and an empty list or no match leaves the list unchanged.
     */
    public void removeObjWhenDelete(ArrayList<DeviceBean> deviceBeen, DeviceBean deletedBean) {
        if(deviceBeen.size() == 0) return;
        int index = 0;
        boolean foundIt = false;
        for(DeviceBean bean : deviceBeen){
            String mac = bean.getMacaddr();
            // Matching is by MAC address rather than object identity, so the bean can come from
            // either list.
            if(mac != null && mac.equals(deletedBean.getMacaddr())) {
                foundIt = true;
                break;
            }
            index++;
        }
        // The index is used only when a match was found; without a match it would equal the list
        // size.
        if(foundIt && index < deviceBeen.size()){
            deviceBeen.remove(index);
        }
    }

    /**
     * Stores the target, then shows a confirmation dialog that is created once and reused. The
     * listener reads mParentId and mDeletedBean when it is clicked, so it always deletes the
     * latest target.
     */
    public void showDeviceDeleteDialog(int id, DeviceBean deviceBean, int position) {
        mDeletedBean = deviceBean;
        mParentId = id;
        mPosition = position;
        // The message and listener are set only on first creation, which is enough because the
        // listener reads the fields at click time.
        if(mDeleteDialog == null){
            mDeleteDialog = new com.veldevel.sanlink.view.RemindDialog(mContext);
            mDeleteDialog.setDialogMessage(mContext.getString(R.string.delete_outter_device_confirm_message));
            mDeleteDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                    LogUtils.e(null, "delete macaddr=" +mDeletedBean.getMacaddr());
                    // mParentId is sent as the Settings uid of the delete command.
                    deleteSmartDevice(mParentId, mDeletedBean.getMacaddr(), mDeletedBean.getItem_id());
                }
            });
        }
        mDeleteDialog.show();
    }
}
