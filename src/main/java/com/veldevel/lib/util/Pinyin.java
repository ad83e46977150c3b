package com.veldevel.lib.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells Chinese characters in pinyin (without tones or spaces) through the platform's ICU
 * transliterator, so names sort and group by letter: "张三" gives "zhangsan".
 */
public class Pinyin {

    private static Transliterator sTransliterator;

    private static synchronized Transliterator transliterator() {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sTransliterator;
    }

    /** The lower-case pinyin of the text; other characters are kept; "" for null. */
    public static String getSelling(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String spelled = transliterator().transliterate(text);
        return spelled.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /** The first letter of each character's pinyin, lower case: "张三" gives "zs"; others kept. */
    public static String cn2FirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String one = getSelling(text.substring(i, i + 1));
            if (!one.isEmpty()) {
                sb.append(one.charAt(0));
            }
        }
        return sb.toString();
    }
}
