/*
 * Reads screen sizes from the app context and picks the sample size for decoding a bitmap. Sizes
 * are in pixels.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.WindowManager;

import com.LorreLio.potobase.base.PotoStore;

public class ScreenUtils {
    public static int getScreenWidth() {
        return PotoStore.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return PotoStore.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The width of the default display, which can differ from the resources' figure in multi-window.
     */
    public static int getDisplayWidth() {
        Point size = new Point();
        ((WindowManager) PotoStore.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * The largest power of two that keeps the decoded image at least as big as the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        // options must already hold outHeight and outWidth, as after a decode with
        // inJustDecodeBounds; the parameters come height first, then width.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halving first keeps both sides at or above the request. For outHeight 3000, outWidth
            // 4000 and a 1000 by 1000 request, the halves are 1500 and 2000. Sample 1 passes and
            // becomes 2; then 750 is below 1000, so the result is 2, which decodes to 1500 by
            // 2000.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
