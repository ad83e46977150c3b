/*
 * Holds shared constants and mutable static state for the life screens. This includes handler
 * message codes, bundle and key names, robot command codes, server base paths with relative
 * app-list URLs, and app package lists with index-aligned icon, name and slot arrays. The static
 * initializer fills the picker string arrays once, when the class is first loaded. Several fields
 * are non-final statics, so any code can reassign them and every later reader sees the new value.
 */
package com.veldevel.sanlink.app.main.life;

import com.veldevel.sanlink.util.ServerHost;
import com.veldevel.sanlink.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.concurrent.ConcurrentHashMap;

public class LifeConstant {
    public static final int PAGE_INIT = 9502721;            //页码初始化
    public static final int PAGE_UPDATE = 9502722;           //页码更新
    /**
     * UPDATE is 2, the same value as TYPE_MP4. LifeFragment posts it as the what of a handler
     * message, so it should only be compared against other handler codes.
     */
    public static final int UPDATE = 2;
    public static final int HOT_APPS = 1001;
    public static final int THIRD_PART_DOWNLOAD_APP = 1003;
    public static final int THIRD_PART_RECOMMAND_APP = 1004;
    public static final int APP_OPEN = 1007;
    public static final int APP_CLOSE = 1008;


    /**
     * Not final, unlike most values here, so it can be changed at run time for every caller.
     */
    public static int CLICK_INTERVAL_THROTTLE_TIME = 400;
    /**
     * HORN_ constants are key strings whose values don't always echo the constant name:
     * HORN_PLAY_POS is "pos" and HORN_PPT_TIME_OFFSET is "offset". Anything matching them must use
     * the value as written.
     */
    public static final String HORN_TYPE = "type";
    public static final String HORN_ERROR_CODE = "error_code";
    public static final String HORN_NAME = "name";
    public static final String HORN_ID = "id";
    public static final String HORN_TOTAL_TIME = "total_time";
    public static final String HORN_MODE = "mode";
    public static final String HORN_REMARK = "remark";
    public static final String HORN_PATH = "path";
    public static final String HORN_STATE = "state";
    public static final String HORN_PLAY_MODE = "play_mode";
    public static final String HORN_PLAY_POS = "pos";
    public static final String HORN_PPT_TIME_OFFSET = "offset";
    public static final String HORN_TOTAL_COUNT = "total_count";
    public static final String HORN_CONTENT = "content";
    public static final String HORN_PAGE = "page";
    public static final String HORN_PAGE_SIZE = "page_size";

    public static final String HORN_ITEM = "item";

    public static final String BUNDLE_MONTH = "selected_month";
    public static final String BUNDLE_DAY = "selected_day";
    public static final String BUNDLE_YEAR = "selected_year";

    public static final String BUNDLE_REMINDER_CONTENT = "content_reminder_info";
    public static final String BUNDLE_REMINDER_REQ = "req_reminder_info";
    public static final String RESP_BUNDLE_REMINDER = "resp_reminder_info";
    /**
     * RESP_CODE_REMINDER, CODE_REQUEST_BACK and TYPE_TXT all equal 4. A single switch using two of
     * them as case labels would not compile.
     */
    public static final int RESP_CODE_REMINDER = 4;

    public static final int IMAGE_PADDING = 6;

    /**
     * The five media type codes run consecutively from 1 to 5.
     */
    public static final int TYPE_PPT = 1;
    public static final int TYPE_MP4 = 2;
    public static final int TYPE_MP3 = 3;
    public static final int TYPE_TXT = 4;
    public static final int TYPE_NORMAL = 5;


    public static final int CODE_REQUEST_BACK = 4;
    public static final int CHECK_RESULT = 18;

    public static final int UPDATE_ITEM_POS = 16;
    /**
     * 存储所有的投影仪数据
     */
    public static final String OHP_MODE = "ohp_mode";
    /**
     * OHP_MODE_CEIL holds "ohp_mode_cell", not a spelling of its own name, so lookups must use the
     * string value.
     */
    public static final String OHP_MODE_WALL = "ohp_mode_wall";
    public static final String OHP_MODE_CEIL = "ohp_mode_cell";
    public static final String OHP_PROJECTER_AUTO = "ohp_auto";
    public static final String OHP_PROJECTER_ENABLED = "ohp_enable";
    public static final String OHP_IMAGE_BRIGHT = "ohp_image_bright";
    public static final String OHP_IMAGE_CONTRAST = "ohp_image_contrast";
    public static final String OHP_IMAGE_SATURATION = "ohp_image_saturation";
    public static final String OHP_IMAGE_HORIZONTA = "ohp_image_horizonta";
    public static final String OHP_IMAGE_VERTICAL = "ohp_image_vertical";
    public static final String OHP_IMAGE_ACUITY = "ohp_image_acuity";
    public static final String OHP_IMAGE_COLOR = "ohp_image_color";
    public static final String OHP_IMAGE_MIRROR = "ohp_mirror";


    /**
     * These dialog and list codes (10-15, 17, 22, 23) are pairwise distinct, so they can share one
     * handler switch. UPDATE_ITEM_POS is 16, the same as REQ_CODE_MSG.
     */
    public static final int SHOW_DIALOG = 10;
    public static final int HIDE_DIALOG = 11;
    public static final int HIDE_VOLUME_DIALOG = 17;
    public static final int HIDE_DIALOG2 = 23;
    public static final int UPDATE_LIST = 13;
    public static final int UPDATE_POS = 14;
    public static final int UPDATE_SIN_POS = 15;
    public static final int STOP_PLAY = 22;
    public static final int SHOW_INFO = 12;

    /**
     * -1 is the unset value for user and company. CURRENT_ROBOT_ACCOUNT stays null until some code
     * assigns it.
     */
    public static int CURRENT_UID = -1;
    public static int CURRENT_COMPANY = -1;
    public static String CURRENT_ROBOT_ACCOUNT;      //当前拥有的机器人的sn
    public static String CURRENT_ROBOT_TYPE = "veldevel";
    /**
     * Non-final, so the success code compared against can be reassigned globally.
     */
    public static int CMD_RET_SUCCESS = 1;

    public static final int SEQ_GET_MEDIA_LIST = 3006;

    /**
     * Video commands take the 0x1002xx range, with offsets 0 to 5 in declaration order, parallel
     * to the music commands in 0x1001xx.
     */
    public static final int VIDEO_GET = 0x100200;
    public static final int VIDEO_PLAY = 0x100201;
    public static final int VIDEO_GET_POS = 0x100202;
    public static final int VIDEO_SET_POS = 0x100203;
    public static final int VIDEO_STOP = 0x100204;
    public static final int VIDEO_PAUSE = 0x100205;

    /**
     * Non-final, unlike the command codes around it.
     */
    public static int MUSIC_ACTIVITY_SEQ = 0x000400;

    public static final int MUSIC_GET = 0x100100;
    public static final int MUSIC_PLAY = 0x100101;
    public static final int MUSIC_GET_POS = 0x100102;
    public static final int MUSIC_SET_POS = 0x100103;
    public static final int MUSIC_STOP = 0x100104;
    public static final int MUSIC_PAUSE = 0x100105;

    /**
     * In the dance family, DANCE_CHOOSE takes offset 2. This moves GET_POS through PAUSE one step
     * higher than their video and music counterparts: for example, DANCE_STOP is 0x100305, while
     * VIDEO_STOP is 0x100204.
     */
    public static final int DANCE_GET = 0x100300;
    public static final int DANCE_SET = 0x100301;
    public static final int DANCE_GET_POS = 0x100303;
    public static final int DANCE_SET_POS = 0x100304;
    public static final int DANCE_STOP = 0x100305;
    public static final int DANCE_PAUSE = 0x100306;
    public static final int DANCE_CHOOSE = 0x100302;
    //机器人音量控制
    public static final int VELDEVEL_VOLUME_GET_REQUEST_CMD = 0x100810;
    public static final int VELDEVEL_VOLUME_GET_RESPONSE_CMD = 0x100811;
    public static final int VELDEVEL_VOLUME_SET_REQUEST_CMD = 0x100812;


    public static final int PROJECTER_GET = 0x100001;
    public static final int PROJECTER_SET = 0x100002;

    public static final int REQ_CODE_VOICE_MSG = 8;
    public static final int REQ_CODE_MSG = 16;


    /**
     * Each base path is passed through ServerHost.of once, at class load. The fields are
     * non-final, so they can be replaced later.
     */
    public static String DEVPATH = ServerHost.of("http://10.10.19.200/sanbomarket/");
    public static String TESTPATH = ServerHost.of("http://203.0.113.10:22280/sanbomarket/");
    public static final int SET_ROBOT_NAME = 3;

    public static String DISPATH = ServerHost.of("http://appstore.example:22280/sanbomarket/");

    /**
     * These URLs are relative paths with query strings and no scheme or host, so they need one of
     * the base paths in front. Each APP_ URL except APP_MARKET_INDEX_URL carries the same devid
     * parameter.
     */
    public static String APP_ENTERTAIN_URL = "entertain_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_MEDIA_PLAY_URL = "mediaplay_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_STUDY_URL = "study_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_SOCIAL_COMMUNICATION_URL = "communicate_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_PRACTICAL_LIFE_URL = "life_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_TRIP_URL = "trip_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_SYSTEM_URL = "system_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_FINANCE_URL = "finance_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_NEW_RECOMMAND_URL = "new_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_READNEWS_URL = "readnews_app2.php?type=device&subtype=1&devid=3fb5abb5b47c6b851f3c621a639191bd";
    public static String APP_MARKET_INDEX_URL = "sanbo_market_index.php?type=device&subtype=1";

    /**
     * basicAppList_1 is index-aligned with icon_unoper, icon, iconName and basicAppIndex, which
     * have three entries each. Reordering one array without the others mismatches packages,
     * pictures and labels.
     */
    public static String[] basicAppList_1 = {"com.qihancloud.alert", "com.qihancloud.littlehorn","com.sunbo.idarling"};
    public static String XIMALAYA = "com.qihancloud.fm";
    /**
     * basicAppList_2 is index-aligned with lifeAppsIconUnOperate, lifeAppsIcon, lifeAppsIconName
     * and lifeAppIndex, eight entries each. For example, index 3 "com.qihancloud.sanbodance" pairs
     * with dance_icon, dance_unoperate_icon and voice_order_text_014.
     */
    public static String[] basicAppList_2 = {"com.qihancloud.contact","com.qihancloud.video","com.qihancloud.music",
            "com.qihancloud.sanbodance", "com.qh.openprojector", "com.qihancloud.hidepeople",
            "com.qihancloud.wander", "com.qihancloud.changebattery"};
    public static int[] icon_unoper = {R.mipmap.schedule_icon,
            R.mipmap.laba_icon, R.mipmap.save_icon};
    public static int[] icon = {R.mipmap.schedule_unoperate_icon
            , R.mipmap.laba_unoperate_icon, R.mipmap.save_unoperate_icon,
    };
    public static int[] iconName = {R.string.recent_use_schedule, R.string.recent_use_horn, R.string.permissions_family_edit_7,
    };

    public static int[] lifeAppsIconUnOperate = {
            R.mipmap.contact_icon,
            R.mipmap.film_icon,
            R.mipmap.music_icon,
            R.mipmap.dance_icon,
            R.mipmap.projector_icon, R.mipmap.duck_icon,
            R.mipmap.cruise_icon, R.mipmap.charge_icon};
    public static int[] lifeAppsIcon = {
            R.mipmap.contact_unoperate_icon,
            R.mipmap.film_unoperate_icon,
            R.mipmap.music_unoperate_icon,
            R.mipmap.dance_unoperate_icon,
            R.mipmap.projector_unoperate_icon,
            R.mipmap.duck_unoperate_icon,
            R.mipmap.cruise_unoperate_icon,
            R.mipmap.charge_unoperate_icon
    };
    public static int[] lifeAppsIconName = {R.string.smartlife_robot_friends,
            R.string.keeper_movie,
            R.string.voice_order_text_03, R.string.voice_order_text_014,
            R.string.voice_order_text_016, R.string.recent_use_duck,
            R.string.recent_use_freewalk,
            R.string.voice_operate_info_23_1
    };

    /**
     * The Nano arrays repeat entries 3 and 7 of the full life lists (dance and changebattery) with
     * the same icons and names. NanoLifeAppsIcon holds the unoperate pictures, as lifeAppsIcon
     * does.
     */
    public static int[] NanoLifeAppsIcon = {R.mipmap.dance_unoperate_icon, R.mipmap.charge_unoperate_icon};
    public static int[] NanoLifeAppsIconUnOperate = {R.mipmap.dance_icon, R.mipmap.charge_icon};
    public static int[] NanoLifeAppsIconName = {R.string.voice_order_text_014, R.string.voice_operate_info_23_1};
    public static String[] NanoBasicAppList_2={"com.qihancloud.sanbodance","com.qihancloud.changebattery"};
    /**
     * Each slot starts at -1, and the lengths match basicAppList_1 (3) and basicAppList_2 (8).
     */
    public static int[] basicAppIndex = {-1, -1, -1};
    public static int[] lifeAppIndex = {-1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Keyed by CalendarDay. 31 * 3 gives an initial capacity of 93, which is only a sizing hint,
     * since ConcurrentHashMap grows beyond it.
     */
    public static ConcurrentHashMap<CalendarDay, Integer> sNotifyNum = new ConcurrentHashMap<>(31 * 3);

    /**
     * The array references are final, but their elements can be changed. They are filled by the
     * static block below.
     */
    public static final String[] years = new String[50];
    public static final String[] months = new String[12];
    public static final String[] hours = new String[24];
    public static final String[] minutes = new String[60];
    public static final int HORN_CONTENT_LESS_LEN = 15;

    /**
     * MODEL_ID and MODEL_CONTENT are aligned: index i pairs id i+1 with model_content_(i+1), seven
     * entries each.
     */
    public static final int[] MODEL_ID = {
            1, 2, 3, 4, 5, 6, 7,
    };
    public static final int[] MODEL_CONTENT = {
            R.string.model_content_1, R.string.model_content_2,
            R.string.model_content_3,
            R.string.model_content_4,
            R.string.model_content_5,
            R.string.model_content_6,
            R.string.model_content_7,
    };

    /**
     * The only instance field. Every other member is static, so this flag needs a LifeConstant
     * object.
     */
    public boolean isPause = false;

    static {
        for (int i = 0; i < years.length; i++) {
            // Index 0 gives "2000" and index 49 gives "2049".
            years[i] = String.valueOf(2000 + i);
        }

        for (int i = 0; i < months.length; i++) {
            // Months are unpadded, "1" to "12", unlike hours and minutes.
            months[i] = String.valueOf(i + 1);
        }

        for (int i = 0; i < hours.length; i++) {
            // Values under 10 get a leading zero, so 5 becomes "05" and 10 stays "10", giving "00"
            // to "23".
            hours[i] = i < 10 ? "0" + i : i + "";
        }

        for (int i = 0; i < minutes.length; i++) {
            // Same padding as hours, giving "00" to "59".
            minutes[i] = i < 10 ? "0" + i : i + "";
        }
    }
}
