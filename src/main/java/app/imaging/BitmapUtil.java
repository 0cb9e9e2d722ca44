package app.imaging;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import java.util.Locale;

import tv.belsario.utils.Logger;

public class BitmapUtil {

    public static final String LOG_TAG = "BitmapHelper";

    /**
     * Returns a bitmap for provided image bytes
     *
     * @param imageBytes Bytes array for image
     * @param reqWidth   Desired image width
     * @param reqHeight  Desired image height
     * @return Optimized image bitmap
     */
    public static Bitmap decodeSampledBytes(byte[] imageBytes, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, which the
        // sample size needs before the real decode.
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Second pass must run with inJustDecodeBounds false, otherwise no bitmap is returned.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }

    /**
     * Returns a bitmap for provided resource id and also cached while maintained by LRU cache
     *
     * @param res       Resources instance for bitmap factory
     * @param resId     Resource id
     * @param reqWidth  Desired image width
     * @param reqHeight Desired image height
     * @return Optimized local image bitmap
     */
    @Nullable
    public static Bitmap decodeResourceCached(Resources res, int resId, int reqWidth, int reqHeight) {
        try {
            // check the cache for the bitmap
            String cacheKey = String.format(Locale.US, "%d-%d-%d", reqWidth, reqHeight, resId);
            Bitmap cachedBitmap = BitmapCache.getInstance().get(cacheKey);
            if (cachedBitmap != null) {
                return cachedBitmap;
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

            // add it to cache
            if (bitmap != null) {
                BitmapCache.getInstance().put(cacheKey, bitmap);
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.e(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Returns suitable sample size for the provided image dimensions
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Dimensions come from the bounds-only pass; if that pass could not read the image they
        // are 0 or -1, so no scaling is applied and 1 is returned.
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while both halved sides stay at or above the request, so the result is a
            // power of two and the decoded image is never smaller than requested. Example:
            // 4000x3000 with 300x300 gives halves 2000x1500, loop stops at 8 (2000/8=250), so the
            // decode is 500x375.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
