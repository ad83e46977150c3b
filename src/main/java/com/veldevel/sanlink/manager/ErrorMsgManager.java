/*
 * Turns numeric error codes into user-facing strings. getString(Context, int) first normalizes the
 * code with parseResId, which folds related codes into one shared code. It then looks up a string
 * resource whose name is built from that code and falls back to a generic text when there is none.
 * The deprecated getString(int) uses no resources and maps a fixed set of codes to built-in
 * Chinese text.
 */
package com.veldevel.sanlink.manager;

import android.content.Context;

import com.veldevel.sanlink.R;

import java.util.Locale;

/**
 * 通过错误码获取对应的字符串资源
 */
public class ErrorMsgManager {

    /**
     * For example, 20001 becomes 60011 and then "error_msg_60011", and an unmapped -7 becomes
     * "error_msg__7". getIdentifier returns 0 when no such resource exists, and the fallback is
     * the unknown_error text followed by the normalized code in brackets, such as "[60011]".
     */
    public static String getString(Context context, int resCode) {
        int code = parseResId(resCode);
        // 负数错误码对应的资源名为 error_msg__<绝对值>
        String resName = (code < 0) ? String.format(Locale.getDefault(), "error_msg__%d", Math.abs(code))
                : String.format(Locale.getDefault(), "error_msg_%d", code);
        int strId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return (strId <= 0) ? String.format(Locale.getDefault(), "%s[%d]", context.getString(R.string.unknown_error),
                code) : context.getResources().getString(strId);
    }

    /**
     * 错误码对应的字符串信息
     * 该方法已经废弃，推荐使用{@link ErrorMsgManager#getString(Context, int)}方法
     */
    @Deprecated
    public static String getString(int result) {
        // Codes not listed fall into default, which returns the "错误命令:" prefix followed by the raw
        // code.
        String msg;
        switch (result) {
            case 105008:
                msg = "验证好友失败";
                break;
            case 105012:
                msg = "设备掉线";
                break;
            case 201001:
                msg = "找不到用户";
                break;
            case 201002:
                msg = "找不到UID";
                break;
            case 201012:
                msg = "验证码不匹配";
                break;
            case 201035:
                msg = "发送与请求UID相同";
                break;
            case 201036:
                msg = "发送短信次数超过限制";
                break;
            case 201042:
                msg = "手机号与账户的手机号不一致";
                break;
            case 201053:
                msg = "不是设备管理者";
                break;
            case 202004:
                msg = "已经注册";
                break;
            case 213603:
                msg = "不是管理员";
                break;
            case 410004:
                msg = "掉线";
                break;
            case 410007:
                msg = "收到错误的命令";
                break;
            case 410011:
                msg = "账号不符合规则";
                break;
            case 410012:
                msg = "密码不符合规则";
                break;
            default:
                msg = "错误命令:" + result;
                break;
        }
        return msg;
    }


    /**
     * 将网络请求或者控件中的错误码转化为资源ID中对应的错误码
     *
     * @param resCode 错误码
     * @return 资源对应的错误码，未映射的错误码原样返回
     */
    private static int parseResId(int resCode) {
        // Every target code is either a member of its own group or not a case at all, so applying
        // the mapping twice gives the same result as applying it once. For example, 410004 becomes
        // 410010, and 410010 stays 410010. Because -4 maps to 1008, that negative code never
        // reaches the error_msg__ naming. 105014 maps to 0, which is then looked up as
        // "error_msg_0".
        int code;
        switch (resCode) {
            case -4:
            case 1008:
                code = 1008;
                break;
            case 1011:
            case 20011:
            case 20015:
            case 201012:
                code = 201012;
                break;
            case 2001:
            case 2002:
                code = 2002;
                break;
            case 20001:
            case 60011:
                code = 60011;
                break;
            case 20002:
            case 60012:
                code = 60012;
                break;
            case 20003:
            case 201006:
            case 202013:
                code = 201006;
                break;
            case 20005:
            case 20006:
            case 20010:
            case 20012:
            case 201010:
            case 202002:
                code = 201010;
                break;
            case 20008:
            case 103009:
            case 103015:
            case 103033:
            case 105001:
            case 105002:
            case 105003:
            case 105004:
            case 105005:
            case 105007:
            case 105009:
            case 105010:
            case 105011:
            case 107011:
            case 107019:
            case 217011:
            case 410001:
            case 410002:
            case 410003:
            case 410008:
                code = 217011;
                break;
            case 21001:
            case 21003:
            case 201036:
                code = 201036;
                break;
            case 22001:
            case 22002:
            case 24001:
            case 201020:
                code = 201020;
                break;
            case 28001:
            case 105016:
                code = 105016;
                break;
            case 103017:
            case 105008:
                code = 105008;
                break;
            case 105014:
                code = 0;
                break;
            case 201061:
                code = 201061;
                break;
            case 201075:
            case 217006:
                code = 217006;
                break;
            case 201076:
                code = 201076;
                break;
            case 202003:
            case 202010:
                code = 202010;
                break;
            case 213085:
            case 213409:
                code = 213085;
                break;
            case 213406:
            case 213606:
                code = 213606;
                break;
            case 217012:
                code = 217012;
                break;
            case 308000:
                code = 201005;
                break;
            case 410004:
            case 410010:
            case 410014:
                code = 410010;
                break;
            default:
                code = resCode;
                break;
        }
        return code;
    }

}
