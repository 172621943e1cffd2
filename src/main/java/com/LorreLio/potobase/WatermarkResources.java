/*
 * Supplies the poster watermark drawables as two parallel arrays of eight resource ids, where
 * index i of the shadow array pairs with index i of the plain array.
 */
package com.LorreLio.potobase;

public class WatermarkResources {
    /**
     * A new array is built on each call, so a caller can change its copy without affecting later
     * callers.
     */
    public static int[] getWatermarkResIds() {
        return new int[]{
                R.drawable.poster_watermark_1,
                R.drawable.poster_watermark_2,
                R.drawable.poster_watermark_3,
                R.drawable.poster_watermark_4,
                R.drawable.poster_watermark_5,
                R.drawable.poster_watermark_6,
                R.drawable.poster_watermark_7,
                R.drawable.poster_watermark_8
        };
    }

    public static int[] getWatermarkShadowResIds() {
        return new int[]{
                R.drawable.poster_watermark_shadow_1,
                R.drawable.poster_watermark_shadow_2,
                R.drawable.poster_watermark_shadow_3,
                R.drawable.poster_watermark_shadow_4,
                R.drawable.poster_watermark_shadow_5,
                R.drawable.poster_watermark_shadow_6,
                R.drawable.poster_watermark_shadow_7,
                R.drawable.poster_watermark_shadow_8
        };
    }
}
