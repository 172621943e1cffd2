/*
 * Previews the chosen poster template and leads into the editor, downloading the template first
 * when it is not on the device. start hands the view model and the tapped list image over through
 * the PostcardSharedState singleton, which initData reads back, so that state must be set before
 * the activity is created. On first window focus, a copy of the list image scales and moves from
 * its list position onto the cover. Leaving runs the same motion in reverse while the content
 * slides off to the right. The OK button either opens the editor or shows AdProgressActivity while
 * downloadTemplate feeds it progress.
 */
package com.LorreLio.potobase.postcard2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AndroidException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdProgressActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSharedState;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.download.DownloadManager;

/**
 * 预览当前选择的poster，并可进入编辑界面
 */

public class PostcardPreviewActivity extends BaseActivity {
    private final String tag = PostcardPreviewActivity.class.getSimpleName();
    private PostcardListViewModel viewModel;
    private ImageView coverImage;
    private ImageView backButton;
    private Button okButton; // 点击进入下一步
    private ImageView sourceImage;
    private ImageView transAnimationView;
    /**
     * Screen rectangle of the list image, sized from the view's full width and height. It is null
     * when no image was passed, which disables both transitions.
     */
    private Rect sourceRect;
    private View contentLayout;

    /**
     * Makes the entrance animation run only on the first focus, not whenever focus returns later,
     * such as after the progress screen.
     */
    private boolean firstFocus = true;
    /**
     * True while a transition runs. A second transition or an exit is ignored until it ends.
     */
    private boolean animating = false;
    /**
     * Set by a successful download, so the next OK tap opens the editor.
     */
    private boolean downloaded;

    public static void start(Context context, PostcardListViewModel viewModel, ImageView view) {
        Intent intent = new Intent(context, PostcardPreviewActivity.class);
        PostcardSharedState.getInstance().setViewModel(viewModel);
        PostcardSharedState.getInstance().setImageView(view);
        context.startActivity(intent);
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_postcard_preview);
    }

    @Override
    protected void initViews() {
        backButton = findView(R.id.img_back);
        coverImage = findView(R.id.img_cover);
        contentLayout = findView(R.id.layout_content);
        okButton = findView(R.id.btn_ok);
    }

    @Override
    protected void initData() {
        AdUtil.getDownloadAd().initialize(this);
        setClickListeners(new View[] {backButton, okButton});
        viewModel = PostcardSharedState.getInstance().getViewModel();
        sourceImage = PostcardSharedState.getInstance().getImageView();
        transAnimationView = findView(R.id.trans_animation_view);

        // Without a list image there is no rect, so the preview opens and closes without the
        // transition.
        sourceRect = sourceImage == null ? null : new Rect();
        if (sourceImage != null) {
            sourceImage.getGlobalVisibleRect(sourceRect);
            // getGlobalVisibleRect gives only the visible part, so right and bottom are rebuilt
            // from the full view size. A partly scrolled-off item keeps its real size.
            sourceRect.right = sourceRect.left + sourceImage.getWidth();
            sourceRect.bottom = sourceRect.top + sourceImage.getHeight();
            transAnimationView.setImageDrawable(sourceImage.getDrawable());
            // Pivots at 0,0 make scaling grow from the top-left corner, which the position math in
            // animateTransition relies on.
            transAnimationView.setPivotX(0);
            transAnimationView.setPivotY(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any download still running is cancelled when the preview is destroyed.
        viewModel.cancelDownload();
    }

    /**
     * Called from onWindowFocusChanged and exitPreview, after layout. Returns an empty rect if
     * coverImage is null.
     */
    public Rect getCoverRect() {
        // 需要在布局完成后调用，否则获取不到
        Rect coverRect = new Rect();
        if (coverImage != null) {
            coverImage.getGlobalVisibleRect(coverRect);
        }
        return coverRect;
    }

    /**
     * Moves transAnimationView from startRect to endRect over 500 ms by scaling and positioning
     * it. With no bitmap, the view's own size is the base. For a 1000 px wide view, a 200 px
     * startRect and a 600 px endRect give initScaleX 0.2 and extraScaleX 2. At factor 0.5 the
     * scale is (1 + 2 * 0.5) * 0.2 = 0.4, which is 400 px.
     */
    private void animateTransition(final Rect startRect, final Rect endRect, Bitmap startBitmap, boolean reverse,
                                   final AnimatorListenerAdapter endAdapter, final ValueAnimator.AnimatorUpdateListener updateListener) {
        if (animating) {
            return;
        }
        this.animating = true;

        float sourceHeight, sourceWidth;

        if (startBitmap != null) {
            transAnimationView.setImageBitmap(startBitmap);
            sourceHeight = startBitmap.getHeight();
            sourceWidth = startBitmap.getWidth();
        } else {
            sourceHeight = transAnimationView.getHeight();
            sourceWidth = transAnimationView.getWidth();
        }

        final float initScaleX = startRect.width() / sourceWidth;
        final float initScaleY = startRect.height() / sourceHeight;

        transAnimationView.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.INVISIBLE);

        transAnimationView.setScaleX(initScaleX);
        transAnimationView.setScaleY(initScaleY);
        transAnimationView.setTranslationX(startRect.left);
        transAnimationView.setTranslationY(startRect.top);
        final float deltaX = endRect.left - startRect.left;
        final float deltaY = endRect.top - startRect.top;
        final float extraScaleX = 1f * endRect.width() / startRect.width() - 1f;
        final float extraScaleY = 1f * endRect.height() / startRect.height() - 1f;
        ValueAnimator valueAnimator;
        // Forward runs 0 to 2 and is clamped to 1, so the motion finishes in the first 250 ms and
        // holds for the rest. Reverse runs 1 to 0 over the full 500 ms, from endRect back to
        // startRect.
        if (reverse) {
            valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        } else {
            valueAnimator = ValueAnimator.ofFloat(0f, 2f);
        }

        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();  // 此处最大值是2，如果大于1则改成1
                if (factor > 1f) {
                    factor = 1f;
                }
                transAnimationView.setScaleX((1 + extraScaleX * factor) * initScaleX);
                transAnimationView.setScaleY((1 + extraScaleY * factor) * initScaleY);
                transAnimationView.setX(startRect.left + deltaX * factor);
                transAnimationView.setY(startRect.top + deltaY * factor);

                // The extra listener sees the raw animated value and must clamp it itself, as
                // exitPreview does.
                if (updateListener != null) {
                    updateListener.onAnimationUpdate(animation);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before endAdapter runs, so a transition started from that callback is
                // not ignored.
                animating = false;
                if (endAdapter != null) {
                    endAdapter.onAnimationEnd(animation);
                }
            }
        });
        valueAnimator.start();
    }

    public void downloadTemplate() {
        if (viewModel.currentTemplateIsExists()) {
            enterEditor();
        } else {
            viewModel.downloadCurrentTemp(new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String id, long progress, long total) {
                    // Percent from bytes: 512 of 2048 gives 1f * 512 / 2048 * 100 = 25. The float
                    // math keeps integer division from yielding 0.
                    int percent = (int) (1f * progress / total * 100);
                    AdProgressActivity.postProgress(percent);
                }

                @Override
                public void onComplete(String id, AndroidException e, String s) {
                    // A failure posts -1 to the progress screen and shows the cause's message.
                    // Success posts 100 and relabels the OK button, so the next tap takes the
                    // downloaded branch in onClick.
                    if (e != null) {
                        AdProgressActivity.postProgress(-1);
                        AdProgressActivity.postProgress(-1);
                        showToast(e.getCause().getMessage());
                    } else {
                        AdProgressActivity.postProgress(100); // 下载完成
                        downloaded = true;
                        okButton.setText(R.string.remix_now);
                    }
                }
            });
        }
    }

    private void enterEditor() {
        if (sourceImage != null) {
            // Places the shared list image at its recorded screen position before it is handed to
            // the editor.
            sourceImage.setX(sourceRect.left);
            sourceImage.setY(sourceRect.top);
        }
        PosterEditActivity.start(this, viewModel, sourceImage);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus arrives after layout, so getCoverRect returns the laid-out cover bounds here. When
        // the animation ends, the list image's drawable replaces the cover image.
        if (hasFocus && firstFocus && sourceRect != null) {
            firstFocus = false;
            animateTransition(sourceRect, getCoverRect(), null, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    coverImage.setImageDrawable(sourceImage.getDrawable());
                    coverImage.setVisibility(View.VISIBLE);
                    transAnimationView.setVisibility(View.INVISIBLE);
                }
            }, null);

        }

    }

    private void exitPreview() {
        if (animating) {
            // 动画运行时，不允许退出
            return;
        }
        // In the reverse run the factor goes from 1 to 0. The animated copy travels from the cover
        // back to sourceRect, while contentLayout's x goes from 0 to the screen width, sliding the
        // content off to the right.
        if (transAnimationView != null && sourceRect != null) {
            // 从左上角缩回原位置
            // 当前页面退出动画
            Rect startRect = getCoverRect();
            animateTransition(sourceRect, startRect, null, true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    transAnimationView.setVisibility(View.INVISIBLE);
                    PostcardPreviewActivity.this.finish();
                    PostcardPreviewActivity.this.overridePendingTransition(0, 0);
                }
            }, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (float) animation.getAnimatedValue();  // 此处最大值是2，如果大于1则改成1
                    if (factor > 1f) {
                        factor = 1f;
                    }
                    int screenWidth = ScreenUtils.getScreenWidth();
                    contentLayout.setX((1 - factor) * screenWidth);
                }
            });
        } else {
            // Without a list image there is nothing to animate back to, so the activity finishes
            // with a slide animation.
            super.finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
    }

    @Override
    public void onBackPressed() {
        exitPreview();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                exitPreview();
                break;
            case R.id.btn_ok:
                // downloaded is set only by a successful onComplete. A template already on disk
                // opens the editor the same way, without the progress screen.
                if (downloaded || viewModel.currentTemplateIsExists()) {
                    enterEditor();
                    // The preview finishes once the editor is started, so it is not shown again
                    // when the editor closes.
                    finish();
                } else {
                    // The extras give the progress screen its downloading and finished texts.
                    // downloadTemplate then posts progress to it.
                    Intent intent = new Intent();
                    intent.putExtra("text_loading", PotoStore.getString(R.string.downloading));
                    intent.putExtra("text_complete", getString(R.string.installed));
                    AdProgressActivity.launch(this, intent, new AdProgressActivity.DismissListener() {
                        @Override
                        public void onDismissed() {

                        }
                    });

                    downloadTemplate();
                }
                break;
            default:
                break;
        }
    }
}
