/*
 * Draws a horizontal time ruler centred on a red middle line. The ruler shows hour, minute or
 * five-second ticks, and file time spans appear as blue bars along the bottom edge. A one-finger
 * drag turns pixel distance into milliseconds through mMillsecondsForPixel and shifts
 * mMiddleLineTime. updateTimeInfo and updateFileInfo then place every tick and bar relative to
 * that line. A two-finger pinch ends in ScaleGestureListener.onScaleEnd, which steps mType one
 * level finer or coarser. Whenever mType, mCellWidth or mMillsecondsForPixel changes, the code
 * must rebuild ticks with initTimeInfo if the tick set changes, then call both update methods and
 * invalidate, in the order setModel uses.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Every pixel coordinate is computed relative to mMiddleLineX, so the time under the centre line
 * is the anchor for all drawing.
 */
public class TimelineLayout extends View{

    /**
     * Both constructors run init, which builds the tick list before the view has a size; real
     * positions only appear once onSizeChanged runs.
     */
    public TimelineLayout(Context context) {
        super(context);
        init(context);
    }

    public TimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Values for mType, from coarsest to finest; setViewType treats any other value as HOUR.
     */
    final int HOUR = 1;
    final int MIN = 2;
    final int SEC = 3;

    /**
     * Callbacks fire on raw touch phases, before the view handles them; scaleEnd fires only when
     * the last finger lifts after a pinch.
     */
    public interface timelineListener{
        void down();
        void up();
        void move();
        void scaleEnd();
    }
    private timelineListener listener;

    /**
     * Fed only events that carry exactly two pointers, see onTouchEvent.
     */
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Compares finger spread at the start and end of a pinch, and changes the zoom level once
     * rather than continuously.
     */
    public class ScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener{
        /**
         * oldDist is the span when the pinch began; newDist is the most recent span seen by
         * onScale.
         */
        private float oldDist;
        private float newDist;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            newDist = detector.getCurrentSpan();
            return false;
        }

        /**
         * Both spans start equal, so a pinch with no onScale call gives a factor of exactly 1 and
         * changes nothing.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            oldDist = detector.getCurrentSpan();
            newDist = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Example: fingers start 200 px apart and end 300 px apart, giving 1.5, which zooms
            // HOUR to MIN; ending at 150 px gives 0.75, which zooms MIN back to HOUR.
            double factr = newDist / oldDist;
            // Ratios between 0.9 and 1.1 leave the level unchanged, and the coarsest and finest
            // levels cannot step further.
            if (factr < 0.9) {
                if(mType == MIN) {
                    setViewType(HOUR);
                }else if(mType == SEC){
                    setViewType(MIN);
                }

            } else if (factr > 1.1) {
                if(mType == HOUR){
                    setViewType(MIN);
                }else if(mType == MIN){
                    setViewType(SEC);
                }
            }

            // The tick count differs per level (24, 60 or 12), so the list is rebuilt before
            // positions are recomputed.
            initTimeInfo();
            updateTimeInfo();
            updateFileInfo();
            invalidate();
        }

    }

    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final Typeface mMiddleTimefont = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    /**
     * Tick marks for the current level; each item stores a time of day and an x position refreshed
     * by updateTimeInfo.
     */
    private ArrayList<TimeInfo> mListInfo = new ArrayList<TimeInfo>();

    /**
     * File bars in insertion order; only reset empties this list.
     */
    private ArrayList<FileRect> mListFileRectInfo = new ArrayList<FileRect>();

    private boolean mEventDownFlag = false;

    /**
     * The x of the last accepted move, so each move is measured from where the timeline was last
     * shifted.
     */
    private float mLastTouchX = 0;

    /**
     * Moves smaller than this many pixels are ignored without updating mLastTouchX, so tiny moves
     * add up until they pass it.
     */
    private float mMoveSensitive = 0.2f; // 滑动的灵敏度

    /**
     * Pixels per tick interval: one hour, one minute or five seconds, depending on mType.
     */
    private float mCellWidth = 0; //小时格子的px

    private float mMiddleLineX = 0; //中间线的x坐标

    /**
     * Baseline for the date and time text at the top; init overwrites this default with 10sp in
     * pixels.
     */
    private float mMiddleLineY = 15;

    /**
     * The instant under the centre line; this is the scroll state, changed by dragging or
     * setCurrentTime.
     */
    private GregorianCalendar mMiddleLineTime = new GregorianCalendar();  //中间线所指向的时间

    private int mWidth = 0;

    private int mHeight = 0;

    private int mMiddleTimeSize = 0; //中间时间的大小，像素值

    private int mHourTimeSize = 0; //下面每一个小时的时间的大小，像素值

    private int mHourTimeY = 0; //下面每一个小时的时间的y坐标

    private int mHourTimeLineY = 0; //下面每一个小时的线度(刻度)的y坐标

    private float mHourTimeLineHeight = 20; //下面每一个小时的线度(刻度)高度

    private int mType; //时间轴样式角标

    /**
     * Example: a width of 1080 in HOUR mode gives a cell of 270 px, so one pixel is 3,600,000 /
     * 270, about 13,333 ms.
     */
    private float mMillsecondsForPixel = 0; //一个像素多少毫秒

    /**
     * Height in pixels of the file bar strip at the bottom of the view.
     */
    private int mFileRectHeight = 12;

    void init(Context context){
        mType = HOUR;
        // Built while mCellWidth is still 0; onSizeChanged later sets the width and positions.
        initTimeInfo();
        // Text sizes are fixed here in pixels from sp, so later font-scale changes are not picked
        // up until a new view is created.
        mMiddleTimeSize = sp2px(context,12);
        mHourTimeSize = sp2px(context,9);
        mMiddleLineY = sp2px(context,10);

        mScaleGestureDetector = new ScaleGestureDetector(context,new ScaleGestureListener());
    }
    /**
     * Sets the level and derives both scale fields from the current width. Example: width 1080 in
     * SEC mode gives a cell of 1080 / 11 = 98 px, about 51 ms per pixel.
     */
    void setViewType(int type){
        switch (type){
            case MIN:
                mType = MIN;
                mCellWidth = getWidth() / 10;
                mMillsecondsForPixel = (1000 * 60.0f) / mCellWidth;
                break;
            case SEC:
                mType = SEC;
                mCellWidth = getWidth() / 11; //每5秒显示一次
                mMillsecondsForPixel = (1000 * 5.0f) / mCellWidth;
                break;
            case HOUR:
                mType = HOUR;
                mCellWidth = getWidth() / 4;
                mMillsecondsForPixel = (1000 * 3600.0f) / mCellWidth;
                break;
            default:
                mType = HOUR;
                mCellWidth = getWidth() / 4;
                mMillsecondsForPixel = (1000 * 3600.0f) / mCellWidth;
                break;
        }
    }

    /**
     * Creates one tick per interval across a whole day, hour or minute, so the labels repeat as
     * the timeline scrolls. Only time fields are set here; positions come from updateTimeInfo.
     */
    void initTimeInfo(){
        mListInfo.clear();
        switch (mType) {
            case MIN:
                for (int i = 0; i < 60; i++) {
                    TimeInfo timeInfo = new TimeInfo(-1, i * 60); //每分钟一个
                    timeInfo.setPosRange(0, mCellWidth * 60);
                    timeInfo.setType(MIN);
                    mListInfo.add(timeInfo);
                }
                break;
            case SEC:
                for (int i = 0; i < 12; i++) {
                    TimeInfo timeInfo = new TimeInfo(-1, i * 5); //每5秒一个
                    timeInfo.setPosRange(0, mCellWidth * 12);
                    timeInfo.setType(SEC);
                    mListInfo.add(timeInfo);
                }
                break;
            case HOUR:
                for (int i = 0; i < 24; i++) {
                    TimeInfo timeInfo = new TimeInfo(-1, i * 3600); //每小时一个
                    timeInfo.setPosRange(0, mCellWidth * 24);
                    timeInfo.setType(HOUR);
                    mListInfo.add(timeInfo);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Rounds to the nearest pixel; for example, 12sp at a scaled density of 3.0 gives 36.5, which
     * becomes 36.
     */
    private int sp2px(Context context,float spValue){
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(spValue * scale + 0.5f);
    }
    /**
     * Places each tick by its time offset from the middle-line time, using only the clock fields
     * that matter for the current level. Calendar dates are ignored, so offsets stay within one
     * day, hour or minute.
     */
    void updateTimeInfo(){
        Iterator iterator = mListInfo.iterator();
        // Read once per pass so that every tick uses the same reference time.
        final int hour = mMiddleLineTime.get(Calendar.HOUR_OF_DAY);
        final int min = mMiddleLineTime.get(Calendar.MINUTE);
        final int sec = mMiddleLineTime.get(Calendar.SECOND);
        int x = 0;
        long delta = 0;
        GregorianCalendar calendarLocal = new GregorianCalendar();
        while (iterator.hasNext()) {
            TimeInfo info = (TimeInfo) iterator.next();
            switch (mType) {
                case MIN:
                    // Hours are dropped here, so the minute ticks stay within about one hour of
                    // the line.
                    delta = ((info.getMinute() - min) * 60
                            + info.getSecond() - sec);
                    x = (int) mMiddleLineX + (int) ((delta * 1000.0) / (1000.0 * 60) * mCellWidth);
                    info.setPosRange(0, mCellWidth * 60);
                    info.setType(MIN);
                    break;
                case SEC:
                    delta = (info.getSecond() - sec);
                    x = (int) mMiddleLineX + (int) ((delta * 1000.0) / (1000.0 * 5) * mCellWidth);
                    info.setPosRange(0, mCellWidth * 12);
                    info.setType(SEC);
                    break;
                case HOUR:
                    // Example: middle time 10:30:00 and tick 12:00 give 2*3600 - 30*60 = 5400 s,
                    // which is 1.5 cells; with a cell of 270 and the line at 540, the tick sits at
                    // x = 945.
                    delta = ((info.getHour() - hour) * 3600
                            + (info.getMinute() - min) * 60
                            + info.getSecond() - sec);
                    x = (int) mMiddleLineX + (int) ((delta * 1000.0) / (1000.0 * 3600) * mCellWidth);
                    // The range is passed again on every pass because mCellWidth may have changed
                    // since initTimeInfo.
                    info.setPosRange(0, mCellWidth * 24);
                    info.setType(HOUR);
                    break;
                default:
                    delta = ((info.getHour() - hour) * 3600
                            + (info.getMinute() - min) * 60
                            + info.getSecond() - sec);
                    x = (int) mMiddleLineX + (int) ((delta * 1000.0) / (1000.0 * 3600) * mCellWidth);
                    info.setPosRange(0, mCellWidth * 24);
                    info.setType(HOUR);
                    break;
            }

            info.setPos(x);
        }
    }

    /**
     * Moves each file bar to follow the current middle-line time and scale, keeping its full-date
     * millisecond start and stop.
     */
    void updateFileInfo(){
        Iterator iterator = mListFileRectInfo.iterator();
        while (iterator.hasNext()){
            FileRect fileRect = (FileRect)iterator.next();
            long start = fileRect.getStartTimeInMillis();
            long end = fileRect.getStopTimeInMillis();
            // Negative when the file starts before the middle-line time, which puts the bar to the
            // left of the line.
            long delta = start - mMiddleLineTime.getTimeInMillis();
            float x,y;
            int w,h;
            switch (mType) {
                case MIN:
                    // Example at HOUR scale with a cell of 270: a start 30 minutes after the line
                    // gives x = 540 + 135 = 675, and a 10-minute span gives w = 45.
                    x = mMiddleLineX + (float) ((delta / (1000 * 60.0)) * mCellWidth);
                    y = mHeight - mFileRectHeight;
                    w = (int) (((end - start) / (1000 * 60.0)) * mCellWidth);
                    h = mFileRectHeight;
                    break;
                case SEC:
                    x = mMiddleLineX + (float) ((delta / (1000 * 5.0)) * mCellWidth);
                    y = mHeight - mFileRectHeight;
                    w = (int) (((end - start) / (1000 * 5.0)) * mCellWidth);
                    h = mFileRectHeight;
                    break;
                case HOUR:
                    x = mMiddleLineX + (float) ((delta / (1000 * 3600.0)) * mCellWidth);
                    y = mHeight - mFileRectHeight;
                    w = (int) (((end - start) / (1000 * 3600.0)) * mCellWidth);
                    h = mFileRectHeight;
                    break;
                default:
                    x = mMiddleLineX + (float) ((delta / (1000 * 3600.0)) * mCellWidth);
                    y = mHeight - mFileRectHeight;
                    w = (int) (((end - start) / (1000 * 3600.0)) * mCellWidth);
                    h = mFileRectHeight;
                    break;
            }
            // Truncation can round short spans to zero width, so the width is raised to 1 px to
            // keep every bar visible.
            if (w == 0){
                w = 1;
            }
            fileRect.setPos(x,y,w,h);
        }
    }

    /**
     * The first point where real dimensions are known; it sets the centre line and text rows, then
     * re-derives the scale for the current level.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
        mMiddleLineX = w / 2;
        // Tick labels sit at mid-height, and their marks start 4 px below the label baseline.
        mHourTimeY = (int) (h * 0.5); //时间文字在竖直方向的中间
        mHourTimeLineY = mHourTimeY + 4; //时间刻度线右文字中间线一下
        if(mType == HOUR) {
            mCellWidth = w / 4.0f;
            mMillsecondsForPixel = (1000 * 3600.0f) / mCellWidth;
        }
        else if(mType == MIN) {
            mCellWidth = w / 10;
            mMillsecondsForPixel = (1000 * 60.0f) / mCellWidth;
        }
        else {
            mCellWidth = w / 11;
            mMillsecondsForPixel = (1000 * 5.0f) / mCellWidth;
        }

        // Only positions are refreshed here; the tick list built in init is kept.
        updateTimeInfo();
        updateFileInfo();
    }
    private Paint mPaint = new Paint();


    /**
     * Paints in layers: the red centre line, the date and time text, the ticks, a white strip
     * along the bottom, and finally the blue file bars drawn over that strip.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator iteratorRect = mListFileRectInfo.iterator();
        Iterator iterator = mListInfo.iterator();
        mPaint.setColor(Color.RED);
        canvas.drawLine(mMiddleLineX,0,mMiddleLineX,mHeight,mPaint);

        String dateStr = mTimeFormat.format(mMiddleLineTime.getTimeInMillis()); //日期
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mMiddleTimeSize);
        mPaint.setTypeface(mMiddleTimefont);
        // The date ends 10 px to the left of the centre line, and the clock text starts 10 px to
        // its right.
        float w = mPaint.measureText(dateStr) + 10; //要留出一点间距
        canvas.drawText(dateStr, mMiddleLineX - w, mMiddleLineY, mPaint);
        // Each level draws the clock as separate segments so that the field matching the current
        // level can be drawn in yellow.
        if(mType == HOUR) {
            String sHour = String.format("%02d", mMiddleLineTime.get(Calendar.HOUR_OF_DAY));
            w = mMiddleLineX + 10;
            mPaint.setColor(Color.YELLOW);
            canvas.drawText(sHour, w, mMiddleLineY, mPaint);
            mPaint.setColor(Color.WHITE);
            w = w + mPaint.measureText(sHour);
            canvas.drawText(String.format(":%02d:%02d", mMiddleLineTime.get(Calendar.MINUTE), mMiddleLineTime.get(Calendar.SECOND)), w, mMiddleLineY, mPaint);

        }
        if(mType == MIN) {
            String sHour = String.format("%02d:", mMiddleLineTime.get(Calendar.HOUR_OF_DAY));

            w = mMiddleLineX + 10;
            canvas.drawText(sHour, w, mMiddleLineY, mPaint);
            mPaint.setColor(Color.YELLOW);
            w = w + mPaint.measureText(sHour);
            canvas.drawText(String.format("%02d", mMiddleLineTime.get(Calendar.MINUTE)), w, mMiddleLineY, mPaint);
            mPaint.setColor(Color.WHITE);
            w = w + mPaint.measureText(String.format("%02d", mMiddleLineTime.get(Calendar.MINUTE)));
            canvas.drawText(String.format(":%02d", mMiddleLineTime.get(Calendar.SECOND)), w, mMiddleLineY, mPaint);

        }
        if(mType == SEC) {
            String sHour = String.format("%02d:%02d:", mMiddleLineTime.get(Calendar.HOUR_OF_DAY),
                    mMiddleLineTime.get(Calendar.MINUTE));
            w = mMiddleLineX + 10;
            canvas.drawText(sHour, w, mMiddleLineY, mPaint);
            mPaint.setColor(Color.YELLOW);
            w = w + mPaint.measureText(sHour);
            canvas.drawText(String.format("%02d", mMiddleLineTime.get(Calendar.SECOND)), w, mMiddleLineY, mPaint);

        }
        mPaint.setColor(Color.WHITE);
        // The paint is still white and keeps the middle-time text size and bold font while the
        // tick labels are drawn.
        while (iterator.hasNext()){
            TimeInfo timeInfo = (TimeInfo)iterator.next();
            if(timeInfo.isInRange(0,mWidth)){
                if(mType == HOUR) {
                    // Labels are centred on their mark by subtracting half the width of a sample
                    // string of the expected length.
                    w = mPaint.measureText("00:00");
                    canvas.drawText(timeInfo.getTime(), timeInfo.getX() - w / 2, mHourTimeY, mPaint);
                }
                else if(mType == MIN) {
                    w = mPaint.measureText("00");
                    canvas.drawText(timeInfo.getTime(), timeInfo.getX() - w / 2, mHourTimeY, mPaint);
                }
                else if(mType == SEC) {
                    w = mPaint.measureText("00");
                    canvas.drawText(timeInfo.getTime(), timeInfo.getX() - w / 2, mHourTimeY, mPaint);
                }
                canvas.drawLine(timeInfo.getX(), mHourTimeLineY, timeInfo.getX(), mHourTimeLineY + mHourTimeLineHeight, mPaint);

            }
        }

        // The white strip spans the full width under the bars, so gaps between files show white.
        canvas.drawRect(0,mHeight - mFileRectHeight,0 + mWidth,mHeight,mPaint);
        while (iteratorRect.hasNext()){
            mPaint.setColor(Color.BLUE);
            FileRect fileRect = (FileRect)iteratorRect.next();
            // Each bar is drawn with the blue paint and the visible span 0 to mWidth.
            fileRect.draw(canvas,mPaint,0,mWidth);
        }

    }

    private void onActionDown(MotionEvent event){
        if(listener != null){
            listener.down();
        }
        mLastTouchX = event.getX();
        mEventDownFlag = true;
    }

    /**
     * Dragging right gives a positive deltaX, which moves the middle-line time earlier (see
     * updateMiddleLineTime).
     */
    private void onActionMove(MotionEvent event){
        if(listener != null){
            listener.move();
        }
        float deltaX = event.getX() - mLastTouchX;
        if (Math.abs(deltaX) < mMoveSensitive){
            return;
        }
        // Updated only after a move is accepted, so the next delta is measured from the last
        // applied position.
        mLastTouchX = event.getX();
        UpdateDataPos(deltaX);
        invalidate();
    }

    private void onActiveUp(MotionEvent event){
        mEventDownFlag = false;
        if(listener != null){
            listener.up();
        }
    }

    /**
     * Placement follows mType, the current scale; the type argument is only stored in the
     * FileRect. Apart from that, the math matches updateFileInfo.
     */
    private FileRect createFileRectInfo(int type,Calendar start,Calendar end){
        long startTime = start.getTimeInMillis();
        long stopTime = end.getTimeInMillis();
        long midlLineTime = mMiddleLineTime.getTimeInMillis();
        long deltaTime;
        float x;
        int w;
        switch (mType){
            case MIN:
                deltaTime = startTime - midlLineTime;
                x = mMiddleLineX + (float)(deltaTime/(1000*60.0) * mCellWidth);
                w = (int)((stopTime - startTime)/(1000*60.0) * mCellWidth) ;
                break;
            case SEC:
                deltaTime = startTime - midlLineTime;
                x = mMiddleLineX + (float)(deltaTime/(1000*5.0) * mCellWidth);
                w = (int)((stopTime - startTime)/(1000*5.0) * mCellWidth) ;
                break;
            case HOUR:
                deltaTime = startTime - midlLineTime;
                x = mMiddleLineX + (float)(deltaTime/(1000*3600.0) * mCellWidth);
                w = (int)((stopTime - startTime)/(1000*3600.0) * mCellWidth) ;
                break;
            default:
                deltaTime = startTime - midlLineTime;
                x = mMiddleLineX + (float)(deltaTime/(1000*3600.0) * mCellWidth);
                w = (int)((stopTime - startTime)/(1000*3600.0) * mCellWidth) ;
                break;
        }
        if (w == 0){
            w = 1;
        }
        return new FileRect(x,mHeight - mFileRectHeight,w,mFileRectHeight,type,start,end);
    }

    /**
     * Null bounds are ignored quietly; the start and stop values are not compared with each other.
     */
    public void addFileInfo(int type,Calendar start,Calendar end){
        if (start == null || end == null){
            return;
        }
        mListFileRectInfo.add(createFileRectInfo(type, start, end));
        invalidate();
    }

    /**
     * Redraws once after the whole batch; null items are skipped.
     */
    public void addFileInfoList(List<FileInfo> infoList){
        if (infoList == null){
            return;
        }

        for (FileInfo info:infoList){
            if (info != null) {
                mListFileRectInfo.add(createFileRectInfo(info.getType(), info.getStartTime(), info.getStopTime()));
            }
        }
        invalidate();
    }

    /**
     * Example: in HOUR mode at about 13,333 ms per pixel, a 10 px drag to the right moves the time
     * back 133,333 ms, about 2.2 minutes.
     */
    private void updateMiddleLineTime(float delta){
        long realDeltaTime = (long)(delta * mMillsecondsForPixel);
        long currentTime = mMiddleLineTime.getTimeInMillis() - realDeltaTime;
        mMiddleLineTime.setTimeInMillis(currentTime);
    }

    /**
     * The time must change before the two update methods run, because both read mMiddleLineTime.
     */
    private void UpdateDataPos(float deltaX){
        updateMiddleLineTime(deltaX);
        updateTimeInfo();
        updateFileInfo();
    }

    /**
     * Set once a second finger appears, and kept until ACTION_UP so the leftover single finger
     * after a pinch is not treated as a drag.
     */
    boolean doubleP = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with three or more fingers are consumed and ignored.
        if (event.getPointerCount() > 2) {
            return true;
        }

        if (event.getPointerCount() == 2) {
            doubleP = true;
            return mScaleGestureDetector.onTouchEvent(event);
        } else if (doubleP) {
            // Until the final ACTION_UP, every one-finger event is swallowed, so dragging cannot
            // resume until the user lifts all fingers.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                doubleP = false;
                if(listener!=null){listener.scaleEnd();}
            }
            return true;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onActiveUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
        }
        return true;
    }

    /**
     * Public entry for switching level directly. It runs the same steps as the end of a pinch, but
     * it does not stop at the coarsest or finest level.
     */
    public void setModel(int type){
        setViewType(type);
        initTimeInfo();
        updateTimeInfo();
        updateFileInfo();
        invalidate();
    }

    /**
     * Returns to HOUR, drops all bars and centres on the current system time.
     */
    public void reset(){
        setModel(HOUR);
        mListFileRectInfo.clear();
        setCurrentTime(Calendar.getInstance());
        invalidate();
    }

    /**
     * Only the millisecond value is copied, so later changes to the caller's Calendar do not move
     * the timeline.
     */
    public void setCurrentTime(Calendar currentTime){
        mMiddleLineTime.setTimeInMillis(currentTime.getTimeInMillis());
        updateTimeInfo();
        updateFileInfo();
        invalidate();
    }

    /**
     * Milliseconds since the epoch for the instant under the centre line.
     */
    public long getCurrentTime(){
        return mMiddleLineTime.getTimeInMillis();
    }

    public void settimelineListener(timelineListener listener){
        this.listener = listener;
    }
}
