package com.veldevel.lib.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks on entered text: numbers, e-mail addresses, passwords, Chinese names and account types.
 */
public class StringUtil {

    private static final Pattern NUMBER = Pattern.compile("[0-9]+");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9_-]{6,32}$");
    private static final Pattern PASSWORD2 = Pattern.compile("^[a-zA-Z0-9]+$");
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    /** True when the text is one or more ASCII digits. */
    public static boolean checkNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    /** True for an address of the form name@domain.tld. */
    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** True when the whole text matches the regular expression. */
    public static boolean checkString(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }

    /** Account passwords: 6 to 32 letters, digits, '_' or '-'. */
    public static boolean isPasswrod(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    /** Robot passwords: letters and digits only. */
    public static boolean isPasswrod2(String text) {
        return text != null && PASSWORD2.matcher(text).matches();
    }

    public static boolean isAllNumber(String text) {
        return checkNumber(text);
    }

    public static boolean isAllCharacter(String text) {
        return text != null && Pattern.matches("[a-zA-Z]+", text);
    }

    /** True when the text is Chinese characters only. */
    public static boolean isOnlyChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }

    /**
     * The account type the server expects: "mail" for an e-mail address, "tel" for digits (a '+'
     * removed), "device" for a 32-character device id and "qlink_id" for anything else.
     */
    public static String getAccountType(String account) {
        if (TextUtils.isEmpty(account)) {
            return "qlink_id";
        }
        if (checkEmail(account)) {
            return "mail";
        }
        if (checkNumber(account.replaceAll("\\+", ""))) {
            return "tel";
        }
        if (account.length() == 32) {
            return "device";
        }
        return "qlink_id";
    }
}
