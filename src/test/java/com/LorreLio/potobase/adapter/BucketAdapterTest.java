/*
 * Checks BucketAdapter, which lists image buckets in a RecyclerView between a header row and a
 * footer row and shows the chosen bucket's name in a separate text_current_bucket view inside
 * container. setUp builds that view tree by hand. adapter() attaches the adapter and forces a 320
 * x 800 measure and layout so that rows exist as children. Selections reach the test through a
 * callback that appends to reported.
 */
package com.LorreLio.potobase.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BucketAdapterTest {
    private Activity activity;
    private LinearLayout container;
    private RecyclerView list;
    /**
     * Every bucket the adapter reports through its callback, in order; a null entry is a report
     * with no bucket.
     */
    private final List<ImageBucket> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new LinearLayout(activity);
        TextView current = new TextView(activity);
        current.setId(R.id.text_current_bucket);
        container.addView(current);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        LinearLayout root = new LinearLayout(activity);
        root.addView(container);
        root.addView(list);
        activity.setContentView(root);
    }

    /**
     * Writes count one-byte files so each ImageEntity points at an existing path; the bucket id is
     * the name in lower case.
     */
    private ImageBucket bucket(String name, int count) throws Exception {
        List<ImageEntity> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(activity.getCacheDir(), name + i + ".png");
            Files.write(file.toPath(), new byte[]{1});
            images.add(new ImageEntity(file.getPath(), false));
        }
        return new ImageBucket(name.toLowerCase(), name, images);
    }

    private BucketAdapter adapter(List<ImageBucket> buckets) {
        BucketAdapter adapter = new BucketAdapter(activity, container, buckets, reported::add);
        list.setAdapter(adapter);
        // Without an explicit measure and layout the RecyclerView has no size and creates no child
        // views, so getChildAt would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 800);
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    private String current() {
        return ((TextView) container.findViewById(R.id.text_current_bucket)).getText().toString();
    }

    private TextView title(int position) {
        return list.getChildAt(position).findViewById(R.id.text_bucket_title);
    }

    @Test
    public void listShowsHeaderBucketsAndFooterAndTapsSelect() throws Exception {
        ImageBucket camera = bucket("Camera", 3);
        ImageBucket downloads = bucket("Downloads", 1);
        BucketAdapter adapter = adapter(Arrays.asList(camera, downloads));
        // Two buckets plus header and footer give 4 items: type 0 is the header at position 0,
        // type 2 a bucket row, type 1 the footer at the last position; getBucket takes the adapter
        // position, so position 2 is the second bucket.
        assertEquals(4, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(3));
        assertSame(downloads, adapter.getBucket(2));
        // The first bucket starts selected: its name shows above the list and its row title is
        // marked selected.
        assertEquals("Camera", current());
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.text_bucket_total_num)).getText().toString());
        assertTrue(title(1).isSelected());

        list.getChildAt(2).performClick();
        assertSame(downloads, reported.get(0));
        assertEquals("Downloads", current());
        // A fresh layout pass runs before the same row is tapped again; this second tap reports
        // null instead of the bucket.
        list.layout(0, 0, 320, 800);
        list.getChildAt(2).performClick();
        assertNull(reported.get(1));

        // A reload keeps the selected index.
        ImageBucket screenshots = bucket("Screenshots", 2);
        // Downloads was the second bucket; after the reload the second bucket is Screenshots, so
        // it becomes selected, its name is shown and it is reported.
        adapter.setBuckets(Arrays.asList(camera, screenshots, downloads));
        assertEquals("Screenshots", current());
        assertSame(screenshots, reported.get(2));
    }

    @Test
    public void anEmptyListHidesTheCurrentBucket() {
        // With no buckets only the header and footer remain, giving 2 items, and the
        // current-bucket container is hidden.
        BucketAdapter adapter = adapter(Collections.<ImageBucket>emptyList());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(2, adapter.getItemCount());
        assertTrue(adapter.makeView() instanceof TextView);
    }
}
