/*
 * Constants for the MPS screens: three server base URLs, business-type codes, handler message
 * codes, relative API paths, list-action and dialog-button codes, and push-status values. The API
 * paths begin with a slash and carry no host, unlike the three base URLs, which pass through
 * ServerHost.of.
 */
package com.veldevel.sanlink.app.main.me.mps;

import com.veldevel.sanlink.util.ServerHost;

@SuppressWarnings("all")
public class MPSConstant {

    /**
     * Each base URL is resolved once, when the class loads; DIS and DEV pass the same literal, so
     * they only differ if ServerHost.of treats them differently.
     */
    public static final String TEST_MPS_SERVER_URL = ServerHost.of("http://203.0.113.10:29285");
    public static final String DIS_MPS_SERVER_URL = ServerHost.of("http://10.10.19.201:85");
    public static final String DEV_MPS_SERVER_URL = ServerHost.of("http://10.10.19.201:85");


    /**
     * Code that reads or writes this key must match the exact literal, so refer to the constant
     * instead of retyping it.
     */
    public static final String MPS_TASK_TYPE = "mps_taks_type";
    /**
     * Business-type codes are sparse (1, 3, 4, 5, 14), and 14 equals
     * HANDLE_MSP_BUSINESS_PUSH_RECORD_LIST, so never switch on both groups together.
     */
    public static final int BUSINESS_TYPE_HORN = 1;
    public static final int BUSINESS_TYPE_MUSIC = 3;
    public static final int BUSINESS_TYPE_VIDEO = 4;
    public static final int BUSINESS_TYPE_DANCE = 5;
    public static final int BUSINESS_TYPE_PICTURE = 14;

    /**
     * Handler codes run 8 to 16 without gaps; UPDATE_DATA (3), the button codes (17, 18) and
     * REFRESH to SHOW_INFO (19 to 22) avoid this range, so one switch can take all of them.
     */
    public static final int HANDLE_TOKEN_INFO = 8;
    public static final int HANDLE_ROBOT_GROUP_DATA = 9;
    public static final int HANDLE_ROBOT_GROUP_LIST = 10;
    public static final int HANDLE_MPS_BUSINESS_TYPE = 11;
    public static final int HANDLE_MPS_BUSINESS_DETAIL = 12;
    public static final int HANDLE_MSP_BUSINESS_PUSH = 13;
    public static final int HANDLE_MSP_BUSINESS_PUSH_RECORD_LIST = 14;
    public static final int HANDLE_MSP_BUSINESS_PUSH_RECORD_DETAIL = 15;
    public static final int HANDLE_MPS_UPLOAD_FILE = 16;


    //返回成功
    public static final int RESULT_SUCCESS = 1;

    public static final String TOKEN_REQUEST_URL = "/api/v1/qlink/admin/authorize/token";


    public static final String ROBOT_GROUP_URL = "/api/v1/qlink/robot/group";

    public static final String ROBOT_GROUP_LIST_URL = "/api/v1/qlink/robot/page";


    //查询业务分类
    public static final String MPS_BUSINESS_TYPE_URL = "/api/v1/qlink/feature/type";
    //查询业务分类详情
    public static final String MPS_BUSINESS_DETAIL_URL = "/api/v1/qlink/feature/type/page";

    public static final String MPS_BUSINESS_PUSH_URL = "/api/v1/qlink/feature/push";

    public static final String MPS_BUSINESS_PUSH_RECORD_LIST_URL = "/api/v1/qlink/feature/push/log/page";

    public static final String MPS_BUSINESS_PUSH_RECORD_DETAIL_URL = "/api/v1/qlink/feature/push/log/detail";

    public static final String MPS_UPLOAD_FILE_URL = "/api/v1/qlink/feature/file/upload";

    public static final int ALL_ROBOT_LIST = -1;

    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_VIDEO = 2;

    public static final int UPDATE_DATA = 3;
    public static final int REFRESH = 19;
    public static final int LOADMORE = 20;
    public static final int UPDATE_UI = 21;
    public static final int SHOW_INFO = 22;

    public static final int okButton = 17;
    public static final int cancelButton = 18;

    //推送状态**发送中
    public static final int PUSH_STATUS_PUSHING = 5;
    //推送状态**失败
    public static final int PUSH_STATUS_FAILED = 6;
    //推送状态**成功
    public static final int PUSH_STATUS_SUCCESS = 7;
}
