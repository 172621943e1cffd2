/*
 * Draws a poster's background as an ImageView configured from a PosterBackgroundState. The scale
 * mode comes from imagemode, a white background sits behind the image, and the image is decoded
 * from imagePath, optionally downsampled and blurred. With no image path, the view shows only a
 * fill color. getState returns the last state applied, or null before any.
 */
package com.LorreLio.potobase.postcard2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.utils.BitmapBlur;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PosterBackground extends ImageView implements PosterComponent {

    private PosterBackgroundState state;

    public PosterBackground(Context context) {
        super(context);
    }

    public PosterBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PosterBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void reset() {

    }

    @Override
    public void setState(PosterComponentBaseState baseState) {
        // Assertions are usually off on Android, so a different state type fails at the cast with
        // ClassCastException instead.
        assert baseState instanceof PosterBackgroundState;
        state = (PosterBackgroundState) baseState;

        // CENTER_CROP is the default for any imagemode other than "padding", including null.
        setScaleType(ScaleType.CENTER_CROP);
        if ("scale".equals(state.imagemode)) {
            setScaleType(ScaleType.CENTER_CROP);
        } else if ("padding".equals(state.imagemode)) {
            setScaleType(ScaleType.CENTER);
        }

        int color = 0xFFFFFFFF; // 比较微妙，此处设置UI设计默认背景
        setBackgroundColor(color);
        if (state.imagePath != null) {
            String imgPath = state.imagePath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (state.bBlur) {
                // Blurred backgrounds are decoded at reduced size. BitmapFactory rounds
                // inSampleSize down to a power of two, so 10 acts as 8, giving 1/8 of each side.
                options.inSampleSize = 10;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // 背景高斯模糊
                boolean mainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                // On the main thread, only the blur moves off, to a new thread, and its result is
                // delivered back on the main thread. Called from another thread, the decode and
                // the blur both run synchronously there.
                if (mainThread) {
                    Bitmap src = BitmapFactory.decodeFile(imgPath, options);
                    final PosterBackgroundState requested = state;
                    BitmapBlur.blurAsync(src, state.blurRadius)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Bitmap>() {
                                @Override
                                public void call(Bitmap t) {
                                    // A later setState wins over a blur that ends after it.
                                    if (state == requested) {
                                        setImageBitmap(t);
                                    }
                                }
                            });
                } else {
                    Bitmap output = BitmapFactory.decodeFile(imgPath, options);
                    output = BitmapBlur.blur(output, state.blurRadius);
                    setImageBitmap(output);
                }
            } else {
                setImageBitmap(BitmapFactory.decodeFile(imgPath, options));
            }
        } else {
            setImageBitmap(null);
            // A blurred state without an image keeps the white default; otherwise state.color
            // fills the view.
            setBackgroundColor(state.bBlur ? color : state.color);
        }
    }

    @Override
    public PosterComponentBaseState getState() {
        return state;
    }
}
