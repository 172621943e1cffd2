/*
 * Checks that FilterNavigator.load gathers filter bundles from built-in, downloaded and server
 * sources. The downloaded bundles are bundle.json files under the "filter" download directory and
 * the server list is filter_list.json in the cache directory, all written before the call. Load
 * must post FiltersLoadedEvent and hand the list to its callback. The test then walks next and
 * previous through the navigable filters. The load works off the main thread and delivers through
 * the main looper, so the test alternates sleeping with idling the looper.
 */
package com.LorreLio.potobase.utils.filters;

import android.os.Looper;

import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.events.FiltersLoadedEvent;
import com.LorreLio.potobase.utils.file.CacheDirManager;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterNavigatorTest {
    /**
     * Filled by the load callback; once it is non-empty, the wait loop ends.
     */
    private final List<Filter2Bundle> loaded = new ArrayList<>();
    private boolean event;

    /**
     * Registered on the bus only around the first load, so this records whether that load posted
     * FiltersLoadedEvent.
     */
    @Subscribe
    public void onLoaded(FiltersLoadedEvent e) {
        event = true;
    }

    private static void write(File file, String json) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loadGathersLocalDownloadedAndServerBundlesAndNavigatesThroughNone() throws Exception {
        File downloads = new File(CacheDirManager.getInstance().getDirPath("filter"));
        write(new File(downloads, "grain/bundle.json"), "{\"identity\":\"grain\",\"filters\":[{\"id\":\"grain1\"}]}");
        write(new File(downloads, "warm/bundle.json"), "{\"identity\":\"warm\",\"filters\":[{\"id\":\"other\"}]}");
        write(new File(CacheDirManager.getInstance().getCacheDirPath(), "filter_list.json"),
                "[{\"identity\":\"basic\"},{\"identity\":\"cloud\",\"filters\":[{\"id\":\"cloud1\"}]}]");
        EventBus.getInstance().register(this);
        FilterNavigator navigator = new FilterNavigator();
        navigator.load(loaded::addAll);
        // Up to 100 rounds of 20 ms, about two seconds: the sleep lets the background work finish
        // and the idle delivers its result on the main looper.
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getInstance().unregister(this);

        assertTrue(event);
        List<String> identities = new ArrayList<>();
        for (Filter2Bundle bundle : loaded) {
            identities.add(bundle.getIdentity());
        }
        // basic comes first, the downloaded bundles warm and grain follow, and cloud from
        // filter_list.json comes last.
        assertEquals("[basic, warm, grain, cloud]", identities.toString());
        assertEquals(MaterialOriginType.OriginType.ORIGIN_SERVER, loaded.get(3).getOriginType());

        // Local and downloaded filters only: vivid, mono, sunny, grain1; the server's are not navigable.
        assertEquals("vivid", navigator.next().id);
        assertEquals("mono", navigator.next().id);
        assertEquals("sunny", navigator.next().id);
        assertEquals("grain1", navigator.next().id);
        // After the last filter, next gives null once and then starts again at the first; previous
        // from the first likewise gives null and then the last.
        assertNull(navigator.next());
        assertEquals("vivid", navigator.next().id);
        assertNull(navigator.previous());
        assertEquals("grain1", navigator.previous().id);

        // A reload leaves what the main thread reads alone until its result reaches the main looper.
        navigator.load(null);
        // Waits on the private loading flag without idling the looper, so the reload's result
        // stays queued.
        for (int i = 0; i < 100 && (boolean) ReflectionHelpers.getField(navigator, "loading"); i++) {
            Thread.sleep(20);
        }
        assertEquals("grain1", navigator.getCurrent().id);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper delivers the reload's result, the current position is back to none.
        assertNull(navigator.getCurrent());
    }
}
