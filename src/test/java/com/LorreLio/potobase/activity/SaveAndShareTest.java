/*
 * Exercises the save-and-share flow: AdSaverActivity is started with a bundle whose "saver_action"
 * picks the editor, collage or poster save, and finishing it starts ShareActivity with the written
 * file under "sharefile". Other tests cover the retry layout after a denied permission or a failed
 * save, the share buttons and zoomed preview of ShareActivity, and ClickActivity reporting a
 * notification's message id before it opens HomeActivity. Native graphics mode makes bitmaps
 * really encode and decode, which the size checks need. picture() writes the inputs to the cache
 * dir, and ServerStandIn.waitFor polls for results that arrive off the main thread.
 */
package com.LorreLio.potobase.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSaveAction;
import com.LorreLio.potobase.service.EditorSaveAction;
import com.LorreLio.potobase.service.SaverAction;
import com.LorreLio.potobase.utils.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareTest {
    /**
     * Application used in every test for intents, permission grants and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a 64 x 48 PNG filled with one colour and returns its absolute path; the 64 comes back
     * as the saved editor picture's width, which shows the editor save keeps the source size.
     */
    private static String picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns once the save ends in either layout_done or layout_retry, so the caller still has to
     * tell which one it was; saved() does that by requiring a share intent.
     */
    private AdSaverActivity save(Bundle bundle) throws Exception {
        AdSaverActivity saver = Robolectric.buildActivity(AdSaverActivity.class,
                new Intent(app, AdSaverActivity.class).putExtras(bundle)).setup().get();
        ServerStandIn.waitFor(() -> saver.findViewById(R.id.layout_done).getVisibility() == View.VISIBLE
                || saver.findViewById(R.id.layout_retry).getVisibility() == View.VISIBLE);
        return saver;
    }

    /**
     * Finishing the saver is what starts ShareActivity, so the next started intent must target it
     * and its "sharefile" extra is the written file.
     */
    private File saved(AdSaverActivity saver) {
        saver.finish();
        Intent share = shadowOf(saver).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return (File) share.getSerializableExtra("sharefile");
    }

    @Test
    public void eachSaveActionWritesItsPictureAndClosingSharesIt() throws Exception {
        // Granted up front so the editor save doesn't stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle editor = new Bundle();
        editor.putString("saver_action", EditorSaveAction.ACTION);
        // The true flag on this ImageEntity goes with the "photoFrom: Camera x 1.0" event checked
        // below, while the two false collage cells give "Album x 2.0": one source kind per save
        // and the number of pictures.
        editor.putSerializable("imageentity", new ImageEntity(picture("a.png", 0xFFFF0000), true));
        File edited = saved(save(editor));
        assertEquals(ImageFileUtil.getPicturesDir(), edited.getParentFile());
        assertEquals(64, BitmapFactory.decodeFile(edited.getPath()).getWidth());
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals("photoFrom: Camera x 1.0")));

        ArrayList<PrinceEntity> cells = new ArrayList<>();
        cells.add(new PrinceEntity(new ImageEntity(picture("b.png", 0xFF00FF00), false)));
        cells.add(new PrinceEntity(new ImageEntity(picture("c.png", 0xFF0000FF), false)));
        Bundle collage = new Bundle();
        collage.putString("saver_action", SaverAction.ACTION);
        collage.putSerializable("c_layout", cells);
        Bitmap grid = BitmapFactory.decodeFile(saved(save(collage)).getPath());
        // Two 64 x 48 cells still give a 1024 x 512 picture, so the collage size is not derived
        // from the input sizes.
        assertEquals(1024, grid.getWidth());
        assertEquals(512, grid.getHeight());
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals("photoFrom: Album x 2.0")));

        Bundle poster = new Bundle();
        poster.putString("saver_action", PostcardSaveAction.ACTION);
        poster.putInt("poster_width", 300);
        poster.putInt("poster_height", 400);
        poster.putInt("poster_color", 0xFF123456);
        Bitmap posterPicture = BitmapFactory.decodeFile(saved(save(poster)).getPath());
        assertEquals(400, posterPicture.getHeight());
    }

    @Test
    public void aDeniedPermissionOrAFailedSaveOffersRetryWhichSavesAgain() throws Exception {
        Bundle editor = new Bundle();
        editor.putString("saver_action", EditorSaveAction.ACTION);
        // A path with no file behind it, so even after permission is granted the save itself fails
        // and returns to retry.
        editor.putSerializable("imageentity", new ImageEntity("/missing.png", false));
        ActivityController<AdSaverActivity> controller = Robolectric.buildActivity(AdSaverActivity.class,
                new Intent(app, AdSaverActivity.class).putExtras(editor)).setup();
        AdSaverActivity saver = controller.get();
        // Request code 1 with result -1 (PackageManager.PERMISSION_DENIED) counts as a refusal and
        // gives the no-permission toast plus the retry layout.
        saver.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, saver.findViewById(R.id.layout_retry).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Retry hides its layout at once and starts the save again; the missing file brings the
        // retry layout back.
        saver.findViewById(R.id.layout_retry).performClick();
        assertEquals(View.GONE, saver.findViewById(R.id.layout_retry).getVisibility());
        ServerStandIn.waitFor(() -> saver.findViewById(R.id.layout_retry).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, saver.findViewById(R.id.layout_retry).getVisibility());

        // The saverReceiver field is read before destroy so the test can check that destroying the
        // activity unregisters exactly that receiver.
        Object receiver = ReflectionHelpers.getField(saver, "saverReceiver");
        controller.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == receiver));
    }

    @Test
    public void shareSendsToEachAppAndTellsWhatIsMissing() throws Exception {
        File file = new File(picture("s.png", 0xFF336699));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("sharefile", file)).setup().get();
        // The vwa button sends ACTION_SEND addressed to a single package.
        share.findViewById(R.id.vwa).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());

        // With activity checking on, an intent no installed app can handle fails, which makes the
        // vins button report its app as missing; checking is turned off again so that voth can
        // start a chooser.
        shadowOf(app).checkActivities(true);
        share.findViewById(R.id.vins).performClick();
        assertEquals(app.getString(R.string.instagram_not_found), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        share.findViewById(R.id.voth).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());

        View layout = share.findViewById(R.id.preview_layout);
        // Opening the preview fades the layout in; waiting for alpha 1 means the animation has
        // ended before the zoomed image is checked.
        share.findViewById(R.id.preview).performClick();
        ServerStandIn.waitFor(() -> layout.getAlpha() == 1f);
        assertEquals(View.VISIBLE, layout.getVisibility());
        ImageView zoomed = share.findViewById(R.id.big_preview);
        assertEquals(255, zoomed.getImageAlpha());
        assertEquals(1f, zoomed.getAlpha(), 0.01f);
        assertNull(share.getSupportActionBar());
        share.findViewById(R.id.preview_close).performClick();
        // Closing fades the layout out and ends with it GONE.
        ServerStandIn.waitFor(() -> layout.getVisibility() == View.GONE);
        assertEquals(View.GONE, layout.getVisibility());

        share.findViewById(R.id.home_btn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(HomeActivity.showAdOnResume);

        File removed = new File(picture("r.png", 0xFF336699));
        ShareActivity gone = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("sharefile", removed)).setup().get();
        // The file is deleted after setup, so it is only found missing when the preview is tapped,
        // which toasts and keeps the preview layout hidden.
        removed.delete();
        gone.findViewById(R.id.preview).performClick();
        assertEquals(app.getString(R.string.file_not_exits), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, gone.findViewById(R.id.preview_layout).getVisibility());

        // Without any sharefile extra, a share button gives the same missing-file toast.
        ShareActivity empty = Robolectric.buildActivity(ShareActivity.class).setup().get();
        empty.findViewById(R.id.vfb).performClick();
        assertEquals(app.getString(R.string.file_not_exits), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationClickReportsTheMessageAndLaunchesTheApp() throws Exception {
        ServerStandIn.start();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("message_id", "m42");
        // The static lastNotificationId picks which entry of notificationExtras the click reports;
        // id 7 here carries message id m42.
        PotoApplication.lastNotificationId = 7;
        PotoApplication.notificationExtras.put(7, extras);
        ClickActivity click = Robolectric.buildActivity(ClickActivity.class).setup().get();
        assertTrue(click.isFinishing());
        // The status report with status 2 and messageId m42 goes out asynchronously, so the test
        // polls the server log before asserting.
        ServerStandIn.waitFor(() -> ServerStandIn.logged("updateMessageStatus?status=2&messageId=m42") > 0);
        assertTrue(ServerStandIn.logged("updateMessageStatus?status=2&messageId=m42") > 0);
        // The handled entry is removed, which leaves the map empty.
        assertTrue(PotoApplication.notificationExtras.isEmpty());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
    }
}
