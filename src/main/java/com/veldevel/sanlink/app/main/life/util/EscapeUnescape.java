/*
 * Converts text to and from a percent form: escape turns every character that is not a digit or
 * cased letter into "%XX" or "%uXXXX", and unescape walks the text copying literal runs and
 * turning each escape back into one character.
 */
package com.veldevel.sanlink.app.main.life.util;

public class EscapeUnescape {
    /**
     *
     * @describe URL编码
     */
    public static String escape(String str) {
        StringBuilder strBuild = new StringBuilder();

        // The worst case is six output characters per input character ("%uXXXX"), so the buffer
        // never has to grow.
        strBuild.ensureCapacity(str.length() * 6);// 预先指定长度
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The Unicode case tests let cased non-ASCII letters such as 'é' through unchanged,
            // while caseless characters such as CJK ideographs are encoded.
            if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c))
                strBuild.append(c);
            else if (c < 256) {
                strBuild.append("%");
                if (c < 16)
                    strBuild.append("0");
                // Hex digits come out lowercase: a space (32) gives "%20", and a newline (10) is
                // padded to "%0a".
                strBuild.append(Integer.toString(c, 16));
            } else {
                strBuild.append("%u");
                // Codes from 256 up have at least three hex digits, so one zero pads them to four:
                // 0x4E2D gives "%u4e2d".
                if (c < 4096)
                    strBuild.append("0");
                strBuild.append(Integer.toString(c, 16));
            }
        }
        return strBuild.toString();
    }

    /**
     *
     * @describe URL 解码
     */
    public static String unescape(String str) {
        StringBuilder strBuild = new StringBuilder();
        strBuild.ensureCapacity(str.length());
        int i = 0;
        while (i < str.length()) {
            int pos = str.indexOf("%", i);
            // An escape starts exactly at i. Otherwise the branch below copies the literal text up
            // to the next '%', or to the end.
            if (pos == i) {
                if (str.charAt(pos + 1) == 'u') {
                    // The escape must be complete hex; a short or non-hex escape makes charAt,
                    // substring or parseInt throw.
                    strBuild.append((char) Integer.parseInt(str.substring(pos + 2, pos + 6), 16));
                    i = pos + 6;
                } else {
                    strBuild.append((char) Integer.parseInt(str.substring(pos + 1, pos + 3), 16));
                    i = pos + 3;
                }
            } else {
                if (pos == -1) {
                    strBuild.append(str.substring(i));
                    i = str.length();
                } else {
                    strBuild.append(str.substring(i, pos));
                    i = pos;
                }
            }
        }
        return strBuild.toString();
    }


}
