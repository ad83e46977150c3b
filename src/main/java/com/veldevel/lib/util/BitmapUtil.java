package com.veldevel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldevel.lib.entity.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/** Bitmap decoding, scaling, rotation, saving and QR codes. */
public class BitmapUtil {

    /** The picture's size read from its header, null when it is not a picture. */
    public static Size getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Size(options.outWidth, options.outHeight);
    }

    /** The picture's mime type from its header, e.g. "image/jpeg"; null when unknown. */
    public static String getImageType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    public static String getImgMimeType(File file) {
        return file == null ? null : getImageType(file.getPath());
    }

    /** Decodes the file scaled down by a power of two to about reqWidth x reqHeight. */
    public static Bitmap decodeBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales the bitmap to the given size. */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** The rotation in degrees that the file's EXIF orientation asks for. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The bitmap turned by the given degrees. */
    public static Bitmap rotationImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Draws the laid-out view into a new bitmap. */
    public static Bitmap convertViewToBitmap(View view) {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** Writes the bitmap to path as JPEG (PNG for a .png path); true when written. */
    public static boolean writeBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                boolean written = bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                return written;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves the bitmap under the app's picture folder; its path, or null when it fails. */
    public static String writeBitmap(Context context, Bitmap bitmap) {
        File file = FileUtil.getOutputMediaFile();
        if (file == null) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            file = new File(dir, System.currentTimeMillis() + ".jpg");
        }
        return writeBitmap(bitmap, file.getPath()) ? file.getPath() : null;
    }

    /**
     * A copy of the picture no larger than maxWidth x maxHeight, JPEG in the image cache; the
     * path itself when it is small enough or cannot be read.
     */
    public static String compressBitmap(Context context, String path, int maxWidth, int maxHeight) {
        Size size = getBitmapSize(path);
        if (size == null || (size.getWidth() <= maxWidth && size.getHeight() <= maxHeight)) {
            return path;
        }
        Bitmap bitmap = decodeBitmapFromPath(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return path;
        }
        bitmap = rotationImageView(readPictureDegree(path), bitmap);
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            bitmap = getResizedBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
        }
        String out = FileUtil.getImagePath(context, "x.jpg", System.currentTimeMillis());
        return writeBitmap(bitmap, out) ? out : path;
    }

    /** A black-on-white QR code of the text. */
    public static Bitmap generateQRCode(String text, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A QR code of the text, two thirds of the screen wide. */
    public static Bitmap generateQRCode(Activity activity, String text) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int side = Math.max(Math.min(metrics.widthPixels, metrics.heightPixels) * 2 / 3, 100);
        return generateQRCode(text, side, side);
    }
}
