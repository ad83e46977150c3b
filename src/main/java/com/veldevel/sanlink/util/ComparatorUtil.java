/*
 * Sorts contact lists that hold DBMember or UserInfo items. Members are ordered by the first
 * pinyin letter of their name, and friends by their letter group, then by pinyin. Results are
 * reduced to -1, 0 or 1, and a pair of two different or unrelated types compares as 1.
 */
package com.veldevel.sanlink.util;

import android.text.TextUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.Comparator;

/**
 * @Package 包名: com.veldevel.sanlink.util
 * @Description: 排序工具类
 */

public class ComparatorUtil implements Comparator<Object> {
    @Override
    public int compare(Object Aobject, Object Bobject) {
        int retVal = 1;
        // An IllegalArgumentException from the helpers returns the value held when it was thrown.
        try {
            if (Aobject instanceof DBMember && Bobject instanceof DBMember) {
                retVal = compareMember(Aobject, Bobject);
            }
            if (Aobject instanceof UserInfo && Bobject instanceof UserInfo) {
                retVal = compareFriend(Aobject, Bobject);
            }
            if (retVal < 0) {
                return -1;
            } else if (retVal > 0) {
                return 1;
            } else {
                return retVal;
            }
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
            return retVal;
        }
    }

    private int compareMember(Object Aobject, Object Bobject) {
        DBMember Amember = (DBMember) Aobject;
        DBMember Bmember = (DBMember) Bobject;
        int ret = 0;
        if (Amember == null || Bmember == null || TextUtils.isEmpty(Amember.getName()) ||
                TextUtils.isEmpty(Bmember.getName())) {
            return ret;
        }
        // Only the first pinyin letter is compared, so names sharing an initial compare equal. For
        // example, 张 and 周 both give Z.
        String Apinyin = Pinyin.getSelling(Amember.getName());
        String Bpinyin = Pinyin.getSelling(Bmember.getName());
        String Aindex = TextUtils.isEmpty(Apinyin) ? "#" : Apinyin.substring(0,
                1).toUpperCase();
        String Bindex = TextUtils.isEmpty(Bpinyin) ? "#" : Bpinyin.substring(0,
                1).toUpperCase();
        // An initial that StringUtil.checkString rejects for the letter pattern becomes "#", and
        // "#" sorts before any letter.
        Aindex = StringUtil.checkString(Aindex, "[a-zA-Z]*") ? Aindex : "#";
        Bindex = StringUtil.checkString(Bindex, "[a-zA-Z]*") ? Bindex : "#";
        if (Aindex.equals(Bindex)) {
            return 0;
        }
        if (Aindex.equals("#") && !Bindex.equals("#")) {
            return -1;
        }
        if (!Aindex.equals("#") && Bindex.equals("#")) {
            return 1;
        }
        return Aindex.compareToIgnoreCase(Bindex);
    }

    private int compareFriend(Object Aobject, Object Bobject) {
        UserInfo Afriend = (UserInfo) Aobject;
        UserInfo Bfriend = (UserInfo) Bobject;
        int ret = 0;
        // Null items, equal objects or a missing letter compare as 0.
        if (Afriend == null || Bfriend == null || Afriend.equals(Bfriend) || Afriend.getLetter() == null ||
                Bfriend.getLetter() == null) {
            return ret;
        }
        // The robot group sorts first, ahead of every other letter.
        if ("机器人".equals(Afriend.getLetter())) {
            return "机器人".equals(Bfriend.getLetter()) ? 0 : -1;
        }
        if ("机器人".equals(Bfriend.getLetter())) {
            return 1;
        }

        // When either side is in "#", a uid of -1 is moved to the front. This check runs before
        // the equal-letter test, so it also applies within "#".
        if ("#".equals(Afriend.getLetter()) ||
                "#".equals(Bfriend.getLetter())) {
            if (Afriend.getUid() == -1) {
                return -1;
            }
            if (Bfriend.getUid() == -1) {
                return 1;
            }
        }
        if (Afriend.getLetter().equals(Bfriend.getLetter())) {
            return 0;
        }
        // Outside the special cases, "#" sorts before any letter.
        if ("#".equals(Afriend.getLetter()) &&
                !"#".equals(Bfriend.getLetter())) {
            return -1;
        }
        if ("#".equals(Bfriend.getLetter()) &&
                !"#".equals(Afriend.getLetter())) {
            return 1;
        }
        // Differing letters fall through to a case-insensitive comparison of the full pinyin. A
        // missing pinyin compares as 0.
        String Apinyin = Afriend.getPinyin();
        String Bpinyin = Bfriend.getPinyin();
        if (TextUtils.isEmpty(Apinyin) || TextUtils.isEmpty(Bpinyin)) {
            return ret;
        }
        return Apinyin.compareToIgnoreCase(Bpinyin);
    }
}
