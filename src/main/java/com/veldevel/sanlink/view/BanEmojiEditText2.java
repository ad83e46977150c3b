/*
 * Gives a plain EditText the same emoji ban as BanEmojiEditText. The constructor appends
 * BanEmojiInputFilter after any existing filters, so earlier limits stay in force, and sets a
 * sans-serif typeface. Each edit passes through the filter, which uses isEmojiText to reject the
 * incoming text outright when it holds any emoji char.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.veldevel.lib.util.AndroidUtil;

/**
 * 禁用表情的输入控件
 */

public class BanEmojiEditText2 extends EditText {

    public BanEmojiEditText2(Context context) {
        // Null attrs still go through the two-argument constructor, which installs the filter.
        this(context,null);
    }

    public BanEmojiEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFilter(new BanEmojiInputFilter());
        setTypeface(Typeface.SANS_SERIF);
    }

    public void addFilter(InputFilter filter) {
        InputFilter[] curr = getFilters();   //获得原来的filter
        if (curr != null) {//若原来的filter不为空，则作相应的数组拷贝得到想要的filter
            InputFilter[] newFilter = new InputFilter[curr.length + 1];
            System.arraycopy(curr, 0, newFilter, 0, curr.length);
            newFilter[newFilter.length - 1] = filter;	//将新的inputfilter添加到原本过滤的filter中，这样就不会覆盖掉原来的filter
            setFilters(newFilter);
        } else {//若原来没有filter则直接声明一个数组，将filter放入第一个位置，并赋值给最终的输入框使用
            setFilters(new InputFilter[]{filter});
        }
    }



    public class BanEmojiInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String inputStr = source.toString();
            // An empty result discards the whole incoming chunk, for example a paste of ordinary
            // text plus one emoji; null lets the input through unchanged.
            return isEmojiText(inputStr) ? "" : null;
        }
    }

    /**
     * 是否包含表情符号
     */
    public boolean isEmojiText(String context){
        if (TextUtils.isEmpty(context))
            return false;

        // Returns on the first emoji char; null or empty text is treated as emoji-free.
        for (int i=0; i<context.length(); i++){
            char itemChar = context.charAt(i);
            if (AndroidUtil.isEmojiCharacter(itemChar)){
                return true;
            }
        }

        return false;
    }
}
