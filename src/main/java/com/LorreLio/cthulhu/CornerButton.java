/*
 * Builds a 50dp square image button pinned to the top-right corner of a RelativeLayout. After a
 * debounced tap it opens CthpapaActivity with the given type. startFrameAnimation is a separate
 * call that raises the view above its siblings and starts its drawable, so the image resource set
 * here must be an AnimationDrawable for that cast to succeed.
 */
package com.LorreLio.cthulhu;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.display.DensityUtil;

public class CornerButton {
    public static ImageView createCornerButton(final Activity activity, RelativeLayout rootView, int id, final int type) {
        final ImageView ret = new ImageView(rootView.getContext());
        // 10dp padding on each side inside the 50dp box leaves a 30dp area for the image itself.
        ret.setPadding(DensityUtil.dpToPx(10), DensityUtil.dpToPx(10), DensityUtil.dpToPx(10), DensityUtil.dpToPx(10));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(50), DensityUtil.dpToPx(50));

        lp.rightMargin = DensityUtil.dpToPx(5);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        // setZ exists only from API 21; 4dp plus one pixel lifts the button just above anything
        // elevated by 4dp.
        if (Build.VERSION.SDK_INT >= 21) {
            ret.setZ(DensityUtil.dpToPx(4) + 1);
        }

        ret.setLayoutParams(lp);
        ret.setImageResource(id);
        rootView.addView(ret);
        ret.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                CthpapaActivity.startWithType(activity, type);
            }
        });
        return ret;
    }

    public static void startFrameAnimation(ImageView iv) {
        iv.bringToFront();
        ((AnimationDrawable) iv.getDrawable()).start();
    }

}
