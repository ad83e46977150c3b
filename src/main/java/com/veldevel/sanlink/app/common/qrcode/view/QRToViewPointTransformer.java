package com.veldevel.sanlink.app.common.qrcode.view;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.zxing.ResultPoint;

public class QRToViewPointTransformer {

    public PointF[] transform(ResultPoint[] originalPoints, boolean isFlipCamera, Orientation orientation, Point cameraPreviewResolution, Point viewFinderViewSize) {
        int finalPointsArraySize = originalPoints.length;
        PointF[] finalPoints = new PointF[finalPointsArraySize];

        int counter = 0;
        for (int i = 0, originalPointsLength = originalPoints.length; i < originalPointsLength; i++) {
            finalPoints[counter] = transform(originalPoints[i], isFlipCamera, orientation, cameraPreviewResolution, viewFinderViewSize);
            counter++;
        }

        return finalPoints;
    }

    public PointF transform(ResultPoint originalPoint, boolean isFlipCamera, Orientation orientation, Point cameraPreviewResolution, Point viewFinderViewSize) {
        PointF finalPoint = null;
        float viewFinderViewWidth = ((float) viewFinderViewSize.x);
        float viewFinderViewHeight = ((float) viewFinderViewSize.y);
        if (orientation == Orientation.PORTRAIT) {
            float scaleX = ((float) cameraPreviewResolution.x) / viewFinderViewHeight;
            float scaleY = ((float) cameraPreviewResolution.y) / viewFinderViewWidth;
            finalPoint = new PointF((viewFinderViewHeight - originalPoint.getY()) * scaleX, originalPoint.getX() * scaleY);
            if (isFlipCamera) {
                finalPoint.y = ((float) cameraPreviewResolution.y) - finalPoint.y;
            }
        } else if (orientation == Orientation.LANDSCAPE) {
            float scaleX = ((float) cameraPreviewResolution.x) / viewFinderViewWidth;
            float scaleY = ((float) cameraPreviewResolution.y) / viewFinderViewHeight;
            finalPoint = new PointF(((float) cameraPreviewResolution.x) - (originalPoint.getX() * scaleX), ((float) cameraPreviewResolution.y) - (originalPoint.getY() * scaleY));
            if (isFlipCamera) {
                finalPoint.x = ((float) cameraPreviewResolution.x) - finalPoint.x;
            }
        }
        return finalPoint;
    }

}
