/*
 * Builds an input field on ClearEditText that refuses emoji. Its constructor appends
 * BanEmojiInputFilter to whatever filters the field already has and sets a sans-serif typeface. On
 * each edit the filter checks the incoming text with isEmojiText and drops all of it when any char
 * is an emoji char.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.view.ClearEditText;

/**
 * 禁用表情的输入控件
 */

public class BanEmojiEditText extends ClearEditText {

    public BanEmojiEditText(Context context) {
        // The one-argument form passes null attrs, so the filter and typeface are still set.
        this(context,null);
    }

    public BanEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFilter(new BanEmojiInputFilter());
        setTypeface(Typeface.SANS_SERIF);
    }

    public void addFilter(InputFilter filter) {
        InputFilter[] curr = getFilters();   //获得原来的filter
        if (curr == null) {//若原来没有filter则直接声明一个数组，将filter放入第一个位置，并赋值给最终的输入框使用
            setFilters(new InputFilter[]{filter});
        } else {//若原来的filter不为空，则作相应的数组拷贝得到想要的filter
            InputFilter[] newFilter = new InputFilter[curr.length + 1];
            System.arraycopy(curr, 0, newFilter, 0, curr.length);
            newFilter[newFilter.length - 1] = filter;	//将新的inputfilter添加到原本过滤的filter中，这样就不会覆盖掉原来的filter
            setFilters(newFilter);
        }
    }



    public class BanEmojiInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String inputStr = source.toString();
            // All of source is checked; returning an empty string rejects the whole insertion, so
            // pasting text that holds one emoji inserts nothing, while null keeps the input as
            // typed.
            return isEmojiText(inputStr) ? "" : null;
        }
    }

    /**
     * 是否包含表情符号
     */
    public boolean isEmojiText(String context){
        if (TextUtils.isEmpty(context))
            return false;

        // Stops at the first emoji char found; null or empty input counts as having no emoji.
        for (int i=0; i<context.length(); i++){
            char itemChar = context.charAt(i);
            if (AndroidUtil.isEmojiCharacter(itemChar)){
                return true;
            }
        }

        return false;
    }
}
