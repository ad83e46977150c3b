/*
 * Drives a projector settings screen: it keeps a local map of device setting values, turns that
 * map into the rows of a settings list, and sends changes to the device through NetApi. Device
 * values arrive as JSON through onLoadData(String) and are merged into the map; onLoadData() then
 * rebuilds the rows from the map and two expand flags. Every user change follows the same path:
 * write the new value into the map, set currentKey to its key, then call onSaveData, which sends
 * only that one key/value pair on an IO thread. Send errors and device-reported failures come back
 * on the main thread as toasts.
 */
package com.veldevel.sanlink.app.main.life.projector;

import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.adapter.SettingsAdapter;
import com.veldevel.sanlink.app.main.life.util.SettingItem;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.app.main.life.view.MyDialog;
import com.veldevel.sanlink.app.main.life.view.SeekBarDialog;
import com.veldevel.sanlink.app.main.life.view.SeekBarItem;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the projector screen; its rows, dialogs and saves all read and write the same map
 * and currentKey fields.
 */
public class ProjectorPresenter extends BasePresenter {
    private Context mContext;
    private IProjectorView mView;
    /**
     * Key of the setting the next save sends; handTask reads only this key from the map, so it
     * must be set before onSaveData runs.
     */
    private String currentKey = null;
    /**
     * Adapter attached to the view's list in doInit; it is given the items list below and a shared
     * check listener.
     */
    private SettingsAdapter mAdapter;
    /**
     * Backing rows for the adapter, cleared and refilled in place by onLoadData().
     */
    private List<SettingItem> items = new ArrayList<SettingItem>();
    /**
     * Local copy of device settings keyed by names such as ohp_enable, ohp_mode and ohp_mirror;
     * values keep their JSON types or the types the UI stored.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Mirror option layouts found when the mirror dialog opens; entries stay null until then, and
     * onSelectMirror skips null ones.
     */
    private LinearLayout[] mMirrorRL = new LinearLayout[2];
    /**
     * View ids of the two mirror option layouts, in the same order as mMirrorRL.
     */
    private int[] mRLIds = new int[]{
            R.id.secure_projecter_mirror_left_right,
            R.id.secure_projecter_mirror_up_down};
    /**
     * Set to the command kind last started, 1048577 by addTask and 1 by onSaveData.
     */
    private int mActionType = -1;
    /**
     * Result of the last NetApi send, written on the IO thread; a send that is skipped returns
     * whatever value this still holds, which is -1 before the first send.
     */
    private int ret = -1;
    /**
     * Expand flags for the advanced rows and the mode choice rows; onItemClick flips them and
     * onLoadData() reads them.
     */
    private boolean isAdvance = false;
    private boolean isShowModeDetail = false;
    // mirror values; the layout at index i maps to mirrorIds[i + 1]
    private int[] mirrorIds = new int[]{0, 1, 2, 3};

    /**
     * Shared by the two switch rows; the button's tag holds the setting key, and the checked state
     * is stored as a Boolean before it is saved.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Until the view has setting params, the switch is forced back off and nothing is
            // saved.
            if (mView.getSettingParams() == null) {
                if (buttonView != null) {
                    buttonView.setChecked(false);
                }
                return;
            }
            // The tag names the setting, so a switch tagged ohp_auto makes the next save send
            // {"ohp_auto":true} or false.
            Object object = buttonView.getTag();
            if (object != null) {
                currentKey = object.toString();
                map.put(object.toString(), isChecked);
            }

            // The enable switch also tells the view it cannot hide and records a different
            // statistics code than other switches.
            if (currentKey.equalsIgnoreCase("ohp_enable")) {
                mView.setIsCanHide(false);
                DataStatisticsUtil.writeFunctionToDB(20, 5121, mContext);
            } else {
                DataStatisticsUtil.writeFunctionToDB(20, 5122, mContext);
            }
            onSaveData();
        }
    };

    /**
     * mContext and mView must be assigned before doInit, because doInit uses both.
     */
    public ProjectorPresenter(Context context, IProjectorView projectorView) {
        super(context);
        mContext = context;
        mView = projectorView;
        doInit();
    }

    /**
     * The adapter is attached first so the rows built at the end have a list to show in.
     */
    private void doInit() {
        mAdapter = new SettingsAdapter(mContext);
        mAdapter.setData(items);
        mAdapter.setCheckListner(mCheckListener);
        mView.getListView().setAdapter(mAdapter);
        // A zero uid shows a toast and skips the device fetch; in either case the list is built
        // from the map, which is empty at this point, so every switch starts off.
        if (LifeConstant.CURRENT_UID == 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.eye_veldevel_empty));
        } else {
            addTask();
        }
        onLoadData();
    }

    /**
     * Rebuilds every row from the map: two switch rows, an empty spacer row, then 2, 4, 5 or 7
     * option rows depending on isShowModeDetail and isAdvance.
     */
    public void onLoadData() {
        items.clear();
        SettingItem item = new SettingItem();
        item.setEmpty(false);
        item.setTitle(mContext.getString(R.string.secure_projecter));
        item.setLayoutId(R.layout.projecter_item);
        item.setKey("ohp_enable");
        item.setId(R.string.secure_projecter);

        // The enable switch counts "1" or "true" as on, whatever the stored type.
        Object enableObj = map.get("ohp_enable");
        if (enableObj != null) {
            String enable = enableObj.toString();
            item.setChecked(enable.equals("1") || enable.equals("true"));
        }
        item.setCanChecked(true);

        items.add(item);

        item = new SettingItem();
        item.setEmpty(false);
        item.setTitle(mContext.getString(R.string.secure_projecter_auto));
        item.setLayoutId(R.layout.projecter_item);
        item.setKey("ohp_auto");
        item.setId(R.string.secure_projecter_auto);
        enableObj = map.get("ohp_enable");
        item.setCanChecked(true);

        // The auto switch uses only Boolean.parseBoolean, so a stored "1" leaves it off.
        Object autoObj = map.get("ohp_auto");
        if (autoObj != null && Boolean.parseBoolean(autoObj.toString())) {
            item.setChecked(true);
        }

        items.add(item);

        // Spacer row between the switches and the option rows.
        item = new SettingItem();
        item.setLayoutId(R.layout.setting_empty_item);
        item.setEmpty(true);
        items.add(item);

        int[] ids = new int[]{R.string.secure_projecter_mode_option, R.string.secure_projecter_advance};

        int[] ids1 = new int[]{R.string.secure_projecter_mode_option, R.string.secure_projecter_advance, R.string.secure_projecter_mirror,
                R.string.secure_projecter_keystone, R.string.secure_projecter_image};
        int[] ids2 = new int[]{R.string.secure_projecter_mode_option, R.string.secure_projecter_mode_ceiling, R.string.secure_projecter_mode_wall,
                R.string.secure_projecter_advance};
        int[] ids3 = new int[]{R.string.secure_projecter_mode_option, R.string.secure_projecter_mode_ceiling, R.string.secure_projecter_mode_wall,
                R.string.secure_projecter_advance, R.string.secure_projecter_mirror, R.string.secure_projecter_keystone, R.string.secure_projecter_image};


        // Picks the row set; for example isAdvance true and isShowModeDetail false selects ids1,
        // giving 5 option rows and 8 rows in all.
        int curLength = ids.length;
        if (isAdvance && !isShowModeDetail) {
            curLength = ids1.length;
        }

        if (isShowModeDetail && !isAdvance) {
            curLength = ids2.length;
        }

        if (isShowModeDetail && isAdvance) {
            curLength = ids3.length;
        }


        // The same flag test picks the array as picked its length, so i always stays inside the
        // chosen array.
        for (int i = 0; i < curLength; i++) {
            int curId = 0;
            if (isAdvance && !isShowModeDetail) {
                curId = ids1[i];
            } else if (isShowModeDetail && !isAdvance) {
                curId = ids2[i];
            } else if (isShowModeDetail && isAdvance) {
                curId = ids3[i];
            } else {
                curId = ids[i];
            }
            item = new SettingItem();
            item.setEmpty(false);
            item.setDes(mContext.getString(curId));
            item.setTitle(mContext.getString(curId));
            item.setLayoutId(R.layout.setting_item);
            item.setId(curId);
            Resources resources = mContext.getResources();
            // The mode option and advance rows keep the adapter's default text color; the other
            // rows take R.color.text_color, and the two mode rows override it below.
            if (curId != R.string.secure_projecter_advance && curId != R.string.secure_projecter_mode_option) {
                item.setColorStateList(resources.getColorStateList(R.color.text_color));
            }

            item.setImageArrowId(R.mipmap.right_arrow);
            // A missing ohp_mode becomes an empty string, so no mode row gets the check icon and
            // the option row shows no text.
            Object object = map.get("ohp_mode");
            if (object == null) {
                object = "";
            }

            if (object != null) {
                String mode = object.toString();
                // highlight the currently selected mode
                if (curId == R.string.secure_projecter_mode_ceiling) {
                    ColorStateList colorStateList = resources.getColorStateList("ohp_mode_cell".equals(mode) ? R.color.text_msg_tab_color : R.color.calendar_text_color_dark1);
                    item.setImageArrowId("ohp_mode_cell".equals(mode) ? R.mipmap.gouxuan_icon : -1);
                    item.setColorStateList(colorStateList);
                } else if (curId == R.string.secure_projecter_mode_wall) {
                    item.setImageArrowId("ohp_mode_wall".equals(mode) ? R.mipmap.gouxuan_icon : -1);
                    ColorStateList colorStateList = resources.getColorStateList("ohp_mode_wall".equals(mode) ? R.color.text_msg_tab_color : R.color.calendar_text_color_dark1);
                    item.setColorStateList(colorStateList);
                }
            }
            // The mode option row shows the name of the current mode, e.g. "ohp_mode_wall" shows
            // the wall string.
            if (curId == R.string.secure_projecter_mode_option) {
                String text = "";
                if (object != null) {
                    String des = object.toString();
                    if ("ohp_mode_cell".equals(des)) {
                        text = mContext.getString(R.string.secure_projecter_mode_ceiling);
                    } else if ("ohp_mode_wall".equals(des)) {
                        text = mContext.getString(R.string.secure_projecter_mode_wall);
                    }
                }
                item.setText(text);
            }
            items.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the device for its current settings: command 1048577 sent with empty "{}" params.
     */
    public void addTask() {
        mActionType = 1048577;
        TaskParams taskParams = new TaskParams();
        taskParams.setCmd(1048577);
        handTask(taskParams);
    }

    /**
     * Runs one command on an IO thread; the subscriber only handles a nonzero send result, and on
     * zero the progress dialog is left as it is.
     */
    private void handTask(final TaskParams task) {
        mView.showViewDialog();
        // The key and value are captured now, so later changes to currentKey or the map do not
        // alter what this call sends.
        final String saveKey = currentKey;
        final Object saveValue = saveKey != null ? map.get(saveKey) : null;
        // send the command off the main thread, report errors on the main thread
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                switch (task.getCmd()) {
                    case 1048577: {
                        Settings settings = new Settings();
                        settings.setUid(LifeConstant.CURRENT_UID);
                        settings.setType(1048577);
                        settings.setParams("{}");
                        ret = NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());
                    }
                    break;
                    case 1048578: {
                        // With no key or no stored value nothing is sent for 1048578, and the old
                        // ret is returned.
                        if (saveKey == null) {
                            break;
                        }
                        Object value = saveValue;

                        if (value == null) {
                            break;
                        }
                        Map<String, Object> map1 = new HashMap<>();
                        map1.put(saveKey, value);
                        if (!map1.isEmpty()) {
                            String data = new JSONObject(map1).toString();

                            Settings settings = new Settings();
                            settings.setUid(LifeConstant.CURRENT_UID);
                            settings.setType(1048578);
                            settings.setParams(data);
                            ret = NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());
                        }
                    }
                    break;


                }
                // Zero here means NetApi accepted the send; any other value is mapped to a message
                // by ErrorMsgManager.
                return ret;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, integer));
                    mView.dismissViewDialog();
                }
            }
        }));
    }

    /**
     * Handles a failure reply: the object must be a SettingParams whose params are JSON with
     * result and optional error_code; any exception while reading it ends the method without
     * effect.
     */
    public void onProcessFailed(Object object) {
        if (object == null) return;
        try {
            SettingParams settingParams = (SettingParams) object;
            if (settingParams != null) {
                JSONObject jsonObject = new JSONObject(settingParams.getParams());
                int result = jsonObject.optInt("result", 0);
                // Reports error_code when it is nonzero, otherwise result; for example
                // {"result":R,"error_code":E} shows E unless E is 0.
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    int error_code = jsonObject.optInt("error_code", 0);
                    result = error_code != 0 ? error_code : result;
                    // Clearing the map before rebuilding drops every known value, so both switches
                    // show off and no mode is marked until new data is loaded.
                    map.clear();
                    onLoadData();
                    ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, result));
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Merges every top-level key of the JSON into the map, replacing old values but keeping keys
     * the JSON lacks; it does not rebuild the rows, so onLoadData() must follow.
     */
    public void onLoadData(String params) {

        try {
            JSONObject jsonObject = new JSONObject(params);
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                Object key = keys.next();
                Object value = jsonObject.opt(key.toString());
                map.put(key.toString(), value);
                Log.i("0827", "key-->" + key.toString() + ",value-->" + value);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Called with the clicked layout's id; it marks that layout with the F2F2F2 color, sets the
     * other to white, and saves the chosen mirror value.
     */
    public void onSelectMirror(int id) {

        int[] ids = new int[]{
                R.id.secure_projecter_mirror_left_right,
                R.id.secure_projecter_mirror_up_down};

        for (int i = 0; i < mMirrorRL.length; i++) {
            if (mMirrorRL[i] != null) {
                Resources res = mContext.getResources();
                if (mContext.getResources() != null) {
                    mMirrorRL[i].setBackgroundColor(
                            ids[i] == id ? res.getColor(R.color.color_F2F2F2) : res.getColor(R.color.colorWhite));
                }
            }
            // Index i maps to mirrorIds[i + 1], so up_down at index 1 stores 2 under ohp_mirror
            // and left_right stores 1.
            if (ids[i] == id) {
                int mirror = mirrorIds[i + 1];
                currentKey = "ohp_mirror";
                map.put(currentKey, mirror);
                onSaveData();
            }
        }
    }

    /**
     * Sends the current key's value, then asks the view to deliver message 2 after 1000 ms; the
     * message is posted even when nothing is sent.
     */
    private void onSaveData() {
        mActionType = 1;
        TaskParams taskParams = new TaskParams();
        taskParams.setCmd(1048578);
        handTask(taskParams);


        Message message = new Message();
        message.what = 2;
        mView.sendMsgHandler(message, 1000);
    }

    /**
     * Ids are string resource ids, which onLoadData() also uses as row ids.
     */
    public void onItemClick(int id) {
        switch (id) {
            case R.string.secure_projecter_mode_option:
                isShowModeDetail = !isShowModeDetail;
                onLoadData();
                break;
            case R.string.secure_projecter_advance:
                isAdvance = !isAdvance;
                onLoadData();
                break;
            case R.string.secure_projecter_mirror:
                onGetMirror();
                DataStatisticsUtil.writeFunctionToDB(20, 5125, mContext);
                break;
            case R.string.secure_projecter_keystone:
                onGetKeystone();
                DataStatisticsUtil.writeFunctionToDB(20, 5126, mContext);
                break;
            case R.string.secure_projecter_image:
                onGetImage();
                DataStatisticsUtil.writeFunctionToDB(20, 5127, mContext);
                break;
            // Picking a mode saves at once but does not rebuild the rows, so the check icon moves
            // only on the next onLoadData().
            case R.string.secure_projecter_mode_wall:
                currentKey = "ohp_mode";
                map.put(currentKey, "ohp_mode_wall");
                onSaveData();
                DataStatisticsUtil.writeFunctionToDB(20, 5123, mContext);
                break;
            case R.string.secure_projecter_mode_ceiling:
                currentKey = "ohp_mode";
                map.put(currentKey, "ohp_mode_cell");
                onSaveData();
                DataStatisticsUtil.writeFunctionToDB(20, 5124, mContext);
                break;
        }
    }

    /**
     * Shows the mirror choice as a bottom sheet and fills mMirrorRL so that onSelectMirror can
     * recolor the options.
     */
    private void onGetMirror() {
        MyDialog dialog = new MyDialog(mContext);
        dialog.setOKHide(true);
        dialog.onInitDialog(R.layout.projector_mirror_dialog);
        dialog.setContent(mContext.getString(R.string.secure_projecter_mirror));

        // Each open replaces the layouts from any earlier dialog; clicks go to the view's
        // listener, which is what reaches onSelectMirror.
        for (int i = 0; i < mMirrorRL.length; i++) {
            mMirrorRL[i] = null;
            mMirrorRL[i] = (LinearLayout) dialog.getDialog().findViewById(mRLIds[i]);
            if (mMirrorRL[i] != null) {
                mMirrorRL[i].setOnClickListener(mView.getOnClickListener());
            }
        }
        // Reverses the mirrorIds[i + 1] mapping: a stored 2 is found at i = 2 and marks layout 1,
        // while 0 and 3 fall outside the two layouts and mark nothing.
        Object mirrorObj = map.get("ohp_mirror");
        if (mirrorObj != null) {
            int mirror = (int) mirrorObj;
            for (int i = 0; i < mirrorIds.length; i++) {
                if (mirror == mirrorIds[i]) {
                    if (mMirrorRL.length > i - 1 && (i - 1) >= 0) {
                        mMirrorRL[i - 1].setBackgroundColor(mContext.getResources().getColor(R.color.color_F2F2F2));
                    }
                    break;
                }
            }
        }
        // Zero decor padding, full width, wrap height and bottom gravity make the dialog span the
        // screen's bottom edge.
        Window dialogWindow = dialog.getWindow();
        if (dialog != null && dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);
            }
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    /**
     * Opens five sliders for image settings, each starting from the map's value or 1 when absent;
     * stored values must be integer text for parseInt.
     */
    private void onGetImage() {
        List<SeekBarItem> list = new ArrayList<>();

        Object object = map.get("ohp_image_contrast");
        int contrast = object != null ? Integer.parseInt(object.toString()) : 1;
        object = map.get("ohp_image_bright");
        int bright = object != null ? Integer.parseInt(object.toString()) : 1;
        object = map.get("ohp_image_color");
        int color = object != null ? Integer.parseInt(object.toString()) : 1;
        object = map.get("ohp_image_saturation");
        int saturation = object != null ? Integer.parseInt(object.toString()) : 1;
        object = map.get("ohp_image_acuity");
        int acuity = object != null ? Integer.parseInt(object.toString()) : 1;

        // Each item carries its map key, label, minimum and maximum as text, and start value; the
        // ranges are -15..15, -31..31, -15..15, -15..15 and 0..6.
        list.add(new SeekBarItem("ohp_image_contrast",
                mContext.getString(R.string.secure_projecter_contrast), "-15", "15", contrast));
        list.add(new SeekBarItem("ohp_image_bright",
                mContext.getString(R.string.secure_projecter_brightness), "-31", "31", bright));
        list.add(new SeekBarItem("ohp_image_color",
                mContext.getString(R.string.secure_projecter_chroma), "-15", "15", color));
        list.add(new SeekBarItem("ohp_image_saturation",
                mContext.getString(R.string.secure_projecter_saturation), "-15", "15", saturation));
        list.add(new SeekBarItem("ohp_image_acuity",
                mContext.getString(R.string.secure_projecter_sharpness), "0", "6", acuity));

        SeekBarDialog dialog = new SeekBarDialog(mView.getViewActivity(), mContext.getString(R.string.secure_projecter_image), list,
                new SeekBarDialog.DialogCallBack() {
                    @Override
                    public void callBack(List<SeekBarItem> data, SeekBar view) {

                        // The moved SeekBar's tag becomes currentKey, so although every slider
                        // value is written into the map, only that key is sent.
                        if (view != null) {
                            currentKey = (String) view.getTag();
                        }

                        for (SeekBarItem item : data) {
                            Log.e("", "item id:" + item.getId() + " item value" + item.getCurrentValue());
                            map.put(item.getId(), item.getCurrentValue());
                        }
                        onSaveData();
                    }
                }, R.style.AnimBottom);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialog != null && dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);
            }
        }

    }

    /**
     * Same flow as onGetImage for the two keystone sliders, ranging -30..30 and -20..30, with keys
     * spelled as the device map uses them.
     */
    private void onGetKeystone() {
        Object object = map.get("ohp_image_horizonta");
        int horizontal = object != null ? Integer.parseInt(object.toString()) : 1;
        object = map.get("ohp_image_vertical");
        int vertical = object != null ? Integer.parseInt(object.toString()) : 1;
        List<SeekBarItem> list = new ArrayList<>();

        // These keys must match the map keys read above, or the dialog would always start from 1.
        list.add(new SeekBarItem("ohp_image_horizonta",
                mContext.getString(R.string.secure_projecter_horizontal_correction), "-30", "30", horizontal));
        list.add(new SeekBarItem("ohp_image_vertical",
                mContext.getString(R.string.secure_projecter_vertical_correction), "-20", "30", vertical));

        SeekBarDialog dialog = new SeekBarDialog(mView.getViewActivity(), mContext.getString(R.string.secure_projecter_keystone), list,
                new SeekBarDialog.DialogCallBack() {
                    @Override
                    public void callBack(List<SeekBarItem> data, SeekBar view) {
                        // Only the moved slider's key is sent; the other value is kept only in the
                        // map.
                        if (view != null) {
                            currentKey = (String) view.getTag();

                        }
                        for (SeekBarItem item : data) {
                            Log.e("", "item id:" + item.getId() + " item value" + item.getCurrentValue());
                            map.put(item.getId(), item.getCurrentValue());
                        }
                        onSaveData();
                    }
                }, R.style.AnimBottom);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        if (dialog != null && dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);
            }
        }
    }


}
