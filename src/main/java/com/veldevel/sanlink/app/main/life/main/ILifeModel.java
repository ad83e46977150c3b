/*
 * Declares the data source for the home life page: two builders of shortcut lists from an
 * Activity, a robot list, and a conversion of robots into display rows.
 */
package com.veldevel.sanlink.app.main.life.main;

import android.app.Activity;

import com.veldevel.sanlink.app.main.life.util.BasicAppParcel;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述 主页生活页的Model类接口
 */
public interface ILifeModel {


    ArrayList<BasicAppParcel> initRecentData1(Activity activity);

    ArrayList<BasicAppParcel> initRecentData2(Activity activity);

    List<UserInfo> getRobotList();

    List<Map<String, Object>> getAllDataFromLocal();
}
