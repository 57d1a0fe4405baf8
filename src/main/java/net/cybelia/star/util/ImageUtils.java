/*
 * Fetches an image over HTTP as a byte array and decodes it in two passes. The first pass reads
 * only the dimensions, calculateInSampleSize turns them into a power-of-two shrink factor, and the
 * second pass decodes at that reduced size. Every failure, including running out of memory, ends
 * in null.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Downloads images into bitmaps owned by the caller (free to recycle).
 */
public class ImageUtils {

    /**
     * Downloads url and decodes it, subsampled by a power of two so that it stays at least
     * reqWidth x reqHeight. Blocks: call on a worker thread.
     *
     * @return the bitmap, or null on any failure
     */
    public static Bitmap getBitmapFromUrl(Context context, String url, int reqWidth, int reqHeight) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            byte[] data = HttpUtils.getBytes(url);
            if (data == null || data.length == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding allocates no pixels and only fills in outWidth
            // and outHeight for the size calculation.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // Data that is not a decodable image makes this second decode return null, which is
            // passed on.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            LogUtils.i("ImageUtils", "getBitmapFromUrl failed: " + url + " " + e);
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Zero or negative request sizes, or an image that already fits, keep the factor at 1.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles the factor while halving once more still leaves both sides at or above the
            // request. Example for 4000x3000 requested at 1000x750: the half sizes are 2000 and
            // 1500. Factor 1 passes (2000, 1500), factor 2 passes (1000, 750), factor 4 fails
            // (500, 375). So 4 is returned and the bitmap decodes at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
