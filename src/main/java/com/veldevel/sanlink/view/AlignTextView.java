/*
 * Draws text in a fixed-width box as centered lines, with the last line lined up with the one
 * above it, without using TextView. initStyle takes sizes from resources and fixes how many
 * text-size cells fit on a line; setText stores the characters and asks for layout. onMeasure then
 * runs splitText, which breaks the characters into LineBean lines, records each line's bounds in a
 * parallel Rect array and sets the measured height. onDraw walks those lines and draws each at its
 * own start x and baseline, and emoji characters get a fixed width and are kept from being split
 * across lines.
 */
package com.veldevel.sanlink.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 居中且居左对齐的TextView
 */
public class AlignTextView extends View {

    private int mTextColor;     //字体颜色

    private float mTextSize;    //字体大小

    private float mPaddingLeft, mPaddingRight;//文本左右间距

    private int mPaddingTop,mPaddingBottom;

    private int mLineSpacingExtra;    //行与行之间的间距

    private String mText;        //需要绘制的文本

    /**
     * Characters to lay out; set only by setText, and splitText does nothing while this is null.
     */
    private char[] mTextCharArray;

    private TextPaint mTextPaint;   //抗锯齿画笔

    /**
     * Lines built by splitText; index j here matches index j of mSplitTextRectArray, and drawText
     * relies on that.
     */
    private List<LineBean> mSplitTextList;

    private Rect[] mSplitTextRectArray = null;

    private float  mContainerWidth;     //容器的宽度

    /**
     * Maximum text width of a line, mLineNum times mTextSize, set at the start of each splitText.
     */
    private float mSingleTextWidth;

    private int mLineNum;       //每行字数，依靠容器宽度和字体大小决定

    /**
     * Runs init without XML attributes, so style values come from the defaults.
     */
    public AlignTextView(Context context) {
        super(context);
        init(context,null);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @TargetApi(21)
    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        initStyle(context,attrs);
        initPaint();

        // Only a non-empty text attribute reaches the character array; with none, nothing is laid
        // out or drawn until setText is given text.
        setText(mText);
    }

    /**
     * handle with style
     */
    private void initStyle(Context context, AttributeSet attrs){
        mContainerWidth = context.getResources().getDimension(R.dimen.x_812);
        mTextSize = context.getResources().getDimension(R.dimen.x_43);
        // Example: a 400 px container and 30 px text give 13 cells per line and 390 px of text,
        // leaving 5 px on each side; that same 5, rounded up, also becomes the line spacing below.
        mLineNum = (int) Math.floor(mContainerWidth/mTextSize);
        mPaddingLeft = mPaddingRight = (mContainerWidth - mLineNum*mTextSize)/2;
        LogUtils.e(null, "containerWidth="+mContainerWidth+"，textSize="
                +mTextSize+"，lineNum="+mLineNum+"，paddingLeft="
                +(mContainerWidth - mLineNum*mTextSize)/2);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.AutoWrapTextViewStyle);
        // Vertical padding is always zero; it only enters the height sum and the first baseline.
        mPaddingTop = mPaddingBottom = 0;
        // Only indexes 5 and 6 of the styleable are read, for the text and the color.
        mText = typedArray.getString(5);
        mTextColor = typedArray.getColor(6,getResources().getColor(R.color.colorText50));
        mLineSpacingExtra = (int) Math.ceil(mPaddingLeft);
        typedArray.recycle();
    }

    private void initPaint(){
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setText(String mText){
        // Null or empty text is ignored, so the earlier characters stay and no relayout is
        // requested.
        if (TextUtils.isEmpty(mText)){
            return;
        }
        this.mTextCharArray = mText.toCharArray();
        // Layout runs onMeasure, which splits the new text; the line list is rebuilt only there.
        requestLayout();//重新布局
    }

    /**
     * 文本分行实现
     */
    private void splitText(int heightMeasureMode){
        if (mTextCharArray==null)
            return ;

        // Each call rebuilds the lines from scratch, so repeated measure passes do not pile up
        // lines.
        mSplitTextList = new ArrayList<>();
        mSingleTextWidth = mLineNum*mTextSize;
        StringBuffer splitStrBuffer = new StringBuffer();
        float lineWidth = 0;
        int length = mTextCharArray.length;
        char singleChar = '0';
        for (int i=0; i<length; i++){
            singleChar = mTextCharArray[i];
            // lineWidth is the width already in the buffer; newLineWidth adds the current char to
            // it.
            float newLineWidth = lineWidth + getSingleCharWidth(singleChar);

            //行尾处理
            if (newLineWidth > mSingleTextWidth){
                // When the buffer ends in an emoji char and holds an odd number of them, that last
                // char is taken as half of a pair, so it is cut from this line and carried to the
                // next together with the current char.
                boolean needRemoveLast = needRemoveLast(splitStrBuffer.toString());
                mSplitTextList.add(new LineBean(splitStrBuffer.toString().substring(0,needRemoveLast
                        ? splitStrBuffer.toString().length()-1 : splitStrBuffer.toString().length()), lineWidth));
                String lastEmoji = needRemoveLast ? splitStrBuffer.toString().substring(splitStrBuffer.toString().length()-1) : "";
                splitStrBuffer = new StringBuffer();
                splitStrBuffer.append(lastEmoji);
                splitStrBuffer.append(needRemoveLast ? singleChar : "");
                // After a carry the new line already holds two chars, so its width starts as their
                // sum.
                lineWidth = needRemoveLast ? getSingleCharWidth(lastEmoji.charAt(0)) + getSingleCharWidth(singleChar) : 0;
                // With nothing carried, i-- makes the next pass place the same char on the now
                // empty line; after a carry on the last char the loop ends here, so the final line
                // must be added now.
                if (!needRemoveLast)
                    i--;
                else if (i==length-1)
                    mSplitTextList.add(new LineBean(splitStrBuffer.toString(),lineWidth));
            }else {
                splitStrBuffer.append(singleChar);
                //最后一行处理
                if (i==length-1){
                    mSplitTextList.add(new LineBean(splitStrBuffer.toString(),newLineWidth));
                }
                lineWidth = newLineWidth;
            }
        }

        // One bounds rect per line, measured with the paint, gives each line's height for
        // measuring and drawing.
        mSplitTextRectArray = new Rect[mSplitTextList.size()];
        int outerHeight = 0;
        int splitLineSize = mSplitTextList.size();
        for (int j=0; j<splitLineSize; j++){
            String splitLineStr = mSplitTextList.get(j).lineText;
            Rect rect = new Rect();
            mTextPaint.getTextBounds(splitLineStr,0,splitLineStr.length(),rect);
            // AT_MOST and UNSPECIFIED: height is the sum of each line's bounds height plus spacing, with top and
            // bottom padding added after the last line. Example: 3 lines of height 40 with spacing
            // 19 give 177. EXACTLY keeps the height from super.onMeasure, read once.
            if (heightMeasureMode!=MeasureSpec.EXACTLY){
                outerHeight = (rect.height() + mLineSpacingExtra)+outerHeight;
                if (j==splitLineSize-1){
                    outerHeight = outerHeight+mPaddingTop+mPaddingBottom;
                }
            }else {//MeasureSpec.EXACTLY 使用测量高度
                if (outerHeight==0){
                    outerHeight = getMeasuredHeight();
                }
            }
            mSplitTextRectArray[j] = rect;

        }

        // Width stays as super.onMeasure set it and only the height is replaced; with no
        // characters this is never reached and super.onMeasure's size stands.
        setMeasuredDimension(getMeasuredWidth(), outerHeight);
    }

    /**
     * 处理行末尾表情符号被分行
     */
    private boolean needRemoveLast(String strBuffer){
        if (TextUtils.isEmpty(strBuffer))
            return false;
        // Only a buffer whose last char is an emoji char can need a carry; the count then runs
        // over the whole line.
        char lastCh = strBuffer.charAt(strBuffer.length()-1);
        if (AndroidUtil.isEmojiCharacter(lastCh)){
            int emojiCount = 0;
            for (int i=0; i<strBuffer.length(); i++){
                char itemCh = strBuffer.charAt(i);
                if (AndroidUtil.isEmojiCharacter(itemCh)){
                    emojiCount++;
                }
            }

            // Example: a line with three emoji chars, the last at the end, counts 3, which is odd,
            // so true; with two it counts 2, so false.
            if (emojiCount%2!=0){
                return true;
            }
        }

        return false;
    }

    public float getSingleCharWidth(char singleChar){
        float[] textWidthArray = new float[1];
        mTextPaint.getTextWidths(new char[]{singleChar},0,1,textWidthArray);
        // The paint's width is measured for every char but used only for non-emoji ones; each
        // emoji char counts as half the text size plus the x_1 dimension.
        return AndroidUtil.isEmojiCharacter(singleChar) ? mTextSize/2+getResources().getDimension(R.dimen.x_1) : textWidthArray[0];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first, since splitText reads getMeasuredWidth and, under
        // EXACTLY, getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        splitText(MeasureSpec.getMode(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawText(canvas);

    }

    public void drawText(Canvas canvas){
        // Nothing is drawn until splitText has produced at least one line.
        if (mSplitTextList==null || mSplitTextList.size()==0)
            return;

        int topTextMarginTop = getTopTextMarginTop();
        int splitLineSize = mSplitTextList.size();
        for (int i=0; i<splitLineSize; i++){
            String splitLineStr = mSplitTextList.get(i).lineText;
            // A single line, and every line but the last, is centered on its own width; the last
            // of several uses the wider of itself and the line above, so it starts where that line
            // does. Example: container 400 and widths 390, 390, 120 give x of 5, 5 and 5.
            float startX = splitLineSize==1
                    ? (mContainerWidth - mSplitTextList.get(i).lineWidth)/2
                    : (i==splitLineSize-1
                    ? (mContainerWidth - (mSplitTextList.get(i).lineWidth>mSplitTextList.get(i-1).lineWidth ? mSplitTextList.get(i).lineWidth : mSplitTextList.get(i-1).lineWidth))/2
                    : (mContainerWidth - mSplitTextList.get(i).lineWidth)/2);
            canvas.drawText(splitLineStr,
                    startX,
                    topTextMarginTop,
                    mTextPaint);

            // Baselines step down by each line's bounds height plus the spacing, the same amounts
            // splitText sums for the height.
            topTextMarginTop = topTextMarginTop + mSplitTextRectArray[i].height()+mLineSpacingExtra;
        }
    }

    /**
     * 第一行文字绘制时起始高度
     */
    private int getTopTextMarginTop(){
        // First baseline: half the first line's bounds height, plus top padding, plus
        // getFontSpace.
        return mSplitTextRectArray[0].height()/2+mPaddingTop+getFontSpace();
    }

    /**
     * 获取文字空间
     */
    private int getFontSpace() {
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        // Distance from the baseline to the middle of the ascent-descent box. Example: ascent -40
        // and descent 10 give 50/2 - 10 = 15.
        return (fm.descent - fm.ascent)/2-fm.descent;
    }

    /**
     * One line's text and its width as summed from getSingleCharWidth; drawText centers lines by
     * this width.
     */
    private class LineBean{
        public String lineText;
        public float lineWidth;

        public LineBean(String text,float lineWidth){
            this.lineText = text;
            this.lineWidth = lineWidth;
        }

    }
}
