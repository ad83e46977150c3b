/*
 * Filters emoji out of an EditText and trims its text to a maximum length, measured either by
 * AndroidUtil.getStringLength or by UTF-8 bytes. afterTextChanged may first copy the raw text into
 * a DeviceBean list, then hands the work to one static single-thread executor shared by every
 * instance. The worker computes the result, and updateEditText posts it to a static Handler, which
 * writes it back only if the field still holds the text the job started from. Writing the text
 * fires afterTextChanged again, and that pass finds nothing to change and stops.
 */
package com.veldevel.sanlink.view;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通用TextWatcher
 */
public class LengthLimitTextWatcher implements TextWatcher {

    public static final int DEFAULT_MAX_LENGTH = 20;
    private int mMaxLength = DEFAULT_MAX_LENGTH;
    private EditText mEditText;
    /**
     * Because the executor is static, edits from all watchers are processed one at a time in the
     * order they were submitted.
     */
    private static final ExecutorService mExecute = Executors.newSingleThreadExecutor();
    /**
     * Text the current filtering job started from. Written and read on the worker thread only.
     */
    private String mFilterSource;
    public static final String HAS_IMOJI = "has_imoji";
    private boolean mJudgeByteLength = false;//判断字节长度，用于判断名称的长度
    /**
     * Created when the class loads, so it posts to the looper of the thread that first uses the
     * class.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    /**
     * 仅在传入列表和ViewHolder时使用，用于同步设备名称
     */
    private ArrayList<DeviceBean> mChangeList;
    private RecyclerView.ViewHolder mHolder;

    public LengthLimitTextWatcher(EditText dest, int max) {
        this.mMaxLength = max;
        this.mEditText = dest;
    }

    public LengthLimitTextWatcher(EditText editText, int length, ArrayList<DeviceBean> list, RecyclerView.ViewHolder holder) {
        // This constructor caps the limit at 40, whatever value is passed.
        this.mMaxLength = length > 40 ? 40 : length;
        this.mEditText = editText;
        this.mChangeList = list;
        this.mHolder = holder;
    }

    /**
     * @param editText
     * @param maxLength
     * @param byteLength 是否判断 字节长度，true判断字节长度（中文字节长度为3）
     */
    public LengthLimitTextWatcher(EditText editText, int maxLength, boolean byteLength) {
        this.mMaxLength = maxLength;
        this.mEditText = editText;
        this.mJudgeByteLength = byteLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 过滤imoji并限制输入长度
     *
     * @param s
     */
    @Override
    public void afterTextChanged(final Editable s) {
        if (s == null) {
            return;
        }
        final String text = s.toString();
        // Copies the unfiltered text into the device at the holder's row, so the list reflects
        // typing at once; the size check skips rows beyond the list.
        if (mChangeList != null && mHolder != null&&mHolder.getLayoutPosition()<mChangeList.size()) {
            DeviceBean entity = mChangeList.get(mHolder.getLayoutPosition());
            entity.setDevice_name(text);
        }
        mExecute.execute(new Runnable() {
            @Override
            public void run() {
                // Recorded before filtering so that updateEditText can tell which keystroke this
                // result belongs to.
                mFilterSource = text;
                final String[] filtedText = replaceImoji(text);//过滤imoji

                String strprev = filtedText[0];
                //如果长度大于限定值的2倍，先切割成限定值的2倍
                if (strprev.length() >= mMaxLength * 2) {
                    // Cutting to twice the limit first bounds how many characters the one-by-one
                    // trimming below must remove; for example, a limit of 20 keeps the first 40
                    // characters.
                    strprev = strprev.substring(0, mMaxLength * 2);
                }

                final boolean hasImoji = filtedText[1].equals(HAS_IMOJI);//有无imoji
                //判断字节长度
                if (mJudgeByteLength) {
                    whenJudgeByteLength(strprev, hasImoji);
                    return;
                }

                final int length = AndroidUtil.getStringLength(strprev);
                LogUtils.e(null, "length:" + length);
                // Emoji-free text within the limit needs no change. This branch also ends the
                // cycle started by setText, since the text written back arrives here again.
                if (!hasImoji && length <= mMaxLength) {
                    LogUtils.e(null, "无imoji 且长度小于等于max ok!!");
                } else if (length <= mMaxLength) {
                    // The text is within the limit but emoji were removed, so the filtered text is
                    // written back.
                    updateEditText(strprev);
                } else {
                    StringBuilder currentString = new StringBuilder("");
                    currentString.append(strprev);
                    // The text is too long, so characters are dropped from the end until
                    // getStringLength is within mMaxLength.
                    deleteEndChar(currentString, strprev.length());

                    updateEditText(currentString.toString());
                }
            }

        });
    }

    private void updateEditText(final String text) {
        // Captured on the worker thread before posting, because the next job may overwrite
        // mFilterSource before the runnable runs.
        final String source = mFilterSource;
        INTERAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(null, "最终字符 =" + text);
                if (mEditText == null) {
                    return;
                }
                // A newer edit has changed the field since this job started, so this older result
                // is dropped.
                if (source != null && !source.equals(mEditText.getText().toString())) {
                    return;
                }
                mEditText.setText(text);
                // Puts the cursor after the last character.
                mEditText.setSelection(text == null ? 0 : text.length());
            }
        });
    }


    /**
     * 当判断字节长度时
     *
     * @param strprev，过滤imoji和长度的是字符
     * @param hasImoji
     */
    private void whenJudgeByteLength(String strprev, boolean hasImoji) {
        try {
            // Length in UTF-8 bytes, where ASCII takes 1 byte and common Chinese characters take
            // 3; for example, eight Chinese characters are 24 bytes.
            int byteLen = (strprev == null) ? 0 : strprev.getBytes("UTF-8").length;
            LogUtils.e(null, "length:" + byteLen);
            if (!hasImoji && byteLen <= mMaxLength) {
                LogUtils.e(null, "无imoji 且bytelength小于等于max ok!!");
            } else if (byteLen <= mMaxLength) {
                updateEditText(strprev);
            } else {
                StringBuilder currentString = new StringBuilder("");
                currentString.append(strprev);
                // With a 20-byte limit, those eight characters lose one at a time: 21 bytes after
                // the first removal and 18 after the second, so six remain.
                deleteByteChar(currentString, strprev.length());

                updateEditText(currentString.toString());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * 删除字符中end的字符，删除后再比较长度是否符合，不符合再次删除
     *
     * @param text
     * @param end
     */
    private void deleteEndChar(StringBuilder text, int end) {
        // Recursion depth equals the number of characters removed, which the earlier cut to twice
        // the limit keeps bounded.
        int start = end - 1;
        text.delete(start, end);
        if (AndroidUtil.getStringLength(text.toString()) <= mMaxLength) {
            return;
        } else {
            deleteEndChar(text, start);
        }
    }

    /**
     * 在采用字节长度的判断方式时使用
     *
     * @param text
     * @param end
     */
    private void deleteByteChar(StringBuilder text, int end) {
        // Same trimming as deleteEndChar, but measured in UTF-8 bytes.
        int start = end - 1;
        text.delete(start, end);
        try {
            byte[] b = text.toString().getBytes("UTF-8"); // 将去掉表情符号的字符串转化为字节数组
            if (b.length <= mMaxLength) {
                return;
            }
            deleteByteChar(text, start);
        } catch (Exception e) {
        }
    }


    /**
     * 过滤，非imoji的字符和是否含有imoji的对应状态StringBuilder
     *
     * @param str
     * @return
     */
    private String[] replaceImoji(String str) {
        String[] reStrings = {"", ""};
        StringBuilder reBuilder = new StringBuilder("");
        char codePoint;//任何一个字符的Unicode代码
        for (int i = 0; i < str.length(); i++) {
            // Each UTF-16 code unit is checked separately, so a character outside the Basic
            // Multilingual Plane is tested as its two surrogate halves.
            codePoint = str.charAt(i);
            if (!AndroidUtil.isEmojiCharacter(codePoint)) {
                reBuilder.append(codePoint);
            } else if (reStrings[1].equals("")) {
                // The flag is set at the first filtered character; later ones leave it as it is.
                reStrings[1] = HAS_IMOJI;
            }
        }
        reStrings[0] = reBuilder.toString();
        return reStrings;
    }


    /**
     * A plain Handler subclass with no message handling, used only to post runnables.
     */
    private static class InteralHandler extends Handler {

    }
}
