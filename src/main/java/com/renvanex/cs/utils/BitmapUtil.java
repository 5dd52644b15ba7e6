package com.renvanex.cs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * 按目标尺寸计算采样率后解码，解码失败返回 null
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Keeps doubling while both sides stay at or above the target. For example, 4000x3000 to
        // 400x300 gives 8 (500x375), because 16 would give 250 < 400.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * JPEG 压缩后 Base64（不换行）；bitmap 为 null 时返回空串
     */
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 缩略图，解码失败返回 null
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        Bitmap bitmap = getSmallBitmap(path, width, height);
        if (bitmap == null) {
            return null;
        }
        // The scaled-down bitmap is handed over for recycling; only the returned thumbnail should
        // be used.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
