/*
 * Supplies the life page's data: shortcut entries built from activity intents, and robot contacts
 * read from the friend database and reshaped into maps. getRobotList queries FriendDBManager and
 * caches the result in robotList, which getAllDataFromLocal then turns into one map per robot, so
 * getRobotList has to run first. The shortcut builders return empty lists when given a null
 * Activity or when an activity class fails to load.
 */
package com.veldevel.sanlink.app.main.life.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifePresenter;
import com.veldevel.sanlink.app.main.life.calendar.CalendarActivity;
import com.veldevel.sanlink.app.main.life.music.MusicActivity;
import com.veldevel.sanlink.app.main.life.safehome.SafeHomeActivity;
import com.veldevel.sanlink.app.main.life.trumpet.SmallHornActivity;
import com.veldevel.sanlink.app.main.life.util.BasicAppParcel;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 主页生活页的Model类实现类
 */
public class LifeModelImpl implements ILifeModel {

    private final static String TAG = "-->" + LifeModelImpl.class.getSimpleName();
    /**
     * Shared across calls to initRecentData1, which appends to it without clearing, so each call
     * adds two more entries to the same returned list.
     */
    private ArrayList<BasicAppParcel> data1 = new ArrayList<>();
    private ArrayList<BasicAppParcel> data2 = new ArrayList<>();
    private LifePresenter mLifePresenter;
    private Context mContext;
    private FriendDBManager mFriendDBManager;
    private List<UserInfo> robotList;
    /**
     * Map keys used by getAllDataFromLocal; the public ones let other code read the same rows by
     * key.
     */
    public static final String ROBOT_OPERATE = "device_operate";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_TYPE = "device_type";
    public static final String ROBOT_QLink = "device_QLink";

    private static final String ROBOT_IMG = "device_img";
    private static final String ROBOT_UID = "uid";

    public LifeModelImpl(LifePresenter lifePresenter, Context context) {

        this.mLifePresenter = lifePresenter;
        this.mContext = context;
        mFriendDBManager = FriendDBManager.getInstance(mContext);

    }

    @Override
    public List<UserInfo> getRobotList() {
        // Stores the query result in robotList so getAllDataFromLocal can reuse it without a
        // second database read.
        robotList = mFriendDBManager.queryAllRobot(mContext);
        return robotList;
    }

    @Override
    public List<Map<String, Object>> getAllDataFromLocal() {

        List<Map<String, Object>> data = new ArrayList<>();
        data.clear();
        // robotList is only assigned in getRobotList; if that has not run, this loop has a null
        // list to iterate.
        for (UserInfo info : robotList) {
            Map<String, Object> item = new HashMap<>();
            String nickName = info.getNickname();
            String remark = info.getRemark();
            // A non-empty remark wins over the nickname: remark "" with nickname "Hall" gives
            // "Hall", while remark "Kitchen" gives "Kitchen".
            String name = TextUtils.isEmpty(remark) ? nickName : remark;
            int uid = info.getUid();
            String qlink = info.getAccount();
            item.put(ROBOT_UID, uid);
            // Every row gets the same default image and wifi icon resource ids; only uid, name,
            // account and type differ per robot.
            item.put(ROBOT_IMG, R.mipmap.ic_veldevel_default_icon);
            item.put(DEVICE_NAME, name);
            item.put(ROBOT_OPERATE, R.mipmap.icon_wifi);
            item.put(ROBOT_QLink, qlink);
            item.put(DEVICE_TYPE, info.getType());
            data.add(item);
        }
        return data;
    }

    @Override
    public ArrayList<BasicAppParcel> initRecentData1(Activity activity) {
        if (activity != null) {
            try {
//                1.日历
                Intent intent = new Intent(activity, CalendarActivity.class);
//                2小喇叭
                intent = new Intent(activity, SmallHornActivity.class);
                // Each entry keeps both the Intent and its URI string from toUri(0), so it can be
                // restored either way.
                data1.add(
                        new BasicAppParcel(activity.getString(R.string.recent_use_horn),
                                R.mipmap.laba_icon, intent,
                                intent.toUri(0), true, false));
                intent = new Intent(activity, SafeHomeActivity.class);
                data1.add(
                        new BasicAppParcel(activity.getString(R.string.recent_use_horn),
                                R.mipmap.save_icon, intent,
                                intent.toUri(0), true, false));
                return data1;
            } catch (NoClassDefFoundError e) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

    @Override
    public ArrayList<BasicAppParcel> initRecentData2(Activity activity) {

        // Constant.isNanoVersion selects the nano builder; otherwise data2 is replaced with a new
        // empty list and returned.
        if (Constant.isNanoVersion) {
            return initNanoRecentData(activity);
        } else {
            if (activity != null) {
                try {

                    data2 = new ArrayList<>();
                    return data2;
                } catch (NoClassDefFoundError e) {
                    return new ArrayList<>();
                }
            }
            return new ArrayList<>();

        }

    }

    /**
     * Replaces data2 with a fresh list and returns it without adding entries, so callers get an
     * empty list for both a null and a non-null Activity.
     */
    public ArrayList<BasicAppParcel> initNanoRecentData(Activity activity) {
        if (activity != null) {
            try {

                data2 = new ArrayList<>();

                Intent intent = new Intent(activity, MusicActivity.class);
                return data2;
            } catch (NoClassDefFoundError e) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

}
