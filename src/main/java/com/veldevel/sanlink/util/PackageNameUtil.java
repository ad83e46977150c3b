/*
 * Turns a package name, or one of a few message types, into a display label and an icon resource.
 * PACKAGE_NAME, APP_NAME and APP_ICON are parallel arrays. indexOfName finds one index, then
 * getAppName and getIcon each read their own array at it. When the index is -1 they fall back to a
 * generic label or icon.
 */
package com.veldevel.sanlink.util;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.sanlink.R;

public class PackageNameUtil {
    /**
     * A package lookup returns 5 for com.sunbo.main and 6 for com.qihancloud.launcher, so entries
     * 7 and 8 are reached only through the msg_type overrides in indexOfName.
     */
    public static final String[] PACKAGE_NAME = {
            "com.qihancloud.littlehorn",//小喇叭
            "com.qihancloud.music",//音乐
            "com.android.gallery3d",//图片
            "com.qihancloud.video",//视频
            "com.qihancloud.sanbodance",//跳舞
            "com.sunbo.main",//意见反馈
            "com.qihancloud.launcher",//表情
            "com.sunbo.main",//自定义语义
            "com.qihancloud.launcher",//自定义展示界面
            "com.qihancloud.products",//智享购
            "com.qihancloud.alert",//智享日程
            "com.winbons.veldevel.questionnaire",//问卷
            "com.qihancloud.filemanager",//文件推送
            "com.qihancloud.messagecenter",//消息推送
            "com.qihancloud.contact",//智连通讯录
            "com.qihancloud.luckdraw"};//抽奖

    /**
     * Must keep the same length and order as PACKAGE_NAME, or labels shift onto another source;
     * entries 13 and 14 share one label.
     */
    public static final int[] APP_NAME = {
            R.string.qh_mps_horn,
            R.string.qh_mps_music,
            R.string.qh_mps_picture,
            R.string.qh_mps_video,
            R.string.qh_mps_dance,
            R.string.qh_mps_main_feedback,
            R.string.qh_mps_emoji,
            R.string.qh_mps_custom_speech,
            R.string.qh_mps_background_desktop,
            R.string.qh_mps_products,
            R.string.qh_mps_plan,
            R.string.qh_mps_questionnaire,
            R.string.qh_mps_file_push,
            R.string.qh_mps_broadcast,
            R.string.qh_mps_broadcast,
            R.string.qh_mps_lottery
    };

    /**
     * Parallel to PACKAGE_NAME; entries 12 to 14 share the folder icon.
     */
    public static final int[] APP_ICON = {
            R.mipmap.icon_file_horn,
            R.mipmap.icon_file_music,
            R.mipmap.icon_file_picture,
            R.mipmap.icon_file_video,
            R.mipmap.icon_file_dance,
            R.mipmap.icon_file_feedback,
            R.mipmap.icon_file_emoji,
            R.mipmap.icon_file_custom_speech,
            R.mipmap.icon_file_desktop,
            R.mipmap.icon_file_products,
            R.mipmap.icon_file_plan,
            R.mipmap.icon_file_questionnair,
            R.mipmap.icon_file_folder,
            R.mipmap.icon_file_folder,
            R.mipmap.icon_file_folder,
            R.mipmap.icon_file_lottery};

    /**
     * The message type is checked before the name and wins, so "com.qihancloud.music" with type
     * "semantic" gives 7, not 1. A null or unmatched name gives -1, because equals on a non-empty
     * entry never matches null.
     */
    private static int indexOfName(String name, String msg_type) {
        int len = PACKAGE_NAME.length;
        if ("launcher_custom_face".equals(msg_type)) {
            return 6;
        } else if ("launcher_background".equals(msg_type)) {
            return 8;
        } else if ("semantic".equals(msg_type)) {
            return 7;
        }

        for (int i = 0; i < len; i++) {
            String pack = PACKAGE_NAME[i];
            if (!TextUtils.isEmpty(pack) && pack.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static String getAppName(Context context, String name, String msg_type) {
        int index = indexOfName(name, msg_type);
        // For example, "com.qihancloud.video" with any other type gives index 3 and the
        // qh_mps_video string, while an unknown package gives qh_mps_other.
        return context.getString(index >= 0 ? APP_NAME[index] : R.string.qh_mps_other);
    }

    public static int getIcon(String name, String msg_type) {
        int index = indexOfName(name, msg_type);
        return index >= 0 ? APP_ICON[index] : R.mipmap.icon_file;
    }
}
