package com.bikcrum.facedetectioncrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * Stand-in for the FaceDetectionCrop library (not served): a square crop of a bitmap, centred on
 * the face that android.media.FaceDetector finds, else on the middle.
 */
public class FaceDetectionCrop {
    private final Bitmap bitmap;

    private FaceDetectionCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FaceDetectionCrop initialize(Context context, Bitmap bitmap) {
        return new FaceDetectionCrop(bitmap);
    }

    public Bitmap getFaceCroppedBitmap() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        float centerX = width / 2f;
        float centerY = height / 2f;

        // FaceDetector reads RGB_565 bitmaps of even width only.
        Bitmap faceBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (faceBitmap != null && width % 2 == 0) {
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            if (new FaceDetector(width, height, 1).findFaces(faceBitmap, faces) > 0 && faces[0] != null) {
                PointF midPoint = new PointF();
                faces[0].getMidPoint(midPoint);
                centerX = midPoint.x;
                centerY = midPoint.y;
            }
        }

        int left = Math.round(Math.max(0, Math.min(width - side, centerX - side / 2f)));
        int top = Math.round(Math.max(0, Math.min(height - side, centerY - side / 2f)));
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }
}
