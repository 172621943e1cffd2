/*
 * Robolectric tests that drive the poster screens against ServerStandIn: the tag tabs of
 * PosterSelectorActivity, the all-posters list, preview, download, the editor and the saver, plus
 * PostcardListViewModel, cover choice, PostTagUtils and PosterBackground on their own. The server
 * starts once per class. Before each test, setUp empties the stored PostCardInfoEntity rows, the
 * tag cache and the poster folder, so every poster starts out not on disk and every list loads
 * from page 1. Tests that break postcards.json restore its bytes in finally, because later tests
 * read the same file. Asynchronous loads are awaited with ServerStandIn.waitFor or settle before
 * any assertion.
 */
package com.LorreLio.potobase.postcard2;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.activity.AdProgressActivity;
import com.LorreLio.potobase.activity.AdSaverActivity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.view.PostcardListActivity;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterBackground;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.view.tabui.PosterSelectorActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSaveAction;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.file.CacheDirManager;
import com.LorreLio.potobase.utils.network.NetworkManager;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap drawing, PNG compression and decoding work for real, which the
 * checks on saved pictures depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostersTest {
    /**
     * The test application, used to grant or deny permissions and to read strings and the cache
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the whole class; setUp only waits until the server answers.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        // Blocks until poster tags can be fetched, so no activity starts loading before the server
        // responds.
        ServerStandIn.waitFor(() -> NetworkManager.getInstance().getPosterTags() != null);
        // With no stored entities, no poster counts as downloaded, and a tap goes to the preview
        // rather than straight to the editor.
        Realm.getDefaultInstance().delete(PostCardInfoEntity.class);
        // Clearing the in-memory tag lists makes PostTagUtils.get read them from storage again.
        PostTagUtils.sCache.clear();
        // Removes every downloaded template, so "on disk" checks start false.
        CacheDirManager.deleteFile(new File(CacheDirManager.getInstance().getDirPath("poster")));
        // Both storage permissions are granted by default; the denial test takes READ away for
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The tag pages and the all-posters list both wrap their grid in a SwipeRefreshRecyclerView
     * with id postcard_listview, so one helper serves both.
     */
    private static RecyclerView grid(View root) {
        return ((SwipeRefreshRecyclerView) root.findViewById(R.id.postcard_listview)).getScrollView();
    }

    @Test
    public void tagsShowTabsOfTheirPostersWhichRefreshAndLoadMore() throws Exception {
        // setup() takes the activity through create, start and resume, so the tabs and the pager
        // pages exist.
        PosterSelectorActivity activity = Robolectric.buildActivity(PosterSelectorActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Love", tabs.getTabAt(0).getText().toString());
        ViewPager pager = activity.findViewById(R.id.psa_viewpager);
        // The pager's first child holds the Love page.
        View page = pager.getChildAt(0);
        RecyclerView love = grid(page);
        // The count is read only after the first page has reached the adapter.
        ServerStandIn.waitFor(() -> love.getAdapter().getItemCount() == 18);
        assertEquals(18, love.getAdapter().getItemCount());
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) love.getLayoutManager()).getSpanCount());

        // A baseline count of page-1 requests for Love, so the checks below do not depend on how
        // many loads the activity made on its own.
        int pageOnes = ServerStandIn.logged("page=1&pageSize=50&version=1&tag=Love");
        SwipeRefreshRecyclerView list = page.findViewById(R.id.postcard_listview);
        // Turning refreshing off and then on makes the pull to refresh start from a known idle
        // state.
        list.setRefreshing(false);
        list.setRefreshing(true);
        ServerStandIn.settle();
        // Exactly one more page-1 request shows the refresh reloaded from the start.
        assertEquals(pageOnes + 1, ServerStandIn.logged("page=1&pageSize=50&version=1&tag=Love"));

        // Scrolling far past the end triggers load more, which asks for page 2.
        love.scrollBy(0, 100000);
        ServerStandIn.settle();
        assertTrue(ServerStandIn.logged("page=2&pageSize=50&version=1&tag=Love") > 0);
        // The count stays at 18, so the page-2 load adds nothing to this grid.
        assertEquals(18, love.getAdapter().getItemCount());

        // A refresh after a load more starts again from page 1.
        list.setRefreshing(false);
        list.setRefreshing(true);
        ServerStandIn.settle();
        assertEquals(pageOnes + 2, ServerStandIn.logged("page=1&pageSize=50&version=1&tag=Love"));
    }

    @Test
    public void twoTabsRefreshedAtOnceStopRequestingOnceLoaded() throws Exception {
        PosterSelectorActivity activity = Robolectric.buildActivity(PosterSelectorActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.psa_viewpager);
        ServerStandIn.waitFor(() -> grid(pager.getChildAt(0)).getAdapter().getItemCount() == 18);
        SwipeRefreshRecyclerView first = pager.getChildAt(0).findViewById(R.id.postcard_listview);
        // The pager has also built the second tag's page, so both lists can refresh together.
        SwipeRefreshRecyclerView second = pager.getChildAt(1).findViewById(R.id.postcard_listview);
        first.setRefreshing(false);
        second.setRefreshing(false);
        first.setRefreshing(true);
        second.setRefreshing(true);
        // runTasksFor is used instead of settle, because lists that kept reloading would never let
        // the looper go idle; two seconds give both refreshes time to finish.
        runTasksFor(2000);
        // Any requests made during a further second would raise this count, so an equal count
        // proves that neither tab keeps asking once it has loaded.
        int requests = ServerStandIn.logged("/getPostcardList");
        runTasksFor(1000);
        assertEquals(requests, ServerStandIn.logged("/getPostcardList"));
    }

    @Test
    public void aTagTabsErrorTipGoesWhenAPullToRefreshLoads() throws Exception {
        // DATA is the folder ServerStandIn serves from, and postcards.json feeds the postcard
        // list.
        Path postcards = ServerStandIn.DATA.resolve("postcards.json");
        byte[] good = Files.readAllBytes(postcards);
        // Invalid JSON makes the first load fail.
        Files.write(postcards, "[broken".getBytes());
        try {
            PosterSelectorActivity activity = Robolectric.buildActivity(PosterSelectorActivity.class).setup().get();
            View page = ((ViewPager) activity.findViewById(R.id.psa_viewpager)).getChildAt(0);
            ViewGroup root = page.findViewById(R.id.root_layout);
            // A second child in root_layout is the error tip added beside the list.
            ServerStandIn.waitFor(() -> root.getChildCount() == 2);
            // The good data is restored before the pull to refresh, so that load succeeds.
            Files.write(postcards, good);
            SwipeRefreshRecyclerView list = page.findViewById(R.id.postcard_listview);
            list.setRefreshing(false);
            list.setRefreshing(true);
            ServerStandIn.waitFor(() -> grid(page).getAdapter().getItemCount() == 18);
            ServerStandIn.settle();
            // Only the list remains, so the tip was removed once the data loaded.
            assertEquals(1, root.getChildCount());
        } finally {
            // Restored even if an assertion failed, since other tests read this file.
            Files.write(postcards, good);
        }
    }

    @Test
    public void aPermissionDenialThatArrivesAfterTheTabIsGoneIsIgnored() throws Exception {
        // Reading storage is denied for this test alone, so the tap below does not get the
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PosterSelectorActivity activity = Robolectric.buildActivity(PosterSelectorActivity.class).setup().get();
        RecyclerView love = grid(((ViewPager) activity.findViewById(R.id.psa_viewpager)).getChildAt(0));
        ServerStandIn.waitFor(() -> love.getAdapter().getItemCount() == 18 && love.getChildCount() > 0);
        love.getChildAt(0).findViewById(R.id.cardview_bg).performClick();
        // Removing every fragment leaves no tab to receive the answer to the permission request.
        FragmentTransaction removal = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            removal.remove(fragment);
        }
        removal.commitNow();
        // A result of -1 is PackageManager.PERMISSION_DENIED; the denial now arrives for a tab
        // that no longer exists, and no toast may follow.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertNull(ShadowToast.getLatestToast());
    }

    /** Runs the main looper a task at a time, so that endless reloads can't keep it from returning. */
    private static void runTasksFor(long millis) throws InterruptedException {
        // Steps the main looper by hand; the loop ends on wall-clock time, not when the looper
        // goes idle.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // When idle, a 5 ms sleep lets background threads post more work. Otherwise exactly
            // one task runs, so a task that keeps posting itself cannot trap the loop. For
            // example, millis 2000 runs for about two seconds.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    @Test
    public void allPostersAppendLaterPagesAndAFailureWithNothingShownOffersRetry() throws Exception {
        Path postcards = ServerStandIn.DATA.resolve("postcards.json");
        byte[] good = Files.readAllBytes(postcards);
        Files.write(postcards, "[broken".getBytes());
        try {
            PostcardListActivity activity = Robolectric.buildActivity(PostcardListActivity.class).setup().get();
            ViewGroup root = activity.findViewById(R.id.root_layout);
            // A second child in root_layout means the load failed and the tip was shown.
            ServerStandIn.waitFor(() -> root.getChildCount() == 2);
            View tip = root.getChildAt(1);
            assertEquals(activity.getString(R.string.load_error_tip), ((android.widget.TextView) tip).getText().toString());

            Files.write(postcards, good);
            // Tapping the tip retries the load, which now reads the restored data.
            tip.performClick();
            RecyclerView all = grid(root);
            // The first page of the all-posters list holds 50 posters.
            ServerStandIn.waitFor(() -> all.getAdapter().getItemCount() == 50);
            assertEquals(1, root.getChildCount());
            assertEquals(50, all.getAdapter().getItemCount());

            // Letting the first load finish before scrolling keeps load more from being skipped
            // while a load is still running.
            ServerStandIn.settle();
            all.scrollBy(0, 100000);
            // The second page is appended, not swapped in: 50 + 2 = 52.
            ServerStandIn.waitFor(() -> all.getAdapter().getItemCount() == 52);
            ServerStandIn.settle();
            assertEquals(52, all.getAdapter().getItemCount());
        } finally {
            Files.write(postcards, good);
        }
    }

    @Test
    public void aPosterNotOnDiskIsPreviewedDownloadedThenEditedAndSaved() throws Exception {
        PostcardListActivity list = Robolectric.buildActivity(PostcardListActivity.class).setup().get();
        RecyclerView all = grid(list.findViewById(R.id.root_layout));
        ServerStandIn.waitFor(() -> all.getAdapter().getItemCount() == 50 && all.getChildCount() > 0);
        // The poster folder was emptied in setUp, so this tap opens the preview instead of the
        // editor.
        all.getChildAt(0).findViewById(R.id.cardview_bg).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(PostcardPreviewActivity.class.getName(), preview.getComponent().getClassName());

        // Window focus is also delivered before the cover's visibility is checked.
        PostcardPreviewActivity previewActivity = Robolectric.buildActivity(PostcardPreviewActivity.class, preview)
                .setup().windowFocusChanged(true).get();
        ServerStandIn.settle();
        assertEquals(View.VISIBLE, previewActivity.findViewById(R.id.img_cover).getVisibility());
        Button ok = previewActivity.findViewById(R.id.btn_ok);
        // The first press starts the template download and shows AdProgressActivity.
        ok.performClick();
        assertEquals(AdProgressActivity.class.getName(), shadowOf(previewActivity).getNextStartedActivity().getComponent().getClassName());
        // Progress 100 means the download has ended, and the same button then offers remix_now.
        ServerStandIn.waitFor(() -> AdProgressActivity.getProgress() == 100);
        assertEquals(app.getString(R.string.remix_now), ok.getText().toString());
        // The second press opens the editor, because the template is now on disk.
        ok.performClick();
        assertEquals(PosterEditActivity.class.getName(), shadowOf(previewActivity).getNextStartedActivity().getComponent().getClassName());

        // Now on disk: a tap opens the editor at once.
        PostcardListActivity again = Robolectric.buildActivity(PostcardListActivity.class).setup().get();
        RecyclerView allAgain = grid(again.findViewById(R.id.root_layout));
        ServerStandIn.waitFor(() -> allAgain.getAdapter().getItemCount() == 50 && allAgain.getChildCount() > 0);
        allAgain.getChildAt(0).findViewById(R.id.cardview_bg).performClick();
        assertEquals(PosterEditActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The editor is checked for its background, its layout, and a watermark that changes when
        // a template and a colour are picked.
        PosterEditActivity editor = Robolectric.buildActivity(PosterEditActivity.class).setup().get();
        ServerStandIn.settle();
        assertNotNull(((ImageView) editor.findViewById(R.id.poster_background)).getDrawable());
        // The poster area must end above the watermark picker, so the two never overlap.
        assertTrue(editor.findViewById(R.id.poster_layout).getBottom() <= editor.findViewById(R.id.watermark_picker).getTop());
        ImageView watermark = editor.findViewById(R.id.poster_watermark);
        assertEquals(R.drawable.poster_watermark_2, shadowOf(watermark.getDrawable()).getCreatedFromResId());
        RecyclerView templates = editor.findViewById(R.id.templete_picker);
        templates.getChildAt(0).performClick();
        RecyclerView colors = editor.findViewById(R.id.color_picker);
        // The fourth colour in the picker switches the watermark to poster_watermark_1.
        colors.getChildAt(3).performClick();
        ServerStandIn.settle();
        assertEquals(R.drawable.poster_watermark_1, shadowOf(watermark.getDrawable()).getCreatedFromResId());

        editor.findViewById(R.id.btn_save).performClick();
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(PostcardSaveAction.ACTION, save.getStringExtra("saver_action"));
        // The default of 0 makes a missing extra fail the check.
        assertEquals(0xffffa85f, save.getIntExtra("poster_watermark_color", 0));
        AdSaverActivity saver = Robolectric.buildActivity(AdSaverActivity.class, save).setup().get();
        // layout_done becomes visible once the saver has written the picture.
        ServerStandIn.waitFor(() -> saver.findViewById(R.id.layout_done).getVisibility() == View.VISIBLE);
        // Finishing the saver starts the share screen, whose intent carries the file.
        saver.finish();
        File picture = (File) shadowOf(saver).getNextStartedActivity().getSerializableExtra("sharefile");
        assertEquals(800, BitmapFactory.decodeFile(picture.getPath()).getHeight());
    }

    @Test
    public void aPaddingTemplateSavesItsImageCentredAndUnscaledOnItsColour() throws Exception {
        // A 100×50 red image on a 300×400 blue poster in padding mode, centred and not scaled,
        // covers x 100–199 and y 175–224.
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "padding.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle poster = new Bundle();
        poster.putString("saver_action", PostcardSaveAction.ACTION);
        poster.putInt("poster_width", 300);
        poster.putInt("poster_height", 400);
        poster.putInt("poster_color", Color.BLUE);
        poster.putString("poster_background", file.getPath());
        poster.putString("poster_image_mode", "padding");
        AdSaverActivity saver = Robolectric.buildActivity(AdSaverActivity.class,
                new Intent(app, AdSaverActivity.class).putExtras(poster)).setup().get();
        ServerStandIn.waitFor(() -> saver.findViewById(R.id.layout_done).getVisibility() == View.VISIBLE);
        saver.finish();
        File saved = (File) shadowOf(saver).getNextStartedActivity().getSerializableExtra("sharefile");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // Points inside the image (150,200 and 110,185) must be red. Points just left of it
        // (90,200), just above it (150,165) and in the corner (5,5) must be blue.
        int[][] points = {{150, 200, Color.RED}, {110, 185, Color.RED}, {90, 200, Color.BLUE}, {150, 165, Color.BLUE}, {5, 5, Color.BLUE}};
        for (int[] point : points) {
            int pixel = picture.getPixel(point[0], point[1]);
            // Only the red and blue channels are compared, each within 40, to allow for small
            // differences in the decoded pixels.
            assertTrue(point[0] + "," + point[1], Math.abs(Color.red(pixel) - Color.red(point[2])) < 40
                    && Math.abs(Color.blue(pixel) - Color.blue(point[2])) < 40);
        }
    }

    /** Downloads the model's current template and gives, once it ends, its error or null. */
    private static AndroidException downloadCurrentTemplate(PostcardListViewModel model) throws Exception {
        // One-element arrays let the anonymous listener pass back the error and the end flag.
        AndroidException[] error = new AndroidException[1];
        boolean[] ended = new boolean[1];
        model.downloadCurrentTemp(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(String id, long downloaded, long total) {
            }

            @Override
            public void onComplete(String id, AndroidException e, String path) {
                error[0] = e;
                ended[0] = true;
            }
        });
        // Waits for onComplete; the error it gave is returned, or null when the download
        // succeeded.
        ServerStandIn.waitFor(() -> ended[0]);
        return error[0];
    }

    @Test
    public void aTemplateWithoutConfigFailsAndItsFolderIsDeleted() throws Exception {
        // The view model is used here without any activity.
        PostcardListViewModel model = new PostcardListViewModel();
        model.initPostCardSources();
        ServerStandIn.waitFor(() -> model.posterCount() == 50);
        // Loading more appends the second page, giving 52 posters.
        model.getPostCardInfoListLoadMore();
        ServerStandIn.waitFor(() -> model.posterCount() == 52);
        model.setCurentId(52);
        assertNotNull(downloadCurrentTemplate(model));
        // A failed template leaves no 52_1 folder behind in the poster directory, and nothing is
        // selected.
        assertFalse(new File(CacheDirManager.getInstance().getDirPath("poster"), "52_1").exists());
        assertFalse(model.templateIsExists(52));
        assertNull(model.currentSelectedBundle());
        // Without a template on disk, the current cover falls back to the entity's own cover.
        assertEquals(model.getEntity(52).getCoverUri(), model.currentCoverUri());
    }

    @Test
    public void aPreviewWithoutItsListImageOpensTheEditorForATemplateOnDisk() throws Exception {
        PostcardListViewModel model = new PostcardListViewModel();
        model.initPostCardSources();
        ServerStandIn.waitFor(() -> model.posterCount() == 50);
        // Selects the first poster of the all-posters list and downloads its template, which must
        // succeed.
        model.setCurentId(model.getIdInAll(0));
        assertNull(downloadCurrentTemplate(model));

        PostcardListActivity host = Robolectric.buildActivity(PostcardListActivity.class).setup().get();
        // The preview is started with null in place of the list's image.
        PostcardPreviewActivity.start(host, model, null);
        PostcardPreviewActivity preview = Robolectric.buildActivity(PostcardPreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        ServerStandIn.settle();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.img_cover).getVisibility());
        preview.findViewById(R.id.btn_ok).performClick();
        assertEquals(PosterEditActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity was started, so the press did not also start a download.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void coverIsTheTemplatesThenTheCachedCopyThenTheServersImage() throws Exception {
        PostCardInfoEntity entity = new PostCardInfoEntity();
        entity.imageUrl = "http://localhost/images/not_cached.png";
        // With only imageUrl set, the cover is the URL itself.
        assertEquals(entity.imageUrl, entity.getCoverUri());

        // A cache file named after the URL's last part is used before the URL.
        File cached = new File(CacheDirManager.getInstance().getCacheDirPath(), "cached.png");
        Files.write(cached.toPath(), new byte[]{1});
        entity.imageUrl = "http://localhost/images/cached.png";
        assertEquals(cached, new File(entity.getCoverUri()));

        File template = new File(CacheDirManager.getInstance().getDirPath("poster"), "1_1");
        template.mkdirs();
        Files.write(new File(template, "cover.jpg").toPath(), new byte[]{1});
        // A template folder containing cover.jpg takes priority over both: its cover.jpg path is
        // returned.
        entity.absolutePath = template.getPath();
        assertEquals(template.getPath() + "/cover.jpg", entity.getCoverUri());
    }

    @Test
    public void tagListsMergeWithoutRepeatingStoredIds() {
        PostTagUtils.update("Love", new ArrayList<>(Arrays.asList(1, 2)));
        // Merging [2, 3, 3] into [1, 2] skips 2, which is already stored, but appends both 3s,
        // because only stored ids are checked: [1, 2, 3, 3].
        PostTagUtils.merge("Love", Arrays.asList(2, 3, 3));
        assertEquals(Arrays.asList(1, 2, 3, 3), PostTagUtils.get("Love"));
        // The merged list survives clearing the cache, so it was stored and is read back.
        PostTagUtils.sCache.clear();
        assertEquals(Arrays.asList(1, 2, 3, 3), PostTagUtils.get("Love"));
        // A tag with nothing stored gives an empty list, not null.
        assertTrue(PostTagUtils.get("Travel").isEmpty());
    }

    @Test
    public void backgroundBlursOnlyImagesAndOtherwiseShowsItsColour() throws Exception {
        PosterBackground background = new PosterBackground(app);
        PosterBackgroundState plain = new PosterBackgroundState();
        plain.color = 0xFF00897B;
        background.setState(plain);
        // A plain state shows its colour as the background and has no bitmap.
        assertEquals(0xFF00897B, ((ColorDrawable) background.getBackground()).getColor());
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());

        // Blur with no image makes the background white instead of the colour.
        plain.bBlur = true;
        background.setState(plain);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) background.getBackground()).getColor());

        PosterBackgroundState blurred = new PosterBackgroundState();
        blurred.imagePath = ServerStandIn.DATA.resolve("files/poster/blurred/bg.png").toAbsolutePath().toString();
        blurred.bBlur = true;
        blurred.blurRadius = 4;
        blurred.imagemode = "padding";
        background.setState(blurred);
        // Blurred on another thread, then shown.
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        ServerStandIn.waitFor(() -> ((BitmapDrawable) background.getDrawable()).getBitmap() != null);
        // Padding mode shows the blurred image unscaled and centred.
        assertEquals(ImageView.ScaleType.CENTER, background.getScaleType());
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
    }
}
