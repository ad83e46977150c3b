package com.veldevel.sanlink.entity;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.main.MPSMainActivity;
import com.veldevel.sanlink.app.main.me.myinfo.myqrcode.MyQRCodeActivity;
import com.veldevel.sanlink.app.main.me.myphoto.MyPhotoActivity;
import com.veldevel.sanlink.app.main.me.mysetting.MySettingActivity;
import com.veldevel.sanlink.app.main.me.mysupport.MySupportActivity;
import com.veldevel.sanlink.app.main.me.smartforum.MySmartActivity;
import com.veldevel.sanlink.app.main.me.wxpay.MemberCenterActivity;

/**
 * The app's shared state (the signed-in user, the login and video flags) and its fixed tables
 * (menus, robot faces, hand moves and lights, default robot phrases, horn task choices). Arrays
 * that are read at the same index have the same length.
 */
public class Constant {

    /** Build flags: the nano and KO builds hide some screens; test and log builds open more. */
    public static boolean isNanoVersion = false;
    public static boolean isKO = false;
    public static boolean isTest = false;
    public static boolean openLog = false;

    /** The signed-in user: uid 0 and an empty account when nobody is signed in. */
    public static int UID = 0;
    public static String ACCOUNT = "";
    /** 0 signed out, 1 signing in, 2 signed in. */
    public static int LOGIN_STATE = 0;
    public static boolean AUTO_LOGIN = false;
    public static boolean IS_CONNECT = false;
    /** The room whose chat is open (0: none); its messages raise no notification. */
    public static int CHAT_ROOM_ID = 0;
    public static boolean IS_VIDEO_LIVE = false;
    public static boolean IS_RECEPTION_VIDEO_LIVE = false;
    /** Time of the last avatar change, the signature of cached avatars; null until one changes. */
    public static Long BITMAP_MODIFY_TIME = null;
    /** Longest id list sent in one request; longer lists go in parts. */
    public static int REQUEST_MAX_LIST_COUNT = 50;

    /** The menu of the robot's remote control: move, head, hands, face, voice. */
    public static String[] EYE_MENU_NAME = {"Move", "Head", "Hands", "Face", "Voice"};
    public static int[] EYE_MENU_IMAGE_SELECTED = {R.mipmap.eye_menu_move_on, R.mipmap.eye_menu_head_on,
            R.mipmap.eye_menu_hand_on, R.mipmap.eye_menu_face_on, R.mipmap.eye_menu_voice_on};
    public static int[] EYE_MENU_IMAGE_UN_SELECT = {R.mipmap.eye_menu_move_off, R.mipmap.eye_menu_head_off,
            R.mipmap.eye_menu_hand_off, R.mipmap.eye_menu_face_off, R.mipmap.eye_menu_voice_off};

    /** Hand moves: name, command code sent to the robot, and the tag a robot phrase carries. */
    public static int[] CMD_HAND_OPTIONS_DESCRIBE = {R.string.hand_wave, R.string.hand_raise_both,
            R.string.hand_lower_both, R.string.hand_raise_left, R.string.hand_lower_left,
            R.string.hand_raise_right, R.string.hand_lower_right, R.string.hand_hug};
    public static int[] CMD_HAND_OPTIONS_CODE = {1, 2, 3, 4, 5, 6, 7, 8};
    public static String[] CMD_HAND_OPTIONS_DESCRIBE_DATA = {"[h:wave]", "[h:raise_both]",
            "[h:lower_both]", "[h:raise_left]", "[h:lower_left]", "[h:raise_right]",
            "[h:lower_right]", "[h:hug]"};

    /** Robot faces: picture, name, the index sent to the robot, and the tag a phrase carries. */
    public static int[] IMOJI_FACE_IMAGE = {R.mipmap.robot_face_smile, R.mipmap.robot_face_laugh,
            R.mipmap.robot_face_shy, R.mipmap.robot_face_surprise, R.mipmap.robot_face_sad,
            R.mipmap.robot_face_angry, R.mipmap.robot_face_sleepy, R.mipmap.robot_face_love};
    public static int[] IMOJI_FACE_NAME = {R.string.robot_face_smile, R.string.robot_face_laugh,
            R.string.robot_face_shy, R.string.robot_face_surprise, R.string.robot_face_sad,
            R.string.robot_face_angry, R.string.robot_face_sleepy, R.string.robot_face_love};
    public static int[] IMOJI_FACE_INDEX = {1, 2, 3, 4, 5, 6, 7, 8};
    public static int[] IMOJI_FACE_IMAGE2 = IMOJI_FACE_IMAGE;
    public static int[] IMOJI_FACE_NAME2 = IMOJI_FACE_NAME;
    public static String[] IMOJI_FACE_IMAGE_DATA = {"[e:smile]", "[e:laugh]", "[e:shy]",
            "[e:surprise]", "[e:sad]", "[e:angry]", "[e:sleepy]", "[e:love]"};

    /** Lights of the robot: colour sample, name and the tag a phrase carries. */
    public static int[] colors = {R.mipmap.light_white, R.mipmap.light_red, R.mipmap.light_orange,
            R.mipmap.light_yellow, R.mipmap.light_green, R.mipmap.light_blue, R.mipmap.light_purple};
    public static int[] colors_text = {R.string.light_white, R.string.light_red, R.string.light_orange,
            R.string.light_yellow, R.string.light_green, R.string.light_blue, R.string.light_purple};
    public static String[] colors_data = {"[l:white]", "[l:red]", "[l:orange]", "[l:yellow]",
            "[l:green]", "[l:blue]", "[l:purple]"};

    /** The robot's default phrases, common and for schools. */
    public static int[] ROBOT_SMS_INITTITLE = {R.string.robot_sms_title_1, R.string.robot_sms_title_2,
            R.string.robot_sms_title_3, R.string.robot_sms_title_4};
    public static int[] ROBOT_SMS_INITCONTENT = {R.string.robot_sms_content_1, R.string.robot_sms_content_2,
            R.string.robot_sms_content_3, R.string.robot_sms_content_4};
    public static int[] ROBOT_EDU_SMS_INITTITLE = {R.string.robot_edu_sms_1, R.string.robot_edu_sms_2,
            R.string.robot_edu_sms_3, R.string.robot_edu_sms_4};

    /** The "me" page menu: picture, name and the screen that each opens. */
    public static int[] MYCENTER_MENU_IMAGE = {R.mipmap.mycenter_photos, R.mipmap.mycenter_forum,
            R.mipmap.mycenter_shopping, R.mipmap.mycenter_investment, R.mipmap.member_center,
            R.mipmap.mycenter_qrcode, R.mipmap.mycenter_helper, R.mipmap.mycenter_support,
            R.mipmap.mycenter_settings};
    public static int[] MYCENTER_MENU_NAME = {R.string.mycenter_my_photos, R.string.mycenter_my_forum,
            R.string.mycenter_my_shpping_all, R.string.mycenter_my_investment, R.string.pay_title,
            R.string.my_erweima_text, R.string.smartlife_helper, R.string.mycenter_my_support,
            R.string.mycenter_my_settings};
    public static Class<?>[] MYCENTER_MENU_TARGET = {MyPhotoActivity.class, MySmartActivity.class,
            MySmartActivity.class, MySmartActivity.class, MemberCenterActivity.class,
            MyQRCodeActivity.class, MPSMainActivity.class, MySupportActivity.class,
            MySettingActivity.class};

    /** The support pages: the modules, then the voice command topics of the first module. */
    public static int[] MY_SUPPORT_MODULE_NAME = {R.string.support_module_voice, R.string.support_module_help};
    public static int[] MY_SUPPORT_MODULE_TITLE = {R.string.support_module_voice, R.string.support_module_help};
    public static int[] MY_SUPPORT_MODULE_SUB_TITLE = {R.string.support_module_voice_sub,
            R.string.support_module_help_sub};
    public static int[] MY_SUPPORT_MODULE_VOICE = {R.string.support_voice_wake, R.string.support_voice_move,
            R.string.support_voice_music};
    public static int[] MY_SUPPORT_MODULE_VOICE_TITLE = MY_SUPPORT_MODULE_VOICE;
    public static int[] MY_SUPPORT_MODULE_VOICE_SUBTITLE = {R.string.support_voice_wake_sub,
            R.string.support_voice_move_sub, R.string.support_voice_music_sub};
    public static int[] MY_SUPPORT_MODULE_VOICE_TITLE_CONTENT = {R.string.support_voice_wake_content,
            R.string.support_voice_move_content, R.string.support_voice_music_content};

    /** Horn tasks: the day tabs (yesterday, today, tomorrow) and the choices, values from 1. */
    public static int[] TASK_TAB_TITLES = {R.string.task_tab_yesterday, R.string.task_tab_today,
            R.string.task_tab_tomorrow};
    public static int[] TASK_PLAY_MODE = {R.string.task_play_once, R.string.task_play_loop,
            R.string.task_play_random};
    public static int[] TASK_REPEAT_DAYS = {R.string.task_repeat_once, R.string.task_repeat_every_day,
            R.string.task_repeat_weekdays, R.string.task_repeat_weekends};
    public static int[] TASK_TOUCH_MODE = {R.string.trigger_body, R.string.trigger_hand,
            R.string.trigger_head, R.string.trigger_face};

    /** The retail server (products and services of a shop robot). */
    public static class Retail {
        public String getReuqestUrl(Context context) {
            return ServerHost.of("http://203.0.113.10/retailsys/public");
        }
    }
}
