/*
 * Lets the user tap four points on the view to outline a quadrilateral area, then drag one corner
 * or the whole area, and converts the points to and from percentages of the view size. onDown
 * collects points until four exist, checks the fourth with isRightArea and reorders all four with
 * caculatePosition. Once four exist, onDown instead picks as drag target a corner within 40 px on
 * each axis, or else the interior. onMove applies drags only after onUp has seen four points, and
 * a rejected corner move blocks further moves until the next onDown. Each change resets the shared
 * Path and invalidates, and onDraw rebuilds the Path from mPointList.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.DefenceIntrudeBean;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

public class RuQinStrategyEditView extends View {

    private Paint mLinePaint;
    private Paint mRectpaint;
    private Paint mDotPoint;

    /**
     * Holds zero to four points. After the fourth is accepted, caculatePosition reorders the list,
     * and its index order is both the order the outline is drawn in and the order getPointBean
     * maps to corners.
     */
    private ArrayList<DataPoint> mPointList;
    /**
     * Cached point count, written in onDraw.
     */
    private int mPointSize;
    /**
     * Outline shared by the fill and the stroke. onDraw appends to it, so it must be reset before
     * each redraw, which refreshCanvas and clearCanvas do.
     */
    private Path mPath;

    /**
     * 移动区域
     */
    public static final int MOVE_AREA = 100;
    /**
     * Set by onUp once four points exist and cleared only by clearCanvas; onMove does nothing
     * while it is false.
     */
    private boolean mDotSatisfy = false;

    /**
     * Drag target: -1 for none, 0 to 3 for a corner index, or MOVE_AREA for the whole shape.
     */
    private int mMovePosition = -1;
    /**
     * Last accepted touch position for area drags; moveArea moves by the difference and then
     * advances it.
     */
    private float mMoveStartX;
    private float mMoveStartY;
    /**
     * Set when a corner move is rejected; blocks onMove until getMoveStartPosition clears it on
     * the next onDown.
     */
    private boolean mMoveError = false;
    /**
     * View size taken in onLayout. It is 0 before layout, and then the far-edge bound checks are
     * skipped and bean values are used as raw pixels.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * Previous coordinates of the dragged corner, used to undo a move that fails isRightArea.
     */
    private float mCacheX;
    private float mCacheY;
    /**
     * Optional; when null, rejected taps are only logged.
     */
    private onEditErrorListener mListener;

    public void setOnEditErrorListener(onEditErrorListener listener) {
        mListener = listener;
    }

    /**
     * 定义错误码回调
     */
    public interface onEditErrorListener {
        /**
         * Receives a string resource id describing the error.
         */
        void showEditError(int errorId);
    }

    public RuQinStrategyEditView(Context context) {
        super(context);
        doInit();
    }

    public RuQinStrategyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit();
    }

    /**
     * 画笔初始化
     */
    private void doInit() {
        //画线的画笔
        mLinePaint = new Paint();
        // The stroke paint draws the outline, the fill paint the area, and the dot paint 15 px
        // corner circles. The list and path are created here, so both constructors leave them
        // non-null.
        mLinePaint.setColor(Color.RED);
        mLinePaint.setStrokeWidth(8f);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        //画区域的画笔
        mRectpaint = new Paint();
        mRectpaint.setStyle(Paint.Style.FILL);
        mRectpaint.setColor(getResources().getColor(R.color.tran_MistyRose));
        mRectpaint.setAntiAlias(true);
        //画点的画笔
        mDotPoint = new Paint();
        mDotPoint.setColor(Color.RED);
        mDotPoint.setStyle(Paint.Style.FILL);
        mDotPoint.setAntiAlias(true);

        mPath = new Path();
        mPointList = new ArrayList<DataPoint>();
    }

    /**
     * 按下屏幕时产生对应的坐标点
     *
     * @param x
     * @param y
     */
    public void onDown(float x, float y) {
        // Below four points each tap adds a point. The fourth is kept only if the shape is valid;
        // otherwise it is removed, the listener gets error_ruqin_area, and the method returns
        // without redrawing because nothing visible changed. With four points already present, a
        // tap only chooses what the following drag moves.
        LogUtils.e(null, "onDown x=" + x + "，y=" + y);
        if (mPointList.size() < 4) {
            mPointList.add(new DataPoint(x, y));

            if (mPointList.size() == 4) {
                boolean rightArea = isRightArea();
                if (!rightArea) {
                    LogUtils.e(null, "按下时犯规");
                    mPointList.remove(mPointList.get(3));
                    if (mListener != null) {
                        mListener.showEditError(R.string.error_ruqin_area);
                    }
                    return;
                }
                // Reorders all four points, so afterwards index 3 need not be the last tap.
                caculatePosition();

            }
            refreshCanvas();
        } else {
            //获取开始移动的点
            getMoveStartPosition(x, y);
        }
    }

    /**
     * 获取坐标
     *
     * @param x
     * @param y
     */
    private void getMoveStartPosition(float x, float y) {
        // Tests each corner with a 40 px box on each axis and takes the first index that matches,
        // then falls back to the interior through containsPoint. The start position is recorded
        // only when something is hit. Assumes four points, which onDown guarantees.
        mMovePosition = -1;
        for (int i = 0; i < 4; i++) {
            if (Math.abs(mPointList.get(i).x - x) <= 40 && Math.abs(mPointList.get(i).y - y) <= 40) {
                mMovePosition = i;
                break;
            }
        }

        if (mMovePosition == -1 && containsPoint(x, y)) {
            mMovePosition = MOVE_AREA;
        }
        if (mMovePosition != -1) {
            mMoveStartX = x;
            mMoveStartY = y;
        }
        // Cleared on every new touch, so a rejected corner move blocks only the rest of its own
        // gesture.
        mMoveError = false;
    }


    /**
     * 根据各点的位置重新排列四个点的顺序
     */
    private void caculatePosition() {
        // Sorts copies of the points by ascending x and y, then finds the extremes: left holds the
        // greatest x, right the least x, top the least y and bottom the greatest y, each keeping
        // the first point seen on ties. The branches below write the four points back into
        // mPointList in an order that goes around the shape.
        SortPoint[] maxXSortPoint = new SortPoint[mPointList.size()];
        SortPoint[] maxYSortPoint = new SortPoint[mPointList.size()];

        int index = 0;
        for (DataPoint dataPoint : mPointList) {
            maxXSortPoint[index] = new SortPoint(dataPoint, index, 0, 0);
            maxYSortPoint[index] = new SortPoint(dataPoint, index, 0, 0);
            index++;
        }

        // Exchange sort, ascending; both arrays are sorted in the same pass.
        for (int i = 0; i < maxXSortPoint.length - 1; i++) {
            for (int j = i + 1; j < maxXSortPoint.length; j++) {
                if (maxXSortPoint[i].mDataPoint.x > maxXSortPoint[j].mDataPoint.x) {
                    SortPoint dataPoint = maxXSortPoint[i];
                    maxXSortPoint[i] = maxXSortPoint[j];
                    maxXSortPoint[j] = dataPoint;
                }

                if (maxYSortPoint[i].mDataPoint.y > maxYSortPoint[j].mDataPoint.y) {
                    SortPoint dataPoint = maxYSortPoint[i];
                    maxYSortPoint[i] = maxYSortPoint[j];
                    maxYSortPoint[j] = dataPoint;
                }
            }
        }

        SortPoint left = new SortPoint(null, 0, 0, 0);
        SortPoint bottom = new SortPoint(null, 0, 0, 0);
        SortPoint right = new SortPoint(null, 0, 0, 0);
        SortPoint top = new SortPoint(null, 0, 0, 0);
        float maxX = Integer.MIN_VALUE;
        float minX = Integer.MAX_VALUE;
        float maxY = Integer.MIN_VALUE;
        float minY = Integer.MAX_VALUE;
        int position = 0;
        for (DataPoint dataPoint : mPointList) {
            if (dataPoint.x > maxX) {
                maxX = dataPoint.x;
                left.mPosition = position;
                left.mDataPoint = dataPoint;
            }

            if (dataPoint.y > maxY) {
                maxY = dataPoint.y;
                bottom.mPosition = position;
                bottom.mDataPoint = dataPoint;
            }

            if (dataPoint.x < minX) {
                minX = dataPoint.x;
                right.mPosition = position;
                right.mDataPoint = dataPoint;
            }

            if (dataPoint.y < minY) {
                minY = dataPoint.y;
                top.mPosition = position;
                top.mDataPoint = dataPoint;
            }

            position++;
        }

        LogUtils.e(null, "left=" + left.mPosition + "，top=" + top.mPosition + "，right=" + left.mPosition + "，bottom=" + bottom.mPosition);


        ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();
        dataPoints.addAll(mPointList);
        // Case where the least-x point is neither the least-y nor the greatest-y point.
        if (right.mPosition != top.mPosition && right.mPosition != bottom.mPosition) {
            if (left.mPosition == top.mPosition || left.mPosition == bottom.mPosition) {
                // Pairs the two smallest-x points and the two largest-x points: the first pair in
                // ascending y, the second in descending y, so the order loops around the shape.
                SortPoint highStartPoint = maxXSortPoint[0].mDataPoint.y < maxXSortPoint[1].mDataPoint.y ? maxXSortPoint[0] : maxXSortPoint[1];
                SortPoint lowStartPoint = maxXSortPoint[0].mDataPoint.y < maxXSortPoint[1].mDataPoint.y ? maxXSortPoint[1] : maxXSortPoint[0];
                SortPoint highEndPoint = maxXSortPoint[2].mDataPoint.y < maxXSortPoint[3].mDataPoint.y ? maxXSortPoint[3] : maxXSortPoint[2];
                SortPoint lowEndPoint = maxXSortPoint[2].mDataPoint.y < maxXSortPoint[3].mDataPoint.y ? maxXSortPoint[2] : maxXSortPoint[3];
                reAddPoint(highStartPoint.mDataPoint, lowStartPoint.mDataPoint, highEndPoint.mDataPoint, lowEndPoint.mDataPoint);
            } else {
                // Stores the extremes in the order least x, least y, greatest x, greatest y, using
                // the snapshot copy taken above.
                reAddPoint(dataPoints, right.mPosition, top.mPosition, left.mPosition, bottom.mPosition);
            }
        } else {
            // Here the least-x point is also a y extreme. If the greatest-x point is not, the same
            // x pairing as above is used; otherwise one of the last two branches runs.
            if (left.mPosition != top.mPosition && left.mPosition != bottom.mPosition) {
                // Example: taps (100,120), (310,290), (300,100), (90,300) sort by x to (90,300),
                // (100,120), (300,100), (310,290) and are stored as (100,120), (90,300),
                // (310,290), (300,100).
                SortPoint highStartPoint = maxXSortPoint[0].mDataPoint.y < maxXSortPoint[1].mDataPoint.y ? maxXSortPoint[0] : maxXSortPoint[1];
                SortPoint lowStartPoint = maxXSortPoint[0].mDataPoint.y < maxXSortPoint[1].mDataPoint.y ? maxXSortPoint[1] : maxXSortPoint[0];
                SortPoint highEndPoint = maxXSortPoint[2].mDataPoint.y < maxXSortPoint[3].mDataPoint.y ? maxXSortPoint[3] : maxXSortPoint[2];
                SortPoint lowEndPoint = maxXSortPoint[2].mDataPoint.y < maxXSortPoint[3].mDataPoint.y ? maxXSortPoint[2] : maxXSortPoint[3];
                reAddPoint(highStartPoint.mDataPoint, lowStartPoint.mDataPoint, highEndPoint.mDataPoint, lowEndPoint.mDataPoint);
            } else if (left.mPosition == bottom.mPosition) {

                // Both x extremes are also y extremes, so the order is ascending x with the last
                // two swapped: a, b, c, d becomes a, b, d, c.
                SortPoint highStartPoint = maxXSortPoint[0];
                SortPoint lowStartPoint = maxXSortPoint[1];
                SortPoint highEndPoint = maxXSortPoint[3];
                SortPoint lowEndPoint = maxXSortPoint[2];
                reAddPoint(highStartPoint.mDataPoint, lowStartPoint.mDataPoint, highEndPoint.mDataPoint, lowEndPoint.mDataPoint);
            } else if (left.mPosition == top.mPosition) {
                SortPoint highStartPoint = maxXSortPoint[0];
                SortPoint lowStartPoint = maxXSortPoint[1];
                SortPoint highEndPoint = maxXSortPoint[3];
                SortPoint lowEndPoint = maxXSortPoint[2];
                reAddPoint(highStartPoint.mDataPoint, lowStartPoint.mDataPoint, highEndPoint.mDataPoint, lowEndPoint.mDataPoint);
            }
        }
    }


    /**
     * Returns the one index in 0..3 that is not first, second or third, by removing those from a
     * list of the strings for 0 to 3. For example 0, 2, 3 returns 1. Expects three distinct values
     * in 0..3.
     */
    private int getFourthPoint(int first, int second, int third) {
        ArrayList<String> datas = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            datas.add("" + i);
        }
        for (int i = 0; i < 4; i++) {
            if (datas.get(i).equals("" + first)) {
                datas.remove(datas.get(i));
                break;
            }
        }

        // The loop bounds shrink with each removal, so get(i) stays inside the list.
        for (int i = 0; i < 3; i++) {
            if (datas.get(i).equals("" + second)) {
                datas.remove(datas.get(i));
                break;
            }
        }

        for (int i = 0; i < 2; i++) {
            if (datas.get(i).equals("" + third)) {
                datas.remove(datas.get(i));
                break;
            }
        }
        return Integer.parseInt(datas.get(0));
    }

    /**
     * Reads from a separate copy because mPointList is cleared before the indices are used.
     */
    private void reAddPoint(ArrayList<DataPoint> dataPoints, int left, int top, int right, int bottom) {
        mPointList.clear();
        mPointList.add(dataPoints.get(left));
        mPointList.add(dataPoints.get(top));
        mPointList.add(dataPoints.get(right));
        mPointList.add(dataPoints.get(bottom));
    }

    private void reAddPoint(DataPoint left, DataPoint top, DataPoint right, DataPoint bottom) {
        mPointList.clear();
        mPointList.add(left);
        mPointList.add(top);
        mPointList.add(right);
        mPointList.add(bottom);
    }

    /**
     * Ray-casting test that counts the outline edges crossing the horizontal line through y
     * strictly to the right of x; an odd count means inside. Each edge covers y in [min, max), so
     * a shared vertex is counted once, and horizontal edges are skipped. Example: for the square
     * (0,0), (10,0), (10,10), (0,10) and the point (5,5), only the edge at x=10 counts, so the
     * point is inside. An empty list gives false.
     */
    public boolean containsPoint(float x, float y) {
        int nCross = 0;
        for (int i = 0; i < mPointList.size(); i++) {
            DataPoint p1 = mPointList.get(i);
            DataPoint p2 = mPointList.get((i + 1) % mPointList.size());
            // 求解 y=p.y 与 p1 p2 的交点

            if (p1.y == p2.y)
                // p1p2 与 y=p0.y平行
                continue;

            if (y < Math.min(p1.y, p2.y))
                // 交点在p1p2延长线上
                continue;

            if (y >= Math.max(p1.y, p2.y))
                // 交点在p1p2延长线上
                continue;

            // 求交点的 X 坐标
            double x0 = ((double) (y - p1.y) * (double) (p2.x - p1.x))
                    / (double) (p2.y - p1.y) + p1.x;

            if (x0 > x) {
                // 只统计单边交点
                nCross++;
            }

        }
        // 单边交点为偶数，点在多边形之外
        return (nCross % 2 == 1);
    }

    /**
     * 在屏幕上移动时，改变领域大小
     *
     * @param x
     * @param y
     */
    public void onMove(float x, float y) {
        // Guards in order: four points, an earlier onUp, a chosen target, and no rejected move
        // since the last onDown.
        if (mPointList.size() != 4) {
            LogUtils.e(null, "未描到4个点");
            return;
        }

        if (!mDotSatisfy) {
            LogUtils.e(null, "未描到4个点  !mDotSatisfy");
            return;
        }

        //按到某个点时才可移动
        if (mMovePosition == -1) {
            LogUtils.e(null, "未选中某个要移动的角");
            return;
        }

        if (mMoveError) {
            return;
        }

        if (mMovePosition == MOVE_AREA) {
            moveArea(x, y);
        } else {
            movePoint(x, y);
        }
    }

    /**
     * 结束移动时，判断是否有效
     */
    public void onUp() {
        // The only place drags are enabled, so a drag in the same gesture that placed the fourth
        // point is ignored while the flag is still false.
        if (mPointList.size() == 4) {
            mDotSatisfy = true;
        }
    }

    /**
     * 移动区域
     *
     * @param x
     * @param y
     */
    private void moveArea(float x, float y) {
        // Moves every point by the change since the last accepted position, but only if the
        // bounding box keeps clear of the left and top edges and, once the size is known, stays
        // inside the right and bottom edges. Example: a box with x from 100 to 300 has centre 200
        // and half width 100; a delta of -150 puts the centre at 50, which is not above 100, so
        // the move is refused.
        float instanceX = x - mMoveStartX;
        float instanceY = y - mMoveStartY;
        LogUtils.e(null, "moveArea instanceX=" + instanceX + "，instanceY=" + instanceY);
        float[] floats = getCenterPoint();
        if (floats[0] + instanceX > floats[2]
                && (mContainerWidth <= 0 || floats[0] + instanceX < mContainerWidth - floats[2])
                && floats[1] + instanceY > floats[3]
                && (mContainerHeight <= 0 || floats[1] + instanceY < mContainerHeight - floats[3])) {
            for (int i = 0; i < mPointList.size(); i++) {
                mPointList.get(i).x = mPointList.get(i).x + instanceX;
                mPointList.get(i).y = mPointList.get(i).y + instanceY;
            }
            refreshCanvas();
            // Advanced only on success, so a refused step is measured again from the last accepted
            // position on the next event.
            mMoveStartX = x;
            mMoveStartY = y;
        }

    }

    /**
     * 移动点
     *
     * @param x
     * @param y
     */
    private void movePoint(float x, float y) {
        // Rejects touches closer than 15 px to the left or top, the dot radius used in onDraw, or
        // beyond the right or bottom once the size is known. The corner is moved in place and then
        // checked. On failure the old coordinates are restored and further moves are blocked until
        // the next onDown.
        LogUtils.e(null, "movePoint x=" + x + "，y=" + y);
        if (x < 15 || y < 15
                || (mContainerWidth > 0 && x > mContainerWidth)
                || (mContainerHeight > 0 && y > mContainerHeight)) {
            LogUtils.e(null, "出界了");
            return;
        }
        mCacheX = mPointList.get(mMovePosition).x;
        mCacheY = mPointList.get(mMovePosition).y;

        mPointList.get(mMovePosition).x = x;
        mPointList.get(mMovePosition).y = y;

        boolean rightArea = isRightArea();
        if (!rightArea) {
            LogUtils.e(null, "移动犯规");
            mPointList.get(mMovePosition).x = mCacheX;
            mPointList.get(mMovePosition).y = mCacheY;
            mMoveError = true;
            return;
        }
        refreshCanvas();
    }

    /**
     * 获取点
     *
     * @return
     */
    private float[] getCenterPoint() {
        // Returns the bounding box of the four points as centre x, centre y, half width and half
        // height; the start values of ±100000 assume coordinates within that range. Example: x
        // values of 100 and 300 give centre 200 and half width 100.
        float minx = 100000;
        float maxx = -100000;
        float miny = 100000;
        float maxy = -100000;
        for (int i = 0; i < 4; i++) {
            if (mPointList.get(i).x < minx) {
                minx = mPointList.get(i).x;
            }

            if (mPointList.get(i).y < miny) {
                miny = mPointList.get(i).y;
            }

            if (mPointList.get(i).x > maxx) {
                maxx = mPointList.get(i).x;
            }

            if (mPointList.get(i).y > maxy) {
                maxy = mPointList.get(i).y;
            }
        }

        float[] center = new float[4];
        center[0] = minx + (maxx - minx) / 2.0f;
        center[1] = miny + (maxy - miny) / 2.0f;
        center[2] = (maxx - minx) / 2.0f;
        center[3] = (maxy - miny) / 2.0f;
        return center;
    }

    /**
     * 判断是否符合要求
     *
     * @return true=符合
     * false =不符合
     */
    private boolean isRightArea() {
        // Needs four points. From the six pairwise distances it first requires every three points
        // to form a strict triangle, which rejects coincident or collinear triples. It then
        // rejects shapes where one point lies inside or on the triangle formed by the other three.
        boolean rightArea = true;
        DataPoint one = mPointList.get(0);
        DataPoint two = mPointList.get(1);
        DataPoint three = mPointList.get(2);
        DataPoint four = mPointList.get(3);

        double sideOneTwo = Math.sqrt(Math.abs(one.x - two.x) * Math.abs(one.x - two.x) + Math.abs(one.y - two.y) * Math.abs(one.y - two.y));
        double sideOneThree = Math.sqrt(Math.abs(one.x - three.x) * Math.abs(one.x - three.x) + Math.abs(one.y - three.y) * Math.abs(one.y - three.y));
        double sideOneFour = Math.sqrt(Math.abs(one.x - four.x) * Math.abs(one.x - four.x) + Math.abs(one.y - four.y) * Math.abs(one.y - four.y));
        double sideTwoThree = Math.sqrt(Math.abs(two.x - three.x) * Math.abs(two.x - three.x) + Math.abs(two.y - three.y) * Math.abs(two.y - three.y));
        double sideTwoFour = Math.sqrt(Math.abs(two.x - four.x) * Math.abs(two.x - four.x) + Math.abs(two.y - four.y) * Math.abs(two.y - four.y));
        double sideThreeFour = Math.sqrt(Math.abs(three.x - four.x) * Math.abs(three.x - four.x) + Math.abs(three.y - four.y) * Math.abs(three.y - four.y));
        boolean not = !(isTriangle(sideOneTwo, sideOneThree, sideTwoThree) && isTriangle(sideOneTwo, sideOneFour, sideTwoFour)
                && isTriangle(sideTwoThree, sideTwoFour, sideThreeFour) && isTriangle(sideOneThree, sideOneFour, sideThreeFour));
        LogUtils.e(null, "非三角形=" + not);
        if (not) {
            return false;
        }
        boolean cun = hasConcavePoint(sideOneTwo, sideOneThree, sideOneFour, sideTwoThree, sideTwoFour, sideThreeFour);
        LogUtils.e(null, "有凹点=" + cun);
        if (cun) {
            return false;
        }
        return rightArea;
    }

    /**
     * Heron's formula on three side lengths, truncated toward zero to an int. If rounding makes
     * the product slightly negative, sqrt yields NaN, which intValue turns into 0.
     */
    private int getSquare(double e, double f, double g) {
        double ag = (e + f + g) / 2.0d;
        int cs = new Double(Math.abs(Math.sqrt(ag * (ag - e) * (ag - f) * (ag - g)))).intValue();
        return cs;
    }

    /**
     * Each area is the triangle that leaves out one point. In a convex quadrilateral each of these
     * is smaller than the sum of the other three. When a point lies inside or on the triangle of
     * the others, that triangle's area equals the sum of the three that contain the point.
     * Example: (0,0), (10,0), (0,10), (1,1) gives 50 against 5 + 5 + 40, before truncation.
     */
    private boolean hasConcavePoint(double oneTwo, double oneThree, double oneFour, double twoThree, double twoFour, double threeFour) {
        int fiveT = getSquare(twoThree, twoFour, threeFour);
        int fiveOne = getSquare(oneTwo, oneThree, twoThree);
        int fiveTwo = getSquare(oneTwo, oneFour, twoFour);
        int fiveThree = getSquare(oneThree, oneFour, threeFour);
        if (fiveT >= fiveOne + fiveTwo + fiveThree) {
            return true;
        }
        if (fiveThree >= fiveOne + fiveTwo + fiveT) {
            return true;
        }
        if (fiveTwo >= fiveOne + fiveThree + fiveT) {
            return true;
        }
        if (fiveOne >= fiveTwo + fiveThree + fiveT) {
            return true;
        }

        return false;
    }

    /**
     * Draws a 15 px dot at every point, then builds the path in index order. The path is closed
     * and filled only with four points and is stroked whenever any point exists. mPath is appended
     * to without a reset here, so callers reset it before invalidating.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画点
        mPointSize = mPointList.size();
        for (DataPoint dataPoint : mPointList) {
            canvas.drawCircle(dataPoint.x, dataPoint.y, 15, mDotPoint);
        }

        //画线
        if (mPointSize > 0) {
            mPath.moveTo(mPointList.get(0).x, mPointList.get(0).y);
        }

        for (int i = 1; i < mPointSize; i++) {
            mPath.lineTo(mPointList.get(i).x, mPointList.get(i).y);
        }

        if (mPointSize == 4) {
            mPath.close();
        }

        if (mPointSize == 4) {
            canvas.drawPath(mPath, mRectpaint);
        }

        if (mPointList.size() > 0) {
            canvas.drawPath(mPath, mLinePaint);
        }
    }

    /**
     * 不清空数据
     */
    public void refreshCanvas() {
        // Resetting first keeps onDraw from adding onto the previous outline.
        mPath.reset();
        invalidate();
    }

    /**
     * 清空数据并刷新
     */
    public void clearCanvas() {
        // Also disables dragging until onUp sees four points again.
        mPointList.clear();
        mDotSatisfy = false;
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for the bound checks and for the percentage conversion in setPointList and
        // getPointBean.
        mContainerWidth = getWidth();
        mContainerHeight = getHeight();
    }

    /**
     * 设置已配置的点
     *
     * @param bean
     */
    public void setPointList(DefenceIntrudeBean bean) {
        // Loads the corners in the order left top, right top, right bottom, left bottom, the same
        // indices getPointBean reads back. Bean values are percentages of the view size: 25 on an
        // 800 px wide view gives x 200. Before layout the size is 0 and values are used unchanged.
        // The points are neither checked nor reordered, and mDotSatisfy is left as it was.
        mPointList.clear();
        mPointList.add(new DataPoint((float) (mContainerWidth == 0 ? bean.getLeft_top_x() : (bean.getLeft_top_x() / 100.0 * mContainerWidth)),
                (float) (mContainerHeight == 0 ? bean.getLeft_top_y() : bean.getLeft_top_y() / 100.0 * mContainerHeight)));
        mPointList.add(new DataPoint((float) (mContainerWidth == 0 ? bean.getRight_top_x() : bean.getRight_top_x() / 100.0 * mContainerWidth),
                (float) (mContainerHeight == 0 ? bean.getRight_top_y() : bean.getRight_top_y() / 100.0 * mContainerHeight)));
        mPointList.add(new DataPoint((float) (mContainerWidth == 0 ? bean.getRight_bottom_x() : bean.getRight_bottom_x() / 100.0 * mContainerWidth),
                (float) (mContainerHeight == 0 ? bean.getRight_bottom_y() : bean.getRight_bottom_y() / 100.0 * mContainerHeight)));
        mPointList.add(new DataPoint((float) (mContainerWidth == 0 ? bean.getLeft_bottom_x() : bean.getLeft_bottom_x() / 100.0 * mContainerWidth),
                (float) (mContainerHeight == 0 ? bean.getLeft_bottom_y() : bean.getLeft_bottom_y() / 100.0 * mContainerHeight)));
        refreshCanvas();
    }

    /**
     * 获取点位信息
     *
     * @return 点位信息
     */
    public DefenceIntrudeBean getPointBean() {
        // Needs four points. Converts pixels back to percentages, so x 200 on an 800 px view gives
        // 25, and always sets invasion enabled to 1.
        DefenceIntrudeBean bean = new DefenceIntrudeBean();
        bean.setInvasion_enabled(1);
        bean.setLeft_top_x(mContainerWidth == 0 ? mPointList.get(0).x : mPointList.get(0).x / mContainerWidth * 100);
        bean.setLeft_top_y(mContainerHeight == 0 ? mPointList.get(0).y : mPointList.get(0).y / mContainerHeight * 100);
        bean.setLeft_bottom_x(mContainerWidth == 0 ? mPointList.get(3).x : mPointList.get(3).x / mContainerWidth * 100);
        bean.setLeft_bottom_y(mContainerHeight == 0 ? mPointList.get(3).y : mPointList.get(3).y / mContainerHeight * 100);
        bean.setRight_bottom_x(mContainerWidth == 0 ? mPointList.get(2).x : mPointList.get(2).x / mContainerWidth * 100);
        bean.setRight_bottom_y(mContainerHeight == 0 ? mPointList.get(2).y : mPointList.get(2).y / mContainerHeight * 100);
        bean.setRight_top_x(mContainerWidth == 0 ? mPointList.get(1).x : mPointList.get(1).x / mContainerWidth * 100);
        bean.setRight_top_y(mContainerHeight == 0 ? mPointList.get(1).y : mPointList.get(1).y / mContainerHeight * 100);
        return bean;
    }

    /**
     * Returns the live list, so changes made by the caller affect what is drawn and checked.
     */
    public ArrayList<DataPoint> getPointList() {
        return mPointList;
    }

    /**
     * Mutable point whose x and y are changed in place by corner moves and area drags. As an inner
     * class, each instance keeps a reference to its view.
     */
    public class DataPoint implements Cloneable {
        public float x;
        public float y;

        public DataPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        protected DataPoint clone() {
            // Shallow field copy through Object.clone; returns null only if that call throws.
            try {
                return (DataPoint) super.clone();
            } catch (CloneNotSupportedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Pairs a point with its index in mPointList at sort time; caculatePosition passes 0 for
     * length and degree.
     */
    class SortPoint {
        public DataPoint mDataPoint;
        public int mPosition;
        public double mLength;
        public double mDegree;

        public SortPoint(DataPoint dataPoint, int position, double length, double degree) {
            mDataPoint = dataPoint;
            mPosition = position;
            mLength = length;
            mDegree = degree;
        }
    }

    /**
     * True only for a non-degenerate triangle: equality in any sum, as with three collinear
     * points, fails the strict comparisons. The difference checks restate the sum checks.
     */
    private boolean isTriangle(double side01, double side02, double side12) {
        return side01 + side02 > side12 && side01 + side12 > side02 && side02 + side12 > side01
                && side01 - side02 < side12 && side01 - side12 < side02 && side02 - side12 < side01;
    }

}
