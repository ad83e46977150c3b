/*
 * Maps ZXing result points from camera preview coordinates into overlay view coordinates, scaling
 * by the ratio of view size to preview size. Portrait swaps the preview axes, and the flip flag
 * mirrors one axis. An orientation other than the two handled yields null points.
 */
package com.veldevel.sanlink.app.common.qrcode.view;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.zxing.ResultPoint;

public class QRToViewPointTransformer {

    /**
     * Returns an array the same length as the input, with each point mapped by the single-point
     * overload.
     */
    public PointF[] transform(ResultPoint[] originalPoints, boolean isFlipCamera, Orientation orientation, Point viewSize, Point cameraPreviewSize) {
        int finalPointsArraySize = originalPoints.length;
        PointF[] finalPoints = new PointF[finalPointsArraySize];

        int counter = 0;
        for (int i = 0, originalPointsLength = originalPoints.length; i < originalPointsLength; i++) {
            finalPoints[counter] = transform(originalPoints[i], isFlipCamera, orientation, viewSize, cameraPreviewSize);
            counter++;
        }

        return finalPoints;
    }

    public PointF transform(ResultPoint originalPoint, boolean isFlipCamera, Orientation orientation, Point viewSize, Point cameraPreviewSize) {
        PointF finalPoint = null;
        float previewWidth = ((float) cameraPreviewSize.x);
        float previewHeight = ((float) cameraPreviewSize.y);
        if (orientation == Orientation.PORTRAIT) {
            float scaleX = ((float) viewSize.x) / previewHeight;
            float scaleY = ((float) viewSize.y) / previewWidth;
            // Rotates the frame: e.g. preview 1920x1080 and view 1080x1920 give both scales 1, so
            // (100,200) becomes (880,100), and with the flip flag y becomes 1920-100 = 1820.
            finalPoint = new PointF((previewHeight - originalPoint.getY()) * scaleX, originalPoint.getX() * scaleY);
            if (isFlipCamera) {
                finalPoint.y = ((float) viewSize.y) - finalPoint.y;
            }
        } else if (orientation == Orientation.LANDSCAPE) {
            float scaleX = ((float) viewSize.x) / previewWidth;
            float scaleY = ((float) viewSize.y) / previewHeight;
            // Landscape mirrors both axes; the flip flag then undoes the x mirror.
            finalPoint = new PointF(((float) viewSize.x) - (originalPoint.getX() * scaleX), ((float) viewSize.y) - (originalPoint.getY() * scaleY));
            if (isFlipCamera) {
                finalPoint.x = ((float) viewSize.x) - finalPoint.x;
            }
        }
        return finalPoint;
    }

}
