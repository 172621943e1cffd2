/*
 * Shows a saved file's thumbnail alongside a grid of share options, and lets the user tap the
 * thumbnail to open an enlarged preview. The file arrives as a serializable extra set by start and
 * is kept in shareFile, which the thumbnail loader, the preview decoder and every share handler
 * read. Tapping the thumbnail decodes a screen-sized bitmap into an overlay, and animatePreview
 * grows it out of the thumbnail's place. The close button runs the same animation in reverse. Each
 * share option is wired through bindShareOption, which runs the option's handler and then logs an
 * analytics event.
 */
package com.LorreLio.potobase.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShareActivity extends BaseActivity {

    private View backButton;
    private View homeButton;
    /**
     * Read from the "sharefile" extra in initViews. Every share handler reads it at tap time, not
     * when the option is bound.
     */
    private File shareFile;

    private ImageView previewImage;
    private ViewGroup previewLayout;
    private ImageView previewClose;
    private ImageView bigPreview;
    /**
     * True while no bitmap has been placed in bigPreview yet. It is reset to true if a decode
     * fails.
     */
    private boolean bitmapLoaded = true;
    /**
     * Pixel size of the decoded bitmap after sampling. Together with previewWidth it gives the
     * image's aspect ratio to animatePreview, so both stay zero until the first successful decode.
     */
    private float previewHeight;
    private float previewWidth;
    /**
     * Screen rectangle of bigPreview at its unscaled layout size, captured on the first show and
     * reused afterwards. A hide leaves the view scaled down, so measuring it again later would
     * give a shrunken rectangle.
     */
    private Rect originRect;
    /**
     * Set while an animation is running so that repeated show or close taps are ignored until it
     * ends or is cancelled.
     */
    private boolean animating = false;

    /**
     * Passes the File as a Serializable extra under the same "sharefile" key that initViews reads
     * back.
     */
    public static void start(Activity activity, File file) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("sharefile", file);
        activity.startActivity(intent);
    }

    /**
     * Fills one share row's icon and label and installs a click listener. The listener runs
     * clickListener first and then logs a "share" event with the given name, so the event is
     * logged even when the handler only shows a toast.
     */
    private void bindShareOption(View itemView, String text, final String event, int iconResId, final View.OnClickListener clickListener) {
        ImageView icon = findViewIn(itemView, R.id.icon);
        TextView label = findViewIn(itemView, R.id.text);
        icon.setImageResource(iconResId);
        label.setText(text);
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickListener.onClick(v);
                getAnalytics().logEvent("share", event);
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_anothershare);
    }

    @Override
    protected void initViews() {
        previewImage = findView(R.id.preview);
        backButton = findView(R.id.back_btn);
        homeButton = findView(R.id.home_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        bigPreview = findView(R.id.big_preview);
        previewLayout = findView(R.id.preview_layout);
        // An empty listener still makes the overlay clickable, so taps on it are consumed and
        // never reach the share buttons beneath it.
        previewLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

            }
        });

        previewClose = findView(R.id.preview_close);
        previewClose.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                animatePreview(false);
            }
        });

        previewImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (shareFile != null) {
                    // Decodes only until a tap reads the file. Later taps reuse the bitmap already
                    // set and the stored previewHeight and previewWidth.
                    if (bitmapLoaded) {
                        bitmapLoaded = false;
                        final String path = shareFile.getAbsolutePath();
                        // First pass with inJustDecodeBounds fills only outWidth and outHeight
                        // without allocating pixels. Those sizes, with screen height then width as
                        // targets, choose inSampleSize for the real decode on the second pass.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opts);
                        opts.inSampleSize = ScreenUtils.calculateInSampleSize(opts, ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth());
                        opts.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                        // A removed or unreadable file is told and left to decode on the next tap.
                        if (bitmap == null) {
                            bitmapLoaded = true;
                            showToast(getString(R.string.file_not_exits));
                            return;
                        }
                        previewHeight = bitmap.getHeight();
                        previewWidth = bitmap.getWidth();
                        bigPreview.setImageBitmap(bitmap);
                    }
                    // Runs on every tap that has a file, whether the bitmap was just decoded or
                    // set on an earlier tap.
                    animatePreview(true);
                }
            }
        });

        homeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Set before launching so HomeActivity reads it when it resumes.
                HomeActivity.showAdOnResume = true;
                Intent intent = new Intent(context, HomeActivity.class);
                // With CLEAR_TOP, an existing HomeActivity in the back stack is brought forward
                // and the activities above it, this one included, are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // 文件
        shareFile = (File) getIntent().getSerializableExtra("sharefile");
        // Picasso loads and sets the thumbnail asynchronously, so the preview decode in the click
        // handler is separate from this load.
        Picasso.with(this).load(shareFile).into(previewImage);
    }

    /**
     * Animates bigPreview between the thumbnail's on-screen box and its own full layout box over
     * 300 ms, showing the overlay when show is true and hiding it otherwise. Show and hide run the
     * same geometry with start and end swapped.
     */
    private void animatePreview(final boolean show) {
        if (animating) {
            return;
        }
        animating = true;
        if (show) {
            previewLayout.setVisibility(View.VISIBLE);
            previewLayout.setAlpha(0);
            bigPreview.setAlpha(0f);
        }
        // The geometry runs in a posted runnable rather than inline, so on show it comes after the
        // overlay has just been made visible. bigPreview's rectangle is read there.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Rect fromRect = new Rect();
                final Rect toRect = originRect == null ? new Rect() : originRect;
                // fromRect begins as the thumbnail's visible box on screen and is reshaped in two
                // steps below.
                previewImage.getGlobalVisibleRect(fromRect);
                float screenRatio = ((float) ScreenUtils.getScreenHeight()) / ScreenUtils.getScreenWidth();
                // rect is the image's height-to-width ratio. For example, a 500 by 1000 bitmap
                // gives 2.
                float rect = previewHeight / previewWidth;
                // Shrinks the thumbnail box to the image's ratio about its center. Example: a 400
                // by 400 box spanning left 100 to right 500, with rect 2, gives newWidth 200, so
                // left becomes 200 and right 400.
                if (previewHeight > previewWidth) {
                    float offset = ((float) fromRect.left + fromRect.right) / 2;
                    float newWidth = fromRect.height() / rect;
                    fromRect.left = (int) (offset - newWidth / 2);
                    fromRect.right = (int) (offset + newWidth / 2);
                } else {
                    float offset = ((float) fromRect.top + fromRect.bottom) / 2;
                    float newHeight = rect * fromRect.width();
                    fromRect.top = (int) (offset - newHeight / 2);
                    fromRect.bottom = (int) (offset + newHeight / 2);
                }
                // Reshapes the box again to the screen's ratio so that it matches bigPreview's
                // full-screen shape. Continuing the example on a 1080 by 1920 screen, the ratio is
                // about 1.778 and below rect 2, so newWidth is 400/1.778, about 225; left becomes
                // 187 and right 412 after the int casts.
                if (rect > screenRatio) {
                    float offset = ((float) fromRect.left + fromRect.right) / 2;
                    float newWidth = fromRect.height() / screenRatio;
                    fromRect.left = (int) (offset - newWidth / 2);
                    fromRect.right = (int) (offset + newWidth / 2);
                } else {
                    float offset = ((float) fromRect.top + fromRect.bottom) / 2;
                    float newHeight = screenRatio * fromRect.width();
                    fromRect.top = (int) (offset - newHeight / 2);
                    fromRect.bottom = (int) (offset + newHeight / 2);
                }
                // The first show measures bigPreview while it is still unscaled and caches it.
                // Every later call uses that cached box as toRect.
                if (show && originRect == null) {
                    bigPreview.getGlobalVisibleRect(toRect);
                    originRect = toRect;
                }
                // Ratio of the reshaped thumbnail box to the full box. In the example, against a
                // 1080 by 1920 toRect, that is 225/1080 and 400/1920, both about 0.208, so the
                // scale stays uniform because both boxes share the screen ratio.
                float scaleX0 = 1f * fromRect.width() / toRect.width();
                float scaleY0 = 1f * fromRect.height() / toRect.height();
                // Show goes from the small scale to 1, and hide goes from 1 back to the small
                // scale. scaleX and scaleY hold the change applied across progress 0 to 1.
                float scaleFromX = show ? scaleX0 : 1;
                float scaleFromY = show ? scaleY0 : 1;
                float scaleToX = show ? 1 : scaleX0;
                float scaleToY = show ? 1 : scaleY0;
                float scaleX = scaleToX - scaleFromX;
                float scaleY = scaleToY - scaleFromY;
                // 计算平移动画的原始和目标位置
                int x0 = toRect.left + toRect.width() / 2;
                int y0 = toRect.top + toRect.height() / 2;
                int x1 = fromRect.left + fromRect.width() / 2;
                int y1 = fromRect.top + fromRect.height() / 2;
                // Centers are swapped the same way: show moves from the thumbnail's center to the
                // full box's center, and hide moves the other way.
                int fromX = show ? x1 : x0;
                int fromY = show ? y1 : y0;
                int toX = show ? x0 : x1;
                int toY = show ? y0 : y1;
                int translateX = toX - fromX;
                int translateY = toY - fromY;
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        bigPreview.setScaleX(scaleFromX + scaleX * progress);
                        bigPreview.setScaleY(scaleFromY + scaleY * progress);
                        // setX and setY position the view's unscaled left and top edges.
                        // Subtracting half the unscaled width and height, and letting scaling act
                        // about the view's default center pivot, keeps the scaled image centered
                        // on the interpolated point.
                        float offsetX = (fromX + translateX * progress) - originRect.width() / 2;
                        bigPreview.setX(offsetX);
                        float offsetY = (fromY + translateY * progress) - originRect.height() / 2;
                        bigPreview.setY(offsetY);
                        // On show, progress times 4 clamped to 1 makes the overlay fully opaque
                        // after the first quarter, about 75 ms. On hide, it stays opaque until
                        // progress 0.75 and fades out over the last quarter. bigPreview's alpha is
                        // raised to 1 on the first show frame, having been set to 0 before the
                        // runnable was posted.
                        if (show) {
                            float alpha = progress * 4;
                            previewLayout.setAlpha(alpha > 1 ? 1f : alpha);
                            bigPreview.setAlpha(1f);
                        } else {
                            float alpha = (1f - progress) * 4;
                            previewLayout.setAlpha(alpha > 1 ? 1f : alpha);
                        }
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Places bigPreview at its starting scale and position before the first
                        // update frame.
                        if (show) {
                            bigPreview.setScaleX(scaleFromX);
                            bigPreview.setScaleY(scaleFromY);
                            float offsetX = fromX - originRect.width() / 2;
                            bigPreview.setX(offsetX);
                            float offsetY = fromY - originRect.height() / 2;
                            bigPreview.setY(offsetY);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The overlay is only removed from layout once the hide has finished, so
                        // the fade-out stays visible until the end.
                        if (!show) {
                            previewLayout.setVisibility(View.GONE);
                        }
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

    @Override
    protected void initData() {
        // ACTION_SEND with setPackage limits the send to one installed app and shares the file as
        // a file Uri with an image type. If that app is missing, startActivity throws, and the
        // catch shows that app's not-found toast. A null shareFile only shows the file-missing
        // toast.
        bindShareOption(findView(R.id.vins), "Instagram", "Instagram", R.drawable.ic_share_instagram, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = shareFile;
                if (file != null) {
                    try {
                        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.instagram.android");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.setType("image/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.instagram_not_found));
                    }
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });

        // Same flow as the option above, differing only in target package and toast text.
        bindShareOption(findView(R.id.vfb), "Facebook", "Facebook", R.drawable.ic_share_facebook, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = shareFile;
                if (file != null) {
                    try {
                        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.facebook.katana");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.setType("image/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.facebook_not_found));
                    }
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });

        // Same flow, with its own target package and not-found toast.
        bindShareOption(findView(R.id.vwa), "Whatsapp", "Whatsapp", R.drawable.ic_share_whatsapp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = shareFile;
                if (file != null) {
                    try {
                        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.setType("image/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.whatsapp_not_found));
                    }
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });

        // Same flow, with its own target package and not-found toast.
        bindShareOption(findView(R.id.vmsg), "Messenger", "Messenger", R.drawable.ic_share_messenger, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = shareFile;
                if (file != null) {
                    try {
                        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.facebook.orca");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.setType("image/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.messenger_not_found));
                    }
                } else {
                    showToast(getString(R.string.file_not_exits));
                }
            }
        });

        bindShareOption(findView(R.id.vptt), "Pinterest", "Pinterest", R.drawable.ic_share_pinterest, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = shareFile;
                String mimeType = file.getPath().endsWith(".mp4") ? "video/*" : "image/*";
                Uri uri = Uri.fromFile(file);
                if (uri == null) {
                    showToast(getString(R.string.can_not_create_image_file));
                } else {
                    try {
                        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.pinterest");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType(mimeType);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.pinterest_not_found));
                    }
                }
            }
        });

        // Same suffix-based type choice and package-limited send as the option above, with its own
        // package and toast.
        bindShareOption(findView(R.id.vttr), "Twitter", "Twitter", R.drawable.ic_share_twitter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = shareFile;
                String mimeType = file.getPath().endsWith(".mp4") ? "video/*" : "image/*";
                Uri uri = Uri.fromFile(file);
                if (uri == null) {
                    showToast(getString(R.string.can_not_create_image_file));
                } else {
                    try {
                        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.twitter.android");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType(mimeType);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.twitter_not_found));
                    }
                }
            }
        });

        bindShareOption(findView(R.id.vlc), "LOCO", "LOCO", R.drawable.ic_share_loco, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares nothing; it opens a store listing URL through openUrl.
                openUrl("market://details?id=com.example.loco");
            }
        });
        // No package is set here, so the system chooser titled "other" lists every app that
        // accepts an image send.
        bindShareOption(findView(R.id.voth), "Other", "Other", R.drawable.ic_share_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = shareFile;
                if (file == null) {
                    showToast(getString(R.string.file_not_exits));
                } else {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/*");
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "other"));
                }
            }
        });
    }
}
