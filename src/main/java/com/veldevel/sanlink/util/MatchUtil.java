/*
 * Checks user-entered text against fixed rules, mostly regular expressions plus TextUtils, and
 * classifies robot names. A name containing a letters-underscore-b, d or e pattern selects one of
 * four icon sets, with B tested before D and E and the A icon as fallback. The prefix checks at
 * the end sort names into categories, ignoring case.
 */
package com.veldevel.sanlink.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.veldevel.sanlink.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验工具
 */
public class MatchUtil {


    /**
     * Used with find, so the match may sit anywhere: "abc_b", "abc_be" and "abc_b2" all count.
     */
    public static final String ROBOT_B_MATCH = "[a-zA-Z]+_b(e)?";
    public static final String ROBOT_D_MATCH = "[a-zA-Z]+_d(e)?";
    public static final String ROBOT_E_MATCH = "[a-zA-Z]+_e(e)?";

    /**
     * 验证是否是数字字母下划线（纯数字不能设置）
     *
     * @return
     */
    public static boolean isUserName(String userName) {
        //纯数字不让设置
        boolean digitsOnly = TextUtils.isDigitsOnly(userName);
        // isDigitsOnly is also true for "", so empty names are rejected here.
        if (digitsOnly) return false;
        // 6 to 32 letters, digits, underscores or hyphens: "user_01" passes, "user" is too short.
        Pattern p = Pattern.compile("^[a-zA-Z0-9_-]{6,32}$");
        Pattern digitsPattern = Pattern.compile("[0-9]*");
        Matcher digitsMatcher = digitsPattern.matcher(userName);
        Matcher m = p.matcher(userName);
        return !digitsMatcher.matches() && m.matches();
    }


    /**
     * 验证是否是字母
     *
     * @return
     */
    public static boolean isTextOnly(String str) {
        Pattern p = Pattern.compile("^[A-Za-z]+$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 如果号码第一位是0就删除第一位0
     *
     * @param phone
     * @return
     */
    public static String replaceFirstZero(String phone) {
        String getPhone = phone;
        // Removes only one leading zero: "0012" becomes "012"; null passes through.
        if (getPhone != null && getPhone.startsWith("0")) {
            getPhone = getPhone.replaceFirst("0", "");
        }
        return getPhone;
    }

    public static boolean isUserNameChar(CharSequence str) {
        // Character check only, no length limit; "" matches.
        Pattern p = Pattern.compile("^[a-zA-Z0-9_-]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 验证是否是数字字母下划线
     *
     * @return
     */
    public static boolean isPasswrod(String pwd) {
        //纯数字和纯字母不让设置
        if (isTextOnly(pwd) || TextUtils.isDigitsOnly(pwd)) return false;
        // After letters-only, digits-only and empty input are refused: "abc123" and "____--" pass,
        // "abcdef" was already rejected.
        Pattern p = Pattern.compile("^[a-zA-Z0-9_-]{6,32}$");
        Matcher m = p.matcher(pwd);
        return m.matches();
    }


    /**
     * 验证开头是纯字母
     */
    public static boolean isAllNumber(String id) {
        // matches needs the whole string to be letters: "ab" passes, "ab1" fails.
        Pattern p = Pattern.compile("^[a-zA-Z]+");
        Matcher m = p.matcher(id);
        return m.matches();
    }

    /**
     * 验证开头是纯数字的字符串
     */
    public static boolean isAllCharacter(String id) {
        // The whole string must be one or more digits.
        Pattern p = Pattern.compile("^[0-9]+");
        Matcher m = p.matcher(id);
        return m.matches();
    }

    /**
     * 验证是否是合法的手机号码
     *
     * @return
     */
    public static boolean isPhone(String phone) {
        Pattern p = Pattern.compile("^[0-9]+");
        Matcher m = p.matcher(phone);
        // Digits only, length 6 to 11: "123456" passes, "123456789012" fails.
        return m.matches() && phone.length() >= 6 && phone.length() <= 11;
    }


    /**
     * 验证是否是合法的验证码,即（数字、字母、下划线）
     *
     * @return
     */
    public static boolean isCode(String code) {
        // Exactly six characters from the username set.
        Pattern p = Pattern.compile("^[a-zA-Z0-9_-]{6}$");
        Matcher m = p.matcher(code);
        return m.matches();
    }

    /**
     * 验证是否是合法的邮箱
     *
     * @return
     */
    public static boolean isMail(String mail) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // The whole string must match Android's EMAIL_ADDRESS pattern.
        return pattern.matcher(mail).matches();
    }

    /**
     * 验证是否是合法的ip地址
     *
     * @return
     */
    public static boolean isAddres(String ip) {
        Pattern pattern = Patterns.IP_ADDRESS;
        // The whole string must match Android's IP_ADDRESS pattern.
        return pattern.matcher(ip).matches();
    }

    /**
     * 验证是否是B型款机
     *
     * @return
     */
    public static boolean isRobotB(String robotName) {
        // Null or empty names fail before the pattern runs.
        if (TextUtils.isEmpty(robotName)) return false;
        Pattern p = Pattern.compile(ROBOT_B_MATCH);
        Matcher m = p.matcher(robotName);
        return m.find();
    }

    /**
     * 验证是否是D型款机
     *
     * @return
     */
    public static boolean isRobotD(String robotName) {
        if (TextUtils.isEmpty(robotName)) return false;
        Pattern pattern = Pattern.compile(ROBOT_D_MATCH);
        Matcher m = pattern.matcher(robotName);
        return m.find();
    }

    /**
     * 验证是否是E型款机
     *
     * @return
     */
    public static boolean isRobotE(String robotName) {
        if (TextUtils.isEmpty(robotName)) return false;
        Pattern pattern = Pattern.compile(ROBOT_E_MATCH);
        Matcher m = pattern.matcher(robotName);
        return m.find();
    }


    /**
     * 拿到与机型对应的icon
     *
     * @param robotName
     * @return
     */
    public static int getRobotIcon(String robotName) {
        // B wins over D and E when a name matches several; null, empty or unmatched names get the
        // A icon.
        if (TextUtils.isEmpty(robotName)) return R.mipmap.a_robot_icon;
        if (isRobotB(robotName)) {
            return R.mipmap.b_robot_icon;
        }
        if (isRobotD(robotName)) {
            return R.mipmap.d_robot_icon;
        }
        if (isRobotE(robotName)) {
            return R.mipmap.e_robot_icon;
        }
        return R.mipmap.a_robot_icon;
    }


    /**
     * 拿到与机型对应的icon
     *
     * @param robotName
     * @return
     */
    public static int getVeldevelIcon(String robotName) {
        // Same order and fallback as getRobotIcon, with the life icon set.
        if (TextUtils.isEmpty(robotName)) return R.mipmap.a_life_robot_icon;
        if (isRobotB(robotName)) {
            return R.mipmap.b_life_robot_icon;
        }
        if (isRobotD(robotName)) {
            return R.mipmap.d_life_robot_icon;
        }
        if (isRobotE(robotName)) {
            return R.mipmap.e_life_robot_icon;
        }
        return R.mipmap.a_life_robot_icon;
    }


    /**
     * 拿到与机型对应的icon(离线)
     *
     * @param robotName
     * @return
     */
    public static int getVeldevelOfflineIcon(String robotName) {
        // Same order and fallback, with the offline icon set.
        if (TextUtils.isEmpty(robotName)) return R.mipmap.a_life_robot_offline_icon;
        if (isRobotB(robotName)) {
            return R.mipmap.b_life_robot_offline_icon;
        }
        if (isRobotD(robotName)) {
            return R.mipmap.d_life_robot_offline_icon;
        }
        if (isRobotE(robotName)) {
            return R.mipmap.e_life_robot_offline_icon;
        }
        return R.mipmap.a_life_robot_offline_icon;
    }

    public static boolean isEducation(String robotName) {
        if (robotName == null) return false;
        // toLowerCase makes this case-insensitive: "EDU_x" counts.
        if (robotName.toLowerCase().startsWith("edu_")) {
            return true;
        } else return false;
    }

    public static boolean isChildEducation(String robotName) {
        if (robotName == null) return false;
        // "yedu_" names do not start with "edu_", so the two education checks never overlap.
        if (robotName.toLowerCase().startsWith("yedu_")) {
            return true;
        } else return false;
    }

    public static boolean isMedical(String robotName) {
        if (robotName == null) return false;
        if (robotName.toLowerCase().startsWith("med_")) {
            return true;
        } else return false;
    }

    public static boolean isReception(String robotName) {
        if (robotName == null) return false;
        if (robotName.toLowerCase().startsWith("rcpt_")) {
            return true;
        } else return false;
    }

    public static boolean isService(String robotName) {
        if (robotName == null) return false;
        // "serven_" names fail here, since their fifth character is e, not an underscore.
        if (robotName.toLowerCase().startsWith("serv_")) {
            return true;
        } else return false;
    }

    public static boolean isRetl(String robotName) {
        if (robotName == null) return false;
        // Both retl_ and retail_ count here; isNewRetl accepts only retail_.
        if (robotName.toLowerCase().startsWith("retl_")) {
            return true;
        }
        if (robotName.toLowerCase().startsWith("retail_")) {
            return true;
        } else return false;
    }

    public static boolean isNewRetl(String robotName) {
        if (robotName == null) return false;
        if (robotName.toLowerCase().startsWith("retail_")) {
            return true;
        } else return false;
    }

    public static boolean isTea(String robotName) {
        if (robotName == null) return false;
        if (robotName.toLowerCase().startsWith("tea_")) {
            return true;
        } else return false;
    }

    public static boolean isServiceEn(String robotName) {
        if (robotName == null) return false;
        if (robotName.toLowerCase().startsWith("serven_")) {
            return true;
        } else return false;
    }

    public static boolean isBank(String robotName) {
        if (robotName == null) return false;
        if (robotName.toLowerCase().startsWith("bank_")) {
            return true;
        } else return false;
    }

    public static boolean isTDesheng(String robotName) {
        if (robotName == null) return false;
        // Any of three prefixes counts, compared in lower case.
        return (robotName.toLowerCase().startsWith("desheng_d") || robotName.toLowerCase()
                .startsWith("jxbjhg_e") || robotName.toLowerCase().startsWith("desheng_e"));
    }

}
