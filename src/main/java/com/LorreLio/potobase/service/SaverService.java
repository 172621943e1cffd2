/*
 * startSave runs one save on a new thread: render picks the drawing by the action (a collage grid,
 * a poster, or otherwise the decoded editor image), the bitmap is written as a JPEG at quality 95,
 * and each step is broadcast under that same action. The state and extra keys are shared with
 * SaverReceiver, and drawPoster reads the POSTER_ keys from the bundle. Each call builds its own
 * file and bitmap, so saves share no state.
 */
package com.LorreLio.potobase.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSaveAction;
import com.LorreLio.potobase.utils.BitmapBlur;
import com.LorreLio.potobase.utils.ImageFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Renders a save on a background thread and writes it to the pictures folder. Its progress, then
 * the saved path or the failure, are broadcast under the save's action.
 */
public class SaverService {
    /**
     * The broadcasts' extra keys and state values; SaverReceiver reads them through these same
     * constants.
     */
    public static final String EXTRA_STATE = "saver_state";
    public static final String EXTRA_PATH = "saver_path";
    public static final String EXTRA_PROGRESS = "saver_progress";
    public static final String STATE_PROGRESS = "progress";
    public static final String STATE_SAVED = "saved";
    public static final String STATE_FAILED = "failed";

    /**
     * Poster save: the size, the background image, its image mode, or colour, the watermark and
     * its colour.
     */
    public static final String POSTER_WIDTH = "poster_width";
    public static final String POSTER_HEIGHT = "poster_height";
    public static final String POSTER_BACKGROUND = "poster_background";
    public static final String POSTER_IMAGE_MODE = "poster_image_mode";
    public static final String POSTER_COLOR = "poster_color";
    public static final String POSTER_BLUR = "poster_blur";
    public static final String POSTER_WATERMARK = "poster_watermark";
    public static final String POSTER_WATERMARK_COLOR = "poster_watermark_color";

    /**
     * Side in pixels of each square collage cell; every picture is scaled to fill one.
     */
    private static final int CELL = 512;

    /**
     * Starts the save that the action names, with the bundle's pictures.
     */
    public static void startSave(Context context, final Bundle bundle, final String action) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is built from the current time in milliseconds, and the file is created
                // only when the stream opens.
                File file = new File(ImageFileUtil.getPicturesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    // Progress is reported at fixed points, 0.1 before rendering and 0.8 after it,
                    // rather than measured.
                    broadcast(app, action, STATE_PROGRESS, null, 0.1f);
                    Bitmap result = render(app, bundle, action);
                    broadcast(app, action, STATE_PROGRESS, null, 0.8f);
                    try (OutputStream out = new FileOutputStream(file)) {
                        result.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                    broadcast(app, action, STATE_SAVED, file.getAbsolutePath(), 1f);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    file.delete();
                    broadcast(app, action, STATE_FAILED, file.getAbsolutePath(), 0);
                }
            }
        }).start();
    }

    private static Bitmap render(Context context, Bundle bundle, String action) throws IOException {
        // The action picks the drawing; any action other than collage and poster, such as the
        // editor's, decodes the single image stored under "imageentity".
        if (SaverAction.ACTION.equals(action)) {
            return drawCollage((List<?>) bundle.getSerializable("c_layout"));
        } else if (PostcardSaveAction.ACTION.equals(action)) {
            return drawPoster(context, bundle);
        }
        return decode(((ImageEntity) bundle.getSerializable("imageentity")).getFile());
    }

    private static Bitmap decode(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // BitmapFactory returns null for a missing or undecodable file, and this is turned into an
        // IOException so the save fails.
        if (bitmap == null) {
            throw new IOException("Can't read " + file);
        }
        return bitmap;
    }

    /**
     * The collage's pictures in a grid of square cells, row by row.
     */
    private static Bitmap drawCollage(List<?> cells) throws IOException {
        if (cells == null || cells.isEmpty()) {
            throw new IOException("Nothing to save");
        }
        // Worked example: 5 cells give 3 columns (the ceiling of √5 ≈ 2.24) and (5+2)/3 = 2 rows,
        // so the bitmap is 1536x1024 and the second row leaves one white cell empty.
        int columns = (int) Math.ceil(Math.sqrt(cells.size()));
        int rows = (cells.size() + columns - 1) / columns;
        Bitmap result = Bitmap.createBitmap(columns * CELL, rows * CELL, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < cells.size(); i++) {
            // Each entry must be a PrinceEntity, and its picture is stretched to the cell's square
            // whatever its shape.
            Bitmap picture = decode(((PrinceEntity) cells.get(i)).getImage().getFile());
            // For cell 4 with 3 columns: left = 4 % 3 * 512 = 512 and top = 4 / 3 * 512 = 512.
            int left = i % columns * CELL;
            int top = i / columns * CELL;
            canvas.drawBitmap(picture, null, new Rect(left, top, left + CELL, top + CELL), null);
        }
        return result;
    }

    /**
     * The background image (or colour) with the watermark in its colour at the bottom. The image
     * is placed as PosterBackground shows it: "padding" centred and unscaled on the colour, any
     * other mode centre-cropped.
     */
    private static Bitmap drawPoster(Context context, Bundle bundle) throws IOException {
        Bitmap result = Bitmap.createBitmap(bundle.getInt(POSTER_WIDTH), bundle.getInt(POSTER_HEIGHT), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The colour is filled first, so it shows wherever the image doesn't reach, as happens in
        // padding mode.
        canvas.drawColor(bundle.getInt(POSTER_COLOR, Color.WHITE));
        String background = bundle.getString(POSTER_BACKGROUND);
        if (background != null) {
            // A blur radius below 1 leaves the decoded image sharp.
            Bitmap image = BitmapBlur.blur(decode(new File(background)), bundle.getInt(POSTER_BLUR));
            // Worked example: a 1000x1500 poster and a 500x500 image give scale max(2, 3) = 3, so
            // the image is drawn 1500x1500 at left -250, top 0 and its sides are cropped; in
            // padding mode scale 1 places it at left 250, top 500.
            float scale = "padding".equals(bundle.getString(POSTER_IMAGE_MODE)) ? 1
                    : Math.max((float) result.getWidth() / image.getWidth(), (float) result.getHeight() / image.getHeight());
            int width = Math.round(image.getWidth() * scale);
            int height = Math.round(image.getHeight() * scale);
            int left = (result.getWidth() - width) / 2;
            int top = (result.getHeight() - height) / 2;
            canvas.drawBitmap(image, null, new Rect(left, top, left + width, top + height), null);
        }
        int watermark = bundle.getInt(POSTER_WATERMARK);
        // getInt gives 0 for a missing key, and 0 is taken to mean no watermark.
        if (watermark != 0) {
            // mutate keeps the colour filter off other users of the same drawable; SRC_IN paints
            // the drawable's shape in one colour, white by default.
            Drawable mark = ContextCompat.getDrawable(context, watermark).mutate();
            mark.setColorFilter(new PorterDuffColorFilter(bundle.getInt(POSTER_WATERMARK_COLOR, Color.WHITE), PorterDuff.Mode.SRC_IN));
            int width = result.getWidth() / 2;
            // The watermark is half the poster's width with its height kept in proportion, and
            // Math.max avoids dividing by a zero intrinsic width; for example, width 500 with an
            // intrinsic size of 200x100 gives height 250.
            int height = width * mark.getIntrinsicHeight() / Math.max(mark.getIntrinsicWidth(), 1);
            int left = (result.getWidth() - width) / 2;
            // The mark sits one twentieth of the poster's height above the bottom edge: 1500 - 250
            // - 75 = 1175.
            int top = result.getHeight() - height - result.getHeight() / 20;
            mark.setBounds(left, top, left + width, top + height);
            mark.draw(canvas);
        }
        return result;
    }

    private static void broadcast(Context context, String action, String state, String path, float progress) {
        // setPackage limits delivery to receivers in this app; progress broadcasts carry a null
        // path.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_STATE, state)
                .putExtra(EXTRA_PATH, path).putExtra(EXTRA_PROGRESS, progress));
    }
}
