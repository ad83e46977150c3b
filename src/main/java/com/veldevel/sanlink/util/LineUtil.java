/*
 * Geometry helpers for a touch-edited polygon, usually four corners, stored as mutable PointF
 * vertices in screen pixels. Segment tests rest on the signed area from area2 plus a collinear
 * range check, and the polygon checks reuse linesIntersect or point-to-line distances. Dragging
 * one corner needs a fixed order: preSetGradient first records in static flags which side of three
 * nearby lines the vertex is on, then each moveSelectPoint compares the touch against those flags.
 * moveSelectArea and moveSelectPoint change the PointF objects in the caller's list in place.
 */
package com.veldevel.sanlink.util;

import android.graphics.PointF;
import android.util.Pair;

import com.veldevel.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LineUtil {

    /**
     * 20dp in pixels. getTouchPoint allows twice this vertically, and shouldConstrainPointArea
     * guards a line once a touch comes closer than this.
     */
    private static int MIN_DISTANCE = ScreenUtil.dip2px(20.0F);

    /**
     * Side of the line through vertices index-2 and index-1 recorded by preSetGradient; the flags
     * are static and shared, so they belong to the last vertex prepared until preSetGradient runs
     * again.
     */
    private static boolean sRectangleLine1Gradient;

    /**
     * Baseline for the line through the two neighbours index-1 and index+1, the diagonal of a
     * quadrilateral.
     */
    private static boolean sRectangleLine2Gradient;

    private static boolean sRectangleLin3Gradient;

    /**
     * True when the two segments share any point, touching ends and collinear overlap included. A
     * zero area2 means collinear and falls back to between. Example: (0,0)-(2,2) against
     * (0,2)-(2,0) gives d1=4, d2=-4, d3=-4, d4=4, so both sign pairs differ and the result is
     * true.
     */
    public static boolean linesIntersect(double x1, double y1, double x2, double y2,
                                         double x3, double y3, double x4, double y4) {

        double d1, d2;
        double d3, d4;
        d1 = area2(x1, y1, x2, y2, x3, y3); /* Triangle 1 */
        if (d1 == 0) {
            /* We have a special case */
            if (between(x1, y1, x2, y2, x3, y3)) {
                return true;
            }
            if (area2(x1, y1, x2, y2, x4, y4) == 0 && (between(x3, y3, x4, y4, x1, y1) ||
                    between(x3, y3, x4, y4, x2, y2))) {
                return true;
            }
            return false;
        }
        d2 = area2(x1, y1, x2, y2, x4, y4);
        if (d2 == 0) {
            return between(x1, y1, x2, y2, x4, y4);
        }
        d3 = area2(x3, y3, x4, y4, x1, y1); /* Triangle 2 */
        if (d3 == 0) {
            if (between(x3, y3, x4, y4, x1, y1)) {
                return true;
            }
            if (area2(x3, y3, x4, y4, x2, y2) == 0 && (between(x1, y1, x2, y2, x3, y3) ||
                    between(x1, y1, x2, y2, x4, y4))) {
                return true;
            }
            return false;
        }
        d4 = area2(x3, y3, x4, y4, x2, y2);
        if (d4 == 0) {
            return between(x3, y3, x4, y4, x2, y2);
        }
        /* The segments intersect only if each one's end points lie on opposite sides
         * of the other one's line */
        return ((d1 > 0) ^ (d2 > 0)) && ((d3 > 0) ^ (d4 > 0));
    }

    /**
     * Returns the index of the first vertex within 15dp horizontally and 2×MIN_DISTANCE vertically
     * of the touch, or -1; list order decides between overlapping vertices, and an empty list
     * gives -1.
     */
    public static int getTouchPoint(List<PointF> pointList, PointF pointF) {
        int size = pointList.size();

        for (int i = 0; i < size; i++) {
            PointF pointAxis = pointList.get(i);
            if (Math.abs(pointAxis.x - pointF.x) <= ScreenUtil.dip2px(15.0F) &&
                    Math.abs(pointAxis.y - pointF.y) <= MIN_DISTANCE * 2) {
                return i;
            }
        }

        return -1;
    }

    /**
     * For every vertex, draws a segment to pointF and fails as soon as it meets an edge not
     * attached to that vertex; inside a convex polygon no such segment meets one. A point lying on
     * a border touches a non-adjacent edge and so returns false, as does a list under three
     * points.
     */
    public static boolean isPointInArea(List<PointF> pointList, PointF pointF) {
        if (pointList == null || pointList.size() < 3) {
            return false;
        }
        List<PointF> vertexList = new ArrayList<>(pointList);
        for (PointF vertex : vertexList) {
            List<Pair<PointF, PointF>> unJoinLineList = getUnJoinLine(vertexList, vertex);
            for (Pair<PointF, PointF> areaLine : unJoinLineList) {
                boolean intersects = LineUtil.linesIntersect(
                        areaLine.first.x, areaLine.first.y,
                        areaLine.second.x, areaLine.second.y,
                        vertex.x, vertex.y,
                        pointF.x, pointF.y);

                if (intersects) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Edges of the closed polygon with neither end equal to point. For a quadrilateral 0..3 and
     * point at vertex 0, edges 0-1, 1-2, 2-3, 3-0 reduce to 1-2 and 2-3.
     */
    private static List<Pair<PointF, PointF>> getUnJoinLine(List<PointF> pointList, PointF point) {
        if (pointList == null || pointList.size() < 3) {
            return null;
        }
        // A copy, so appending the closing vertex leaves the caller's list unchanged.
        pointList = new ArrayList<>(pointList);
        List<Pair<PointF, PointF>> areaLineList = new ArrayList<>();
        pointList.add(pointList.get(0));
        for (int i = 0, size = pointList.size(); i < size - 1; i++) {
            PointF pointA = pointList.get(i);
            PointF pointB = pointList.get(i + 1);
            if (!pointA.equals(point) && !pointB.equals(point)) {
                areaLineList.add(new Pair<>(pointA, pointB));
            }
        }
        return areaLineList;
    }

    /**
     * All-or-nothing drag of every vertex by the touch delta: if any vertex would reach an edge of
     * the width×height area, nothing moves. Example: a vertex at x=5 with moveX=-5 reaches 0, so
     * the move is refused.
     */
    public static void moveSelectArea(List<PointF> pointList, PointF oldMovePointF,
                                      PointF newMovePointF, float width, float height) {
        if (oldMovePointF == null || newMovePointF == null) {
            LogUtils.e(null, "oldPoint=" + oldMovePointF + "，newPoint=" + newMovePointF);
            return;
        }
        float moveX = newMovePointF.x - oldMovePointF.x;
        float moveY = newMovePointF.y - oldMovePointF.y;
        if (isAreaOutOfBoundary(pointList, moveX, moveY, width, height)) {
            return;
        }
        for (PointF pointF : pointList) {
            pointF.offset(moveX, moveY);
        }
    }


    /**
     * Returns whether the vertex moved. Both touch points must be non-null, and preSetGradient
     * must have run for this index, or the side checks compare against another vertex's flags.
     */
    public static boolean moveSelectPoint(List<PointF> pointList, int selectedPointIndex, PointF
            oldMovePointF, PointF newMovePointF, float width, float height) {
        float moveX = newMovePointF.x - oldMovePointF.x;
        float moveY = newMovePointF.y - oldMovePointF.y;
        PointF selectedPointF = pointList.get(selectedPointIndex);
        if (isPointOutOfBoundary(selectedPointF, moveX, moveY, width, height)) {
            return false;
        }
        // These checks use the touch positions themselves, not the vertex plus delta.
        if (shouldConstrainPointArea(pointList, selectedPointIndex,
                oldMovePointF, newMovePointF)) {
            return false;
        }

        selectedPointF.offset(moveX, moveY);
        pointList.set(selectedPointIndex, selectedPointF);
        return true;

    }

    /**
     * The bounds count as outside: x ≤ 0, x ≥ width, y ≤ 0 or y ≥ height all refuse the move.
     */
    private static boolean isAreaOutOfBoundary(List<PointF> pointList, float moveX, float moveY,
                                               float width, float height) {
        for (PointF pointAxis : pointList) {
            if (pointAxis.x + moveX <= 0 || pointAxis.x + moveX >= width ||
                    pointAxis.y + moveY <= 0 || pointAxis.y + moveY >= height) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPointOutOfBoundary(PointF selectedPointF, float moveX, float moveY,
                                                float width, float height) {
        return selectedPointF.x + moveX <= 0 || selectedPointF.x + moveX >= width ||
                selectedPointF.y + moveY <= 0 || selectedPointF.y + moveY >= height;
    }

    public static void preSetGradient(List<PointF> pointList, int index) {
        int size = pointList.size();
        PointF pointF = pointList.get((index - 2 + size) % size);
        PointF pointF2 = pointList.get((index - 1 + size) % size);
        PointF pointF3 = pointList.get(index);
        sRectangleLine1Gradient = LineUtil.twoPointLineFunction(pointF, pointF2, pointF3);

        PointF pointF4 = pointList.get((index - 1 + size) % size);
        PointF pointF5 = pointList.get((index + 1 + size) % size);
        sRectangleLine2Gradient = LineUtil.twoPointLineFunction(pointF4, pointF5, pointF3);

        PointF pointF6 = pointList.get((index + 1 + size) % size);
        PointF pointF7 = pointList.get((index + 2 + size) % size);
        sRectangleLin3Gradient = LineUtil.twoPointLineFunction(pointF6, pointF7, pointF3);
    }

    private static boolean shouldConstrainPointArea(List<PointF> pointList, int index,
                                                    PointF oldMovePointF, PointF newMovePointF) {
        int size = pointList.size();
        if (size < 3) {
            return false;
        }

        PointF pointF = pointList.get((index - 2 + size) % size);
        PointF pointF2 = pointList.get((index - 1 + size) % size);
        PointF pointF1 = newMovePointF;
        boolean line1Gradient = LineUtil.twoPointLineFunction(pointF, pointF2, pointF1);

        PointF pointF3 = pointList.get((index - 1 + size) % size);
        PointF pointF4 = pointList.get((index + 1 + size) % size);
        PointF pointF5 = newMovePointF;
        boolean line2Gradient = LineUtil.twoPointLineFunction(pointF3, pointF4, pointF5);

        PointF pointF6 = pointList.get((index + 1 + size) % size);
        PointF pointF7 = pointList.get((index + 2 + size) % size);
        PointF pointF8 = newMovePointF;
        boolean line3Gradient = LineUtil.twoPointLineFunction(pointF6, pointF7, pointF8);

        float line1OldDis = ptLineDist(pointList.get((index - 2 + size) % size),
                pointList.get((index - 1 + size) % size), oldMovePointF);
        float line1NewDis = ptLineDist(pointList.get((index - 2 + size) % size),
                pointList.get((index - 1 + size) % size), newMovePointF);
        float line2OldDis = ptLineDist(pointList.get((index - 1 + size) % size),
                pointList.get((index + 1 + size) % size), oldMovePointF);
        float line2NewDis = ptLineDist(pointList.get((index - 1 + size) % size),
                pointList.get((index + 1 + size) % size), newMovePointF);
        float line3OldDis = ptLineDist(pointList.get((index + 1 + size) % size),
                pointList.get((index + 2 + size) % size), oldMovePointF);
        float line3NewDis = ptLineDist(pointList.get((index + 1 + size) % size),
                pointList.get((index + 2 + size) % size), newMovePointF);

        // Too close to a line: only allow moving away from it without crossing it
        if (line1OldDis < MIN_DISTANCE && (line1Gradient != sRectangleLine1Gradient
                || !(line1NewDis > line1OldDis))) {
            return true;
        }

        if (line2OldDis < MIN_DISTANCE && (line2Gradient != sRectangleLine2Gradient
                || !(line2NewDis > line2OldDis))) {
            return true;
        }

        if (line3OldDis < MIN_DISTANCE && (line3Gradient != sRectangleLin3Gradient
                || !(line3NewDis > line3OldDis))) {
            return true;
        }

        // Reached only when no line was too close; a side flip still blocks.
        if (sRectangleLine1Gradient ^ line1Gradient) {
            return true;
        }

        if (sRectangleLine2Gradient ^ line2Gradient) {
            return true;
        }

        if (sRectangleLin3Gradient ^ line3Gradient) {
            return true;
        }
        return false;
    }


    /**
     * Side test using the two-point line form; only agreement between calls on the same line
     * matters. For line (0,0)-(2,2), point (0,2) gives 0-1=-1, false, and point (2,0) gives 1-0=1,
     * true.
     */
    private static boolean twoPointLineFunction(PointF startPointF, PointF endPointF, PointF point) {
        return (point.y - endPointF.y) / (startPointF.y - endPointF.y)
                - (point.x - endPointF.x) / (startPointF.x - endPointF.x) > 0;
    }

    /**
     * Orders four corners left-top, left-bottom, right-bottom, right-top, with y growing downward.
     * Example: (10,10),(100,12),(8,90),(105,95) sorts by x, then the left pair rises in y and the
     * right pair falls, giving (10,10),(8,90),(105,95),(100,12). Points past the fourth are
     * dropped, and the fixed-size result rejects add and remove.
     */
    public static List<PointF> reSortRectangle(List<PointF> pointList) {
        if (pointList == null || pointList.size() <= 3) {
            return pointList;
        }
        PointF[] pointFFs = {pointList.get(0), pointList.get(1), pointList.get(2), pointList.get
                (3)};
        Arrays.sort(pointFFs, new Comparator<PointF>() {
            @Override
            public int compare(PointF o1, PointF o2) {
                return o1.x < o2.x ? -1 : 1;
            }
        });
        if (pointFFs[0].y > pointFFs[1].y) {
            // Swapped entries become new PointF copies; unswapped ones stay the caller's objects.
            PointF temp = new PointF(pointFFs[0].x, pointFFs[0].y);
            pointFFs[0] = new PointF(pointFFs[1].x, pointFFs[1].y);
            pointFFs[1] = temp;
        }
        if (pointFFs[2].y < pointFFs[3].y) {
            PointF temp = new PointF(pointFFs[2].x, pointFFs[2].y);
            pointFFs[2] = new PointF(pointFFs[3].x, pointFFs[3].y);
            pointFFs[3] = temp;
        }
        pointList = Arrays.asList(pointFFs);
        return pointList;
    }


    private static void SwapNode(List<PointF> pointList, int index, int desIndex) {
        PointF pointF = pointList.get(index);
        float xValue = pointF.x;
        float yValue = pointF.y;

        pointF = pointList.get(desIndex);
        float swapXValue = pointF.x;
        float swapYValue = pointF.y;

        pointList.set(index, new PointF(swapXValue, swapYValue));
        pointList.set(desIndex, new PointF(xValue, yValue));
    }

    /**
     * Distance to the infinite line, not to the segment.
     */
    public static float ptLineDist(PointF startPointF, PointF endPointF, PointF point) {
        return (float) Math.sqrt(ptLineDistSq(startPointF.x, startPointF.y, endPointF.x, endPointF
                .y, point.x, point.y));
    }

    public static double ptLineDist(double startX, double startY, double endX, double endY,
                                    double x, double y) {
        return Math.sqrt(ptLineDistSq(startX, startY, endX, endY, x, y));
    }

    /**
     * Pairs each edge i→i+1 with the opposite edge i+2→i+3; i=0 and i=1 cover both pairs, and i=2
     * and 3 repeat them. Only four points are tested.
     */
    public static boolean isRectangleInnerCross(List<PointF> pointList) {
        int size = pointList.size();
        if (size != 4) {
            return false;
        }

        List<PointF> vertexList = new ArrayList<>(pointList);

        for (int i = 0; i < 4; i++) {
            PointF pointF = vertexList.get(i);
            PointF pointF2 = vertexList.get((i + 1) % size);
            PointF pointF3 = vertexList.get((i + 2) % size);
            PointF pointF4 = vertexList.get((i + 3) % size);

            if (linesIntersect(pointF.x, pointF.y, pointF2.x, pointF2.y, pointF3.x, pointF3.y,
                    pointF4.x, pointF4.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a vertex lies inside the triangle of the other three, as in a dart-shaped
     * quadrilateral; for i=2 the triangle is vertices 3, 0, 1.
     */
    public static boolean isRectangleHaveObtuseAngle(List<PointF> pointList) {
        int size = pointList.size();
        if (size != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            PointF dotPointF = pointList.get(i);
            List<PointF> pointFList = new ArrayList<>(3);
            for (int j = i + 1; j <= i + 3; j++) {
                pointFList.add(pointList.get(j % size));
            }
            if (isPointInTriangle(pointFList, dotPointF)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Heron's area of the whole triangle equals the three base×height/2 sub-areas only for a point
     * inside or on the border. Example (0,0),(4,0),(0,4) with point (1,1): 2+4+2 = 8. The 0.1
     * tolerance is absolute, in squared pixels.
     */
    private static boolean isPointInTriangle(List<PointF> pointList, PointF point) {
        int size = pointList.size();
        if (size != 3) {
            return false;
        }

        float triangleSideA = getLineDistance(pointList.get(0), pointList.get(1));
        float triangleSideB = getLineDistance(pointList.get(1), pointList.get(2));
        float triangleSideC = getLineDistance(pointList.get(2), pointList.get(0));
        float triangleArea = getTriangleArea(triangleSideA, triangleSideB, triangleSideC);
        float lindeA = ptLineDist(pointList.get(0), pointList.get(1), point);
        float lineB = ptLineDist(pointList.get(1), pointList.get(2), point);
        float lineC = ptLineDist(pointList.get(2), pointList.get(0), point);
        float subTriangleArea = getTriangleArea(triangleSideA, lindeA) +
                getTriangleArea(triangleSideB, lineB) +
                getTriangleArea(triangleSideC, lineC);
        return Math.abs(triangleArea - subTriangleArea) < 0.1f;
    }

    private static float getTriangleArea(float a, float b, float c) {
        float p = (a + b + c) / 2;
        return (float) Math.sqrt(p * (p - a) * (p - b) * (p - c));
    }

    private static float getTriangleArea(float base, float height) {
        return base * height / 2;
    }

    private static float getLineDistance(PointF pointA, PointF pointB) {
        float diffX = Math.abs(pointA.x - pointB.x);
        float diffY = Math.abs(pointA.y - pointB.y);
        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * Twice the signed area of triangle 1-2-3; zero means collinear. Example: (0,0),(2,0),(0,2)
     * gives 2·2-0·0=4.
     */
    private static double area2(double x1, double y1, double x2, double y2, double x3, double y3) {
        return (x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1);
    }

    /**
     * Assumes collinearity; tests the x range, or the y range for a vertical segment, ends
     * included.
     */
    private static boolean between(double x1, double y1, double x2, double y2, double x3, double
            y3) {
        if (x1 != x2) {
            return x1 <= x3 && x3 <= x2 || x1 >= x3 && x3 >= x2;
        } else {
            return y1 <= y3 && y3 <= y2 || y1 >= y3 && y3 >= y2;
        }
    }

    // Squared distance from (x, y) to the infinite line through (x1, y1) and (x2, y2)
    public static double ptLineDistSq(double x1, double y1, double x2, double y2, double x, double
            y) {
        // Squared length of the offset minus the square of its part along the line. Example: line
        // (0,0)-(4,0), point (1,3): 10-16/16 = 9, distance 3.
        double x_pd = x2 - x1;
        double y_pd = y2 - y1;
        double px = x - x1;
        double py = y - y1;
        double dotProd = px * x_pd + py * y_pd;
        double dist = px * px + py * py - dotProd * dotProd / (x_pd * x_pd + y_pd * y_pd);

        // Rounding can dip below zero for points on the line; clamping keeps sqrt from giving NaN.
        if (dist < 0) {
            dist = 0;
        }

        return dist;
    }
}
