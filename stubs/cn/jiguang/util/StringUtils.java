/*
 * Stand-in for the JPush SDK's cn.jiguang.util.StringUtils (not served): the member that
 * HttpRequester calls.
 */
package cn.jiguang.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
