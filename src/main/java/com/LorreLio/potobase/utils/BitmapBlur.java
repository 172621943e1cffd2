/*
 * blur copies the source to a mutable ARGB_8888 bitmap and blurs the copy in two passes, first
 * along rows and then along columns, leaving the source unchanged; blurAsync wraps the same call
 * in an Observable that runs it when subscribed.
 */
package com.LorreLio.potobase.utils;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * A box blur: each pixel becomes the mean of the square of the given radius around it.
 */
public class BitmapBlur {
    public static Bitmap blur(Bitmap source, int radius) {
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the copy unblurred.
        if (radius < 1) {
            return output;
        }
        int width = output.getWidth();
        int height = output.getHeight();
        int[] pixels = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass runs along each row (step 1, with the next row width pixels away), the
        // second along each column (step width, with the next column 1 away).
        pixels = pass(pixels, width, height, radius, 1, width);
        pixels = pass(pixels, height, width, radius, width, 1);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    public static Observable<Bitmap> blurAsync(final Bitmap source, final int radius) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return blur(source, radius);
            }
        });
    }

    /**
     * Averages along lines of the given length; step moves along a line, lineStep to the next.
     */
    private static int[] pass(int[] in, int length, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the edges the window is cut off rather than padded: with radius 1, pixel 0
                // averages pixels 0 and 1, so n = 2.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    // >>> keeps alpha unsigned, and each channel is averaged on its own with
                    // integer division.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
